// Stand-in for the ActiveAndroid ORM: the entry point that opens the app's SQLite database, plus
// the storage work behind Model, Select and Delete. Written from the app's calls only.
//
// - One database ("shop.db") behind one SQLiteOpenHelper. Every access holds one lock, because
//   Model.save() runs on worker threads (ShopApp's region loader) while the UI thread reads.
// - A class's table is created on its first use (CREATE TABLE IF NOT EXISTS), with one column per
//   @Column field of the class and its superclasses. The ORM's own key is "_orm_id" (an alias of
//   SQLite's rowid), so that USER's own column "id" does not clash with it.
// - Field types stored: String (TEXT), int/long/short/byte and their boxes (INTEGER), boolean
//   (INTEGER 0/1), float/double (REAL). @Column fields of other types (USER.order_num,
//   SIMPLEGOODS.img) are not stored.
// - @Column(unique = true) is not enforced: every save() inserts a new row. The unique columns of
//   the protocol classes are never filled by their fromJson (ADDRESS_id stays 0, USER.id null), so
//   any enforcement would either change nothing (NULLs never collide) or keep a single row per
//   table (0 collides with 0).
// - SQLite errors are not caught here; they reach the caller.
package cc.ewt.shop.external.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";
    private static final String DATABASE_NAME = "shop.db";
    private static final String KEY_COLUMN = "_orm_id";

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new HashMap<Class<?>, TableInfo>();

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    /** Tables known to exist in the database behind sHelper. */
    private static Set<String> sCreatedTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database. Called once by the Application at start; a later call with another
     * application context (a new process, or a new test) switches to that context's database.
     */
    public static void initialize(Context context) {
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            if (sHelper != null && sContext == appContext) {
                return;
            }
            sContext = appContext;
            sHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created on first use of each Model class.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sCreatedTables = new HashSet<String>();
            sHelper.getWritableDatabase();
        }
    }

    /**
     * Rows of type's table matching where (null for all), in insertion order. whereArgs are bound
     * to the "?" in where. Used by Model.getList and query.Select.
     */
    public static <T extends Model> List<T> select(Class<T> type, String where, String[] whereArgs) {
        synchronized (LOCK) {
            TableInfo info = tableInfo(type);
            SQLiteDatabase db = database(info);
            Cursor cursor = db.query(quote(info.name), null, where, whereArgs, null, null,
                    quote(KEY_COLUMN));
            try {
                List<T> result = new ArrayList<T>();
                while (cursor.moveToNext()) {
                    T item = type.getDeclaredConstructor().newInstance();
                    info.read(cursor, item);
                    result.add(item);
                }
                return result;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot build " + type.getName() + " from a row", e);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows of type's table matching where; args are bound to its "?" by type. Used by
     * query.Delete.
     */
    public static void delete(Class<? extends Model> type, String where, Object[] args) {
        synchronized (LOCK) {
            TableInfo info = tableInfo(type);
            SQLiteDatabase db = database(info);
            String sql = "DELETE FROM " + quote(info.name) + (where != null ? " WHERE " + where : "");
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                for (int i = 0; args != null && i < args.length; i++) {
                    bind(statement, i + 1, args[i]);
                }
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }
    }

    /** Inserts one row built from model's @Column fields. Used by Model.save. */
    static void insert(Model model) {
        synchronized (LOCK) {
            TableInfo info = tableInfo(model.getClass());
            SQLiteDatabase db = database(info);
            db.insertOrThrow(quote(info.name), null, info.write(model));
        }
    }

    private static SQLiteDatabase database(TableInfo info) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreatedTables.contains(info.name)) {
            db.execSQL(info.createSql);
            sCreatedTables.add(info.name);
        }
        return db;
    }

    private static TableInfo tableInfo(Class<?> type) {
        TableInfo info = TABLE_INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            TABLE_INFOS.put(type, info);
        }
        return info;
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            statement.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** The table name and stored columns of one Model class. */
    private static final class TableInfo {
        final String name;
        final String createSql;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null ? table.name() : type.getSimpleName();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                    .append(" (").append(quote(KEY_COLUMN)).append(" INTEGER PRIMARY KEY");
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column == null || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    String sqlType = sqlType(field.getType());
                    if (sqlType == null) {
                        Log.w(TAG, "not stored: " + c.getSimpleName() + "." + field.getName()
                                + " of type " + field.getType().getName());
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    columns.add(column.name());
                    sql.append(", ").append(quote(column.name())).append(' ').append(sqlType);
                }
            }
            createSql = sql.append(')').toString();
        }

        ContentValues write(Model model) {
            ContentValues values = new ContentValues();
            try {
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(model);
                    String column = columns.get(i);
                    if (value == null) {
                        values.putNull(column);
                    } else if (value instanceof String) {
                        values.put(column, (String) value);
                    } else if (value instanceof Boolean) {
                        values.put(column, ((Boolean) value) ? 1 : 0);
                    } else if (value instanceof Float || value instanceof Double) {
                        values.put(column, ((Number) value).doubleValue());
                    } else {
                        values.put(column, ((Number) value).longValue());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return values;
        }

        void read(Cursor cursor, Object item) throws IllegalAccessException {
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = fields.get(i);
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(item, null);
                    }
                } else if (t == String.class) {
                    field.set(item, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(item, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(item, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(item, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(item, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(item, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(item, cursor.getFloat(index));
                } else {
                    field.set(item, cursor.getDouble(index));
                }
            }
        }

        private static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            return null;
        }
    }
}
