// Stand-in for the ActiveAndroid ORM's @Table annotation: names the SQLite table a Model class is
// stored in. A Model without it is stored in a table named after its simple class name.
package cc.ewt.shop.external.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
