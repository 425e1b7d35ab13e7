/*
 * Builds ride-chart inputs and checks what the chart libraries end up holding, under Robolectric.
 * The first test writes a synthetic track with RidingUtils.getTrackStr, parses it back and feeds
 * each point to RidingComputer.computeRecord4Chart, then passes the resulting RidingChartInfo list
 * to LineChartHelper and reads the MPAndroidChart data set and axes. The other tests give number
 * lists straight to RidingColumnChartHelper and RidingLineChartHelper and inspect the hellocharts
 * columns, points and maximum viewport. Each test builds its own chart views on the activity from
 * setUp, so the only thing tests share is that Context.
 */
package com.obterix.move.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.obterix.move.chart.LineChartHelper;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * What the record charts rest on: the chart series RidingComputer builds from a stored track, and
 * how LineChartHelper (MPAndroidChart), RidingColumnChartHelper and RidingLineChartHelper
 * (hellocharts) turn series into points, axes and viewports.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingChartRulesTest {

    /** about 50 m of latitude: 10 m/s (36 km/h) at a point every 5 s */
    private static final double STEP_LAT = 0.00045;

    /**
     * Recreated before every test; every chart view and helper below is constructed against it.
     */
    private Activity activity;

    /**
     * Runs before each test, so no chart or helper state carries over from one test to the next.
     */
    @Before
    public void setUp() {
        // setup() drives the activity through its create, start and resume callbacks, so views
        // built on it have a live Context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks two things: how an error point in the track turns into chart entries, and how the
     * speed chart drops the first entry.
     */
    @Test
    public void aTrackWithAnErrorPointGivesZeroSpeedEntriesAndTheSpeedChartPlotsAllButTheFirst() {
        StringBuilder track = new StringBuilder();
        // Six points, 5000 ms apart and STEP_LAT apart, make five steps of about 50 m each, which
        // is 36 km/h per step.
        for (int i = 0; i < 6; i++) {
            MyBDLocation point = new MyBDLocation();
            point.setLatitude(30 + i * STEP_LAT);
            point.setLongitude(120);
            point.setAltitude(20);
            point.setSysTime(1700000000000L + i * 5000L);
            // The second argument advances 5 per point, in step with sysTime. The third argument
            // is 1 only at index 3, and the assertions below expect that point to come back as an
            // error.
            track.append(RidingUtils.getTrackStr(point, i * 5, i == 3 ? 1 : 0));
        }
        RidingComputer computer = new RidingComputer();
        boolean lastError = false;
        for (MyBDLocation location : RidingUtils.parseTrack(track.toString(), "杭州", "179")) {
            // computeRecord4Chart runs before lastError is updated, so each call sees whether the
            // previous point was not effective; that is how the point after the error is also
            // recorded as the end of the gap.
            computer.computeRecord4Chart(location, lastError);
            lastError = !location.isEffective();
        }

        // first point; two good ones; the error point twice (before and after its distance);
        // the next good point once as an error (the gap's end) and once with its speed; the last
        List<RidingChartInfo> infos = computer.ridingChartInfoList;
        assertEquals(8, infos.size());
        boolean[] errors = { false, false, false, true, true, true, false, false };
        // Chart speeds are in km/h, and 50 m per 5 s gives 36. Error entries carry 0.
        float[] speeds = { 0, 36, 36, 0, 0, 0, 36, 36 };
        for (int i = 0; i < infos.size(); i++) {
            assertEquals("point " + i, errors[i], infos.get(i).isError);
            assertEquals("point " + i, speeds[i], infos.get(i).speed, 0.5);
        }
        // The distance is in km. All five steps count, including those around the error point, so
        // 5 × 50 m gives 0.25.
        assertEquals(0.25, infos.get(7).distance, 0.005);
        // maxspeed is stored in m/s (10), unlike the km/h speeds in the chart series.
        assertEquals(10, computer.ridingJson.maxspeed, 0.2);
        // Five intervals of 5 s each give 25 s.
        assertEquals(25, computer.ridingJson.durationtime, 0.001);

        LineChart chart = new LineChart(activity);
        LineChartHelper helper = new LineChartHelper(activity, chart, 0);
        helper.setRidingChartInfoList(computer.ridingChartInfoList);
        helper.setMaxX(0.25);
        helper.setMaxY(36);
        helper.setYAxisInterval(50, 0);
        helper.setData(0, com.obterix.move.R.drawable.speed_fade);
        // Axes are set up after setData, so the data set already exists when the helper configures
        // them.
        helper.initXAxis(0, 9, 6);
        helper.initLeftAxis(0, 9, 6, false);

        LineDataSet set = (LineDataSet) chart.getLineData().getDataSetByIndex(0);
        // There are eight infos but seven entries, because the first entry, at distance 0, is not
        // plotted.
        assertEquals(7, set.getEntryCount());
        // The first plotted x is one step along, at about 0.05 km.
        assertEquals(0.05, set.getEntryForIndex(0).getX(), 0.005);
        // Entry 3 is info 4, one of the error entries, so its y is 0.
        assertEquals(0, set.getEntryForIndex(3).getY(), 0.001);
        // The maximum speed of 36 lifts the left axis to 50, which is the value passed to
        // setYAxisInterval.
        assertEquals(50f, chart.getAxisLeft().getAxisMaximum(), 0.001);
        // The x axis starts at the first plotted distance, not at 0.
        assertEquals(0.05f, chart.getXAxis().getAxisMinimum(), 0.005);
        assertFalse(chart.getAxisRight().isEnabled());
        // The x formatter rounds to one decimal and adds "km", so 12.36 gives 12.4 and 0.04 gives
        // 0.0.
        assertEquals("12.4km", chart.getXAxis().getValueFormatter().getFormattedValue(12.36f, chart.getXAxis()));
        assertEquals("0.0km", chart.getXAxis().getValueFormatter().getFormattedValue(0.04f, chart.getXAxis()));
    }

    /**
     * There are 401 infos, spaced 0.1 km apart from 0 to 40.0 km. All are flat at 20 m except
     * index 151, at 15.1 km, which is 50 m.
     */
    @Test
    public void overTwoHundredRecordsTheChartKeepsTheMaxTheLastAndPointsFarEnoughApart() {
        ArrayList<RidingChartInfo> infos = new ArrayList<RidingChartInfo>();
        for (int i = 0; i <= 400; i++) {
            RidingChartInfo info = new RidingChartInfo();
            info.distance = (float) (i * 0.1);
            info.altitude = i == 151 ? 50 : 20;
            infos.add(info);
        }
        LineChart chart = new LineChart(activity);
        // The third argument is 2 here. The comments below call the resulting chart the path
        // chart.
        LineChartHelper helper = new LineChartHelper(activity, chart, 2);
        helper.setRidingChartInfoList(infos);
        // Over 200 records, 30 / 200 gives the 0.15 km minimum gap between kept points.
        helper.setMaxX(30); // points kept more than 0.15 km apart
        helper.setMaxY(50);
        helper.setData(0, com.obterix.move.R.drawable.altitude_fade);

        List<Entry> kept = ((LineDataSet) chart.getLineData().getDataSetByIndex(0)).getValues();
        // every second point up to 15.0 km, the max at 15.1, every second one after it, the last
        assertEquals(75 + 1 + 124 + 1, kept.size());
        assertEquals(0.2, kept.get(0).getX(), 0.001);
        assertEquals(15.1, kept.get(75).getX(), 0.001);
        assertEquals(50, kept.get(75).getY(), 0.001);
        // The gap is counted from the max, so after the max the next kept point is 15.3, not 15.2.
        assertEquals(15.3, kept.get(76).getX(), 0.001);
        assertEquals(40.0, kept.get(kept.size() - 1).getX(), 0.001);
        // the path chart starts with its max highlighted
        assertEquals(15.1, chart.getHighlighted().getX(), 0.001);
        assertEquals(50, chart.getHighlighted().getY(), 0.001);
        assertTrue(chart.isTouchEnabled());
    }

    /**
     * Each column is lifted by a fixed offset, so a zero value still shows a bar.
     */
    @Test
    public void theColumnChartRaisesEachDayByTheSameStepAndDrawsEmptyColumnsForNoData() {
        ColumnChartView view = new ColumnChartView(activity);
        RidingColumnChartHelper helper = new RidingColumnChartHelper(activity, view);
        helper.setMaxX(3);
        helper.setMaxY(12);
        helper.setList(new ArrayList<Double>(Arrays.asList(0d, 5.5, 12d)));
        helper.start();

        // The offset is the viewport top (14) scaled by 22 over the pixel height of 150 dp, so the
        // lift is the same for every column.
        double step = 14 * 22 / Utils.dipDimensionFloat(150);
        List<Column> columns = view.getColumnChartData().getColumns();
        assertEquals(3, columns.size());
        // The first day's value is 0, so its column is exactly the offset.
        assertEquals(step, columns.get(0).getValues().get(0).getValue(), 0.001);
        assertTrue("a day with no riding still shows a bar", step > 0);
        assertEquals(5.5 + step, columns.get(1).getValues().get(0).getValue(), 0.001);
        assertEquals(12 + step, columns.get(2).getValues().get(0).getValue(), 0.001);
        Viewport v = view.getMaximumViewport();
        assertEquals(0, v.bottom, 0.001);
        // The top is maxY + 2, so 12 gives 14. The second run below gives 30 → 32 in the same way.
        assertEquals(14, v.top, 0.001);
        assertEquals(3, v.right, 0.001);
        assertNull(view.getColumnChartData().getAxisXBottom());

        // A fractional maxX of 5.5 yields six columns.
        helper.setMaxX(5.5);
        helper.setMaxY(30);
        // With a null list, every column is 0 and gets no lift. Column 5 checks this.
        helper.setList(null);
        helper.start();
        columns = view.getColumnChartData().getColumns();
        assertEquals(6, columns.size());
        assertEquals(0, columns.get(5).getValues().get(0).getValue(), 0.001);
        assertEquals(32, view.getMaximumViewport().top, 0.001);
    }

    @Test
    public void theLineChartMarksTheMaxAndErrorPointsAndSamplesLongSeries() {
        LineChartView view = new LineChartView(activity);
        RidingLineChartHelper helper = new RidingLineChartHelper(activity, view);
        // Five points, one of them below zero. Index 2 is the max and index 3 is flagged as an
        // error.
        helper.setxList(doubles(0, 1, 2, 3, 4));
        helper.setyList(doubles(0, 10, 30, 20, -3));
        helper.setErrorList(new ArrayList<Boolean>(Arrays.asList(false, false, false, true, false)));
        helper.setMaxX(4);
        helper.setMaxY(30);
        helper.setMinY(-3);
        // The label format takes the value with one decimal, so 30 gives "30.0km/h".
        helper.setLabelFormat("%skm/h");
        helper.start();

        List<PointValue> points = view.getLineChartData().getLines().get(0).getValues();
        // The first point (x 0) is not plotted, which leaves x 1 to 4.
        assertEquals(4, points.size());
        assertEquals(2, points.get(1).getX(), 0.001);
        assertTrue(points.get(1).isMax());
        assertEquals("30.0km/h", points.get(1).getLabel());
        assertTrue(points.get(2).isErrorPoint());
        assertFalse(points.get(0).isMax() || points.get(0).isErrorPoint());
        Viewport v = view.getMaximumViewport();
        // The viewport is wider than the data: minY -3 gives a bottom of -5, and maxY 30 gives a
        // top of 50.
        assertEquals(-5, v.bottom, 0.001);
        assertEquals(50, v.top, 0.001);
        assertEquals(4, v.right, 0.001);

        // more points than the precision: kept when over maxX/precision past the last kept one
        LineChartView sampledView = new LineChartView(activity);
        // The third argument is the precision. With 7 points and a precision of 4, the minimum gap
        // is 6 / 4 = 1.5.
        RidingLineChartHelper sampled = new RidingLineChartHelper(activity, sampledView, 4);
        sampled.setxList(doubles(0, 1, 2, 3, 4, 5, 6));
        sampled.setyList(doubles(1, 1, 1, 9, 1, 1, 1));
        sampled.setErrorList(new ArrayList<Boolean>(Arrays.asList(false, false, false, false, true, true, false)));
        sampled.setMaxX(6);
        sampled.setMaxY(9);
        sampled.start();

        points = sampledView.getLineChartData().getLines().get(0).getValues();
        // Trace from x 0: point 1 is too close and is skipped, point 2 is kept (2 > 1.5), and
        // point 3 is kept as the max although it is only 1 past point 2. Point 4, an error, is
        // skipped (1 past 3). Point 5, an error 2 past 3, is kept, and point 6 is kept as the
        // last.
        assertEquals(Arrays.asList(2f, 3f, 5f, 6f), xs(points));
        assertTrue(points.get(1).isMax());
        assertTrue(points.get(2).isErrorPoint());
        // With no minY set, the bottom stays at 0.
        assertEquals(0, sampledView.getMaximumViewport().bottom, 0.001);
    }

    @Test
    public void compressKeepsOnlyPointsFartherThanTheToleranceFromTheLine() {
        RidingLineChartHelper helper = new RidingLineChartHelper(activity, new LineChartView(activity));
        List<PointValue> line = Arrays.asList(new PointValue(0, 0), new PointValue(1, 0.1f), new PointValue(2, 5),
                new PointValue(3, 0.1f), new PointValue(4, 0));

        // At tolerance 1, (2,5) is kept. (1,0.1) is about 0.89 from the line (0,0)–(2,5) and is
        // dropped. Its vertical offset is 2.4, so the distance measured must be perpendicular.
        assertEquals(Arrays.asList(0f, 2f, 4f), xs(helper.compress(line, 0, 4, 1)));
        // At tolerance 0.5, that 0.89 exceeds the tolerance, so every point is kept.
        assertEquals(Arrays.asList(0f, 1f, 2f, 3f, 4f), xs(helper.compress(line, 0, 4, 0.5)));
        // A tolerance of 6 is above the peak of 5, so only the two ends remain.
        assertEquals(Arrays.asList(0f, 4f), xs(helper.compress(line, 0, 4, 6)));
    }

    /**
     * Boxes varargs into the ArrayList<Double> that the helper setters take.
     */
    private static ArrayList<Double> doubles(double... values) {
        ArrayList<Double> list = new ArrayList<Double>();
        for (double v : values) {
            list.add(v);
        }
        return list;
    }

    /**
     * Projects points to their x values, so whole lines compare with one assertEquals.
     */
    private static List<Float> xs(List<PointValue> points) {
        List<Float> xs = new ArrayList<Float>();
        for (PointValue p : points) {
            xs.add(p.getX());
        }
        return xs;
    }
}
