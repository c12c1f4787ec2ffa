/*
 * Gives model classes declared relations to other models and fills them from the database through
 * the inherited read. The constructor turns HasMany, BelongsTo and EagerLoad annotations plus any
 * getRelation entries into DaoRelation objects. The array getAll reads every row of the model,
 * then for each requested relation reads the related model's rows once and matches them to each
 * row in memory, storing results in per-instance maps. The instance methods hasMany and belongsTo
 * return those stored results or, when absent, load and store them for that single row.
 */
package mg.daoherana;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mg.dao.utils.Dao;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.relations.HasMany;
import mg.daoherana.utils.DaoCondition;
import mg.daoherana.utils.DaoRelation;
import mg.daoherana.utils.DaoRelation.RelationType;

@SuppressWarnings("unchecked")
public abstract class DaoHerana extends Dao {

    /**
     * Results per relation name; once a name is present, hasMany returns the stored list without
     * querying again, even when it is empty.
     */
    private HashMap<String , ArrayList<? extends DaoHerana>> hasManyValues = new HashMap<>();
    /**
     * A name mapped to null still counts as loaded, because belongsTo checks containsKey rather
     * than the value.
     */
    private HashMap<String , DaoHerana> belongsToValues = new HashMap<>();

    /**
     * Relation names loaded by getAll(Connection), filled from EagerLoad annotations without
     * repeats.
     */
    private ArrayList<String> eagerLoads = new ArrayList<>();

    public ArrayList<String> getEagerLoads() {
        return eagerLoads;
    }
    public void setEagerLoads(ArrayList<String> eagerLoads) {
        this.eagerLoads = eagerLoads;
    }
    /**
     * Rebuilt by loadAnnotations in order: getRelation entries, then HasMany, then BelongsTo.
     * Lookups by name take the first match, so a getRelation entry wins over an annotation with
     * the same name.
     */
    private ArrayList<DaoRelation<? extends DaoHerana, ? extends DaoHerana>> relations = new ArrayList<>();
    
    /**
     * Subclasses override this to add relations in code; the default adds none. It runs from the
     * constructor through loadAnnotations.
     */
    protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[ ] getRelation() {
        return new DaoRelation[ ] {};
    }

    public DaoHerana() {
        loadAnnotations();
    }

    public void loadAnnotations() {
        Class<?> thisClass = this.getClass();
        HasMany[] hasManys = thisClass.getAnnotationsByType(HasMany.class);
        BelongsTo[] belongsTos = thisClass.getAnnotationsByType(BelongsTo.class);
        EagerLoad[] eagerLoadAnnotations = thisClass.getAnnotationsByType(EagerLoad.class);
        // Clearing lets a repeated call rebuild the list without doubling entries; eagerLoads is
        // not cleared, but the contains check below keeps it free of repeats.
        relations.clear();
        for (DaoRelation<? extends DaoHerana , ? extends DaoHerana> i : getRelation()) {
            relations.add(i);
        }
        for (HasMany anot : hasManys) {
            relations.add(
                new DaoRelation<>(
                    RelationType.hasMany , 
                    anot.model() , 
                    (parent , child) -> {
                        // Matches when the parent's key getter and the child's foreign-key getter
                        // return equal values. Any failure, such as a missing public method or a
                        // null parent key, makes the pair count as unrelated instead of throwing.
                        try {
                            Object thisPk = parent.getClass().getMethod(anot.parentKeyGetter()).invoke(parent);
                            Object otherFk = child.getClass().getMethod(anot.foreignKeyGetter()).invoke(child);
                            return thisPk.equals(otherFk);    
                        } catch (Exception e) {
                            return false;
                        }
                    } ,
                    anot.relationName()));
        } 
        for (BelongsTo anot : belongsTos) {
            relations.add(
                new DaoRelation<>(
                    RelationType.belongsTo, 
                    anot.model(), 
                    (parent, child) -> {
                        // Same test as for HasMany: parentKeyGetter runs on the row being loaded
                        // and foreignKeyGetter on the candidate related row.
                        try {
                            Object thisPk = parent.getClass().getMethod(anot.parentKeyGetter()).invoke(parent);
                            Object otherFk = child.getClass().getMethod(anot.foreignKeyGetter()).invoke(child);
                            return thisPk.equals(otherFk);    
                        } catch (Exception e) {
                            return false;
                        }
                    } ,
                    anot.relationName()));
        } 
        for (EagerLoad eagerLoad : eagerLoadAnnotations) {
            for (String relationName : eagerLoad.value()) {
                if(!eagerLoads.contains(relationName))eagerLoads.add(relationName);
            }
        }
    }

