/*
 * Binds the host activity's listItems to row_card rows. A tap on a full-length code resets
 * activity.variantItems, calls addDigitVariants with the tapped card, and shows variantItems in a
 * dialog through a new CardResultAdapter. The adapter keeps no list of its own: the count and
 * every row are read from the activity on each call. If the activity replaces or changes
 * listItems, the adapter must be notified so the rows stay in step.
 */
package com.altavia.yanaseb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
    private Context context;
    private MainActivity activity;

    public CardAdapter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;

    }


    @Override
    public int getItemCount() {
        // The count is read live from the activity rather than from a stored copy.
        return activity.listItems.size();
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Card myItem = activity.listItems.get(position);
        String name = myItem.getCode();
        holder.nameView.setText(name);
        // Concatenating with "" turns the Long into text; a null value prints as "null".
        holder.numberView.setText("" + myItem.getValue());
        // Colors are set on every bind because holders are recycled between rows.
        holder.nameView.setTextColor(Color.BLACK);
        holder.numberView.setTextColor(Color.BLACK);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card, parent, false);
        return new CardHolder(itemView);
    }

    class CardHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;


        CardHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.card_name);
            numberView = itemView.findViewById(R.id.card_number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // only codes of full length (5 digits when height is 9, else 6) open the variants dialog
                    if (activity.listItems.get(getAdapterPosition()).getCode().length() != 6 && activity.height != 9)
                        return;

                    // Example: with height 9, "12345" passes while "123456" stops here. With any
                    // other height, the check above has already rejected every length except 6.
                    if (activity.listItems.get(getAdapterPosition()).getCode().length() != 5 && activity.height == 9)
                        return;

                    // A new empty list is assigned before addDigitVariants runs, and the dialog
                    // below shows whatever variantItems holds afterwards.
                    activity.variantItems = new ArrayList<>();
                    activity.addDigitVariants(activity.listItems.get(getAdapterPosition()));

                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    final AlertDialog alertDialog = builder.create();
                    TextView tv = dialogView.findViewById(R.id.tv_tard);
                    // The heading reuses the code text already shown in this row.
                    tv.setText(context.getString(R.string.msg3) + " " + nameView.getText());
                    RecyclerView recycler = dialogView.findViewById(R.id.rey1);

                    // The dialog builds its own RecyclerView, which needs a layout manager before
                    // it will lay out any items.
                    recycler.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                    recycler.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    CardResultAdapter resultAdapter = new CardResultAdapter(activity.variantItems);
                    recycler.setAdapter(resultAdapter);

                    alertDialog.show();
                }
            });


        }
    }

}
