package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide. Before the first layout pass gives it a width, it uses the
 * screen size handed in through setScreenHW.
 */
public class SquareImageView extends ImageView {
    private int screenH, screenW;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScreenHW(int height, int width) {
        screenH = height;
        screenW = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = getMeasuredWidth();
        if (side == 0) {
            side = Math.min(screenH, screenW);
        }
        setMeasuredDimension(side, side);
    }
}
