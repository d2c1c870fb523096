/*
 * Shows every stored list, highest version first, through ListAdapter and maps the back key to the
 * main screen. Entries come from the "list" JSON array in the activity's preferences, and each
 * object must have an int "version" and a string "name". When nothing is stored, a short toast
 * appears and no adapter is set.
 */
package com.altavia.yanaseb.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavia.yanaseb.ListAdapter;
import com.altavia.yanaseb.ListItem;
import com.altavia.yanaseb.MainActivity;
import com.altavia.yanaseb.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment {
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity)getActivity();
        if(activity!=null) {
            // The title is reset here because a tapped list entry replaces it with that list's
            // name.
            activity.setTitle(R.string.app_name);


            if (activity.preferences.getString("list", null) != null) {
                ArrayList<ListItem> items = new ArrayList<>();
                try {
                    // The "" default is never used, because the null case was excluded just above.
                    JSONArray json = new JSONArray(activity.preferences.getString("list", ""));
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        int version = object.getInt("version");
                        String name = object.getString("name");
                        ListItem listItem = new ListItem(name, version);
                        items.add(listItem);
                    }
                } catch (JSONException e) {
                    // A malformed entry stops the loop, and the entries read before it are still
                    // shown.
                    e.printStackTrace();
                }

                // The descending version order puts the newest list at the top.
                Collections.sort(items, ListItem.BY_VERSION);
                RecyclerView recycler = view.findViewById(R.id.recyclerView);
                recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
                ListAdapter listAdapter = new ListAdapter(items,activity);
                recycler.setAdapter(listAdapter);

            } else {
                Toast.makeText(view.getContext(), "لم يتم تحميل النشرات !", Toast.LENGTH_SHORT).show();
            }
        }

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back navigates to the main screen and is consumed;
                // everything else returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            activity.navigateTo(R.id.nav_main);
                            return true;
                    }
                return false;
            }
        });
    }



}
