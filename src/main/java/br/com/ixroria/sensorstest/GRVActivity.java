/*
 * Plots the game rotation vector, the device's attitude as a four-component unit quaternion that
 * does not use the magnetometer. Each event fills a four-bar chart with the current components
 * x·sin(θ/2), y·sin(θ/2), z·sin(θ/2) and cos(θ/2). It also adds one point to four rolling history
 * lines. onCreate configures both plots and then finds and registers the sensor. onSensorChanged
 * updates all series and redraws, and the lifecycle callbacks unregister the listener on pause or
 * stop and register it again on resume.
 */
package br.com.ixroria.sensorstest;

import android.content.Context;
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
import java.util.List;

public class GRVActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * The history is capped by trimming before appending, so each of the four history series holds
     * at most HISTORY_SIZE + 1 points.
     */
    private static final int HISTORY_SIZE = 300;            // number of points to plot in history

    private SensorManager sensorMgr = null;
    private Sensor orSensor = null;
    private XYPlot aprLevelsPlot = null;
    private XYPlot aprHistoryPlot = null;
    /**
     * Replaced as a whole on every event, so it always shows exactly the four latest components.
     */
    private SimpleXYSeries aprLevelsSeries = null;
    private SimpleXYSeries accXHistorySeries = null;
    private SimpleXYSeries accYHistorySeries = null;
    private SimpleXYSeries accZHistorySeries = null;
    /**
     * Holds the scalar part, cos(θ/2), from values[3], even though its name follows the axis
     * series.
     */
    private SimpleXYSeries accBXHistorySeries = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This one keeps the screen in portrait, following the sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        aprLevelsPlot = (XYPlot) findViewById(R.id.aprLevelsPlot);
        // setup the APR Levels plot:
        aprLevelsSeries = new SimpleXYSeries("Game Rotation Vector");
        // Implicit x values put the four bars at x = 0 to 3, the indices that APRIndexFormat
        // labels.
        aprLevelsSeries.useImplicitXVals();
        aprLevelsPlot.addSeries(aprLevelsSeries, new BarFormatter(Color.argb(100, 0, 200, 0), Color.rgb(0, 80, 0)));
        // A step of 4 matches the four bar positions, one tick per component.
        aprLevelsPlot.setDomainStepValue(4);
        aprLevelsPlot.setTicksPerRangeLabel(3);

        // Each component of a unit quaternion lies in [-1, 1], so ±1.5 keeps every bar fully
        // visible with margin.
        aprLevelsPlot.setRangeBoundaries(-1.5,1.5, BoundaryMode.FIXED);
        aprLevelsPlot.setDomainValueFormat(new APRIndexFormat());

        aprLevelsPlot.setDomainLabel("");
        aprLevelsPlot.getDomainLabelWidget().pack();
        aprLevelsPlot.setRangeLabel("");
        aprLevelsPlot.getRangeLabelWidget().pack();
        aprLevelsPlot.setGridPadding(0,0,0,0);

        aprHistoryPlot = (XYPlot) findViewById(R.id.aprHistoryPlot);

        // The legend names encode each component as an axis times sin(θ/2), where θ is the
        // rotation angle.
        accXHistorySeries = new SimpleXYSeries("XsinTt/2");
        accXHistorySeries.useImplicitXVals();
        accYHistorySeries = new SimpleXYSeries("YsinTt/2");
        accYHistorySeries.useImplicitXVals();
        accZHistorySeries = new SimpleXYSeries("ZsinTt/2");
        accZHistorySeries.useImplicitXVals();
        accBXHistorySeries = new SimpleXYSeries("cosTt/2");
        accBXHistorySeries.useImplicitXVals();


        // The same ±1.5 bounds as the bar plot, so both views share a vertical scale.
        aprHistoryPlot.setRangeBoundaries(-1.5, 1.5, BoundaryMode.FIXED);
        // A fixed domain of 0 to 300 fits the at most 301 stored points (indices 0 to 300), so the
        // lines scroll instead of the axis stretching.
        aprHistoryPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        aprHistoryPlot.addSeries(accXHistorySeries,
                new LineAndPointFormatter(Color.rgb(100, 100, 200), Color.BLUE, Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accYHistorySeries,
                new LineAndPointFormatter(Color.rgb(100, 200, 100), Color.GREEN, Color.TRANSPARENT, null));
        aprHistoryPlot.addSeries(accZHistorySeries,
                new LineAndPointFormatter(Color.rgb(200, 100, 100), Color.RED, Color.TRANSPARENT, null));
        // This series uses the same line color as the x series and is told apart only by its
        // magenta vertex color.
        aprHistoryPlot.addSeries(accBXHistorySeries,
                new LineAndPointFormatter(Color.rgb(100, 100, 200), Color.MAGENTA, Color.TRANSPARENT, null));

        aprHistoryPlot.setDomainStepValue(5);
        aprHistoryPlot.setTicksPerRangeLabel(3);
        aprHistoryPlot.setGridPadding(0,0,0,0);

        aprHistoryPlot.setDomainLabel("");
        aprHistoryPlot.getDomainLabelWidget().pack();
        aprHistoryPlot.setRangeLabel("");
        aprHistoryPlot.getRangeLabelWidget().pack();
        // A 2×2 legend table holds exactly the four history series.
        aprHistoryPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
        aprHistoryPlot.getLegendWidget().setSize(new Size(.1f, SizeLayoutType.RELATIVE, .25f, SizeLayoutType.RELATIVE));
        // semi-transparent black legend background:
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAlpha(80);
        aprHistoryPlot.getLegendWidget().setBackgroundPaint(bgPaint);
        aprHistoryPlot.getLegendWidget().setPadding(10,1,1,1);
        // Anchored by its bottom-right corner, offset from the plot's right and bottom edges by
        // fractions of the plot size.
        aprHistoryPlot.getLegendWidget().position(-0.07f, XLayoutStyle.RELATIVE_TO_RIGHT, -0.19f, YLayoutStyle.RELATIVE_TO_BOTTOM, AnchorPosition.RIGHT_BOTTOM);

        // configure our "bar width" 
        final BarRenderer rend = (BarRenderer) aprLevelsPlot.getRenderer(BarRenderer.class);
        if (rend != null) {
            rend.setBarWidth(25f);
        }

        // Get a reference to the SensorManager
        sensorMgr = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        // Find the Game Rotation sensors and select it!
        List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // getSensorList is already filtered by type, so this keeps the last game rotation vector
        // sensor in the list.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                orSensor = sensor;
            }
        }
        //      if we can't access the sensor then exit:
        if (orSensor == null) {
            // cleanup finishes the activity, but execution still continues to the registration and
            // action bar setup below.
            System.out.println("Failed to attach to orSensor.");
            cleanup();
        }

        // Register the listener to the sensor
        sensorMgr.registerListener(this, orSensor, SensorManager.SENSOR_DELAY_UI);        // or SENSOR_DELAY_FASTEST, GAME, etc...
        // Works because the toolbar was made the support action bar earlier in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Stops sensor updates and closes the screen; used when no game rotation vector sensor is
     * available.
     */
    private void cleanup() {
        // stop the sensor updates and close this screen
        sensorMgr.unregisterListener(this);
        finish();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        // Reads four values: values[0..2] are the vector part and values[3] is the scalar part,
        // cos(θ/2).
        Number[] series1Numbers = {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3]};
        // Y_VALS_ONLY treats the list as y values only, and their list positions become the bar x
        // indices.
        aprLevelsSeries.setModel(Arrays.asList(series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY);

        // get rid the oldest sample in history:
        if (accZHistorySeries.size() > HISTORY_SIZE) {
            // When the series holds 301 points, one is removed from each of the four here, leaving
            // 300; the appends below bring each back to 301. All four must be trimmed together or
            // their indices would drift apart.
            accZHistorySeries.removeFirst();
            accYHistorySeries.removeFirst();
            accXHistorySeries.removeFirst();
            accBXHistorySeries.removeFirst();
        }

        // The x value is null because x comes from list position under implicit x values.
        accXHistorySeries.addLast(null, sensorEvent.values[0]);
        accYHistorySeries.addLast(null, sensorEvent.values[1]);
        accZHistorySeries.addLast(null, sensorEvent.values[2]);
        accBXHistorySeries.addLast(null, sensorEvent.values[3]);
        // Both plots redraw on every sensor event.
        aprLevelsPlot.redraw();
        aprHistoryPlot.redraw();

    }

    // labels the bars of the levels plot by vector component index
    private class APRIndexFormat extends Format {

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            Number num = (Number) object;

            // Adds 0.5 and truncates to find the nearest component index. For example, a tick at
            // 2.7 becomes 3.2, then 3, and is labelled "cosT".
            int roundNum = (int) (num.floatValue() + 0.5f);

            switch (roundNum) {
                case 0: //  a*x*sinTt/2
                    buffer.append("Xsin");
                    break;
                case 1: //  b*y*sinTt/2
                    buffer.append("Ysin");
                    break;
                case 2: //  c*z*sinTt/2
                    buffer.append("Zsin");
                    break;
                case 3: //  d*cosTt/2
                    buffer.append("cosT");
                    break;
                // Ticks that round to anything other than 0 to 3 are labelled "Unknown".
                default:
                    buffer.append("Unknown");
            }

            return buffer;
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    @Override
    protected void onPause() {
        // Stops event delivery while the activity is paused; onStop makes the same call again.
        sensorMgr.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sensorMgr.unregisterListener(this);
        super.onStop();
    }

    // This one brings the game rotation vector sensor back
    @Override
    protected void onResume() {
        super.onResume();
        // Registers the platform default game rotation vector sensor at SENSOR_DELAY_NORMAL, which
        // can differ from the orSensor and the SENSOR_DELAY_UI rate used in onCreate.
        sensorMgr.registerListener(this, sensorMgr
                        .getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
}
