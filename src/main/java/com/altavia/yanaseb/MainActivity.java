/*
 * Shows a drawer-driven screen of fragments and keeps a downloaded JSON list of priced codes in
 * shared preferences under the key "list". On start, any cached list is parsed from index 0 into
 * listItems and variantItems, and the main fragment is shown. loadData then checks connectivity;
 * when online, FetchListTask downloads the list off the UI thread, caches it and reparses it if it
 * grew. A handler timeout and notice dialogs with an optional retry cover slow or missing
 * networks. The activity also shows a header banner in the drawer, a banner and an interstitial
 * ad, and appends keypad clicks to MainFragment's numberInput.
 */
package com.altavia.yanaseb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.altavia.yanaseb.fragments.CardsFragment;
import com.altavia.yanaseb.fragments.ListFragment;
import com.altavia.yanaseb.fragments.MainFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    /**
     * One dialog is reused by loadData and FetchListTask. A dialog already dismissed by the
     * timeout is not shown again by the task.
     */
    ProgressDialog progressDialog;
    /**
     * Created on the main thread, so the timeout runnable posted to it runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Taken from the "name" field of the list object that parseList read last.
     */
    public String listName;
    /**
     * Read from the list's "hight" field. addDigitVariants treats it as the highest digit allowed
     * in the first position, and parseList uses it to decide which code lengths get variants.
     */
    public int height;
    /**
     * Both lists are replaced with new empty lists at the start of every parseList call, never
     * appended across calls.
     */
    public ArrayList<Card> listItems;
    public ArrayList<Card> variantItems;
    public SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        drawerLayout = findViewById(R.id.drawer_layout);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                }
        });
        ActionBarDrawerToggle navigationDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.addDrawerListener(navigationDrawerToggle);
        navigationDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        if(navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            new AdBanner(MainActivity.this, navigationView.getHeaderView(0).findViewById(R.id.MyAds_Img),
                    navigationView.getHeaderView(0).findViewById(R.id.MyAds_Title),
                    navigationView.getHeaderView(0).findViewById(R.id.MyAds_Text)).showAd();
        }
        // noData stays true only when nothing is cached. loadData then blocks the screen with the
        // progress dialog, because there is nothing to show yet.
        Boolean noData = true;
        // The cached list is parsed before any network call, so the screen fills even offline.
        if(preferences.getString("list", null) != null) {
            parseList(preferences.getString("list", null), 0);
            navigateTo(R.id.nav_main);
            noData = false;
        }
        loadData(noData, getApplicationContext());

        AudienceNetworkAds.initialize(this);
        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

    /**
     * When online, FetchListTask always starts, and the progress dialog and timeout appear only
     * when noData is true. When offline, a no_net notice is shown, with retry only if nothing is
     * cached, since otherwise the cached list can still be used.
     */
    private void loadData(Boolean noData,Context context) {
        if(isNetworkAvailable(context) == true) {
            if (noData) {
                progressDialog.setTitle("Wait ");
                progressDialog.setMessage("updating .. ");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Gives up waiting for the download after seven seconds
                final Runnable runnable = new Runnable() {
                    public void run() {
                        if (progressDialog.isShowing()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.check_net), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // The task may still finish after the timeout. The retry notice is
                            // offered only if no list has been cached by then.
                            if (preferences.getString("list", null) == null) {
                                showNoticeDialog(context, getString(R.string.check_net), true);
                            }
                        }
                    }
                };
                // 7000 ms after showing the dialog. By then a finished download has already
                // dismissed it, so the runnable does nothing.
                handler.postDelayed(runnable, 7000);
            }
            new FetchListTask().execute();
        }else if(isNetworkAvailable(context) == false && preferences.getString("list", null) != null){
            showNoticeDialog(context, getString(R.string.no_net), false);
        } else if(isNetworkAvailable(context) == false && preferences.getString("list", null) == null){
            showNoticeDialog(context, getString(R.string.no_net), true);
        }


    }

    /**
     * The String that doInBackground returns reaches onPostExecute on the UI thread; null means
     * failure.
     */
    class FetchListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                // The request URL is the base URL, the key path and the remaining suffix joined
                // with no separators.
                URL url = new URL(new ApiConfig().getBaseUrl() + new ApiConfig().getKeyPath() + "API_KEY_PART_2");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                int status = con.getResponseCode();
                // Only HTTP 200 with a JSON array yields a body; any other status or any exception
                // makes the task return null.
                if(status == 200) {
                    InputStream is = new BufferedInputStream(con.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    // readLine drops line breaks, so the joined body has none. JSON parsing does
                    // not depend on them.
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    br.close();
                    // The parsed array is thrown away and serves only to validate. Non-array or
                    // malformed text throws, is caught below and yields null, so it is never
                    // cached.
                    new JSONArray(response.toString());
                    return response.toString() ;
                }
                con.disconnect();

            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                // Reparse only if the new text is more than 20 characters longer than the cache.
                // For example, with a cache of 1000 characters, 1021 reparses and 1020 does not.
                // With no cache, "" gives 0, so any body over 20 characters is parsed.
                if(result.length() > preferences.getString("list", "").length() + 20) {
                    navigateTo(R.id.nav_main);
                    parseList(result , 0);
                }
                // The result is stored even when not reparsed, so the cache always holds the last
                // valid download.
                preferences.edit().putString("list", result).apply();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.done_updated), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.check_net), Toast.LENGTH_SHORT).show();

            }


        }
    }
    /**
     * Concatenates the pieces in order with no separator; for example, {"1","2","3"} becomes
     * "123".
     */
    private String joinParts(String[]p){
        StringBuilder r =new StringBuilder();
        for(String s : p){
            r.append(s);
        }
        return r.toString();
    }
    // Adds the numbers that differ from the card's code by one in a single digit, at a hundredth of its value
    public  void addDigitVariants (Card card){
        String [] parts ;
        int number ;
        // split("") gives one string per character. Any empty or non-digit piece makes
        // Integer.valueOf throw and is skipped by the continue below.
        parts = card.getCode().split("");
        for(int i=0 ; i< parts.length;i++){
            try {
                number =  Integer.valueOf(parts[i]);
            }catch (NumberFormatException e){
                continue;
            }
            // The first digit wraps between 0 and height, and every other digit wraps between 0
            // and 9. Each digit therefore adds exactly two variants. Example with height 5: a
            // first digit 5 gives 0 and 4, a 0 gives 1 and 5, and a 3 gives 4 and 2.
            if(i == 0) {
                if(number != height && number != 0){
                    parts[i] = "" + (number + 1);
                    // Every variant's value is the card's value divided by 100.
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "" + (number - 1);
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }else if(number == height){
                    parts[i] = "0";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "" + (height-1);
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }else if(number == 0){
                    parts[i] = "1";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "" + (height);
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }

            }else{
                if(number != 9 && number != 0) {
                    parts[i] = "" + (number + 1);
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "" + (number - 1);
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }else if(number == 9){
                    parts[i] = "0";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "8";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }else if(number == 0){
                    parts[i] = "1";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                    parts[i] = "9";
                    variantItems.add(new Card(joinParts(parts),card.getValue()/100));
                }

            }
            // Restoring the original digit before the next position keeps each variant different
            // from the code in one position only.
            parts[i] = "" + number;
        }


    }

    /**
     * index picks the top-level object. The first loop reads that object once and breaks,
     * replacing jsonArray with its "arr" array. The second loop then turns each entry's "num" and
     * "price" into a Card.
     */
    public void parseList(String jsonArr , int index){
        listItems = new ArrayList<Card>();
        variantItems = new ArrayList<Card>();
        Card card;
        try {
            JSONArray jsonArray = new JSONArray(jsonArr);
            for(int j = 0;j<jsonArray.length();j++){
                JSONObject object = jsonArray.getJSONObject(index);
                height = object.getInt("hight");
                int version = object.getInt("version");
                listName = object.getString("name");
                jsonArray = object.getJSONArray("arr");

                break;
            }

            for(int j = 0;j<jsonArray.length();j++){
                card = new Card(jsonArray.getJSONObject(j).getString("num") , jsonArray.getJSONObject(j).getLong("price"));
                listItems.add(card);
                // Since && binds tighter than ||, variants are added for 6-character codes when
                // height is not 9, and for 5-character codes when height is 9.
                if(height != 9 && card.getCode().length() == 6 || (height == 9  && card.getCode().length() == 5)){
                    addDigitVariants(card);
                }

            }
        } catch (JSONException e) { e.printStackTrace(); }
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        navigateTo(item.getItemId());
        return true;
    }
   /**
    * 0 is not a menu id here; it selects CardsFragment. The store and page items try the app URI
    * first and fall back to the web URL when no activity handles it; they swap no fragment. The
    * drawer closes in every case.
    */
   public void navigateTo(int itemID) {
        Fragment fragment = null;
        switch (itemID) {

            case 0:
                fragment = new CardsFragment();
                break;
            case R.id.nav_main:
                fragment = new MainFragment();
                break;
            case R.id.nav_lists:
                fragment = new ListFragment();
                break;
            case R.id.nav_google:
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.nav_facebook:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/100000000000000")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/pg/100000000000000/")));
                }
                Toast.makeText(getApplicationContext(), "لا تنسا تقييمنا ب 5 نجوم على فيسبوك", Toast.LENGTH_LONG).show();
                break;
        }
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            try {
                ft.commit();
            }catch (IllegalStateException e){
                finish();
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Returns the position of the first cached object whose "version" matches, suitable as
     * parseList's index. Returns 0 when nothing matches or the cache is missing or unparsable,
     * because "" fails to parse.
     */
    public int findIndexByVersion(int version){
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString("list", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.getInt("version") == version) {
                    return i;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return 0;
    }

    public void delet(View view) {
        // Clears the shared static numberInput owned by MainFragment.
        MainFragment.numberInput.setText("");
    }

    public void dooo(View view) {
        // Appends the clicked button's label to the input; for example, "12" plus a button
        // labelled "3" gives "123".
        Button button = (Button) view;
        MainFragment.numberInput.setText(MainFragment.numberInput.getText().toString() + button.getText().toString());
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. With retry set, OK calls
     * loadData(true), which shows this dialog again while still offline, so the user is prompted
     * until a network appears.
     */
    private void showNoticeDialog(Context context, String message, Boolean retry) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.note));
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                if(retry) loadData(true,context);
            }
        });
        alert.create().show();
    }

    /**
     * From API 21, any network in the CONNECTED state counts. Before that, only connected WIFI or
     * MOBILE networks count.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getTypeName().equalsIgnoreCase("WIFI") )
                {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
                if (info[i].getTypeName().equalsIgnoreCase("MOBILE") )
                {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void showInterstitialAd() {
        // Does nothing unless the interstitial has loaded and is still valid.
        if ( interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }

            interstitialAd.show();
        }
    }

  @Override
    public void onBackPressed() {
        {
            // Back first closes an open drawer, and leaves the activity only when the drawer is
            // already closed.
            if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

@Override
protected void onDestroy() {
        // The download's timeout and progress dialog end with the activity.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
// Both ad objects were created in onCreate and are released here.
if (interstitialAd != null) {
            interstitialAd.destroy();
        }
if (bannerAd != null) {
        bannerAd.destroy();
        }
        super.onDestroy();
}

}
