/**
 * Stand-in (stubs/) for the expandablelayout library's ExpandableLinearLayout: a LinearLayout
 * that is either collapsed or expanded, without animation. It starts collapsed. While collapsed
 * it measures to height 0 and draws no children (they stay attached, so findViewById /
 * findViewWithTag still find them); expanded, it measures like a plain LinearLayout, i.e. to its
 * content height for wrap_content. isExpanded() flips as soon as expand()/collapse() is called.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded;
    private boolean inRecyclerView;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Recorded only: without animation, being inside a RecyclerView changes nothing here. */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    /**
     * Re-measures the content for the next expand. The content height is measured on every
     * layout pass, so this only asks for a fresh pass.
     */
    public void initLayout() {
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpandedState(true);
    }

    public void collapse() {
        setExpandedState(false);
    }

    private void setExpandedState(boolean value) {
        if (expanded == value) {
            return;
        }
        expanded = value;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are always measured, so the content height is current whenever we expand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (expanded) {
            super.dispatchDraw(canvas);
        }
    }
}
