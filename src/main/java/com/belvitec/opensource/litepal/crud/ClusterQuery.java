/*
 * Chainable query builder in which select, where, order, limit and offset each store one clause
 * and return the same instance. find, count and min then run the query against the model class's
 * table through DataSupport helpers. find maps each row using an index of lowercase column names.
 * count and min share aggregate, which reads the first column of the first row as a string. Any
 * database error comes out as DataSupportException.
 */
package com.belvitec.opensource.litepal.crud;

import android.database.Cursor;

import com.belvitec.opensource.litepal.exceptions.DataSupportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 连缀查询:DataSupport.where(...).order(...).limit(...).offset(...).find(...)
 */
public class ClusterQuery {
    /**
     * A null field leaves its clause out of the query, and calling the same builder method again
     * replaces the earlier value.
     */
    private String[] mColumns;
    private String[] mConditions;
    private String mOrderBy;
    private String mLimit;
    private String mOffset;

    /**
     * Package-private, so a query has to be started from code in this package.
     */
    ClusterQuery() {
    }

    public ClusterQuery select(String... columns) {
        mColumns = columns;
        return this;
    }

    public ClusterQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        mOffset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limit = mLimit;
        if (mOffset != null) {
            // Uses SQLite's "offset,count" form: offset(20).limit(10) gives "20,10", and
            // offset(20) alone gives "20," followed by Long.MAX_VALUE, which stands for no limit.
            limit = mOffset + "," + (mLimit != null ? mLimit : String.valueOf(Long.MAX_VALUE));
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DataSupport.db(modelClass).query(DataSupport.table(modelClass), mColumns,
                    DataSupport.whereClause(mConditions), DataSupport.whereArgs(mConditions), null, null, mOrderBy, limit);
            // Names are lowercased with Locale.US so that lookups do not depend on the case rules
            // of the device locale.
            Map<String, Integer> columns = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                columns.put(names[i].toLowerCase(Locale.US), i);
            }
            while (cursor.moveToNext()) {
                list.add(DataSupport.fromCursor(modelClass, cursor, columns));
            }
        } catch (Exception e) {
            // Every failure is wrapped, including one thrown while mapping rows, and the finally
            // block still closes the cursor.
            throw new DataSupportException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public int count(Class<?> modelClass) {
        String value = aggregate(modelClass, "count(1)");
        // aggregate returns null when no row or a SQL NULL is read, and that case counts as 0.
        return value == null ? 0 : Integer.parseInt(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        String value = aggregate(modelClass, "min(" + columnName + ")");
        // A null result, such as min over an empty table, is returned as null for any type; a type
        // not listed below is converted to Double.
        if (value == null || columnType == String.class) {
            return (T) value;
        } else if (columnType == int.class || columnType == Integer.class) {
            return (T) Integer.valueOf(value);
        } else if (columnType == long.class || columnType == Long.class) {
            return (T) Long.valueOf(value);
        }
        return (T) Double.valueOf(value);
    }

    private String aggregate(Class<?> modelClass, String expression) {
        Cursor cursor = null;
        try {
            cursor = DataSupport.db(modelClass).query(DataSupport.table(modelClass), new String[]{expression},
                    DataSupport.whereClause(mConditions), DataSupport.whereArgs(mConditions), null, null, null);
            // moveToFirst is false when no row came back, and isNull catches an aggregate that
            // found no values.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } catch (Exception e) {
            throw new DataSupportException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
