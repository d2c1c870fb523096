/*
 * Shows one promotional banner in the three views it is given. Construction starts a background
 * HTTP fetch. A body that parses as a JSON object is cached in default shared preferences under
 * "myads" and then rendered by showAd. showAd reads that cache, fills the title and text views,
 * starts a separate background download for the picture, and attaches one click listener to all
 * three views; the listener opens a store page or a video depending on "ads_type". The cache
 * outlives the instance, so showAd called before a fetch finishes still shows the last stored ad.
 */
package com.altavia.yanaseb;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBanner {
    Context context;
    ImageView imageView;
    TextView titleView;
    TextView textView;
    private SharedPreferences prefs;

    public AdBanner(Context context, ImageView imageView, TextView titleView, TextView textView) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        this.imageView = imageView;
        this.titleView = titleView;
        this.textView = textView;
        // The fetch starts as soon as the banner is built; on success the task itself calls
        // showAd, so callers need not wait for it.
        new AdsFetchTask().execute();
    }

    public void showAd() {
        // Nothing happens until an ad has been cached. A missing or mistyped key throws
        // JSONException partway through, so the views can end up with new text but no updated
        // listeners.
        if (prefs.getString("myads", null) != null) { // PARSE JSON STRING FETCHED FROM SERVER
            try {
                JSONObject ad = new JSONObject(prefs.getString("myads", null));
                titleView.setText(ad.getString("title"));
                textView.setText(ad.getString("text"));
                new ImageLoadTask(imageView).execute(ad.getString("url_img"));

                // SPECIFY WHEN THE USER CLICKS ONE THING ==> ACT
                View.OnClickListener toAct = null;
                // With ads_type 0 the "url" field is read as an app package name, and with 1 as a
                // video id. Any other value leaves toAct null, which removes click handling from
                // all three views.
                if (ad.getInt("ads_type") == 0) {
                    toAct = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String appPackageName = ad.getString("url");
                                try {
                                    // The market: scheme is tried first. If no installed app
                                    // handles it, ActivityNotFoundException sends the same package
                                    // id to the web store page instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else if (ad.getInt("ads_type") == 1) {
                    toAct = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String videoId = ad.getString("url");
                                // The vnd.youtube: scheme targets an installed app. The catch
                                // below retries with the web watch URL for the same id.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                                    context.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                // All three views share one listener, or one null, so a tap anywhere on the banner
                // behaves the same.
                imageView.setOnClickListener(toAct);
                textView.setOnClickListener(toAct);
                titleView.setOnClickListener(toAct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlDisplay = strings[0];
            Bitmap bitmap = null;

            // Any failure, such as a bad URL, a network error or an undecodable stream, is caught
            // and leaves bitmap null, so onPostExecute then clears the image.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    // ASYNC TASK TO ACCESS THE INTERNET
    class AdsFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String aLine;
            try {
                // The endpoint is ApiConfig.root() followed by a fixed path with a query string.
                URL url = new URL(ApiConfig.root() + "/api/1/databases/my_ads/collections/ads/5d8737237c213e5561344af8?apiKey=YOUR_API_KEY");
                HttpURLConnection aURLConnection = (HttpURLConnection) url.openConnection();
                int responseCode = aURLConnection.getResponseCode();
                // Any non-200 status, a body that is not a JSON object or an exception returns
                // null, which onPostExecute ignores, so the previous cache stays.
                if (responseCode == 200) {
                    InputStream anInputStream = new BufferedInputStream(aURLConnection.getInputStream());
                    BufferedReader aBufferedReader = new BufferedReader(new InputStreamReader(anInputStream));
                    StringBuilder aStringBuilder = new StringBuilder("");
                    // readLine drops line breaks, so the body is joined into a single line; JSON
                    // parsing is unaffected.
                    while ((aLine = aBufferedReader.readLine()) != null) {
                        aStringBuilder.append(aLine);
                    }
                    aBufferedReader.close();
                    // The parsed object is discarded. The call exists only to throw for a body
                    // that is not a JSON object, so such data never reaches the cache.
                    new JSONObject(aStringBuilder.toString());
                    return aStringBuilder.toString();
                }
                aURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) { // ACTION FINISHED ===> SAVE TO PREFERENCES
            super.onPostExecute(result);
            if (result != null) {
                // apply updates the in-memory preferences immediately and writes to disk later, so
                // showAd on the next line already reads the new value.
                prefs.edit().putString("myads", result).apply();
                showAd(); // SHOW THE FETCHED AD
            }
        }
    }

}
