/*
 * Keeps the local Mustahaqaat and Places tables in step with a remote sync service. The
 * constructor reads the last check time from preferences and opens cursors over both tables.
 * check() runs a full comparison at most once a day, and syncOne() asks about one record; each
 * starts a NewDataChecker task. That task posts form data on a background thread. Then, on the
 * main thread, it parses the JSON reply, writes changes through MusDataSource and reports results
 * to the DataUpdaterListener, which is the constructing Context itself.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataUpdater {

    private final String TAG = "com.bravenex.apps.mustanadaty";
    private final String URL = "http://";
    private Context context;
    private MusDataSource db;
    private SharedPreferences prefs;
    private long lastupdate; // when was the last update taken place
    /**
     * Preference key under which the last check time is stored, in epoch milliseconds.
     */
    private String timeKey = "last";
    private Cursor mData;
    private Cursor mPlaces;
    /**
     * Holds only the constructing Context; nothing else is ever added, so it is the single
     * receiver of every result.
     */
    private List<DataUpdaterListener> listeners;
    private String newdatasyncURL = "http://datasync.example/mustanadaty/datasync_v2.php";
    private String datasyncURL = "http://datasync.example/datasync.php";

    /**
     * Throws unless con implements DataUpdaterListener, since every reply is reported through that
     * interface.
     */
    public DataUpdater(Context con) throws Exception {
        context = con;

        if (con instanceof DataUpdaterListener) {
            listeners = new ArrayList<DataUpdaterListener>();
            listeners.add((DataUpdaterListener)con);
        } else {
            throw new Exception("Must implement DataUpdateListener");
        }

        // get last update time [ if not found, store the current time ]
        prefs = context.getSharedPreferences("dataupdater_prefs", Context.MODE_PRIVATE);
        // A stored 0, or no entry at all, means no check was ever recorded, so the current time is
        // written instead.
        lastupdate = prefs.getLong(timeKey, 0);

        if (lastupdate == 0)
            updateChecktime();

        // Both cursors are opened once here and read again by musData and placesData on each call.
        db = new MusDataSource(context);
        mData = db.getAllMusData(); // Mustahaqaat table
        mPlaces = db.getAllPlacesData(); // Places table


    }

    /**
     * Builds a JSON array of {_id, version} pairs, taking the id from column 0 and the version
     * from column 10 of the Mustahaqaat cursor. On an empty cursor the first getString throws; the
     * catch prints the trace and the empty array is returned.
     */
    private JSONArray musData() {

        JSONArray arr = new JSONArray();
        JSONObject obj;

        try {

            // Rewinds first, because the cursor is kept between calls and may already sit at the
            // end.
            mData.moveToFirst();

            do {
                obj = new JSONObject();
                obj.put("_id", mData.getString(0));
                obj.put("version", mData.getString(10));

                arr.put(obj);

            } while (mData.moveToNext());

        }catch(Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Looks up the stored version of one record; the syncone request sends it so the server can
     * compare it with its own.
     */
    private String version(String id) {
        return db.getMusVersion(id);

    }

    /**
     * Works the same way as musData, but on the Places cursor, where the version is read from
     * column 6.
     */
    private JSONArray placesData() {

        JSONArray arr = new JSONArray();
        JSONObject obj;

        try {

            mPlaces.moveToFirst();

            do {
                obj = new JSONObject();
                obj.put("_id", mPlaces.getString(0));
                obj.put("version", mPlaces.getString(6));

                arr.put(obj);

            } while (mPlaces.moveToNext());

        }catch(Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Counts whole elapsed days by integer division. For example, 90,000,000 ms since the last
     * check gives 1 and runs the check, while 80,000,000 ms gives 0 and skips it.
     */
    public void check() {
        Date date = new Date();
        long now = date.getTime();
        long days = (now - lastupdate) / (1000 * 60 * 60 * 24);

        if (days >= 1) {
            // check for changes
            new NewDataChecker().execute(newdatasyncURL, "checkall", "");
            // The time is stored as soon as the task starts, before any reply arrives, so a failed
            // request still counts as today's check.
            updateChecktime();
        } else {
            System.out.println("Skip checking for new data today");
        }
    }

    public void syncAll() {
    }

    public void syncOne(String id) {
        // sync one item

        System.out.println("checking changes in item " + id);

        // Each call starts its own task, and the reply is handled later in onPostExecute.
        new NewDataChecker().execute(newdatasyncURL, "syncone", id);
    }

    private void updateChecktime() {
        Date date = new Date();
        prefs.edit().putLong(timeKey, date.getTime()).apply();
    }

    /**
     * InnerClass
     * This task will check for data changes or
     * get data updates from Server
     */
    private class NewDataChecker extends AsyncTask<String, Void, String> {

        String op; // is the operation name (checkall | syncone)
        String id; // if operatino is syncone, then get id, otherwise is ignored

        HttpResponse response;
        DefaultHttpClient http;
        HttpPost post;
        StringBuilder sb;
        BufferedReader buf;
        String line, ret;


        /**
         * Expects args as URL, operation and id, in that order. All three must be present, or the
         * array access throws and the error string is returned. The form always carries action=up
         * and the operation. For checkall it adds both table versions; for syncone it adds the id
         * and its stored version. The reply body is joined line by line with no separators.
         */
        @Override
        protected String doInBackground(String... args) {

            try {
                http = new DefaultHttpClient();
                post = new HttpPost(args[0]);
                op = args[1];
                id = args[2];

                System.out.println("op = " + op + " id = " + id);

                // define post data
                List<NameValuePair> nvp = new ArrayList<NameValuePair>(4);
                nvp.add(new BasicNameValuePair("action", "up"));
                nvp.add(new BasicNameValuePair("operation", op));

                if (op.equals("checkall")) {
                    nvp.add(new BasicNameValuePair("mustable_version", db.getMusDataVersion() + ""));
                    nvp.add(new BasicNameValuePair("places_version", db.getPlcDataVersion() + ""));
                } else if (op.equals("syncone")) {
                    nvp.add(new BasicNameValuePair("id", id));
                    nvp.add(new BasicNameValuePair("version", version(id)));
                }

                post.setEntity(new UrlEncodedFormEntity(nvp));
                response = http.execute(post);

                InputStream is = response.getEntity().getContent();
                sb = new StringBuilder();

                buf = new BufferedReader(new InputStreamReader(is));
                while ((line = buf.readLine()) != null)
                    sb.append(line);

                // return result back
                ret = sb.toString();
            } catch (Exception e) {
                // This text does not start with '[', so onPostExecute turns it into an OnError
                // call for every listener.
                ret = "Error in doInBackground";
            }

            return ret;
        } // end doInBackground

        /**
         * Runs on the main thread. Only the first element of the reply array is read, and its code
         * and op decide the action; any op other than syncone or checkall does nothing.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            System.out.println("data sync response ----> " + response);

            if (response != null) {
                try {
                    if (response.startsWith("[")) { // make sure the response is a JSON array
                        JSONArray arr = new JSONArray(response);

                        String code = arr.getJSONObject(0).getString("code");
                        String op   = arr.getJSONObject(0).getString("op");
                        String message = arr.getJSONObject(0).getString("message");

                        System.out.println(">>>>>>>>>>>>>>> op = " + op);
                        // 200 => up to date | 201 => updated | 299 => error | 300 => command list

                        if (op.equals("syncone")) {

                            // For 201 the message field is itself a JSON object string holding the
                            // full record, which is written with update_mus. Its return value is
                            // passed to listeners as the affected row count.
                            if (code.equals("201")) {
                                JSONObject obj = new JSONObject(message);
                                int ret = db.update_mus(
                                        obj.getString("_id"),
                                        obj.getString("name"),
                                        obj.getString("description"),
                                        obj.getString("icon"),
                                        obj.getString("reqs"),
                                        obj.getString("places_id"),
                                        obj.getString("price"),
                                        obj.getString("period"),
                                        obj.getString("notes"),
                                        obj.getString("last_update"),
                                        obj.getString("version"));

                                // notify listeners
                                for (DataUpdaterListener dup : listeners)
                                    dup.OnDataUpdated(obj.getString("_id"), ret);

                            }

                            // the data is up to date
                            if (code.equals("200"))
                                for (DataUpdaterListener dup : listeners)
                                    dup.OnDataUpToDate(message);

                            // the server reported an error
                            if (code.equals("299"))
                                for (DataUpdaterListener dup : listeners)
                                    dup.OnError(message);

                        } else if (op.equals("checkall")) {
                            // For 300 the message is a JSON array of objects, each with a cmd
                            // string. Commands that pass isValidSQL run in array order; the others
                            // are only logged.
                            if (code.equals("300")) {
                                JSONArray commands = new JSONArray(message);

                                for (int i = 0; i < commands.length(); i++) {
                                    String cmd = commands.getJSONObject(i).getString("cmd");

                                    // validate the command first ...
                                    if (isValidSQL(cmd)) {
                                        System.out.println("valid command executing " + cmd);
                                        db.exeQuery(cmd);
                                    } else {
                                        System.out.println("invalid command " + cmd);
                                    }
                                }
                            }
                        }

                    } else {
                        // something went wrong ?
                        for (DataUpdaterListener dup : listeners)
                            dup.OnError(context.getString(R.string.errorparsing));

                        // Any reply not starting with '[' has already been reported to listeners
                        // above, so it only needs logging here.
                        System.out.println("invalid response from datasync server... ignored " + response);
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON ends up here and is reported the same way as
                    // an unparsable reply.
                    e.printStackTrace();
                    for (DataUpdaterListener dup : listeners)
                        dup.OnError(context.getString(R.string.errorparsing));
                }
            }

        }

        /**
         * Accepts a command only if it begins with INSERT, DELETE or UPDATE, matched
         * case-sensitively. DELETE and UPDATE must also contain the text WHERE somewhere. So
         * "DELETE FROM t" is rejected, "DELETE FROM t WHERE _id=3" passes, and a lowercase "insert
         * ..." is rejected.
         */
        private boolean isValidSQL(String cmd) {
            boolean flag = true;

            if (cmd.startsWith("INSERT") || cmd.startsWith("DELETE") || cmd.startsWith("UPDATE"))
                flag = true;
            else
                flag = false;

            // any command DELETE or UPDATE without WHERE
            // will make the system do something wrong
            // so, this program check if the command is valid, depending
            // on the previous condition

            if (cmd.startsWith("DELETE") || cmd.startsWith("UPDATE")) {
                if (! cmd.contains("WHERE"))
                    flag = false;
            }

            return flag;

        } // end isValidSQL

    } // end NewDataChecker

}
