// Stand-in for xUtils 2 (outside code not served by any registry): keeps beans in the device's SQLite, one table per
// class, one column per String, int or float field (superclasses included), primary key the field "id".
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private final SQLiteDatabase db;
    private final Set<String> created = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the app's database file "talsanex.db". */
    public static DbUtils create(Context context) {
        // The file is talsanex.db here, whereas xUtils 2's create(Context) opens its default
        // database, xUtils.db.
        return new DbUtils(context.openOrCreateDatabase("talsanex.db", Context.MODE_PRIVATE, null));
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            save(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        // The batch always runs in one transaction here, while xUtils 2 opens one only after
        // configAllowTransaction(true).
        db.beginTransaction();
        try {
            for (Object o : entities) {
                save(o);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** Every row of the class's table in insertion order; null when nothing of that class was ever stored. */
    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null);
    }

    /** The row whose id equals id, or null. */
    public synchronized <T> T findById(Class<T> type, Object id) throws DbException {
        List<T> list = query(type, "id=?", new String[] {String.valueOf(id)});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
        String table = table(type);
        if (!tableExists(table)) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.query(table, null, where, args, null, null, "rowid");
            Map<String, Field> fields = columns(type);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T item = ctor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = fields.get(c.getColumnName(i));
                    if (f != null && !c.isNull(i)) {
                        f.set(item, read(c, i, f.getType()));
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Insert or replace by id. */
    private void save(Object entity) throws Exception {
        Class<?> type = entity.getClass();
        Map<String, Field> fields = columns(type);
        // Only a field named id is the key here; xUtils 2 also takes a field named _id or one
        // marked @Id.
        Field idField = fields.get("id");
        if (idField == null) {
            throw new DbException(type.getName() + " has no id field");
        }
        String table = table(type);
        if (!created.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (Field f : fields.values()) {
                sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
                sql.append(f == idField ? " PRIMARY KEY, " : ", ");
            }
            sql.setLength(sql.length() - 2);
            db.execSQL(sql.append(')').toString());
            created.add(table);
        }
        ContentValues cv = new ContentValues();
        for (Field f : fields.values()) {
            Object v = f.get(entity);
            if (v instanceof Integer) {
                cv.put(f.getName(), (Integer) v);
            } else if (v instanceof Float) {
                cv.put(f.getName(), (Float) v);
            } else {
                cv.put(f.getName(), (String) v);
            }
        }
        // an id of 0 gets a new one from SQLite
        if (Integer.valueOf(0).equals(idField.get(entity))) {
            cv.remove("id");
        }
        if (db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            throw new DbException("insert into " + table + " failed");
        }
    }

    private boolean tableExists(String table) {
        if (created.contains(table)) {
            return true;
        }
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    /** The storable fields by name, the subclass's first. */
    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> map = new LinkedHashMap<String, Field>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only String, int and float fields become columns here, and only static ones are
                // skipped; xUtils 2 also maps types such as long, boolean and Date and leaves out
                // fields marked @Transient.
                if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    map.put(f.getName(), f);
                }
            }
        }
        return map;
    }

    /** The beans hold Strings, ints and floats; lists and other objects are not stored. */
    private static String sqlType(Class<?> t) {
        return t == String.class ? "TEXT" : t == int.class ? "INTEGER" : t == float.class ? "REAL" : null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class) {
            return c.getInt(i);
        }
        if (t == float.class) {
            return c.getFloat(i);
        }
        return c.getString(i);
    }
}
