/*
 * Binds a list of media categories to expandable RecyclerView rows and reports play and download
 * taps to a listener. Each category's duration options become radio buttons, and the chosen
 * 0-based duration index for each row is kept in selectedRb. A paid category with no unlock in the
 * user's credit shows a locked download button and a token price. Otherwise the row shows either
 * download or play, depending on FunctionUtils.resourceRequireDownload. A focused row index moves
 * with D-pad up and down keys and with play taps, and RecyclerView is told to redraw both the old
 * and the new row.
 */
package com.garnevik.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnevik.musicplayer.BuildConfig;
import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.model.UserCredit;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.DownloadManager;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.garnevik.musicplayer.utils.ViewAction;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import java.util.List;

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.MusicViewHolder> {
    /**
     * Holds the views of one item_media_category row. btnDownAds and expandableLinearLayoutAds are
     * not looked up here, so they stay null unless set elsewhere.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvSubHead;
        TextView tvDesc;
        public ImageView ivIcon;
        public Button btnDownload;
        public TextView tvDownload;
        public TextView tvToken;
        public RadioGroup rgDuration;
        public ImageButton btnDownFloat;
        public ImageButton btnDownAds;
        public ExpandableLinearLayout expandableLinearLayout;
        public ExpandableLinearLayout expandableLinearLayoutAds;
        public Button btnActionPlay;
        LinearLayout rlContent;

        public MusicViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubHead = (TextView) itemView.findViewById(R.id.tvDetail);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvToken = (TextView) itemView.findViewById(R.id.tvToken);
            rgDuration = (RadioGroup) itemView.findViewById(R.id.rgDuration);
            btnActionPlay = (Button) itemView.findViewById(R.id.btnActionPlay);
            btnDownFloat = (ImageButton) itemView.findViewById(R.id.btnDownFloat);
            btnDownload = (Button) itemView.findViewById(R.id.btnDownload);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            rlContent = (LinearLayout) itemView.findViewById(R.id.rlContent);
            tvDownload = (TextView) itemView.findViewById(R.id.tvDownload);
            expandableLinearLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expDetail);
            // The detail panel is flagged as living in a RecyclerView and laid out once when the
            // holder is built, before any bind toggles it.
            expandableLinearLayout.setInRecyclerView(true);
            expandableLinearLayout.initLayout();
        }
    }

    public interface OnItemClickListener {
        /**
         * durPos is the 0-based index of the duration checked for row pos, as stored in
         * selectedRb.
         */
        public void onItemClick(ViewAction action, int pos, int durPos);
    }

    List<MediaCategory> mCategory;
    private Context mContext;
    OnItemClickListener mItemClickListener;

    public MusicCategoryAdapter(Context c, List<MediaCategory> category, OnItemClickListener itemClickListener) {
        mContext = c;
        mCategory = category;
        mItemClickListener = itemClickListener;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_category, parent, false);
        MusicViewHolder vh = new MusicViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    /**
     * Each position gets its own view type, so RecyclerView only hands a recycled holder back to
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        holder.tvTitle.setText(mCategory.get(position).getTitle());
        holder.tvSubHead.setText(mCategory.get(position).getSubHeadResource() + "");
        holder.tvDesc.setText(mCategory.get(position).getDescription() == null ? "" : mCategory.get(position).getDescription());
        // The click listeners read the row from these tags rather than from the bound position.
        holder.btnActionPlay.setTag(position);
        holder.rlContent.setTag(position);
        holder.btnActionPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                // currentView is set in onAttachedToRecyclerView, so this relies on the adapter
                // having been attached first.
                RecyclerView.LayoutManager lm = ((RecyclerView)currentView).getLayoutManager();
                // The focus moves to the tapped row, because focusedItem + direction equals pos.
                tryMoveSelection(lm, pos - focusedItem, (View) v.getParent().getParent().getParent());
                // SELECTED is only reported once selectedRb holds an entry for pos.
                if (mItemClickListener != null && selectedRb != null && selectedRb.get(pos) != null) {
                    mItemClickListener.onItemClick(ViewAction.SELECTED, pos, selectedRb.get(pos));
                }
            }
        });
        // Screen density turns the dp padding of the radio buttons into pixels; at density 2.0, 15
        // becomes 30 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        holder.ivIcon.setImageResource(R.drawable.ic_play_white);
        holder.btnDownFloat.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        holder.btnDownFloat.setColorFilter(mContext.getResources().getColor(R.color.icons), PorterDuff.Mode.SRC_ATOP);
        holder.tvToken.setVisibility(View.GONE);
        // A positive amount marks a paid category, which is playable or downloadable only once
        // unlocked. Amount 0 or less goes straight to the free branch below.
        if (mCategory.get(position).getAmount() > 0) {
            UserCredit credit = ResourceManager.getInstance().getDbUser();
            // The category counts as unlocked only when the stored user credit lists its catid. A
            // null credit or null id list leaves it locked.
            if (credit != null && credit.getCatIds() != null && credit.getCatIds().contains(mCategory.get(position).getCatid())) {
                holder.btnDownload.setText(mContext.getString(R.string.download));
                holder.ivIcon.setImageResource(R.drawable.ic_download);
                holder.ivIcon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rd), PorterDuff.Mode.SRC_ATOP);
                // The thales flavor skips the download check, which returns true when the resource
                // still has to be downloaded.
                if (!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES) && FunctionUtils.resourceRequireDownload(mCategory.get(position), mContext, holder.rlContent, new FunctionUtils.CbAction() {
                    @Override
                    public void onDownloadRequired(View v, boolean download) {
                        v.findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.btnActionPlay).setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(R.drawable.ic_download);
                        v.findViewById(R.id.ivIcon).getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rd), PorterDuff.Mode.SRC_ATOP);
                    }
                })) {
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.btnActionPlay.setVisibility(View.GONE);
                } else {
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.btnActionPlay.setVisibility(View.VISIBLE);
                    holder.ivIcon.setImageResource(R.drawable.ic_play_white);
                    holder.ivIcon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rp), PorterDuff.Mode.SRC_ATOP);
                }
                // A download queued for this option and row disables the button and shows the
                // queued label; once it has left the queue both are undone.
                if (DownloadManager.getInstance().isQueued(Constants.optionSelected, position)) {
                    holder.btnDownload.setEnabled(false);
                    holder.tvDownload.setText(mContext.getString(R.string.queued));
                    holder.tvDownload.setVisibility(View.VISIBLE);
                } else {
                    holder.btnDownload.setEnabled(true);
                    // The label is hidden only while it shows the queued text, so any other text
                    // set on it stays visible.
                    if (mContext.getString(R.string.queued).equals(holder.tvDownload.getText().toString()))
                        holder.tvDownload.setVisibility(View.GONE);
                }
            } else {
                // Locked rows always show the download button with the locked text and the token
                // price, and hide the play button.
                holder.btnDownload.setText(mContext.getString(R.string.locked));
                // For an amount of 5 this reads as the unlock string, " for 5 ", then the tokens
                // string.
                holder.tvToken.setText(mContext.getString(R.string.unlock) + " for " + mCategory.get(position).getAmount() + " " + mContext.getString(R.string.tokens));
                holder.ivIcon.setImageResource(R.drawable.ic_lock);
                holder.ivIcon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_lock), PorterDuff.Mode.SRC_ATOP);
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btnActionPlay.setVisibility(View.GONE);
                holder.tvToken.setVisibility(View.VISIBLE);
            }
        } else {
            holder.btnDownload.setText(mContext.getString(R.string.download));
            holder.ivIcon.setImageResource(R.drawable.ic_download);
            holder.ivIcon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rd), PorterDuff.Mode.SRC_ATOP);
            if (!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES) && FunctionUtils.resourceRequireDownload(mCategory.get(position), mContext, holder.rlContent, new FunctionUtils.CbAction() {
                @Override
                public void onDownloadRequired(View v, boolean download) {
                    v.findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.btnActionPlay).setVisibility(View.GONE);
                    ((ImageView) v.findViewById(R.id.ivIcon)).setImageResource(R.drawable.ic_download);
                    v.findViewById(R.id.ivIcon).getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rd), PorterDuff.Mode.SRC_ATOP);
                }
            })) {
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btnActionPlay.setVisibility(View.GONE);
            } else {
                holder.btnDownload.setVisibility(View.GONE);
                holder.btnActionPlay.setVisibility(View.VISIBLE);
                holder.ivIcon.setImageResource(R.drawable.ic_play_white);
                holder.ivIcon.getBackground().setColorFilter(mContext.getResources().getColor(R.color.high_light_rp), PorterDuff.Mode.SRC_ATOP);
            }
            if (DownloadManager.getInstance().isQueued(Constants.optionSelected, position)) {
                holder.btnDownload.setEnabled(false);
                holder.tvDownload.setText(mContext.getString(R.string.queued));
                holder.tvDownload.setVisibility(View.VISIBLE);
            } else {
                holder.btnDownload.setEnabled(true);
                if (mContext.getString(R.string.queued).equals(holder.tvDownload.getText().toString()))
                    holder.tvDownload.setVisibility(View.GONE);
            }
        }
        // The arrow button's listener uses this tag to find the detail panel of its own row.
        holder.btnDownFloat.setTag(position);
        if (holder.expandableLinearLayoutAds != null)
            holder.btnDownAds.setTag(position);
        holder.btnDownload.setTag(position);
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a duration entry exists for the row are dropped, since the listener
                // needs a duration index.
                Integer pos = (Integer) v.getTag();
                if (pos != null && mItemClickListener != null && selectedRb != null && selectedRb.get(pos) != null) {
                    mItemClickListener.onItemClick(ViewAction.DOWNLOAD, pos, selectedRb.get(pos));
                }
            }
        });
        // Detail panels are found by tag: position + 1000, ad panels by position + 10000
        holder.btnDownFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is searched for under the button's grandparent by its tag, the row
                // position plus 1000, which is set near the end of the bind.
                View tmpView = (View) view.getParent().getParent();
                Integer pos = (Integer) view.getTag();
                ExpandableLinearLayout mExpPanel = (ExpandableLinearLayout) tmpView.findViewWithTag(pos + 1000);
                // The arrow is flipped to match the new state. isExpanded is one flag for the
                // whole adapter, holding the last toggled state.
                if (mExpPanel.isExpanded()) {
                    mExpPanel.collapse();
                    ((ImageButton) view).setImageResource(R.drawable.ic_down_arrow);
                    isExpanded = false;
                } else {
                    // initLayout runs again before each expand so the panel measures its current
                    // content, including radio buttons added since the last bind.
                    mExpPanel.initLayout();
                    mExpPanel.expand();
                    isExpanded = true;
                    ((ImageButton) view).setImageResource(R.drawable.ic_up_arrow);
                }
            }
        });
        if (holder.expandableLinearLayoutAds != null)
            holder.btnDownAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the detail arrow, using the ad panel tag of position plus
                    // 10000.
                    View tmpView = (View) view.getParent().getParent();
                    Integer pos = (Integer) view.getTag();
                    ExpandableLinearLayout mExpPanel = (ExpandableLinearLayout) tmpView.findViewWithTag(pos + 10000);
                    if (mExpPanel.isExpanded()) {
                        mExpPanel.collapse();
                        ((ImageButton) view).setImageResource(R.drawable.ic_down_arrow);
                        isExpanded = false;
                    } else {
                        mExpPanel.initLayout();
                        mExpPanel.expand();
                        isExpanded = true;
                        ((ImageButton) view).setImageResource(R.drawable.ic_up_arrow);
                    }
                }
            });
        // Tapping anywhere on the row content acts like tapping the expand arrow of that row.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageButton) v.findViewById(R.id.btnDownFloat)).performClick();
            }
        });
        // A list swapped in by updateDs or updateCategoryRs drops the buttons built for the old
        // category at this position.
        if (holder.rgDuration.getTag() != mCategory.get(position)) {
            holder.rgDuration.removeAllViews();
            holder.rgDuration.setTag(mCategory.get(position));
        }
        // Buttons are built only when the group is empty, so rebinding the same category keeps the
        // existing buttons and their checked state.
        if (holder.rgDuration.getChildCount() <= 0) {
            for (int i = 1; i <= mCategory.get(position).getDurations().size(); i++) {
                // One radio button is built per duration, with i running from 1 to the number of
                // durations.
                RadioButton rdbtn = new RadioButton(mContext);
                // Radio id encodes the row and the 1-based duration index
                rdbtn.setId(position * 99 + i);
                rdbtn.setText(mCategory.get(position).getDurations().get(i - 1).getTitle());
                rdbtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.radio_button_bg));
                rdbtn.setPadding((int) (15 * scale), (int) (10 * scale), (int) (15 * scale), (int) (10 * scale));
                // The transparent button drawable hides the radio circle, so only the background
                // drawable shows which option is checked.
                rdbtn.setButtonDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
                holder.rgDuration.addView(rdbtn);
                // The tag holds the 1-based duration index, which the click handler uses to
                // rebuild the row from the id.
                rdbtn.setTag(i);
                rdbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos = (Integer) v.getTag();
                        int id = v.getId();
                        // The row is recovered from the id as (id minus index) divided by 99. At
                        // row 2 with index 3, the id is 201, and (201 − 3) / 99 gives 2.
                        int row = (id - pos) / 99;
                        // The entry is keyed by row. The second write leaves the 0-based
                        // duration index as the stored value.
                        selectedRb.put(row, id);
                        selectedRb.put(row, pos - 1);
                    }
                });
                // The first duration is pre-checked only for a row without an entry.
                if (selectedRb.indexOfKey(position) < 0 && i == 1) {
                    rdbtn.setChecked(true);
                    selectedRb.put(position, i - 1);
                }
            }
            // The stored 0-based index is checked again, but only when a radio child exists at
            // that index.
            if (selectedRb != null && selectedRb.size() >= position && selectedRb.get(position) != null && holder.rgDuration != null && holder.rgDuration.getChildAt(selectedRb.get(position)) != null)
                ((RadioButton) holder.rgDuration.getChildAt(selectedRb.get(position))).setChecked(true);
        } else {
            // Reused buttons are rechecked from selectedRb, since the group itself is not rebuilt.
            if (selectedRb != null && selectedRb.size() >= position && selectedRb.get(position) != null && holder.rgDuration != null && holder.rgDuration.getChildAt(selectedRb.get(position)) != null)
                ((RadioButton) holder.rgDuration.getChildAt(selectedRb.get(position))).setChecked(true);
        }
        // These tags are how the arrow listeners find the panels, and they are refreshed on each
        // bind because the holder may have moved position.
        holder.expandableLinearLayout.setTag(position + 1000);
        if (holder.expandableLinearLayoutAds != null) {
            holder.expandableLinearLayoutAds.setTag(position + 10000);
        }
        // The arrow first follows the panel's own expanded state.
        if (holder.expandableLinearLayout.isExpanded()) {
            holder.btnDownFloat.setImageResource(R.drawable.ic_up_arrow);
        } else {
            holder.btnDownFloat.setImageResource(R.drawable.ic_down_arrow);
        }
        // The focused row is forced to show the up arrow whenever the shared isExpanded flag is
        // set.
        if (focusedItem == position && isExpanded) {
            holder.btnDownFloat.setImageResource(R.drawable.ic_up_arrow);
        }
    }

    /**
     * Maps each row position to the 0-based index of its chosen duration. Entries are written by
     * bind and by radio clicks, and are read by the play and download taps.
     */
    final SparseArray<Integer> selectedRb = new SparseArray<>();

    /**
     * Swaps the list and clears the chosen durations; the caller must notify the adapter.
     */
    public void updateDs(List<MediaCategory> category) {
        mCategory = category;
        selectedRb.clear();
    }

    /**
     * -1 means no row is focused yet. The first D-pad down moves focus to row 0.
     */
    private int focusedItem = -1;
    boolean isExpanded;

    /**
     * Holds the first RecyclerView the adapter is attached to. A later attach does not replace it.
     */
    View currentView;

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        if (currentView == null) {
            currentView = recyclerView;
        }
        // Only key-down events for D-pad up and down are handled. Every other key returns false,
        // so the view's default handling still runs.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            handled = tryMoveSelection(lm, -1, v);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            handled = tryMoveSelection(lm, 1, v);
                            break;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Moves focus by direction rows and redraws the old and new rows. The v argument is not read.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction, View v) {
        int tryFocusItem = focusedItem + direction;
        // A target outside the list keeps the current focus. At focus 2 in a 3-item list, down
        // gives 3, which falls back to 2 and still returns true.
        if (tryFocusItem < 0 || tryFocusItem >= getItemCount()) {
            tryFocusItem = focusedItem;
        }
        boolean handled = false;
        // Fails only when focus stays invalid, as with -1 and up: the target is -2, it falls back
        // to -1, and the call returns false.
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            notifyItemChanged(focusedItem);
            focusedItem = tryFocusItem;
            notifyItemChanged(focusedItem);
            lm.scrollToPosition(focusedItem);
            handled = true;
        }
        return handled;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 rows.
        return (mCategory != null && mCategory.size() > 0) ? mCategory.size() : 0;
    }

    public MediaCategory getItem(int position) {
        // Any index outside the list, or a null list, yields null rather than throwing.
        return (mCategory != null && mCategory.size() > position && position >= 0) ? mCategory.get(position) : null;
    }

    /**
     * Same as updateDs: the list is swapped and the chosen durations cleared, with no notify.
     */
    public void updateCategoryRs(List<MediaCategory> categories) {
        this.mCategory = categories;
        selectedRb.clear();
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * The focused row is -1 while nothing is focused.
     */
    public int getFocusedItem() {
        return focusedItem;
    }

    /**
     * Setting focus here does not notify the adapter, so rows redraw only on their next bind.
     */
    public void setFocusedItem(int focusedItem) {
        this.focusedItem = focusedItem;
    }
}
