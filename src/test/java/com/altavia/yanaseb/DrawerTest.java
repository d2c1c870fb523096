/*
 * Drives the navigation drawer of MainActivity: the button that opens and closes it, the back key,
 * menu entries that swap fragments or start outside apps, and the banner and interstitial ads.
 * Drawer slides only complete through settle. Menu actions and ads take effect at once or after
 * the main looper is idled.
 */
package com.altavia.yanaseb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.altavia.yanaseb.fragments.ListFragment;
import com.altavia.yanaseb.fragments.MainFragment;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DrawerTest extends AppTestBase {

    /** Lets the drawer's slide finish: its steps run when a frame is drawn. */
    private static void settle(MainActivity activity) {
        // Moves the clock a second on, then draws the window into a bitmap of its own size, then
        // idles so that callbacks posted by the draw also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void buttonTogglesDrawerAndBackClosesItFirst() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        // With the drawer open, back only closes it and the activity stays.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        // With the drawer now closed, the same key finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void menuItemsNavigateOrOpenOutsidePages() {
        MainActivity activity = launch();
        select(activity, R.id.nav_lists);
        assertTrue(shown(activity) instanceof ListFragment);
        select(activity, R.id.nav_main);
        assertTrue(shown(activity) instanceof MainFragment);

        // Until checkActivities is turned on, Robolectric records every started intent whether or
        // not an activity resolves it, so the app-scheme URIs come through here.
        select(activity, R.id.nav_google);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.altavia.yanaseb", store.getDataString());
        select(activity, R.id.nav_facebook);
        assertEquals("fb://page/100000000000000", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app for those schemes the web pages open instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.altavia.yanaseb")),
                new ResolveInfo());
        select(activity, R.id.nav_google);
        assertEquals("https://play.google.com/store/apps/details?id=com.altavia.yanaseb",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerIsLoadedAndInterstitialShows() {
        MainActivity activity = launch();
        LinearLayout container = activity.findViewById(R.id.banner_container);
        // The banner container's first child is the AdView the app added.
        assertTrue(container.getChildAt(0) instanceof AdView);
        activity.showInterstitialAd();
        // The InterstitialAd given here shows an AlertDialog, which ShadowDialog records as the
        // latest dialog.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
    }
}
