/*
 * Checks what MainActivity does at start, depending on three things. These are the cached
 * prize-list body under list and the cached house ad under myads in the default shared
 * preferences, whether a network is present, and whether the server answers. Downloads run in
 * place unless holdTasks keeps them back. That lets a test look at the screen opened from the
 * cache before runHeld lets the download finish. Redirecting the yanaseb.api.root property makes
 * every request fail or return something that is not JSON.
 */
package com.altavia.yanaseb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altavia.yanaseb.fragments.MainFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The downloads at the start, with and without a cache. */
public class StartTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void noNetwork() {
        // Removes every network from the shadow connectivity manager, so the app finds none.
        shadowOf(context.getSystemService(ConnectivityManager.class)).clearAllNetworks();
    }

    @Test
    public void firstStartDownloadsCachesAndOpensNewestList() {
        MainActivity activity = launch();
        // The first dialog shown is the download's progress dialog, already closed because the
        // in-place download has ended.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(prefs.getString("list", "").contains("\"version\": 42"));
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals("إصدار 42", activity.listName);
        assertEquals(context.getString(R.string.done_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartGivesUpAfterSevenSecondsAndOffersRetry() {
        List<Runnable> held = holdTasks();
        MainActivity activity = launch();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // With the download held, six seconds leave the progress dialog up and the seventh closes
        // it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(progress.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
        AlertDialog retry = latestAlert();
        assertEquals(activity.getString(R.string.check_net), message(retry));

        // Retry shows a new progress dialog and starts the download again; running the held tasks
        // then fills the cache.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runHeld(held);
        assertNotNull(prefs.getString("list", null));

        // Leaving the screen before the seven seconds are up ends the wait with it.
        prefs.edit().remove("list").commit();
        // The held tasks are dropped, so this download never finishes.
        holdTasks();
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The activity is destroyed before the seven seconds pass. The progress dialog is closed
        // and no retry alert follows, so it stays the latest dialog.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cachedStartOpensAtOnceAndReparsesOnlyALongerBody() {
        // This first launch downloads and caches the body that the later launches find.
        launch();
        String body = prefs.getString("list", null);
        // The same body again: the screen opened from the cache stays.
        List<Runnable> held = holdTasks();
        MainActivity activity = launch();
        Fragment fromCache = shown(activity);
        assertTrue(fromCache instanceof MainFragment);
        // The screen opened from the cache, before any download ran, holds list 42's six cards.
        assertEquals(6, activity.listItems.size());
        runHeld(held);
        assertSame(fromCache, shown(activity));
        assertEquals(body, prefs.getString("list", null));

        // A cache shorter by more than 20 characters: the new body is parsed and shown.
        String older = "[{\"version\": 40, \"name\": \"إصدار 40\", \"hight\": 9, \"arr\": [{\"num\": \"12345\", \"price\": 100}]}]";
        prefs.edit().putString("list", older).commit();
        held = holdTasks();
        activity = launch();
        fromCache = shown(activity);
        // The cached body holds one list, so the spinner has one entry until the download
        // finishes.
        assertEquals(1, ((MainFragment) fromCache).listSpinner.getCount());
        runHeld(held);
        assertNotSame(fromCache, shown(activity));
        // The downloaded body holds lists 42 and 41, and it replaces the cache.
        assertEquals(2, ((MainFragment) shown(activity)).listSpinner.getCount());
        assertEquals(body, prefs.getString("list", null));
    }

    @Test
    public void noNetworkShowsNoticeWithRetryOnlyWithoutCache() {
        noNetwork();
        MainActivity activity = launch();
        AlertDialog notice = latestAlert();
        assertEquals(activity.getString(R.string.no_net), message(notice));
        // With no cache, the positive button shows the notice again.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(notice, latestAlert());
        assertEquals(activity.getString(R.string.no_net), message(latestAlert()));

        // An empty list array in the cache is enough for the positive button to close the notice
        // without opening a new one.
        prefs.edit().putString("list", "[]").commit();
        activity = launch();
        notice = latestAlert();
        assertEquals(activity.getString(R.string.no_net), message(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(notice, latestAlert());
    }

    @Test
    public void failedDownloadShowsCheckNetAndKeepsCache() {
        launch();
        String body = prefs.getString("list", null);
        // Paths under /missing match no route on the server and get a 404.
        System.setProperty("yanaseb.api.root", server.root() + "/missing");
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
        assertEquals(body, prefs.getString("list", null));
        // The cached body still opens, with its six cards.
        assertEquals(6, activity.listItems.size());

        // A root whose every request lands on the ad image: each answer is a 200 that is not JSON.
        String ad = prefs.getString("myads", null);
        // Everything the app appends to this root lands in the query, so the server sees only the
        // path /files/ad.png and answers with the image.
        System.setProperty("yanaseb.api.root", server.root() + "/files/ad.png?root=");
        activity = launch();
        assertEquals(activity.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
        assertEquals(body, prefs.getString("list", null));
        assertEquals(ad, prefs.getString("myads", null));
        // The house ad shown is still the cached one.
        assertEquals("تطبيق جديد", ((TextView) activity.findViewById(R.id.MyAds_Title)).getText().toString());
    }

    @Test
    public void drawerHeaderShowsDownloadedAdAndOpensStore() {
        MainActivity activity = launch();
        TextView title = activity.findViewById(R.id.MyAds_Title);
        ImageView image = activity.findViewById(R.id.MyAds_Img);
        assertEquals("تطبيق جديد", title.getText().toString());
        assertEquals("جرّب تطبيقنا الجديد مجاناً", ((TextView) activity.findViewById(R.id.MyAds_Text)).getText().toString());
        assertNotNull(image.getDrawable());
        assertTrue(prefs.getString("myads", "").contains("تطبيق جديد"));
        title.performClick();
        assertEquals("market://details?id=com.altavia.yanaseb", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cachedVideoAdStaysWhenTheFetchFailsAndOpensTheVideo() {
        // An ad with ads_type 1, whose url field becomes a vnd.youtube URI when the image is
        // clicked.
        String ad = "{\"title\": \"فيديو\", \"text\": \"شاهد\", \"url_img\": \"" + server.root() + "/files/ad.png\", \"ads_type\": 1, \"url\": \"abc123\"}";
        prefs.edit().putString("myads", ad).commit();
        // With the fetch failing, the cached ad is shown and left as it was.
        System.setProperty("yanaseb.api.root", server.root() + "/missing");
        MainActivity activity = launch();
        TextView title = activity.findViewById(R.id.MyAds_Title);
        assertEquals("فيديو", title.getText().toString());
        assertEquals(ad, prefs.getString("myads", null));
        activity.findViewById(R.id.MyAds_Img).performClick();
        assertEquals("vnd.youtube:abc123", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
