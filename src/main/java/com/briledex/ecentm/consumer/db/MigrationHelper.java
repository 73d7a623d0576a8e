/*
 * For each DAO class, in the order given, moves the table aside under a _TEMP name and creates it
 * again from the DAO's own schema. It then copies back the columns that both versions share, and
 * drops the temp table. DaoConfig supplies the table name and properties, and createTable is
 * called on the DAO class through reflection. Columns that are new get their default values.
 * Columns that no longer exist are lost.
 */
package com.briledex.ecentm.consumer.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the rows of the given tables across a schema upgrade: each table is renamed, created again
 * in its new shape, and the columns present in both are copied back.
 */
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";
            // Creating the table if it is missing lets a table that is new in this schema pass
            // through the rename; it simply migrates empty.
            createTable(db, daoClass, true);
            // A temp table left over from an earlier run would make the rename fail.
            db.execSQL("DROP TABLE IF EXISTS " + temp);
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
            createTable(db, daoClass, false);

            List<String> oldColumns;
            // LIMIT 0 reads only the old column names, not the rows.
            Cursor cursor = db.rawQuery("SELECT * FROM " + temp + " LIMIT 0", null);
            try {
                oldColumns = Arrays.asList(cursor.getColumnNames());
            } finally {
                cursor.close();
            }
            StringBuilder columns = new StringBuilder();
            for (Property property : config.properties) {
                // Old columns A and B with new properties A and C give the list "A"; C is left to
                // its default.
                if (!oldColumns.contains(property.columnName)) continue;
                if (columns.length() > 0) columns.append(",");
                columns.append("\"").append(property.columnName).append("\"");
            }
            // When no column is shared, the rows are not copied and the new table stays empty.
            if (columns.length() > 0) {
                db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + temp);
            }
            db.execSQL("DROP TABLE " + temp);
        }
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass, boolean ifNotExists) {
        try {
            // createTable is static, so the target is null. Any reflection failure is rethrown as
            // IllegalStateException naming the class.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, ifNotExists);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getName() + " has no createTable", e);
        }
    }
}
