/*
 * Draws a polyline from a list of points, scaled to fit the view inside its padding. setPoints
 * stores the list, finds the largest x and y, and requests a layout. onMeasure turns those maxima
 * into pixel-per-unit ratios, and onDraw then joins each point to the next with a segment colored
 * by that point's legend. Flags read from style attributes in the constructor are kept in fields
 * and can be changed through setters.
 */
package com.garnevik.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.model.ChartLegends;
import com.garnevik.musicplayer.model.PlotPoints;

import java.util.List;

public class LineChart extends View {
    Paint mTextPaint;
    Paint mBasePaint;
    Paint mLinePaint;
    int mWidth;
    int mHeight;
    float xpad;
    float ypad;
    /**
     * These hold the largest coordinates found by setPoints; they stay 0 until points are given.
     */
    float xMaxVal;
    float yMaxVal;

    float mPixelRatioX =1;   // pixels per chart unit
    float mPixelRatioY =1;

    int labelPos;
    Boolean showLegend;
    Boolean showAxisText;

    private List<ChartLegends> mLegends;

    private List<PlotPoints> mPoints=null;

    /**
     * The style attribute defaults are legend off, axis text on and label position 0.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LineChart,
                0, 0);

        try {
            showLegend = a.getBoolean(R.styleable.LineChart_showLegend, false);
            showAxisText = a.getBoolean(R.styleable.LineChart_showAxisText, true);
            labelPos = a.getInteger(R.styleable.LineChart_labelPos, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws, which is why
            // this sits in the finally block.
            a.recycle();
        }

        init();
    }

    public boolean isShownLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean show) {
       showLegend=show;
        invalidate();
        // Both calls run so the view is redrawn and measured again.
        requestLayout();
    }
    public void setShowAxis(boolean show) {
        showAxisText=show;
        invalidate();
        requestLayout();
    }

    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBasePaint.setStyle(Paint.Style.FILL);
        mBasePaint.setColor(0xFF000000);
        mBasePaint.setStrokeWidth(3);

        // This is the sum of both paddings, read once at construction. It is taken off the size
        // that the points span; drawing starts at the left and bottom padding.
        xpad = (getPaddingLeft() + getPaddingRight())  ;
        ypad = (getPaddingTop() + getPaddingBottom() ) ;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int minH = getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight();
        // getDefaultSize takes the spec size under AT_MOST or EXACTLY and the padded minimum only
        // when the spec is UNSPECIFIED.
        mWidth = getDefaultSize(minw, widthMeasureSpec);
        mHeight = getDefaultSize(minH, heightMeasureSpec);

        // A maximum of 0 is treated as 1 to avoid a division by zero. For example, width 500, xpad
        // 20 and xMaxVal 100 give 4.8 px per unit. New points request a layout, which lands here.
        mPixelRatioX = (mWidth-xpad)/(xMaxVal == 0 ? 1 : xMaxVal);
        mPixelRatioY = (mHeight-ypad)/(yMaxVal != 0 ? yMaxVal : 1);

        setMeasuredDimension(mWidth, mHeight);

    }

    /**
     * With n points, n-1 segments are drawn, and a single point draws nothing. The y value is
     * subtracted from the bottom edge so larger values sit higher. For example, height 300, bottom
     * and top padding of 10 and yMaxVal 50 give a ratio of 5.6, so y 50 lands at 300-10-280=10,
     * the top padding edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            if(mPoints!=null && mPoints.size() > 0) {
                for(int i=0; i< mPoints.size(); i++){
                    if(mPoints.size() > (i+1)){
                        // Each segment starts black and takes the color of its starting point's
                        // legend when that point has one.
                        mLinePaint.setStrokeWidth(4);
                        mLinePaint.setColor(0xFF000000);
                        if(mPoints.get(i).getChartLegends() != null) {
                            mLinePaint.setColor(mPoints.get(i).getChartLegends().getColor());
                        }

                        canvas.drawLine(getPaddingLeft()+(mPoints.get(i).getxAxis() * mPixelRatioX), mHeight-getPaddingBottom()-(mPoints.get(i).getyAxis() * mPixelRatioY),
                                getPaddingLeft()+(mPoints.get(i+1).getxAxis() * mPixelRatioX), mHeight-getPaddingBottom()-(mPoints.get(i+1).getyAxis() * mPixelRatioY), mLinePaint);
                    }
                }
            }
    }

    public List<ChartLegends> getLegends() {
        return mLegends;
    }

    public void setLegends(List<ChartLegends> legends) {
        this.mLegends = legends;
    }

    public List<PlotPoints> getPoints() {
        return mPoints;
    }

    /**
     * Both maxima restart at 0, so negative coordinates never raise them. mPoints is assigned
     * before the loop, so a null list is stored and then makes the loop throw.
     */
    public void setPoints(List<PlotPoints> points) {
        xMaxVal=0;
        yMaxVal=0;
        this.mPoints = points;
        for (PlotPoints ppt: points) {
            if(ppt.getxAxis() > xMaxVal) {xMaxVal = ppt.getxAxis();}
            if(ppt.getyAxis() > yMaxVal) {yMaxVal = ppt.getyAxis();}
        }
        // requestLayout is what makes onMeasure recompute the ratios from the new maxima;
        // invalidate alone would redraw with the old scale.
        invalidate();
        requestLayout();
    }
}