    @SuppressWarnings({"hiding", "rawtypes"})
    /* Non-static */
    public <T extends DaoHerana> T[] getAll(String[] relationNames, Connection con) {
        ArrayList<T> list = new ArrayList<>();
        for(T el : (List<T>) (List<?>) this.read("", con)) list.add(el);
        // The array's component type is this object's runtime class, so callers get an array of
        // the concrete model rather than of DaoHerana.
        T[] tab = list.toArray( (T[]) Array.newInstance(this.getClass(), 0) );

        System.out.println(tab.getClass().getSimpleName()); 

        List<String> requestedNames = Arrays.asList(relationNames);
        // Only relations whose names appear in relationNames are filled; unknown names are ignored
        // silently. Each matching relation loads the whole related table once for all rows.
        for (DaoRelation rel : this.relations) {
            if(requestedNames.contains(rel.getRelationName())){
                if(rel.getType().equals(RelationType.hasMany)){
                    hasManyStatic(tab, rel.getDaoClass(), rel.getDaoCondition(), rel.getRelationName(), con);
                } else if(rel.getType().equals(RelationType.belongsTo)){
                    belongsToStatic(tab, rel.getDaoClass(), rel.getDaoCondition(), rel.getRelationName(), con);
                }
            }
        }

        return tab;
    }

    // Models whose eager loads are being filled on this thread.
    private static final ThreadLocal<List<Class<?>>> eagerLoading = ThreadLocal.withInitial(ArrayList::new);

    @SuppressWarnings("hiding")
    /* Non-static */
    public <T extends DaoHerana> T[] getAll(Connection con) {
        // Loading a related model calls its own getAll, which applies that model's eager loads
        // too, unless that model is already being loaded further up: then its rows are read
        // without them, so eager loads that lead back to a model end there.
        List<Class<?>> loading = eagerLoading.get();
        // Example: if A eager loads B and B eager loads A, A.getAll adds A, B.getAll adds B and
        // reads A rows through this branch, so those inner A rows get no relations and the
        // recursion stops.
        if (loading.contains(this.getClass())) return getAll(new String[0], con);
        loading.add(this.getClass());
        try {
            return getAll(eagerLoads.toArray(new String[0]), con);
        } finally {
            // Removing in finally keeps the thread's list accurate even if loading throws, so
            // later calls on the same thread still apply eager loads.
            loading.remove(this.getClass());
        }
    }

