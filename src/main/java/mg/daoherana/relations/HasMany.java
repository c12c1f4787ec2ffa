/*
 * Marks a model class with a relation collecting every row of model whose foreignKeyGetter value
 * equals this row's parentKeyGetter value.
 */
package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mg.daoherana.DaoHerana;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HasMany {
    public Class<? extends DaoHerana> model();
    public String parentKeyGetter();
    public String foreignKeyGetter();
    public String relationName();
}
