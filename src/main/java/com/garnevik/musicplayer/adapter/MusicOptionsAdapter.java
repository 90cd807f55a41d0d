/*
 * RecyclerView adapter for the media grid: each card shows a title and a background drawable
 * looked up by name and loaded with Picasso. Taps on the card, its image or the play button report
 * SELECTED, and the share button reports SHARE, each with the position stored in the view's tag on
 * bind, to the listener given at construction. setScreenHW stores a size that is passed to each
 * card's SquareImageView during binding.
 */
package com.garnevik.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.model.MediaPlayOptions;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.utils.SquareImageView;
import com.garnevik.musicplayer.utils.ViewAction;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MusicOptionsAdapter extends RecyclerView.Adapter<MusicOptionsAdapter.MusicViewHolder>{


    private Context mContext;
    List<MediaPlayOptions> mPlayOptions;
    OnItemClickListener mItemClickListener;
    /**
     * Both stay 0 until setScreenHW is called.
     */
    int screenH=0 , screenW=0;


    public MusicOptionsAdapter(Context context, List<MediaPlayOptions> playOption
                                ,OnItemClickListener itemClickListener) {
        mContext = context;
        mPlayOptions = playOption;
        mItemClickListener=itemClickListener;
    }

    /**
     * The values reach only cards bound afterwards; cards already on screen keep the old size
     * until they are bound again.
     */
    public void setScreenHW(int height, int width){

        screenH = height; screenW=width;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_media, parent, false);
        // A tap on the card itself reports SELECTED with the position written to its tag on bind.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mItemClickListener != null) {

                    mItemClickListener.onItemClick(ViewAction.SELECTED,(Integer)v.getTag());
                }
            }
        });
        return new MusicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {


        holder.ivBG.setScreenHW(screenH,screenW);
        // The drawable is looked up by the name from getRsMain; a result of 0 or below counts as
        // not found and falls back to the drawable named "bg".
        int rsId = FunctionUtils.getRes(mContext,mPlayOptions.get(position).getRsMain(), FunctionUtils.RES_OPTION.DRAWABLE);
        if(rsId<=0){
            rsId =FunctionUtils.getRes(mContext,"bg", FunctionUtils.RES_OPTION.DRAWABLE);
        }
        Picasso.with(mContext)
                .load(rsId)
                .into(holder.ivBG);
        holder.tvTitle.setText(mPlayOptions.get(position).getTitle());

        // The tags are rewritten on every bind, so a recycled view reports the position it currently
        // shows.
        holder.itemView.setTag(position);
        holder.ivBG.setTag(position);
        // Listeners are recreated on every bind. Play reports the same SELECTED action as the
        // image and the card, so the listener cannot tell these taps apart.
        holder.ivBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer pos = (Integer)v.getTag();
                if (mItemClickListener != null) {

                    mItemClickListener.onItemClick(ViewAction.SELECTED,pos);
                }
            }
        });

        holder.btnPlay.setTag(position);
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer pos = (Integer)v.getTag();
                if (mItemClickListener != null) {

                    mItemClickListener.onItemClick(ViewAction.SELECTED,pos);
                }
            }
        });

        holder.btnShare.setTag(position);
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer pos = (Integer)v.getTag();
                if (mItemClickListener != null) {

                    mItemClickListener.onItemClick(ViewAction.SHARE,pos);
                }
            }
        });

        // Focus is requested each time position 0 is bound, not only on first display.
        if(position==0){
            holder.ivBG.requestFocus();
        }



    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0.
        return mPlayOptions!=null && mPlayOptions.size()>0?mPlayOptions.size():0;
    }

    /**
     * Caches the card's views by id. The view with id ivBg must be a SquareImageView, or the cast
     * throws.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        SquareImageView ivBG;
        ImageButton btnPlay, btnShare;
        public MusicViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivBG = (SquareImageView) itemView.findViewById(R.id.ivBg);
            btnPlay = (ImageButton) itemView.findViewById(R.id.btnPlay);
            btnShare = (ImageButton) itemView.findViewById(R.id.btnShare);

        }
    }


    /**
     * position is the bound adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick( ViewAction action, int position);
    }
}
