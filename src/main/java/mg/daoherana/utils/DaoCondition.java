package mg.daoherana.utils;

import mg.daoherana.DaoHerana;

/**
 * @param <T> parent
 * @param <U> child
 */
@FunctionalInterface
public interface DaoCondition<T extends DaoHerana,U extends DaoHerana> {
    /**
     * Receives untyped instances, so implementations must cast to the parent and child types
     * themselves.
     */
    public abstract boolean run(DaoHerana parent_dao , DaoHerana child_dao);
}