    /**
     * Loads every row of the related model and keeps those matching this row, for a single
     * instance asking for a relation not filled by getAll; each call reads the whole related
     * table.
     */
    @SuppressWarnings("hiding")
    private <A extends DaoHerana , B extends DaoHerana> ArrayList<B> hasManyInstance(Class<B> daoClass , DaoCondition<A,B> returnIf , String relationName , Connection con) {
        ArrayList<B> t = new ArrayList<>();
        DaoHerana relatedDao = null;
        try {
            // Related models need a public no-argument constructor; any reflection failure is
            // rethrown unchecked with the exception class and message.
            relatedDao = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getClass() + " - " +e.getMessage());
        }
        // Uses the eager-loading getAll, so related rows also get their own eager loads.
        for (B el : relatedDao.<B>getAll(con)) {
            if(returnIf.run(this, el))t.add(el);
        }
        hasManyValues.put(relationName, t);
        return t;
    }

    /**
     * Keeps the first matching related row in read order, or null when none matches; the null is
     * stored too, so later calls do not read again.
     */
    @SuppressWarnings("hiding")
    private <A extends DaoHerana , B extends DaoHerana> B belongsToInstance(Class<B> daoClass , DaoCondition<A,B> returnIf , String relationName , Connection con) {
        B t = null;
        DaoHerana relatedDao = null;
        try {
            relatedDao = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getClass() + " - " +e.getMessage());
        }
        for (B el : relatedDao.<B>getAll(con)) {
            if(returnIf.run(this , el)){
                t = el;
                break;
            }
        }
        belongsToValues.put(relationName, t);
        return t;
    }

    /**
     * Finds the relation by name and returns its stored or freshly loaded rows; an unknown name
     * throws a RuntimeException.
     */
    protected <B extends DaoHerana> ArrayList<B> hasMany(String relationName , Connection con){
        for (DaoRelation<? extends DaoHerana, ? extends DaoHerana> rel : relations) {
            if(rel.getRelationName().equals(relationName)){
                return (ArrayList<B>) hasMany(rel,con);
            }
        }
        throw new RuntimeException("Relation not found");
    }

    protected <B extends DaoHerana> B belongsTo(String relationName , Connection con){
        for (DaoRelation<? extends DaoHerana, ? extends DaoHerana> rel : relations) {
            if(rel.getRelationName().equals(relationName)){
                return (B) belongsTo(rel,con);
            }
        }
        throw new RuntimeException("Relation not found");
    }

    @SuppressWarnings("hiding")
    protected <B extends DaoHerana> ArrayList<B> hasMany(DaoRelation<? extends DaoHerana, B> relation,Connection con) {
        // The cache is keyed by relation name only, so values stored by getAll's batch loading are
        // reused here.
        if(hasManyValues.containsKey(relation.getRelationName())){
            return (ArrayList<B>) hasManyValues.get(relation.getRelationName());
        }
        return hasManyInstance( relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(), con);
    }

    @SuppressWarnings("hiding")
    protected <B extends DaoHerana> B belongsTo(DaoRelation<? extends DaoHerana, B> relation,Connection con){
        if(belongsToValues.containsKey(relation.getRelationName())){
            return (B) belongsToValues.get(relation.getRelationName());
        }
        return belongsToInstance( relation.getDaoClass(), relation.getDaoCondition(), relation.getRelationName(), con);
    }

    /**
     * Batch form of hasManyInstance: one read of the related model for all parents, then every
     * parent and child pair is tested. Example: 3 parents and 10 related rows give one read and 30
     * condition calls; each parent gets its own list, empty when nothing matches.
     */
    @SuppressWarnings("hiding")
    /* Static */
    private static <B extends DaoHerana> void hasManyStatic(DaoHerana[] daoList,
        Class<B> daoClass ,DaoCondition<DaoHerana, B> condition, String relationName , Connection con) {
        B[] b = null;
        DaoHerana relatedDao = null;
        try {
            relatedDao = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        b = relatedDao.getAll(con);

        for (DaoHerana parent : daoList) {
            ArrayList<B> list = new ArrayList<>();
            for (B child : b) {
                if(condition.run(parent ,child))list.add(child);
            }
            parent.hasManyValues.put(relationName, list);
        }
    }

    /**
     * Like hasManyStatic, but each parent keeps only its first matching row, or null, which is
     * still recorded under the relation name.
     */
    @SuppressWarnings("hiding")
    /* Static */
    private static <B extends DaoHerana> void belongsToStatic(DaoHerana[] daoList,
        Class<B> daoClass ,DaoCondition<DaoHerana, B> condition, String relationName , Connection con) {
        B[] b = null;
        DaoHerana relatedDao = null;
        try {
            relatedDao = daoClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        b = relatedDao.getAll(con);

        for (DaoHerana parent : daoList) {
            B blg = null;
            for (B child : b) {
                if(condition.run(parent ,child)){
                    blg = child; 
                    break;
                }
            }
            parent.belongsToValues.put(relationName, blg);
        }
    }

    

}
