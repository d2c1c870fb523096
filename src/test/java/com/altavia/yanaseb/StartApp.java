/*
 * Launches MainActivity once against the data API server and prints, rather than asserts, what the
 * first screen shows. The output covers the title, the fragment class, the spinner's lists with
 * the selected one starred, the current list's card count, the latest toast and the drawer ad's
 * title.
 */
package com.altavia.yanaseb;

import android.widget.Spinner;
import android.widget.TextView;

import com.altavia.yanaseb.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host: Robolectric launches MainActivity against the data API stand-in and
 * this prints what the first screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("title:  " + activity.getTitle());
        System.out.println("screen: " + shown(activity).getClass().getSimpleName());
        Spinner spinner = ((MainFragment) shown(activity)).listSpinner;
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println((i == spinner.getSelectedItemPosition() ? "list: * " : "list:   ") + spinner.getItemAtPosition(i));
        }
        System.out.println("cards:  " + activity.listItems.size() + " in " + activity.listName);
        System.out.println("toast:  " + ShadowToast.getTextOfLatestToast());
        System.out.println("ad:     " + ((TextView) activity.findViewById(R.id.MyAds_Title)).getText());
    }
}
