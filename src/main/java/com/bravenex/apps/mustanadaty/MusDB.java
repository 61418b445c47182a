package com.bravenex.apps.mustanadaty;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens mustanadaty.db, shipped in assets, through SQLiteAssetHelper; forced upgrade replaces an
 * older installed copy with the version 2 asset database.
 */
public class MusDB extends SQLiteAssetHelper{
    private static final String DATABASE_FILE = "mustanadaty.db";
    private static final int VERSION = 2;

    public MusDB(Context ctx){
        super(ctx,DATABASE_FILE,null,VERSION);
        setForcedUpgrade();
    }
}
