/*
 * Reads and changes the equalizer preset rows created by DbHelper. Each public method opens the
 * database, runs one query, insert, update or delete, and closes it again. Because of this, the
 * shared db field only refers to the connection for the call in progress. Rows are identified by
 * their _ID, which saveEqVal returns and updateName and delete take.
 */
package com.zallalor.timber.Equlizer2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;

import java.util.ArrayList;
import java.util.List;

public class EqDbutil {

    private SQLiteDatabase db;
    private DbHelper helper;

    private EqDbutil() {
    }

    public EqDbutil(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * Returns every preset in the order the query yields them, each with its five band columns
     * packed into an int[5]. The list is empty when the table has no rows.
     */
    public List<EqualizerEntity> query() {
        List<EqualizerEntity> eqs = new ArrayList<EqualizerEntity>();
        db = helper.getReadableDatabase();
        Cursor c = db.query("equalizer", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                EqualizerEntity entity = new EqualizerEntity();
                entity.setID(c.getInt(c.getColumnIndex("_ID")));
                entity.setName(c.getString(c.getColumnIndex("name")));
                int[] eqVal = {
                        c.getInt(c.getColumnIndex("data1")),
                        c.getInt(c.getColumnIndex("data2")),
                        c.getInt(c.getColumnIndex("data3")),
                        c.getInt(c.getColumnIndex("data4")),
                        c.getInt(c.getColumnIndex("data5")),
                };
                entity.setValue(eqVal);
                eqs.add(entity);
            }
            c.close();
        }
        db.close();
        return eqs;
    }

    /**
     * The entity's value array must have at least five entries; only the first five are stored.
     * Returns the new row's _ID, or -1 when SQLiteDatabase.insert fails. The long id is narrowed
     * to int.
     */
    public int saveEqVal(EqualizerEntity equalizerEntity) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", equalizerEntity.getName());
        int[] val = equalizerEntity.getValue();
        values.put("data1", val[0]);
        values.put("data2", val[1]);
        values.put("data3", val[2]);
        values.put("data4", val[3]);
        values.put("data5", val[4]);
        long id = db.insert("equalizer", "0", values);
        db.close();
        return (int) id;
    }

    /**
     * Renames the preset with the given _ID. Returns true only if a row matched.
     */
    public boolean updateName(int id, String name) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        int result = db.update("equalizer", values, "_ID=?", new String[]{String.valueOf(id)});
        db.close();
        return result > 0;
    }

    /**
     * Returns true only if a row with the given _ID was removed.
     */
    public boolean delete(int id) {
        db = helper.getWritableDatabase();
        int result = db.delete("equalizer", "_ID=?", new String[]{String.valueOf(id)});
        db.close();
        return result > 0;
    }
}
