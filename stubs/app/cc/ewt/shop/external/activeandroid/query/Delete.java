// Stand-in for the ActiveAndroid ORM's Delete query:
// new Delete().from(Type.class).where("COL = ?", value).execute() deletes the matching rows of
// Type's table, the arguments bound as parameters.
package cc.ewt.shop.external.activeandroid.query;

import cc.ewt.shop.external.activeandroid.ActiveAndroid;
import cc.ewt.shop.external.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static class From {
        private final Class<? extends Model> mType;
        private String mWhere;
        private Object[] mArgs;

        From(Class<? extends Model> type) {
            mType = type;
        }

        public From where(String clause, Object... args) {
            mWhere = clause;
            mArgs = args;
            return this;
        }

        public void execute() {
            ActiveAndroid.delete(mType, mWhere, mArgs);
        }
    }
}
