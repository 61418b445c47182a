/*
 * Shows lost-document entries in a four-column grid. The list comes first from a JSON array cached
 * in shared preferences, then from a server list fetched in the background. onCreateView wires the
 * views, shows any cached array through reloadNow, and starts a LoadLostDocs task when connected;
 * pull-to-refresh starts another task. Each task posts a form, parses the body as a JSON array and
 * hands it to reloadNow on the UI thread. reloadNow rebuilds the adapter and writes the array back
 * to the cache, so the cache holds the last list that was read in full. The add button opens
 * AddLostDoc.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LostDocsFragment extends Fragment implements View.OnClickListener{

    private FloatingActionButton add;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager lytman;
    private GridLayoutManager grlytman;
    private SwipeRefreshLayout mSwipe;
    private SharedPreferences prefs;
    /**
     * Preferences file and key under which reloadNow keeps the last displayed list as JSON text.
     */
    private final String PREFS_FILE = "lost_cache";
    private final String KEY_ARRAY = "last_arr";
    private JSONArray cached_lost_docs;
    private String data;
    /**
     * Holds the instance getInstance hands out; it is created on the first call, and every later
     * call returns that same fragment object.
     */
    private static LostDocsFragment ldf=null;

    public static LostDocsFragment getInstance(){
        if (ldf==null){ldf=new LostDocsFragment();}
        return ldf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lost_docs = inflater.inflate(R.layout.fragment_lost_docs,container,false);
        this.add = (FloatingActionButton) lost_docs.findViewById(R.id.add);
        mRecyclerView = (RecyclerView) lost_docs.findViewById(R.id.itemsRecyclerView);
        mSwipe = (SwipeRefreshLayout) lost_docs.findViewById(R.id.swipeRefreshLayout);
        lytman = new LinearLayoutManager(getActivity());
        // Four columns per row; this grid manager is the one attached to the RecyclerView.
        grlytman = new GridLayoutManager(getActivity(),4);
        lytman.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(grlytman);
        add.attachToRecyclerView(mRecyclerView);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection no task is started, so the spinner has to be stopped here
                // or it would keep spinning.
                if (Utils.isConnected(getActivity())){
                    new LoadLostDocs().execute(new String[]{"http://apps.example/lostdocs/lostdocs.php?action=getall"});
                }else{
                    Crouton.makeText(getActivity(),getString(R.string.not_connected), Style.ALERT).show();
                    mSwipe.setRefreshing(false);
                }
            }
        });
        mSwipe.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),Color.RED,Color.BLUE,Color.GREEN);

        add.setOnClickListener(this);

        prefs = getActivity().getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE);
        try {
            // "nothing" is the default when no list has been cached yet, so the parse and display
            // are skipped on first launch. A cached string that is not a valid array throws
            // JSONException and leaves the grid empty until the network result arrives.
            data = prefs.getString(KEY_ARRAY,"nothing");
            if (!data.equals("nothing")){
                cached_lost_docs = new JSONArray(data);
                reloadNow(cached_lost_docs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This initial load runs on every view creation while connected and replaces the cached
        // grid once it returns.
        if (Utils.isConnected(getActivity())){
            new LoadLostDocs().execute(new String[]{"http://apps.example/lostdocs/lostdocs.php"});
        }

        return lost_docs;
    }

    @Override
    public void onClick(View view) {
       if (view.getId() == R.id.add){
           startActivity(new Intent(getActivity(),AddLostDoc.class));
       }
    }

    /**
     * Each instance runs once, and its fields hold that request's state. jarr stays null unless
     * the server answers with status 200 and the body parses as a JSON array.
     */
    private class LoadLostDocs extends AsyncTask<String,String,JSONArray> {

            DefaultHttpClient httpClient;
            HttpPost httpPost;
            HttpResponse response;
            int status;
            HttpEntity entity;
            JSONObject json_response = null;
            JSONArray jarr = null;
            InputStream is;
            BufferedReader reader;
            StringBuilder sb;
            String line;

            @Override
            protected JSONArray doInBackground(String... strings) {
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(strings[0]);
                try {
                    List<NameValuePair> params = new ArrayList<>(1);
                    params.add(new BasicNameValuePair("operation","getall"));
                    // Both callers send the same form field operation=getall; only the URL differs
                    // between the initial load and the refresh.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    response = httpClient.execute(httpPost);
                    status = response.getStatusLine().getStatusCode();
                    // Any other status skips reading the body, so jarr stays null and
                    // onPostExecute receives null.
                    if(status == 200){
                        entity = response.getEntity();
                        is = entity.getContent();
                        // The body is decoded as ISO-8859-1 through an 8-character buffer. Lines
                        // are joined without newlines, which JSON parsing does not need.
                        reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
                        sb = new StringBuilder();
                        while((line = reader.readLine()) != null){
                            sb.append(line);
                            System.out.println(line);}
                            is.close();
                            jarr = new JSONArray(sb.toString());
                        }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jarr;
            }

            @Override
            protected void onPostExecute(JSONArray s) {
                super.onPostExecute(s);
                // reloadNow stops the spinner only when it managed to display a list, which is why
                // the spinner can still be running on the next line.
                reloadNow(s);
                if (mSwipe.isRefreshing()){ // the pull brought no list
                    mSwipe.setRefreshing(false);
                    Crouton.makeText(getActivity(),getString(R.string.not_access), Style.ALERT).show();
                }
            }
        }

    /**
     * Null input is ignored. Each element must carry the string fields name, photofile, info and
     * phone, copied into four parallel arrays with the same index; for example, element 2's name
     * goes to names[2] and its phone to phones[2]. A missing field throws, so the adapter stays as
     * it was and nothing is cached.
     */
    private void reloadNow(JSONArray jsonArray){
        if (jsonArray != null){
            String [] names = new String[jsonArray.length()];
            String [] images = new String[jsonArray.length()];
            String [] infos = new String[jsonArray.length()];
            String[] phones = new String[jsonArray.length()];
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                        names[i] = jsonArray.getJSONObject(i).getString("name");
                        images[i] = jsonArray.getJSONObject(i).getString("photofile");
                        infos[i] = jsonArray.getJSONObject(i).getString("info");
                        phones[i] = jsonArray.getJSONObject(i).getString("phone");
                }
                ItemsAdapter ad = new ItemsAdapter(names,images,infos,phones);
                mRecyclerView.setAdapter(ad);
                // Reached only after every element was read, so a malformed list never overwrites
                // the cache; a display from the cache rewrites the same text.
                prefs.edit().putString(KEY_ARRAY, jsonArray.toString()).apply();
                if (mSwipe.isRefreshing()){
                    mSwipe.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
