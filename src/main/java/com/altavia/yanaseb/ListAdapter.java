/*
 * Shows list entries, name and version, in row_list rows. A tap has the activity parse the stored
 * "list" JSON at the index that matches the tapped entry's version, then calls navigateTo(0) and
 * sets the title to that entry's name. The adapter holds the caller's list by reference.
 */
package com.altavia.yanaseb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> {
    private ArrayList<ListItem> lists;
    private MainActivity activity;

    public ListAdapter(ArrayList<ListItem> lists, MainActivity activity) {
        this.lists = lists;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        ListItem myListItem = lists.get(position);
        holder.nameView.setText(myListItem.getName());
        // The version is shown as its decimal text.
        holder.numberView.setText(""+myListItem.getVersion());
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_list, parent, false);
        return new ListHolder(itemView);
    }

    class ListHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;

        ListHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.list_name);
            numberView = itemView.findViewById(R.id.list_number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up by version rather than taken from the row position,
                    // because the rows may be sorted differently from the stored JSON array.
                    activity.parseList(activity.preferences.getString("list",null),activity.findIndexByVersion(lists.get(getAdapterPosition()).getVersion()));
                    activity.navigateTo(0);
                    activity.setTitle(lists.get(getAdapterPosition()).getName());
                }
            });
        }
    }
}
