/*
 * Shows a list of OptionChooser entries as rows and hands the tapped entry to a listener. One
 * click listener is attached per row view when it is created. It reads the position tag that each
 * bind stores on the view, then looks that position up in the current list. BUY-type rows get a
 * highlight background and a white title, and all other rows are reset to white.
 */
package com.garnevik.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.utils.OptionChooser;

import java.util.List;

public class OptionChooserAdapter extends RecyclerView.Adapter<OptionChooserAdapter.OptionViewHolder> {
    public interface OnItemClickListener {
        public void onItemClick(OptionChooser option);
    }

    List<OptionChooser> mOptions;
    OnItemClickListener mItemClickListener;

    public OptionChooserAdapter(List<OptionChooser> options, OnItemClickListener itemClickListener) {
        mOptions = options;
        mItemClickListener = itemClickListener;
    }

    /**
     * Only replaces the list. The caller must notify the adapter for rows to change.
     */
    public void updateDs(List<OptionChooser> options) {
        mOptions = options;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDetails;
        ImageView ivIcon;

        public OptionViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDetails = (TextView) itemView.findViewById(R.id.tvDetail);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_option_chooser, parent, false);
        OptionViewHolder viewHolder = new OptionViewHolder(view);
        // The listener is attached once per view and looks the option up from the current list at
        // tap time. A swap done through updateDs is therefore seen without rebinding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mOptions.get(position));
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // Positions past the list are skipped, which leaves the view and its tag from the previous
        // bind.
        if (position < mOptions.size()) {
            holder.tvName.setText(mOptions.get(position).getTitle());
            holder.tvDetails.setText(mOptions.get(position).getDetails());
            holder.ivIcon.setImageResource(mOptions.get(position).getResourceId());
            // The detail text is shown only when it is non-null and non-empty, so the row stays
            // compact otherwise.
            if (mOptions.get(position).getDetails() != null && !mOptions.get(position).getDetails().isEmpty()) {
                holder.tvDetails.setVisibility(View.VISIBLE);
            } else {
                holder.tvDetails.setVisibility(View.GONE);
            }
            // BUY rows get the highlight background and a white title. Every other row is set back
            // to white with the usual title colour, since views are reused.
            if (mOptions.get(position).getType().equals(OptionChooser.TYPE.BUY)) {
                holder.itemView.setBackgroundResource(R.color.high_light_rd);
                holder.tvName.setTextColor(Color.WHITE);
            } else {
                holder.itemView.setBackgroundResource(R.color.colorWhite);
                holder.tvName.setTextColor(holder.itemView.getResources().getColor(R.color.text_primary));
            }
            // The tag is what the click listener uses to find the option, so it must be set on
            // every bind.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a view is reused only for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows.
        return (mOptions != null && mOptions.size() > 0) ? mOptions.size() : 0;
    }
}
