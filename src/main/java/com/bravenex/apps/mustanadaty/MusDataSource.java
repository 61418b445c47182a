/*
 * Wraps a SQLite database opened through the MusDB helper and gives read and update access to
 * three tables: mustable, places and data_versions. Each single-field getter runs a one-column
 * SELECT by _id through a private helper, moves to the first row and reads column 0 as a string.
 * update_mus rewrites every content column of one mustable row, turning the literal string "null"
 * into SQL NULL or into fixed defaults. The object must be constructed before any query, and close
 * shuts the helper and with it the database.
 */
package com.bravenex.apps.mustanadaty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MusDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MusDB helper;
    private String mus_table_name = "mustable";
    private String places_table_name = "places";
    private String data_versions = "data_versions";
    /**
     * Column order here fixes the indexes a caller sees in the cursor from getAllMusData, e.g.
     * name at index 1 and version at index 10.
     */
    private String[] mus_columns = { "_id" ,"name","description","icon","reqs","places_id","price","period","notes","last_update","version" };
    private String[] places_columns = { "_id" ,"name","latitude","longitude","timesofworks","notes","version"};
    private String[] data_versions_columns = {"table_name","version"};

    private List<String> mustanadat;
    private Context ctx;

    public MusDataSource(Context context) {
        ctx = context;
        helper = new MusDB(ctx);
        // getReadableDatabase normally returns the same writable handle as getWritableDatabase,
        // which update_mus and exeQuery write through; it opens read-only only when the database
        // cannot be opened for writing.
        database = helper.getReadableDatabase();
        mustanadat = new ArrayList<String>();
    }
    public void close()
    {
        helper.close();
    }
    public Cursor getAllMusData()
    {
        // All columns and rows, unordered; the cursor comes back already on its first row, and on
        // an empty table moveToFirst returns false, so the caller must check before reading.
        Cursor cur = database.query(mus_table_name,mus_columns, null, null, null, null, null);
        cur.moveToFirst();
        return cur;
    }
    private Cursor selectWithId(String row,String id)
    {
        // The id is bound as a selection argument while the column name is concatenated, so row
        // must be an existing column name; an id with no match leaves an empty cursor, and
        // getString(0) in the getters then throws.
        Cursor c=database.rawQuery("SELECT "+row+" FROM "+mus_table_name+" WHERE _id = ?",new String[]{id});
        c.moveToFirst();
        return c;
    }
    /**
     * Each getMus* method below issues its own query, so reading nine fields of one row, as
     * MusDetails does, runs nine queries.
     */
    public String getMusName(String id)
    {
        Cursor c=  selectWithId("name",id);
        return c.getString(0);
    }

    public String getMusIcon(String id)
    {
        Cursor c=  selectWithId("icon",id);
        return c.getString(0);
    }
    public String getMusDescription(String id)
    {
        Cursor c=  selectWithId("description",id);
        return c.getString(0);
    }
    public String getMusReqs(String id)
    {
        Cursor c=  selectWithId("reqs",id);
        return c.getString(0);
    }
    public String getMusPlaces_id(String id)
    {
        Cursor c=  selectWithId("places_id",id);
        return c.getString(0);
    }
    public String getMusPrice(String id)
    {
        Cursor c=  selectWithId("price",id);
        return c.getString(0);
    }
    public String getMusPeriod(String id)
    {
        Cursor c=  selectWithId("period",id);
        return c.getString(0);
    }
    public String getMusNotes(String id)
    {
        Cursor c=  selectWithId("notes",id);
        return c.getString(0);
    }
    public String getMusLastUpdate(String id)
    {
        Cursor c=  selectWithId("last_update",id);
        return c.getString(0);
    }
    public String getMusVersion(String id)
    {
        Cursor c=  selectWithId("version",id);
        return c.getString(0);
    }
    /**
     * Returns the number of rows SQLiteDatabase.update changed, 0 when no row has this id. Every
     * argument except id and name is dereferenced by equals and must be non-null; name is stored
     * as given.
     */
    public int update_mus(String id,String name,String desc,String icon,String reqs,String places_id,String price,String period,String notes,String last_update,String version) throws Exception
    {

        ContentValues cv = new ContentValues();
        // The literal "null" marks a missing value
        desc = desc.equals("null")?null:desc;
        icon = icon.equals("null")?null:icon;
        reqs = reqs.equals("null")?null:reqs;
        places_id = places_id.equals("null")?null:places_id;
        // A missing price becomes "-1", which MusDetails shows as not available, while "0" means
        // free.
        price = price.equals("null")?"-1":price;
        period = period.equals("null")?null:period;
        notes = notes.equals("null")?null: notes;
        // A missing last_update gets a fixed date string instead of NULL, and a missing version
        // becomes "1".
        last_update = last_update.equals("null")?"26-أبريل-2015":  last_update;
        version = version.equals("null")?"1":version;


        cv.put("name",name);
        cv.put("description",desc);
        cv.put("icon",icon);
        cv.put("reqs",reqs);
        cv.put("places_id",places_id);
        cv.put("price",price);
        cv.put("period",period);
        cv.put("notes",notes);
        cv.put("last_update",last_update);
        cv.put("version",version);
        // Matches on _id only, so the id column itself is never rewritten.
        return database.update(mus_table_name, cv, "_id = ?", new String[]{id});
    }

    // for places table
    public Cursor getAllPlacesData()
    {
        Cursor cur = database.query(places_table_name,places_columns, null, null, null, null, null);
        cur.moveToFirst();
        return cur;
    }
    /**
     * Same pattern as selectWithId, but against the places table.
     */
    private Cursor selectPlaceRow(String row,String id)
    {
        Cursor c=database.rawQuery("SELECT "+row+" FROM "+places_table_name+" WHERE _id = ?",new String[]{id});
        c.moveToFirst();
        return c;
    }
    public String getPlaceName(String id)
    {
        Cursor c=  selectPlaceRow("name",id);
        return c.getString(0);
    }
    public String getPlaceLatitude(String id)
    {
        Cursor c=  selectPlaceRow("latitude",id);
        return c.getString(0);
    }
    public String getPlaceLongitude(String id)
    {
        Cursor c=  selectPlaceRow("longitude",id);
        return c.getString(0);
    }
    public String getPlaceTimesOfWorks(String id)
    {
        Cursor c=  selectPlaceRow("timesofworks",id);
        return c.getString(0);
    }
    public String getPlaceNotes(String id)
    {
        Cursor c=  selectPlaceRow("notes",id);
        return c.getString(0);
    }

    /**
     * Reads the version stored for the mustable row as an int; if data_versions has no such row,
     * getInt on the empty cursor throws.
     */
    public int getMusDataVersion()
    {
        Cursor c=database.rawQuery("SELECT version from "+data_versions+" WHERE table_name = 'mustable'",null);
        c.moveToFirst();
        int version = c.getInt(0);
        c.close();
        return version;
    }

    /**
     * Same lookup as getMusDataVersion, for the places row.
     */
    public int getPlcDataVersion()
    {
        Cursor c=database.rawQuery("SELECT version from "+data_versions+" WHERE table_name = 'places'",null);
        c.moveToFirst();
        int version = c.getInt(0);
        c.close();
        return version;
    }
    /**
     * Runs any SQL statement that returns no rows on the same handle; execSQL throws SQLException
     * on invalid SQL.
     */
    public void exeQuery(String query)
    {
        database.execSQL(query);
    }

}
