// Stand-in for the ActiveAndroid ORM's Model: the base class of the protocol classes. save()
// inserts a row built from the @Column fields; getList() reads rows back by one column's value.
// The storage itself is in ActiveAndroid. Model has no fields of its own, so Serializable
// subclasses (ADDRESS, USER) serialize as before.
package cc.ewt.shop.external.activeandroid;

import java.util.List;

public abstract class Model {

    /** Inserts this object as a new row of its class's table. */
    public void save() {
        ActiveAndroid.insert(this);
    }

    /** The rows of type's table whose column columnName equals value (bound as a parameter). */
    public <T extends Model> List<T> getList(Class<T> type, String value, String columnName) {
        return ActiveAndroid.select(type, ActiveAndroid.quote(columnName) + " = ?",
                new String[] { value });
    }
}
