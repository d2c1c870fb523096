/*
 * Shows the activity's current cards through CardAdapter and maps the back key to the lists
 * screen. If preferences hold a "list" string, the recycler gets a CardAdapter that reads
 * activity.listItems; otherwise a short toast appears and no adapter is attached. A long press on
 * the heading copies every card as text to the clipboard.
 */
package com.altavia.yanaseb.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavia.yanaseb.Card;
import com.altavia.yanaseb.CardAdapter;
import com.altavia.yanaseb.ListItem;
import com.altavia.yanaseb.MainActivity;
import com.altavia.yanaseb.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsFragment extends Fragment {
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is MainActivity; the listeners below use this field when they
        // fire.
        activity = (MainActivity)getActivity();


        if(activity!=null) {
            if (activity.preferences.getString("list", null) != null) {
                ArrayList<ListItem> items = new ArrayList<>();
                try {
                    JSONArray json = new JSONArray(activity.preferences.getString("list", ""));
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        int version = object.getInt("version");
                        String name = object.getString("name");
                        ListItem listItem = new ListItem(name, version);
                        items.add(listItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RecyclerView recycler = view.findViewById(R.id.recyclerView);
                recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
                CardAdapter cardAdapter = new CardAdapter(view.getContext(),activity);
                recycler.setAdapter(cardAdapter);

            } else {
                // This toast replaces the list when no "list" string is stored.
                Toast.makeText(view.getContext(), "لم يتم تحميل النشرات !", Toast.LENGTH_SHORT).show();
            }
        }

        TextView titleView = view.findViewById(R.id.textView3);
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // digit is the full code length: 5 when height is 9, otherwise 6.
                int digit;
                    if(activity.height ==9)
                        digit=5;
                    else
                        digit=6;

                // The text starts with the w2 string, then one line per card: code, the w1 string,
                // then the value.
                String printData = v.getContext().getString(R.string.w2)+"\n";
                Boolean flag_first=true;

                for (Card item : activity.listItems){

                    // The w3 header is inserted once, before the first card whose code is not full
                    // length; later short codes add no second header. Example with height 6: codes
                    // 123456, 3456 and 56 print 123456, then the header, then 3456 and 56.
                    if(item.getCode().length() != digit) {
                        if(flag_first) {
                            printData = printData + "\n" + v.getContext().getString(R.string.w3) + "\n";
                            flag_first=false;
                        }
                    }

                    String code=item.getCode();
                        // With height 9 a six-character code loses its first character, so
                        // "123456" prints as "23456". The header check above compared the
                        // untrimmed length, so such a card still triggers the header.
                        if(activity.height == 9 && item.getCode().length() == 6)
                            code=item.getCode().substring(1);
                    printData=printData+ code +"  "+v.getContext().getString(R.string.w1)+"  "+item.getValue()+"\n";
                }

                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("lepal", printData);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(v.getContext(),"DONE !!",Toast.LENGTH_LONG).show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });



        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back navigates and is consumed; every other key or action
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            activity.navigateTo(R.id.nav_lists);
                            return true;
                    }
                return false;
            }
        });
    }



}
