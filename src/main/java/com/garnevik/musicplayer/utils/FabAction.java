/*
 * A FloatingActionButton that can drive a material sheet FAB. show and hide only switch
 * visibility, with no animation. The translation offsets passed to show are ignored. hide uses
 * INVISIBLE, so the button keeps its layout space.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

public class FabAction extends FloatingActionButton implements AnimatedFab{
    public FabAction(Context context) {
        super(context);
    }

    public FabAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        show(0, 0);
    }

    @Override
    public void show(float translationX, float translationY) {
       setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }
}
