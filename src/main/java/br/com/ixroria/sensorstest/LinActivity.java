/*
 * Shows live readings from the linear acceleration sensor in two androidplot charts: bars for the
 * current x, y and z values and a scrolling line chart of their history. onCreate builds the plots
 * and the three history series, finds the sensor and registers this activity as its listener;
 * onResume registers again, and onPause and onStop unregister. Each onSensorChanged call replaces
 * the bar series, appends one point to each history series, trims them to a fixed length and
 * redraws both plots. The inner APRIndexFormat maps bar indices 0 to 2 to axis names.
 */
package br.com.ixroria.sensorstest;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;

public class LinActivity extends AppCompatActivity implements SensorEventListener {
    //
// Sensor and Sensor manager instance
//
    private SensorManager sensorMgr = null;
    /**
     * Sensor chosen in onCreate; it stays null when the device lists no linear acceleration
     * sensor, and onCreate then calls cleanup().
     */
    private Sensor orSensor = null;
    //
// GUI Components
    //
    private XYPlot aprLevelsPlot = null;
    private XYPlot aprHistoryPlot = null;
    /**
     * Bar series replaced as a whole on each event with the three latest values, at implicit x
     * positions 0 to 2.
     */
    private SimpleXYSeries aprLevelsSeries = null;
    /**
     * The trimming in onSensorChanged keeps at most HISTORY_SIZE + 1 points per series, filling
     * the fixed 0..300 domain of the history plot.
     */
    private static final int HISTORY_SIZE = 300;
    /**
     * Rolling histories of values[0], values[1] and values[2], one point per event, with x given
     * by position in the series.
     */
    private SimpleXYSeries accXHistorySeries = null;
    private SimpleXYSeries accYHistorySeries = null;
    private SimpleXYSeries accZHistorySeries = null;
    /**
     * Cleanup
     */
    private void cleanup() {
        // unregister from the sensor before exiting
        sensorMgr.unregisterListener(this);
        // Called from onCreate when no matching sensor is found; finish() asks the system to close
        // the activity.
        finish();
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //
        // Set GUI View
        //
        setContentView(R.layout.activity_lin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        //
        // Setup the appearance of the bar graph
        //
        // get handles to our View defined in layout.xml:
        aprLevelsPlot = (XYPlot) findViewById(R.id.aprLevelsPlot);
        // Create the APR Levels plot:
        aprLevelsSeries = new SimpleXYSeries("Linear Acc. on axis");
        // Implicit x values make each bar's x equal to its index, which APRIndexFormat turns into
        // an axis name.
        aprLevelsSeries.useImplicitXVals();
        aprLevelsPlot.addSeries(aprLevelsSeries,
                new BarFormatter(Color.argb(100, 0, 200, 0),
                        Color.rgb(0, 80, 0)));
        aprLevelsPlot.setDomainStepValue(3);
        aprLevelsPlot.setTicksPerRangeLabel(3);

        //
        // setup the APR Levels plot:
        //
        aprLevelsPlot.setRangeBoundaries(-15, 15, BoundaryMode.FIXED);
        // The range above is fixed at -15 to 15, so it does not rescale on each event; this
        // formatter replaces the numeric domain labels with axis names.
        aprLevelsPlot.setDomainValueFormat(new APRIndexFormat());

        aprLevelsPlot.setDomainLabel("");
        aprLevelsPlot.getDomainLabelWidget().pack();
        aprLevelsPlot.setRangeLabel(" m*s-2)");
        aprLevelsPlot.getRangeLabelWidget().pack();
        aprLevelsPlot.setGridPadding(0, 0, 0, 0);
        //
        // Setup the appearance of the history graph
        //
        // get handles to our View defined in layout.xml:
        aprHistoryPlot = (XYPlot) findViewById(R.id.aprHistoryPlot);

        accXHistorySeries = new SimpleXYSeries("LAccX");
        accXHistorySeries.useImplicitXVals();
        accYHistorySeries = new SimpleXYSeries("LAccY");
        accYHistorySeries.useImplicitXVals();
        accZHistorySeries = new SimpleXYSeries("LAccZ");
        accZHistorySeries.useImplicitXVals();

        aprHistoryPlot.setRangeBoundaries(-15, 15, BoundaryMode.FIXED);
        // The fixed x range 0..HISTORY_SIZE matches the at most HISTORY_SIZE + 1 points kept per
        // series, so the trace scrolls as old points drop off.
        aprHistoryPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        // Each formatter sets the line colour, the vertex colour, a transparent fill and no point
        // labels.
        aprHistoryPlot.addSeries(accXHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(100, 100, 200), Color.BLUE,
                        Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accYHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(100, 200, 100), Color.GREEN,
                        Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accZHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(200, 100, 100), Color.RED,
                        Color.TRANSPARENT, null));


        aprHistoryPlot.setDomainStepValue(5);
        aprHistoryPlot.setTicksPerRangeLabel(3);
        aprHistoryPlot.setGridPadding(0, 0, 0, 0);
        aprHistoryPlot.setDomainLabel("");
        aprHistoryPlot.getDomainLabelWidget().pack();
        aprHistoryPlot.setRangeLabel(" m*s-2");
        aprHistoryPlot.getRangeLabelWidget().pack();
        // A 2 by 2 legend grid holds the three series with one cell spare.
        aprHistoryPlot.getLegendWidget().setTableModel(new DynamicTableModel(2,2));
        // Legend width and height are fractions of the plot, 10% by 25%.
        aprHistoryPlot.getLegendWidget().setSize(new Size(0.1f, SizeLayoutType.RELATIVE, 0.25f, SizeLayoutType.RELATIVE));
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAlpha(80);
        aprHistoryPlot.getLegendWidget().setBackgroundPaint(bgPaint);
        aprHistoryPlot.getLegendWidget().setPadding(10, 1, 1, 1);
        // Places the legend by its bottom-right corner, offset by -7% from the right edge and -19%
        // from the bottom edge of the plot.
        aprHistoryPlot.getLegendWidget().position(-0.07f, XLayoutStyle.RELATIVE_TO_RIGHT, -0.19f, YLayoutStyle.RELATIVE_TO_BOTTOM, AnchorPosition.RIGHT_BOTTOM);
        // Get a reference to the BarRenderer so we can make some changes to it:
        BarRenderer barRenderer =
                (BarRenderer) aprLevelsPlot.getRenderer(BarRenderer.class);

        // The width is set only when getRenderer returns a bar renderer.
        if (barRenderer != null) {
            barRenderer.setBarWidth(25);
        }
        //
        // setup the sensor manager to acquire sensor data
        //
        // Get a reference to a SensorManager
        sensorMgr = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);

