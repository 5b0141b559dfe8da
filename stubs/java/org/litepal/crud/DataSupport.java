// Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (the library is not served): a small ORM over
// android.database.sqlite with only the calls this app makes. The database name, version and stored
// classes come from the asset litepal.xml. Nothing outside the app's own database is touched.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataSupport {

    /** Row id once saved or loaded. Not named id, and transient, so Gson and Serializable leave it out. */
    transient long baseObjId;

    private static Db helper;
    private static Context helperContext;
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();

    protected DataSupport() {
    }

    // ---------------------------------------------------------------- static API

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    /** Deletes the rows matching conditions ({@code {where, args...}}); none, or a null where, deletes all rows. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        check(conditions);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return db().delete(table(modelClass).name, where, args(conditions));
    }

    /** Saves every object in one transaction. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T o : collection) {
                o.store(db);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return db().update(table(modelClass).name, values, "id = ?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------- instance API

    /** Inserts this object (or updates its row when it came from the database); false on error. */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                store(db());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /** Overwrites every row matching conditions with this object's non-null fields, or inserts it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (DataSupport.class) {
            try {
                List<? extends DataSupport> rows = conditions == null ? new ArrayList<DataSupport>()
                        : query(getClass(), conditions, null, null);
                SQLiteDatabase db = db();
                db.beginTransaction();
                try {
                    if (rows.isEmpty()) {
                        store(db);
                    }
                    for (DataSupport row : rows) {
                        baseObjId = row.baseObjId;
                        store(db);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    // ---------------------------------------------------------------- internals

    void store(SQLiteDatabase db) throws IllegalAccessException {
        Table t = table(getClass());
        ContentValues cv = new ContentValues();
        for (Field f : t.fields) {
            Object v = f.get(this);
            if (v instanceof String) {
                cv.put(f.getName(), (String) v);
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(f.getName(), ((Number) v).doubleValue());
            } else if (v != null) {
                cv.put(f.getName(), ((Number) v).longValue());
            }
        }
        if (baseObjId == 0) {
            baseObjId = db.insertOrThrow(t.name, "id", cv);
            if (t.key != null) {
                boolean isInt = t.key.getType() == int.class || t.key.getType() == Integer.class;
                t.key.set(this, isInt ? (Object) (int) baseObjId : (Object) baseObjId);
            }
        } else if (cv.size() > 0) {
            db.update(t.name, cv, "id = ?", new String[]{String.valueOf(baseObjId)});
        }
    }

    /** Rows of modelClass matching conditions, by id unless orderBy is given. */
    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        check(conditions);
        Table t = table(modelClass);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        Cursor cur = db().query(t.name, null, where, args(conditions), null, null,
                orderBy != null ? orderBy : "id asc", limit);
        List<T> list = new ArrayList<>();
        try {
            while (cur.moveToNext()) {
                T o = newInstance(modelClass);
                long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
                ((DataSupport) o).baseObjId = id;
                if (t.key != null) {
                    read(t.key, o, cur, cur.getColumnIndexOrThrow("id"));
                }
                for (Field f : t.fields) {
                    int i = cur.getColumnIndex(f.getName());
                    if (i >= 0) {
                        read(f, o, cur, i);
                    }
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            cur.close();
        }
        return list;
    }

    private static void read(Field f, Object o, Cursor cur, int i) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (cur.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(o, null);
            }
        } else if (type == String.class) {
            f.set(o, cur.getString(i));
        } else if (type == int.class || type == Integer.class) {
            f.set(o, cur.getInt(i));
        } else if (type == long.class || type == Long.class) {
            f.set(o, cur.getLong(i));
        } else if (type == short.class || type == Short.class) {
            f.set(o, cur.getShort(i));
        } else if (type == boolean.class || type == Boolean.class) {
            f.set(o, cur.getInt(i) != 0);
        } else if (type == float.class || type == Float.class) {
            f.set(o, cur.getFloat(i));
        } else {
            f.set(o, cur.getDouble(i));
        }
    }

    /** The no-arg constructor, else the one with the fewest parameters, given null/0/false. */
    private static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (!k.isSynthetic() && (best == null || k.getParameterTypes().length < best.getParameterTypes().length)) {
                best = k;
            }
        }
        best.setAccessible(true);
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> p = types[i];
            if (p == boolean.class) {
                values[i] = false;
            } else if (p == char.class) {
                values[i] = '\0';
            } else if (p.isPrimitive()) {
                values[i] = p == long.class ? (Object) 0L : p == float.class ? (Object) 0f
                        : p == double.class ? (Object) 0d : p == short.class ? (Object) (short) 0
                        : p == byte.class ? (Object) (byte) 0 : (Object) 0;
            }
        }
        return c.cast(best.newInstance(values));
    }

    private static void check(String[] conditions) {
        if (conditions != null && conditions.length > 0) {
            int marks = 0;
            if (conditions[0] != null) {
                for (char ch : conditions[0].toCharArray()) {
                    if (ch == '?') {
                        marks++;
                    }
                }
            }
            if (conditions.length != marks + 1) {
                throw new RuntimeException("The parameters in conditions are incorrect.");
            }
        }
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    /** Columns of a stored class: its non-static, non-transient fields of supported types below DataSupport. */
    private static synchronized Table table(Class<?> c) {
        Table t = TABLES.get(c);
        if (t != null) {
            return t;
        }
        t = new Table();
        t.name = c.getSimpleName().toLowerCase(Locale.US);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t.name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Column column = f.getAnnotation(Column.class);
                // sqlType gives null for every type except the listed numbers, booleans and
                // String, so fields such as a java.util.Date or a char get no column here, while
                // LitePal 1.x stores them.
                String type = sqlType(f.getType());
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || (column != null && column.ignore()) || type == null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    // An int/long id field is the row id; an id of another type has no column.
                    if (type.equals("INTEGER") && f.getType() != boolean.class && f.getType() != Boolean.class
                            && f.getType() != short.class && f.getType() != Short.class) {
                        t.key = f;
                    }
                    continue;
                }
                t.fields.add(f);
                sql.append(", \"").append(f.getName()).append("\" ").append(type);
            }
        }
        t.create = sql.append(")").toString();
        TABLES.put(c, t);
        return t;
    }

    /** The database of the current application, opened again when the application changes. */
    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = Db.open(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    private static final class Table {
        String name;
        String create;
        Field key;
        final List<Field> fields = new ArrayList<>();
    }

    /** Tables for the classes listed in litepal.xml; a higher version there drops and recreates them. */
    private static final class Db extends SQLiteOpenHelper {
        private final List<Class<?>> classes;

        private Db(Context context, String name, int version, List<Class<?>> classes) {
            super(context, name, null, version);
            this.classes = classes;
        }

        static Db open(Context context) {
            String name = "litepal";
            int version = 1;
            List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                // Only the dbname, version and mapping tags are read here. LitePal 1.x also reads
                // other tags, such as cases and storage, which set the case of names and where the
                // database file is kept.
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (p.getName().equals("dbname")) {
                        name = p.getAttributeValue(null, "value").trim();
                    } else if (p.getName().equals("version")) {
                        version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                    } else if (p.getName().equals("mapping")) {
                        classes.add(Class.forName(p.getAttributeValue(null, "class").trim()));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("litepal.xml: " + e.getMessage(), e);
            }
            return new Db(context, name.endsWith(".db") ? name : name + ".db", version, classes);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created in onOpen.
        }

        /**
         * Any version change drops every mapped table, and onOpen then recreates it empty, so the
         * stored rows are lost. LitePal 1.x instead upgrades in place, adding and removing columns
         * while keeping the rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<?> c : classes) {
                db.execSQL("DROP TABLE IF EXISTS " + table(c).name);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            for (Class<?> c : classes) {
                db.execSQL(table(c).create);
            }
        }
    }
}
