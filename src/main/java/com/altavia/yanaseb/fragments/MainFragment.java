/*
 * The lookup screen. The user picks a list in a spinner and enters a card number; the search
 * button checks the number first against activity.variantItems and then against
 * activity.listItems, and shows a result dialog either way. The spinner holds the stored lists,
 * highest version first, and selecting one asks the activity to parse that list. A search
 * therefore reads whatever the activity holds at click time. The required number length is 5 when
 * activity.height is 9 and 6 otherwise.
 */
package com.altavia.yanaseb.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altavia.yanaseb.Card;
import com.altavia.yanaseb.ListItem;
import com.altavia.yanaseb.MainActivity;
import com.altavia.yanaseb.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    public Spinner listSpinner;
    Button searchButton;
    /**
     * Static, so all instances share this field and the most recent onViewCreated sets it.
     */
    public static Button numberInput;
    MainActivity activity;
    private ArrayList<ListItem> lists;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MainFragment() {
    }

    private void showToast(String msg) {
        // Long-duration toast using the fragment's current context.
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();
        if (activity != null)
            activity.setTitle(R.string.app_name);

        numberInput = view.findViewById(R.id.editText);

        searchButton = view.findViewById(R.id.btn_search);

        listSpinner = view.findViewById(R.id.spinner_fuck);
        lists = new ArrayList<>();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_dropdown_item);


        try {
            JSONArray json = new JSONArray(activity.preferences.getString("list", null));
            // Entries are read from last to first, but the sort below sets the final order.
            // Because the sort is stable, the reading order affects only entries with equal
            // versions.
            for (int i = json.length()-1; i >=0; i--) {
                JSONObject object = json.getJSONObject(i);
                int version = object.getInt("version");
                String name = object.getString("name");
                ListItem listItem = new ListItem(name, version);
                lists.add(listItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After sorting, spinner positions match indexes in lists, which onItemSelected relies on.
        Collections.sort(lists,ListItem.BY_VERSION);
        for (int i=0;i<lists.size();i++)
            adapter.add(lists.get(i).getName());

        listSpinner.setAdapter(adapter);
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner normally reports its first item once it is laid out, so the top list
                // is parsed without user action. findIndexByVersion maps the sorted position back
                // to the matching stored entry.
                activity.parseList(activity.preferences.getString("list", null), activity.findIndexByVersion(lists.get(position).getVersion()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String test = "";
                try {

                    test=numberInput.getText().toString();
                } catch (NumberFormatException e) {
                    showToast("يسمح بإدخال الأرقام فقط");
                    return;
                }

                // Example: with height 9 and input "123456", this check is skipped, but the next
                // one fails because 6 is not 5.
                if (test.length() != 6 && activity.height != 9) {
                    showToast("تأكد من رقم البطاقة");
                    return;
                }

                if (test.length() != 5 && activity.height == 9) {
                    showToast("تأكد من رقم البطاقة");
                    return;
                }


                // First pass: a variant matches if its code contains the input anywhere. The first
                // match wins and stops the search.
                boolean won = false;
                for (Card item : activity.variantItems) {
                    if (item.getCode().contains(test)) {
                        showResult(activity.listName,""+test, getContext().getString(R.string.won) +" " + item.getValue(),v);
                        won=true;
                        break;
                    }
                }

                if(!won) {
                    for (Card item : activity.listItems) {
                        int digit;
                        if(activity.height ==9)
                            digit=5;
                        else
                            digit=6;

                        // Full-length codes must contain the whole input.
                        if (item.getCode().length() == digit) {
                            if (item.getCode().contains(test)) {
                                showResult(activity.listName,""+test, getContext().getString(R.string.won) +" " + item.getValue(),v);
                                won=true;
                                break;
                            }
                        } else {
                            // Shorter codes are compared with the input's last characters. Example
                            // with digit 6: code "345" has length 3, so input "123345" is cut to
                            // substring(3), which is "345", and it matches.
                            String testFilter = test.substring(digit- item.getCode().length());

                            if (item.getCode().contains(testFilter)) {
                                showResult(activity.listName,""+test, getContext().getString(R.string.won) +" " + item.getValue(),v);
                                won=true;
                                break;
                            }
                        }

                    }
                }

                // The loss message is shown only when neither pass found a match.
                if(!won)
                    showResult(activity.listName,""+test, ""+getContext().getString(R.string.loss),v);

            }
        });


    }

    /**
     * Builds the dialog_result dialog with the list name, the entered number and the outcome text.
     * Only the ok button calls showInterstitialAd; closing the dialog with the back key skips it.
     */
    public void showResult(String nameList, String num, String res,View view) {
        final View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_result, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.showInterstitialAd();
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        TextView tvList = dialogView.findViewById(R.id.tv_list);
        TextView tvNumber = dialogView.findViewById(R.id.tv_number);
        TextView tvResult = dialogView.findViewById(R.id.tv_result);
        tvList.setText(nameList);
        tvNumber.setText(num);
        tvResult.setText(res);


        alertDialog.show();

    }

}
