/*
 * Checks three things under Robolectric. Analytics must write events and user properties to the
 * FirebaseAnalytics log tag. LineChart must scale its points into its measured size and colour
 * each segment by the band of its start point. FunctionUtils.getPointLegend must map values to
 * bands. The chart test inflates the real play screen and draws into a LineCanvas that records
 * each line instead of rendering it.
 */
package com.garnevik.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.garnevik.musicplayer.model.ChartLegends;
import com.garnevik.musicplayer.model.PlotPoints;
import com.garnevik.musicplayer.utils.Analytics;
import com.garnevik.musicplayer.utils.FunctionUtils;
import com.garnevik.musicplayer.view.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Analytics through the app's Analytics class, and the line chart and its legend bands.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndChartTest {

    @Test
    public void analyticsLogsEventsAndUserProperties() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle param = new Bundle();
        param.putString("item_id", "Sleep_15 min");
        param.putString("content_type", "audio");
        new Analytics().addToAnalytics(app, "select_content_Sleep_15 min", param);
        new Analytics().addToAnalyticUserProperty(app, "favourite", "Sleep");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The expected text lists content_type before item_id, though item_id was put first, so
        // the assertion depends on the order in which the bundle is printed.
        assertEquals("logEvent select_content_Sleep_15 min {content_type=audio, item_id=Sleep_15 min}", logs.get(0).msg);
        assertEquals("setUserProperty favourite=Sleep", logs.get(1).msg);
    }

    /** Records each drawLine as {x1, y1, x2, y2, colour}. */
    static class LineCanvas extends Canvas {
        final List<float[]> lines = new ArrayList<>();

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            // The colour is stored as a float next to the coordinates, and assertLine converts its
            // int colour the same way, so the printed forms compare equal.
            lines.add(new float[]{x1, y1, x2, y2, paint.getColor()});
        }
    }

    private static PlotPoints point(List<ChartLegends> legends, float x, float y) {
        PlotPoints p = new PlotPoints();
        p.setxAxis(x);
        p.setyAxis(y);
        // The legend is derived from the y value, so a point's band, and with it the colour of the
        // segment it starts, follows its height.
        p.setChartLegends(FunctionUtils.getPointLegend(legends, y));
        return p;
    }

    @Test
    public void chartDrawsOneScaledSegmentPerPairInTheStartLegendColour() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);
        View screen = LayoutInflater.from(themed).inflate(R.layout.activity_music_play, null);
        LineChart chart = (LineChart) screen.findViewById(R.id.lineChart);
        assertTrue(chart.isShownLegend());

        List<ChartLegends> legends = FunctionUtils.getChartLegends();
        // Bands THETA, ALPHA, none (40 is outside them), BETA.
        chart.setPoints(Arrays.asList(point(legends, 0, 5), point(legends, 4, 10),
                point(legends, 8, 40), point(legends, 12, 20)));
        // Width 240 spread over the x range 0 to 12 and height 80 over the largest y, 40, give the
        // scales checked below; e.g. (4, 10) lands at x 80, y 80 − 20 = 60.
        chart.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 240, 80);
        LineCanvas canvas = new LineCanvas();
        chart.draw(canvas);

        // 20 px per x unit, 2 px per y unit, y measured up from the bottom.
        assertEquals(3, canvas.lines.size());
        // Four points give three segments, each in its start point's colour, so the last point's
        // BETA never shows and the point at 40 draws black.
        assertLine(canvas.lines.get(0), 0, 70, 80, 60, Color.BLUE);
        assertLine(canvas.lines.get(1), 80, 60, 160, 0, Color.GREEN);
        assertLine(canvas.lines.get(2), 160, 0, 240, 40, Color.BLACK);

        // Points set once measured rescale at the next layout pass: 10 px per x unit.
        chart.setPoints(Arrays.asList(point(legends, 0, 5), point(legends, 24, 10)));
        // Only measure runs here, with no layout call, and the draw already uses the new scale:
        // 240 / 24 gives 10 px per x unit and 80 / 10 gives 8 px per y unit, so y 5 sits at 80 −
        // 40 = 40.
        chart.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        // Drops the first draw's lines so index 0 is the new segment.
        canvas.lines.clear();
        chart.draw(canvas);
        assertLine(canvas.lines.get(0), 0, 40, 240, 0, Color.BLUE);
    }

    private static void assertLine(float[] line, float x1, float y1, float x2, float y2, int colour) {
        assertEquals(Arrays.toString(new float[]{x1, y1, x2, y2, colour}), Arrays.toString(line));
    }

    @Test
    public void pointLegendEdgesBelongToTheLowerBand() {
        List<ChartLegends> legends = FunctionUtils.getChartLegends();
        // 3 sits on the edge between DELTA and THETA and still reads DELTA; 0.99 and 30.01 fall
        // outside every band and give null.
        assertEquals("DELTA", FunctionUtils.getPointLegend(legends, 1f).getShortName());
        assertEquals("DELTA", FunctionUtils.getPointLegend(legends, 3f).getShortName());
        assertEquals("THETA", FunctionUtils.getPointLegend(legends, 8f).getShortName());
        assertEquals("ALPHA", FunctionUtils.getPointLegend(legends, 12f).getShortName());
        assertEquals("BETA", FunctionUtils.getPointLegend(legends, 30f).getShortName());
        assertNull(FunctionUtils.getPointLegend(legends, 0.99f));
        assertNull(FunctionUtils.getPointLegend(legends, 30.01f));
    }
}
