// Stand-in for the ActiveAndroid ORM's Select query: new Select().from(Type.class).execute()
// returns every row of Type's table (in insertion order) as objects of Type.
package cc.ewt.shop.external.activeandroid.query;

import java.util.List;

import cc.ewt.shop.external.activeandroid.ActiveAndroid;
import cc.ewt.shop.external.activeandroid.Model;

public class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }

    public static class From<T extends Model> {
        private final Class<T> mType;

        From(Class<T> type) {
            mType = type;
        }

        public List<T> execute() {
            return ActiveAndroid.select(mType, null, null);
        }
    }
}
