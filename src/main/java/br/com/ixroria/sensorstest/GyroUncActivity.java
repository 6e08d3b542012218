/*
 * Shows live readings from the uncalibrated gyroscope in two androidplot charts: a bar chart of
 * the latest six values and a scrolling line chart of their recent history. onCreate builds both
 * plots and their series, looks up the sensor and registers this activity as its listener;
 * onResume registers again, and onPause and onStop unregister. Each onSensorChanged call replaces
 * the bar series, appends one point to each of the six history series, trims them, and redraws
 * both plots, so the series are shared state written only there. The inner APRIndexFormat turns
 * bar indices into axis labels.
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

public class GyroUncActivity extends AppCompatActivity implements SensorEventListener {
    //
// Sensor and Sensor manager instance
//
    private SensorManager sensorMgr = null;
    /**
     * Sensor chosen in onCreate; it stays null when the device lists no uncalibrated gyroscope,
     * and onCreate then calls cleanup().
     */
    private Sensor orSensor = null;
    //
// GUI Components
    //
    private XYPlot aprLevelsPlot = null;
    private XYPlot aprHistoryPlot = null;

    /**
     * Bar series replaced as a whole on every event with the six latest values, at implicit x
     * positions 0 to 5.
     */
    private SimpleXYSeries aprLevelsSeries = null;
    /**
     * The trimming in onSensorChanged keeps at most HISTORY_SIZE + 1 points per history series,
     * which fills the fixed 0..300 domain of the history plot.
     */
    private static final int HISTORY_SIZE = 300;
    /**
     * Rolling history of values[0], values[1] and values[2], one point per sensor event, with x
     * given by position in the series.
     */
    private SimpleXYSeries accXHistorySeries = null;
    private SimpleXYSeries accYHistorySeries = null;
    private SimpleXYSeries accZHistorySeries = null;

    /**
     * Rolling history of the drift estimates values[3] to values[5], trimmed in step with the
     * three series above.
     */
    private SimpleXYSeries accBXHistorySeries = null;
    private SimpleXYSeries accBYHistorySeries = null;
    private SimpleXYSeries accBZHistorySeries = null;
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
        setContentView(R.layout.activity_gyro_unc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        //
// Setup the appearance of the bar graph
//
// get handles to our View defined in layout.xml:
        aprLevelsPlot = (XYPlot) findViewById(R.id.aprLevelsPlot);
// Create the APR Levels plot:
        aprLevelsSeries = new SimpleXYSeries("Gyroscope and Unc. drift ");
        // Implicit x values make each bar's x equal to its index, which APRIndexFormat maps to an
        // axis name.
        aprLevelsSeries.useImplicitXVals();
        aprLevelsPlot.addSeries(aprLevelsSeries,
                new BarFormatter(Color.argb(100, 0, 200, 0),
                        Color.rgb(0, 80, 0)));
        aprLevelsPlot.setDomainStepValue(6);
        aprLevelsPlot.setTicksPerRangeLabel(3);

//
// setup the APR Levels plot:
//
        aprLevelsPlot.setRangeBoundaries(-15, 15, BoundaryMode.FIXED);
        // Replaces the numeric domain labels with axis names; see APRIndexFormat.
        aprLevelsPlot.setDomainValueFormat(new APRIndexFormat());
        aprLevelsPlot.setDomainLabel("");
        aprLevelsPlot.getDomainLabelWidget().pack();
        aprLevelsPlot.setRangeLabel("rad/s");
        aprLevelsPlot.getRangeLabelWidget().pack();
        aprLevelsPlot.setGridPadding(0, 0, 0, 0);
//
// Setup the appearance of the history graph
//
// get handles to our View defined in layout.xml:
        aprHistoryPlot = (XYPlot) findViewById(R.id.aprHistoryPlot);

        accXHistorySeries = new SimpleXYSeries("Gyro X");
        accXHistorySeries.useImplicitXVals();
        accYHistorySeries = new SimpleXYSeries("Gyro Y");
        accYHistorySeries.useImplicitXVals();
        accZHistorySeries = new SimpleXYSeries("Gyro Z");
        accZHistorySeries.useImplicitXVals();
        accBXHistorySeries = new SimpleXYSeries("Drift X");
        accBXHistorySeries.useImplicitXVals();
        accBYHistorySeries = new SimpleXYSeries("Drift Y");
        accBYHistorySeries.useImplicitXVals();
        accBZHistorySeries = new SimpleXYSeries("Drift Z");
        accBZHistorySeries.useImplicitXVals();


        aprHistoryPlot.setRangeBoundaries(-15, 15, BoundaryMode.FIXED);
        // The fixed x range 0..HISTORY_SIZE matches the at most HISTORY_SIZE + 1 points kept per
        // series, so the trace scrolls left as old points are removed.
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

        // The drift lines reuse the line colours of the matching gyro axes and differ only by
        // vertex colour: magenta, cyan and yellow instead of blue, green and red.
        aprHistoryPlot.addSeries(accBXHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(100, 100, 200), Color.MAGENTA,
                        Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accBYHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(100, 200, 100), Color.CYAN,
                        Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accBZHistorySeries,
                new LineAndPointFormatter(
                        Color.rgb(200, 100, 100), Color.YELLOW,
                        Color.TRANSPARENT, null));



        aprHistoryPlot.setDomainStepValue(5);
        aprHistoryPlot.setTicksPerRangeLabel(3);
        aprHistoryPlot.setGridPadding(0, 0, 0, 0);
        aprHistoryPlot.setDomainLabel("");
        aprHistoryPlot.getDomainLabelWidget().pack();
        aprHistoryPlot.setRangeLabel("rad/sec");
        aprHistoryPlot.getRangeLabelWidget().pack();
        // A legend grid of 2 columns by 3 rows gives one cell to each of the six series.
        aprHistoryPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 3));
        // Legend width and height are fractions of the plot, 18% by 25%.
        aprHistoryPlot.getLegendWidget().setSize(new Size(0.18f, SizeLayoutType.RELATIVE, 0.25f, SizeLayoutType.RELATIVE));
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
        BarRenderer barRenderer = (BarRenderer) aprLevelsPlot.getRenderer(BarRenderer.class);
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
        for (Sensor s : sensorMgr.getSensorList(Sensor.TYPE_GYROSCOPE_UNCALIBRATED)) {
            if (s.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {
                orSensor = s;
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
// values[0..2] hold the angular speeds, values[3..5] the estimated drift
Number[] series1Numbers = {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3], sensorEvent.values[4], sensorEvent.values[5]};
// onSensorChanged is synchronized on this activity, so updates to the shared series do not
// interleave with other synchronized calls on it. Y_VALS_ONLY with implicit x puts values[i] at
// bar i, so bars 0-2 are the speeds and bars 3-5 the drift.
aprLevelsSeries.setModel(Arrays.asList(series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY);
// Only the Z gyro series is checked because all six series grow and shrink together, one point per
// event. At 300 points nothing is removed and the add makes 301; from then on each event removes
// the oldest point and adds one, so the size stays 301.
if (accZHistorySeries.size() > HISTORY_SIZE) {
accZHistorySeries.removeFirst();
accYHistorySeries.removeFirst();
accXHistorySeries.removeFirst();

accBZHistorySeries.removeFirst();
accBYHistorySeries.removeFirst();
accBXHistorySeries.removeFirst();


}
// A null x relies on implicit x values, so each point's x is its index in the series.
accXHistorySeries.addLast(null, sensorEvent.values[0]);
accYHistorySeries.addLast(null, sensorEvent.values[1]);
accZHistorySeries.addLast(null, sensorEvent.values[2]);

accBXHistorySeries.addLast(null, sensorEvent.values[3]);
accBYHistorySeries.addLast(null, sensorEvent.values[4]);
accBZHistorySeries.addLast(null, sensorEvent.values[5]);

//
// when the sensor detects a new change,
// clear the graph and redraw it:
//
aprLevelsPlot.redraw();
// Both plots are redrawn on every event, so the redraw rate follows the sensor rate chosen at
// registration.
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
        // Unregisters here too, the same as onPause.
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Registers with getDefaultSensor rather than orSensor, at SENSOR_DELAY_NORMAL; after a
        // pause and resume only this registration is active, so events arrive at that rate.
        super.onResume();
// Register this class as a listener for the uncalibrated gyroscope using the
// sensor manager
        sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * Formats a domain value as an axis name by rounding it to the nearest int: 0-2 give the gyro
     * axes, 3-5 the drift axes, and anything else gives Unknown. For example, 2.6 + 0.5 = 3.1,
     * which is cast to 3 and gives driftX; 1.4 gives 1.9, which is cast to 1 and gives GyroY.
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
                    toAppendTo.append("GyroX");
                    break;
                case 1:
                    toAppendTo.append("GyroY");
                    break;
                case 2:
                    toAppendTo.append("GyroZ");
                    break;
                case 3:
                    toAppendTo.append("driftX");
                    break;
                case 4:
                    toAppendTo.append("driftY");
                    break;
                case 5:
                    toAppendTo.append("driftZ");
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
