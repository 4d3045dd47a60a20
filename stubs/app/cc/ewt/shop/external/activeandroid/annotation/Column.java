// Stand-in for the ActiveAndroid ORM's @Column annotation: marks a field that Model.save() stores
// and Model.getList()/Select read back, under the given column name. `unique` is accepted as the
// protocol classes declare it but is not enforced (see ActiveAndroid for why).
package cc.ewt.shop.external.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;
}
