/*
 * Creates the SQLite database that holds equalizer presets, one row per preset, with a name and
 * five integer band columns. On first creation it seeds the table from two parallel string-array
 * resources, one of preset names and one of comma-separated band values.
 */
package com.zallalor.timber.Equlizer2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallalor.timber.R;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "coocent_equalizer_data.db";
    private static final int version = 1;
    /**
     * Kept only so onCreate can read the preset arrays from resources.
     */
    private Context mContext;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table IF NOT EXISTS equalizer(_ID INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(80) not null,data1 integer not null,data2 integer not null,data3 integer not null,data4 integer not null,data5 integer not null)";
        db.execSQL(sql);
        String[] eq_name = mContext.getResources().getStringArray(R.array.eq_name);
        String[] eq_value = mContext.getResources().getStringArray(R.array.eq_value);
        // The loop runs over the names, so eq_value must have at least as many entries as eq_name.
        for (int i = 0; i < eq_name.length; i++) {
            String[] value;
            // A missing value string seeds the preset with five zero bands.
            if (eq_value[i] == null) {
                value = "0,0,0,0,0".split(",");
            } else {
                value = eq_value[i].split(",");
            }
            ContentValues values = new ContentValues();
            values.put("name", eq_name[i]);
            // Bands missing from a short string default to "0"; for example "3, 0, 2" gives
            // data1..data3 of 3, 0 and 2, and data4 and data5 of 0.
            values.put("data1", value.length >= 1 ? value[0].trim() : "0");
            values.put("data2", value.length >= 2 ? value[1].trim() : "0");
            values.put("data3", value.length >= 3 ? value[2].trim() : "0");
            values.put("data4", value.length >= 4 ? value[3].trim() : "0");
            values.put("data5", value.length >= 5 ? value[4].trim() : "0");
            db.insert("equalizer", "0", values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
