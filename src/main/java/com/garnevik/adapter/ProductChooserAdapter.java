/*
 * Binds a list of in-app token packs to a RecyclerView grid, one row per pack showing its token
 * count and price, and forwards buy-button taps to a listener passed in by the caller. Each bind
 * stores the row position as the button's tag, and the click handler reads it back to look up the
 * pack in the current list. updateDs swaps the list without notifying the RecyclerView.
 */
package com.garnevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.utils.iap.InAppManager;

import java.util.List;

public class ProductChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    List<InAppManager.TOKENS> mTokens;
    OnItemClickListener mItemClickListener;

    public ProductChooserAdapter(Context mContext, List<InAppManager.TOKENS> tokens, OnItemClickListener itemClickListener) {
        this.mContext = mContext;
        this.mTokens = tokens;
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Replaces only the backing list; no notify call is made here, so visible rows change only
     * after the RecyclerView rebinds.
     */
    public void updateDs(List<InAppManager.TOKENS> tokens) {
        this.mTokens = tokens;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_product_chooser, parent, false);

        return new BuyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // Skips binding for a position past the end of the list, such as after updateDs swapped in
        // a shorter list before a rebind.
        if (position < mTokens.size()) {
            ((BuyViewHolder) holder).tvToken.setText(mTokens.get(position).token + " " + mContext.getString(R.string.tokens));
            ((BuyViewHolder) holder).tvCost.setText("" + mTokens.get(position).price);

            // Only the first row requests focus, so key navigation starts on the first pack.
            if (position == 0) {
                ((BuyViewHolder) holder).tvToken.requestFocus();
            }

            ((BuyViewHolder) holder).btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag set on the latest bind rather than a captured position, so a
                    // recycled holder reports the pack it currently shows.
                    int position = (int) v.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(mTokens.get(position));
                    }
                }
            });
            ((BuyViewHolder) holder).btnAction.setTag(position);
        }

    }

    @Override
    public int getItemViewType(final int position) {

        // There is one view type, so every row uses the same layout.
        return 0;
    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give zero rows, so onBindViewHolder is not reached
        // with a null list.
        return (mTokens != null && mTokens.size() > 0) ?
                mTokens.size()
                : 0;
    }

    public class BuyViewHolder extends RecyclerView.ViewHolder {

        TextView tvToken, tvCost;
        Button btnAction;

        public BuyViewHolder(View itemView) {
            super(itemView);

            tvToken = (TextView) itemView.findViewById(R.id.tvToken);
            tvCost = (TextView) itemView.findViewById(R.id.tvCost);
            btnAction = (Button) itemView.findViewById(R.id.btnAction);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(InAppManager.TOKENS product);
    }

}
