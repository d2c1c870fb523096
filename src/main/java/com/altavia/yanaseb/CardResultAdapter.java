/*
 * A display-only RecyclerView adapter that shows a given list of cards in row_card rows, code
 * beside value, with no click handling. CardAdapter uses it to fill its variants dialog.
 */
package com.altavia.yanaseb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class CardResultAdapter extends RecyclerView.Adapter<CardResultAdapter.ResultHolder> {
    private ArrayList<Card> cards;

    CardResultAdapter(ArrayList<Card> cards) {
        // The list is kept by reference, so later changes made by its owner appear only after the
        // adapter is notified.
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        Card myItem = cards.get(position);
        holder.nameView.setText(myItem.getCode());
        // Concatenating with "" turns the Long value into text.
        holder.numberView.setText(""+myItem.getValue());
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card, parent, false);
        return new ResultHolder(itemView);
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;


        ResultHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.card_name);
            numberView = itemView.findViewById(R.id.card_number);
        }
    }
}
