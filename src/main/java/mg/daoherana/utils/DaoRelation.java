/*
 * Immutable description of one relation: whether it collects all matching rows or only the first,
 * the related model class, the test deciding whether a candidate row belongs to a given parent,
 * and the name used to request and cache it.
 */
package mg.daoherana.utils;

import mg.daoherana.DaoHerana;

public class DaoRelation<A extends DaoHerana,B extends DaoHerana> {
    private final RelationType type; 
    private final Class<B> daoClass;
    private final DaoCondition<A,B> daoCondition;
    private final String relationName;
    public DaoRelation(RelationType type, Class<B> daoClass, DaoCondition<A, B> daoCondition,
            String relationName) {
        this.type = type;
        this.daoClass = daoClass;
        this.daoCondition = daoCondition;
        this.relationName = relationName;
    }
    /**
     * hasMany relations store a list per row; belongsTo relations store a single row or null.
     */
    public enum RelationType {
        hasMany , belongsTo
    }
    @Override
    public String toString() {
        return "DaoRelation [type=" + type + ", daoClass=" + daoClass.getName() + ", daoCondition=" + daoCondition
                + ", relationName=" + relationName + "]";
    }
    public RelationType getType() {
        return type;
    }
    public Class<B> getDaoClass() {
        return daoClass;
    }
    public DaoCondition<A, B> getDaoCondition() {
        return daoCondition;
    }
    public String getRelationName() {
        return relationName;
    }
}
