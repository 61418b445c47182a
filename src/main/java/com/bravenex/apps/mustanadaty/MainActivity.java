/*
 * Main screen: asks for terms acceptance until it is given, builds a tabbed pager and a right-side
 * navigation drawer, and runs the app-update flow. The activity listens to UpdateManager for check
 * results and download progress, to DrawerAdapter for drawer picks, and to DataUpdater, whose
 * callbacks here do nothing. An update check runs automatically in onCreate and again manually
 * from the drawer. current_mode records which kind is active, so OnUpdateResult touches
 * update_progress only when the manual path created it. A confirmed new version is downloaded to
 * getUpdatePath and installed from that same path once the download completes.
 */
package com.bravenex.apps.mustanadaty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.astuetz.PagerSlidingTabStrip;
import com.bravenex.apps.updater.UpdateManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import me.drakeet.materialdialog.MaterialDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends ActionBarActivity implements View.OnClickListener, UpdateManager.UpdateResultListener, UpdateManager.DownloadManagerListener,DrawerAdapter.SelectListener , DataUpdaterListener{
    private String TAG = "com.bravenex.apps.mustanadaty";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private Toolbar toolbar;
    RecyclerView mDrawerList;
    LinearLayoutManager lyt;
    DrawerLayout Drawer;
    ImageButton toggle;
    DrawerAdapter adapter;
    MaterialDialog contactUsDialog;
    DataUpdater dataUpdater;
    MaterialDialog mMaterialDialog;
    private ImageView settings;
    private UpdateManager update;

    private SharedPreferences prefs;
    /**
     * Terms flag read from preferences: 0 until the user accepts, then 1.
     */
    int accepted;
    /**
     * Values for current_mode. Automatic checks stay silent unless a newer version exists; manual
     * ones show a progress dialog and a result.
     */
    private final int MODE_AUTOMATIC = 0;
    private final int MODE_MANUALLY = 1;
    private int current_mode;

    SweetAlertDialog progressDialog,update_progress;
    String key="terms_acceptance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("mustanadaty_prefs", MODE_PRIVATE);
        accepted = prefs.getInt(key,0);
        // The dialog does not block: the rest of onCreate keeps building the screen behind it. The
        // question returns on every launch until accepting writes 1.
        if (accepted == 0) {
            mMaterialDialog = new MaterialDialog(this)
                    .setTitle(getString(R.string.termstitle))
                    .setMessage(getString(R.string.terms))
                    .setPositiveButton(getString(R.string.iaccept), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            prefs.edit().putInt(key, 1).apply();
                            mMaterialDialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.reject), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rejecting ends the whole process rather than just finishing this
                            // activity.
                            System.exit(0);
                        }
                    });
            mMaterialDialog.show();
        }
        pager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mDrawerList = (RecyclerView) findViewById(R.id.navdrawer);
        lyt = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mDrawerList.setLayoutManager(lyt);
        String[] data = getResources().getStringArray(R.array.app_cats);
        Integer[] icons = {R.drawable.ic_action_contactus,R.drawable.ic_action_share,R.drawable.ic_action_checkupdates,R.drawable.ic_action_about};
        adapter = new DrawerAdapter(this,data,icons);
        mDrawerList.setAdapter(adapter);

        Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = (ImageButton) findViewById(R.id.toggledrawer);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer sits on the right; every drawer action closes it with Gravity.RIGHT
                // as well.
                Drawer.openDrawer(Gravity.RIGHT);
            }
        });

        String[] pages = getResources().getStringArray(R.array.pages);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),pages));
        // Opens on the third page (index 2) rather than the first.
        pager.setCurrentItem(2);
        tabs.setViewPager(pager);

        // Automatic mode: no dialog is shown, and an offline state or an up-to-date result is only
        // logged.
        showCheckForUpdates(MODE_AUTOMATIC);

        // Any failure from DataUpdater is logged so it cannot stop the activity from starting.
        try {
            dataUpdater = new DataUpdater(this);
            dataUpdater.check();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        // Shows the clicked view's id in a short toast.
        Toast.makeText(this,"-> "+view.getId(),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnUpdateResult(String message, boolean isNewVersion, String remoteVersion, final String newAppURL) {
        // "Err" marks a failed check. In automatic mode it is ignored; in manual mode the open
        // progress dialog turns into an error.
        if (message.equals("Err")){
            if (current_mode == MODE_MANUALLY){
                update_progress.setTitleText(getString(R.string.not_access))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        }else {
            if (isNewVersion) {
                // Only the manual path created update_progress, so it is dismissed only then.
                if (current_mode == MODE_MANUALLY)
                    update_progress.dismissWithAnimation();
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText(getString(R.string.newversion))
                        .setContentText(getString(R.string.newvesionmsg))
                        .setConfirmText(getString(R.string.yesupdateit))
                        .setCancelText(getString(R.string.notupdate))
                        .setCustomImage(R.drawable.logo)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Starts the download into getUpdatePath; UpdateManager then
                                // reports through the OnDownload callbacks below.
                                update.download(newAppURL, getUpdatePath());
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            } else {
                if (current_mode == MODE_MANUALLY) {
                    update_progress.dismissWithAnimation();
                    new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.update))
                            .setContentText(getString(R.string.uptodate))
                            .show();
                }
                Log.d(TAG,"up to date");
            }
        }
    }

    /**
     * One fixed file in the public Download folder, used by both the download and the install step
     * so they refer to the same file.
     */
    private String getUpdatePath() {
        return Environment.getExternalStorageDirectory() + "/Download/mustanadaty.apk";
    }

    @Override
    public void OnDownloadPrepare() {
        // Creates the dialog that OnDownloadProgress, OnDownloadComplete and OnDownloadFailed then
        // use, so this callback has to come first. It is not cancelable, so the user cannot
        // dismiss it mid-download.
        progressDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText(getString(R.string.downloadingmsg));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void OnDownloadProgress(int progress) {
        // Progress is shown as a percentage; for example, 42 gives the download string followed by
        // "42 %".
        progressDialog.setTitleText(getString(R.string.download)+progress+" %");
        progressDialog.setTitle(""+ progress);
    }

    @Override
    public void OnDownloadComplete() {
        progressDialog.dismissWithAnimation();
        // Installs from the same path the download was written to.
        update.install(getUpdatePath());
    }

    @Override
    public void OnDownloadFailed() {
        // The dialog stays open and turns into an error instead of closing.
        progressDialog.setTitleText(getString(R.string.not_access))
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }

    @Override
    public void OnDataUpdated(String id,int rows) {

    }

    @Override
    public void OnDataUpToDate(String msg) {

    }

    @Override
    public void OnError(String error) {

    }

    @Override
    public void onItemSelected(int i) {
        // Positions 1 to 4 open contact, share, update check and about; 0 only closes the drawer,
        // and any other value does nothing.
        switch (i){
            case 0:
                Drawer.closeDrawer(Gravity.RIGHT);
                break;
            case 1:
                showContactUs();
                break;
            case 2:
                showShare();
                break;
            case 3:
                showCheckForUpdates(MODE_MANUALLY);
                break;
            case 4:
                showAbout();
                break;
        }
    }

    /**
     * Closes the drawer, then shows a dialog listing four contact entries. The click handler acts
     * by position, so names and icons must keep the order call, site, page, email.
     */
    private void showContactUs(){
        Drawer.closeDrawer(Gravity.RIGHT);
        contactUsDialog = new MaterialDialog(this).setTitle(getString(R.string.contactus));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String[] names = {"Tel: +10000000000", "http://apps.example/lostdocs", "http://www.facebook.com/lostdocsapp", "contact@apps.example"};
        Integer[] icons = {R.drawable.ic_action_contactus, R.drawable.ic_language_grey600_24dp, R.drawable.ic_facebook, R.drawable.ic_email_grey600_24dp};
        ContactUsAdapter adapter = new ContactUsAdapter(names, icons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch dismisses the dialog before leaving the app, so it is gone when the
                // user returns.
                if (i == 0) {// call
                    contactUsDialog.dismiss();
                    String url = "tel:+10000000000";
                    // ACTION_CALL places the call directly instead of only opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                }
                if (i == 1) {// visit site
                    contactUsDialog.dismiss();
                    gotosite("http://apps.example/lostdocs");
                }
                if (i == 2) {// join to facebook
                    contactUsDialog.dismiss();
                    gotosite("http://www.facebook.com/lostdocsapp");
                }
                if (i == 3) {// email
                    contactUsDialog.dismiss();
                    Intent mailer = new Intent(Intent.ACTION_SEND);
                    mailer.setType("text/plain");
                    mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@apps.example"});
                    // Only the recipient is filled in; the chooser lets the user pick the mail
                    // app.
                    startActivity(Intent.createChooser(mailer, "Send email..."));
                }
            }
        });
        contactUsDialog.setContentView(listView);
        contactUsDialog.show();
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it.
     */
    private void gotosite(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void showSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        Drawer.closeDrawer(Gravity.RIGHT);
    }

    private void showShare(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sharingmag));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, getString(R.string.app_name));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareapp)));
        Drawer.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Only when connected does this set current_mode, show a cancelable progress dialog in manual
     * mode, and start a fresh UpdateManager whose result arrives in OnUpdateResult. Offline,
     * manual mode shows an error dialog and automatic mode only logs.
     */
    private void showCheckForUpdates(int mode){
        try {
            if (Utils.isConnected(this)) {
                if (mode == MODE_MANUALLY){
                    // Set before check() runs, so OnUpdateResult reads the mode of this request.
                    current_mode = MODE_MANUALLY;
                    update_progress = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    update_progress.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    update_progress.setTitleText(getString(R.string.check4updates));
                    update_progress.setCancelable(true);
                    update_progress.show();
                }else{
                    current_mode = MODE_AUTOMATIC;
                }
                update = new UpdateManager(this, App.getVersion(), getPackageName());
                update.check();
            } else {
                if (mode == MODE_MANUALLY){
                   new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText(getString(R.string.not_connected))
                            .show();
                }else {
                    Log.d(TAG, "skipping check for update, not connected");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Any exception's message is shown as a Crouton alert in either mode.
            Crouton.makeText(this, ex.getMessage(), Style.ALERT).show();
        }finally {
            // In manual mode the drawer closes even after a failure.
            if (mode == MODE_MANUALLY) {
                Drawer.closeDrawer(Gravity.RIGHT);
            }
        }
    }

    private void showAbout(){
        startActivity(new Intent(this, About.class));
        Drawer.closeDrawer(Gravity.RIGHT);
    }
}
