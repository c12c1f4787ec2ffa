/*
 * Lists relation names that getAll(Connection) loads automatically for the annotated model class.
 */
package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EagerLoad {
    public String[] value();
}
