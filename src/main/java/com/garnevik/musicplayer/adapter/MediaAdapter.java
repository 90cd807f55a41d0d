/*
 * Adapter for list-style views that puts each MediaPlayOptions title on a button in a row inflated
 * from the layout id given at construction. getView reuses rows by keeping a MediaViewHolder in
 * the row's tag, while getCount and getItem treat a null list as empty.
 */
package com.garnevik.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.garnevik.musicplayer.model.MediaPlayOptions;

import java.util.List;

public class MediaAdapter extends BaseAdapter {

    private Context mContext;
    int mResourceId;
    List<MediaPlayOptions> mPlayOptions;
    public MediaAdapter(Context context, int resourceId, List<MediaPlayOptions> playOption){

        mContext = context;
        mResourceId = resourceId;
        mPlayOptions = playOption;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is created only when a new row is inflated; recycled rows return it through
        // getTag.
        MediaViewHolder mediaViewHolder;
        View row= convertView;
        if(row ==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(mResourceId, parent, false);
            mediaViewHolder = new MediaViewHolder();
            row.setTag(mediaViewHolder);
        }else{

            mediaViewHolder = (MediaViewHolder) row.getTag();
        }

        // The title is set only when the list is non-empty.
        if(mPlayOptions!=null && mPlayOptions.size()>0){
            mediaViewHolder.btnItem.setText(((mPlayOptions.get(position)).getTitle()));
        }


        return row;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; for example, position 3 in a
        // 3-item list gives null.
        return mPlayOptions!=null && position<mPlayOptions.size()?mPlayOptions.get(position):null;
    }

    @Override
    public int getCount() {
        return mPlayOptions!=null?mPlayOptions.size():0;
    }

    class MediaViewHolder{

        Button btnItem;

    }
}
