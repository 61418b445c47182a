/*
 * Takes a lost document's name, details and phone from a form and posts them to the board's server
 * as an "add" operation. onClick checks the fields and the connection before it starts SendReport.
 * The background step sends a URL-encoded form and treats only HTTP 200 as sent. onPostExecute
 * then either toasts success and closes the screen, or shows an alert and leaves the form open for
 * another try.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** Reports a lost document to the board's server. */
public class AddLostDoc extends ActionBarActivity implements View.OnClickListener {

    private EditText name, info, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lost_doc);
        name = (EditText) findViewById(R.id.docname);
        info = (EditText) findViewById(R.id.info);
        phone = (EditText) findViewById(R.id.phone);
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Both required fields are trimmed first, so a name or phone made only of spaces counts as
        // empty; info may stay empty.
        String n = name.getText().toString().trim();
        String p = phone.getText().toString().trim();
        if (n.isEmpty() || p.isEmpty()) {
            Crouton.makeText(this, getString(R.string.required), Style.ALERT).show();
        } else if (!Utils.isConnected(this)) {
            Crouton.makeText(this, getString(R.string.not_connected), Style.ALERT).show();
        } else {
            // The argument order matters: doInBackground reads strings[0] as name, strings[1] as
            // info and strings[2] as phone.
            new SendReport().execute(n, info.getText().toString().trim(), p);
        }
    }

    private class SendReport extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpPost post = new HttpPost("http://apps.example/lostdocs/lostdocs.php");
                List<NameValuePair> params = new ArrayList<>(4);
                params.add(new BasicNameValuePair("operation", "add"));
                params.add(new BasicNameValuePair("name", strings[0]));
                params.add(new BasicNameValuePair("info", strings[1]));
                params.add(new BasicNameValuePair("phone", strings[2]));
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = new DefaultHttpClient().execute(post);
                // Any other status, such as 404 or 500, gives false just as an IOException does,
                // so the user sees the same not-access alert either way.
                return response.getStatusLine().getStatusCode() == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // On success the activity finishes, which callers can observe through isFinishing. On
            // failure it stays open with the typed values kept.
            if (sent) {
                App.show(getString(R.string.sent));
                finish();
            } else {
                Crouton.makeText(AddLostDoc.this, getString(R.string.not_access), Style.ALERT).show();
            }
        }
    }
}
