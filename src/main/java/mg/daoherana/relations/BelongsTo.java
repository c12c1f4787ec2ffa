/*
 * Marks a model class with a relation resolving to at most one related row, matched by comparing
 * values of two named public no-argument getters.
 */
package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mg.daoherana.DaoHerana;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BelongsTo {
    public Class<? extends DaoHerana> model();
    public String parentKeyGetter();
    public String foreignKeyGetter();
    public String relationName();
}