        // getSensorList already filters by type; the loop keeps the last matching sensor, and an
        // empty list leaves orSensor null.
        for (Sensor s : sensorMgr.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION)) {
            if (s.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                orSensor =s;
            }
        }

        if (orSensor == null) {
            System.out.println("Failed to attach to orSensor.");
            cleanup();
        }
        // Registers at SENSOR_DELAY_UI; onResume, which follows onCreate, registers again with the
        // default sensor at SENSOR_DELAY_NORMAL.
        sensorMgr.registerListener(this, orSensor, SensorManager.SENSOR_DELAY_UI);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // NOP
    }
    /**
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {

        // Linear acceleration events carry acceleration along x, y and z in m/s² with gravity
        // removed; only values[0..2] are read. The method is synchronized on this activity, so
        // updates to the shared series do not interleave with other synchronized calls on it.
        Number[] series1Numbers = {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]};
        // Y_VALS_ONLY with implicit x puts values[i] at bar i.
        aprLevelsSeries.setModel(Arrays.asList(series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY);
        // The Z series stands in for all three because they grow and shrink together. At 300
        // points nothing is removed and the add makes 301; after that each event drops the oldest
        // point before adding one, so the size stays 301.
        if (accZHistorySeries.size() > HISTORY_SIZE) {
            accZHistorySeries.removeFirst();
            accYHistorySeries.removeFirst();
            accXHistorySeries.removeFirst();
        }
        // A null x relies on implicit x values, so each point's x is its index in the series.
        accXHistorySeries.addLast(null, sensorEvent.values[0]);
        accYHistorySeries.addLast(null, sensorEvent.values[1]);
        accZHistorySeries.addLast(null, sensorEvent.values[2]);
        //
        // when the sensor detects a new change,
        // clear the graph and redraw it:
        //
        aprLevelsPlot.redraw();
        // Both plots are redrawn on every event, so the redraw rate follows the sensor rate chosen
        // at registration.
        aprHistoryPlot.redraw();
    }

    @Override
    protected void onPause() {
        // unregister from the sensor before exiting
        sensorMgr.unregisterListener(this);
        // Events stop while the activity is paused; onResume registers again.
        super.onPause();
    }

    @Override
    protected void onStop() {
        // unregister from the sensor
        sensorMgr.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Registers with getDefaultSensor rather than orSensor, at SENSOR_DELAY_NORMAL; after a
        // pause and resume only this registration is active.
        super.onResume();
        // Register this class as a listener for the linear acceleration sensor using the
        // sensor manager
        sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * Formats a domain value as an axis name by rounding it to the nearest int: 0, 1 and 2 give
     * LAccX, LAccY and LAccZ, and anything else gives Unknown. For example, 1.6 + 0.5 = 2.1, which
     * is cast to 2 and gives LAccZ.
     */
    private class APRIndexFormat extends Format {
        @Override
        public StringBuffer format(Object obj,
                                   StringBuffer toAppendTo,
                                   FieldPosition pos) {
            Number num = (Number) obj;
            // The int cast truncates toward zero, so adding 0.5 rounds non-negative values to the
            // nearest int; -0.6 becomes -0.1 and then 0.
            int roundNum = (int) (num.floatValue() + 0.5f);
            switch (roundNum) {
                case 0:
                    toAppendTo.append("LAccX");
                    break;
                case 1:
                    toAppendTo.append("LAccY");
                    break;
                case 2:
                    toAppendTo.append("LAccZ");
                    break;
                default:
                    toAppendTo.append("Unknown");
            }
            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // Parsing is not implemented; any input returns null.
            return null;
        }
    }
}
