/*
 * Checks a remote service for a newer build of an app, downloads the package file and hands it to
 * the system installer. The constructor registers the given Context as the only listener for both
 * result kinds, so that Context must implement both listener interfaces. check() posts the package
 * name, version, device id and Android release from a background task, then parses the JSON reply
 * on the main thread and reports it to UpdateResultListener. download() streams a file to a local
 * path and reports prepare, progress and then complete or failed to DownloadManagerListener.
 * install() opens any package file path, such as the one given to download().
 */
package com.bravenex.apps.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This AndroidUpdater downloads and installs the new version of an App if there is any Version mismatch.
 */

public class UpdateManager {
	private final String updateServiceURL = "http://apps.updater.example/updateV2.php";

	private Context mContext;
	private List<UpdateResultListener> listeners;
	private List<DownloadManagerListener> downloadListener;
	private String mVersion;
	private String mPackage;
	private TelephonyManager mTelephonyManager;
	
	public interface UpdateResultListener {
		void OnUpdateResult(String message, boolean isnewVersion, String remote_version, String app_url);
	}
	public interface DownloadManagerListener {
		void OnDownloadComplete();
		void OnDownloadFailed();
		void OnDownloadPrepare();
		void OnDownloadProgress(int progress);
	}
	/**
	 * The update listener is checked first, so a Context lacking both interfaces fails with the
	 * UpdateResultListener message.
	 */
	public UpdateManager(Context context, String version, String product) throws Exception {
		mVersion = version;
		mPackage = product;
		mContext = context;
		if (mContext instanceof UpdateResultListener){
			listeners = new ArrayList<UpdateResultListener>();
			listeners.add((UpdateResultListener)mContext);		
		} else {
			throw new Exception("Must implement updateResultListener.");
		}
		if (mContext instanceof DownloadManagerListener){
			downloadListener = new ArrayList<DownloadManagerListener>();
			downloadListener.add((DownloadManagerListener)mContext);	
		} else {
			throw new Exception("Must implement DownloadManagerListener.");
		}
	}
	public void check(){
		new Checker().execute(updateServiceURL);
	}
	public void download(String app_url, String pathtodownload){
		new Downloader().execute(app_url,pathtodownload);
	}
	/**
	 * Looks up the TelephonyManager on every call and keeps it in the field; the result is sent to
	 * the service as devid.
	 */
	private String getDeviceId(){
		mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId();
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, such as an
	 * application context.
	 */
	public void install(String app){
		Intent installer = new Intent(android.content.Intent.ACTION_VIEW);
		installer.setDataAndType(Uri.fromFile(new File(app)), "application/vnd.android.package-archive");
		installer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(installer);
	}
	/**
	 * Runs the update POST off the main thread and returns the whole response body as one string.
	 */
	private class Checker extends AsyncTask<String, Integer, String>{
		String line;
		StringBuilder sb;
		HttpPost post;
		DefaultHttpClient http;
		BufferedReader buf;
		HttpResponse response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... strings) {
			// Any exception, from building the request to reading the body, ends in a null result,
			// which onPostExecute reports as "Err".
			try{http = new DefaultHttpClient();
				post = new HttpPost(strings[0]);  
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
	            nameValuePairs.add(new BasicNameValuePair("action","check"));
	            nameValuePairs.add(new BasicNameValuePair("packageName",mPackage)); 
	            nameValuePairs.add(new BasicNameValuePair("version",mVersion));
	            nameValuePairs.add(new BasicNameValuePair("devid",getDeviceId()));
	            nameValuePairs.add(new BasicNameValuePair("android_version",Build.VERSION.RELEASE));
	            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
	            response = http.execute(post);
	            InputStream is;
	            is = response.getEntity().getContent();
	            sb = new StringBuilder();  
	            buf = new BufferedReader(new InputStreamReader(is));  
	            // readLine strips line breaks, so a multi-line reply is joined with no separators;
	            // JSON parsing is unaffected.
	            while ((line=buf.readLine())!=null){
	            	sb.append(line);
	            	}
	            return sb.toString();
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(String aResult) {
			super.onPostExecute(aResult);
			System.out.println("-------> update response ="+aResult);
			boolean isnewVersion = false;
			String app_url = "";
			String remote_version ="";
			if(aResult!=null){
				try {
					JSONObject json = new JSONObject(aResult);
					int code = json.getInt("code");
					String message = json.getString("message");
					if(code==200){
						isnewVersion = true; 
						app_url = json.getString("url");
						remote_version = json.getString("remote_version");
					}
					for(UpdateResultListener l : listeners){
						l.OnUpdateResult(message,isnewVersion,remote_version,app_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					for(UpdateResultListener l : listeners){
						l.OnUpdateResult("Err",false,"0",null);
					}
				}
			}  else {
				for(UpdateResultListener l : listeners){
					l.OnUpdateResult("Err",false,"0",null);
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	/**
	 * strings[0] is the source URL and strings[1] the target file path. failed is written in
	 * doInBackground and read in onPostExecute, which AsyncTask runs after the background work
	 * ends.
	 */
	private class Downloader extends AsyncTask<String, Integer, Void>{
		Notification notification;
		NotificationManager mNotificationManager;
		boolean failed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			for (DownloadManagerListener dl : downloadListener){
				dl.OnDownloadPrepare();
			}
		}
		@Override
		protected Void doInBackground(String... strings) {
			try {
				URL url = new URL(strings[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// getContentLength returns -1 when the server sends no length, and then no
				// progress is published.
				int lenghtOfFile = connection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(strings[1]);
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// progress is only known when the server reports a content length
					if (lenghtOfFile > 0) {
						// total is a long, so total * 100 cannot overflow for large files. For
						// example, 8192 of 16384 bytes gives 50.
						publishProgress((int) (total * 100 / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			for (DownloadManagerListener dl : downloadListener){
				dl.OnDownloadProgress(values[0]);
			}
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Each listener gets exactly one of failed or complete, decided by the single flag.
			for (DownloadManagerListener dl : downloadListener){
				if (failed)
					dl.OnDownloadFailed();
				else
					dl.OnDownloadComplete();
			}
		}
	}
}
