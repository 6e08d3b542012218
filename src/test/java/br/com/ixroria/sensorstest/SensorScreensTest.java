/*
 * Checks the five sensor screens through Robolectric's shadow sensor manager. The launcher must
 * open each screen in list order, with Up leading back to MainActivity, and a reading must show as
 * bars plus per-value history. The pressure screen must show its reading as text, every screen
 * must close without its sensor, history must be capped, bar labels must name each index and a
 * paused screen must get nothing. Each test adds the sensors it needs with give, feeds events with
 * send and reads values back from the plots' series.
 */
package br.com.ixroria.sensorstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStep;
import com.androidplot.xy.XYStepCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Kept in the launcher's list order, so entry i must open SCREENS.get(i).
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(AccActivity.class, AtmPActivity.class,
            GRVActivity.class, GyroUncActivity.class, LinActivity.class);
    /**
     * PLOT_SCREENS, PLOT_TYPES and PLOT_VALUES are read at the same index s: a screen, the sensor
     * type it listens to, and how many values one of its readings carries.
     */
    private static final List<Class<? extends Activity>> PLOT_SCREENS =
            List.of(AccActivity.class, GRVActivity.class, GyroUncActivity.class, LinActivity.class);
    private static final int[] PLOT_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GAME_ROTATION_VECTOR,
            Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_LINEAR_ACCELERATION};
    private static final int[] PLOT_VALUES = {3, 4, 6, 3};

    /**
     * Taken from the application of the running test, so sensors added by give are seen by the
     * screens built in that same test.
     */
    private final ShadowSensorManager phone = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE));

    private Sensor give(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        phone.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * Counts up by one from first: reading(3, 0.5f) gives {0.5, 1.5, 2.5}, so each value is
     * distinct and tells its index.
     */
    private static float[] reading(int count, float first) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i;
        }
        return values;
    }

    private static List<Number> ys(XYSeries series) {
        List<Number> ys = new ArrayList<>();
        for (int i = 0; i < series.size(); i++) {
            ys.add(series.getY(i));
        }
        return ys;
    }

    /**
     * Only the first series of the levels plot is read; the tests expect it to hold one bar per
     * value.
     */
    private static XYSeries levels(Activity screen) {
        return ((XYPlot) screen.findViewById(R.id.aprLevelsPlot)).getSeriesSet().iterator().next();
    }

    private static Iterable<XYSeries> history(Activity screen) {
        return ((XYPlot) screen.findViewById(R.id.aprHistoryPlot)).getSeriesSet();
    }

    @Test
    public void launcherOpensEachScreenAndUpLeadsBack() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) launcher.findViewById(R.id.entries);
        assertEquals(SCREENS.size(), entries.getCount());
        // Every sensor is given before any screen is built, so no screen finishes during setup and
        // Up can be clicked.
        give(Sensor.TYPE_PRESSURE);
        for (int type : PLOT_TYPES) {
            give(type);
        }
        for (int i = 0; i < SCREENS.size(); i++) {
            shadowOf(entries).performItemClick(i);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            assertEquals(SCREENS.get(i).getName(), opened.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(SCREENS.get(i), opened).setup().get();
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertEquals(MainActivity.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
        }
    }

    @Test
    public void eachPlotScreenShowsAReading() {
        for (int s = 0; s < PLOT_SCREENS.size(); s++) {
            Sensor sensor = give(PLOT_TYPES[s]);
            Activity screen = Robolectric.buildActivity(PLOT_SCREENS.get(s)).setup().get();
            // For the accelerometer this sends {0.5, 1.5, 2.5}; the levels series must hold
            // exactly those three, and the history must have one series per value, series i
            // holding only values[i].
            float[] values = reading(PLOT_VALUES[s], 0.5f);
            send(sensor, values);
            List<Number> expected = new ArrayList<>();
            for (float v : values) {
                expected.add(v);
            }
            assertEquals(expected, ys(levels(screen)));
            int i = 0;
            for (XYSeries series : history(screen)) {
                assertEquals(List.of(values[i++]), ys(series));
            }
            // i ends as the number of history series, which must equal the number of values per
            // reading.
            assertEquals(PLOT_VALUES[s], i);
        }
    }

    @Test
    public void pressureScreenShowsAReading() {
        Sensor sensor = give(Sensor.TYPE_PRESSURE);
        Activity screen = Robolectric.buildActivity(AtmPActivity.class).setup().get();
        send(sensor, 1013.25f);
        assertEquals("ATM Pressure=  " + String.format("%3.4f", 1013.25f) + " milliBar",
                ((TextView) screen.findViewById(R.id.txt)).getText().toString());
    }

    @Test
    public void everyScreenClosesWithoutItsSensor() {
        for (Class<? extends Activity> screen : SCREENS) {
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }

    @Test
    public void historyKeepsTheNewestReadings() {
        for (int s = 0; s < PLOT_SCREENS.size(); s++) {
            Sensor sensor = give(PLOT_TYPES[s]);
            Activity screen = Robolectric.buildActivity(PLOT_SCREENS.get(s)).setup().get();
            // Reading r starts at r, so after 305 readings with 301 kept, the oldest four (r = 0
            // to 3) are gone and series i runs from 4 + i at index 0 to 304 + i at index 300.
            for (int r = 0; r < 305; r++) {
                send(sensor, reading(PLOT_VALUES[s], r));
            }
            int i = 0;
            for (XYSeries series : history(screen)) {
                assertEquals(301, series.size());
                assertEquals(4f + i, series.getY(0));
                assertEquals(304f + i++, series.getY(300));
            }
        }
    }

    @Test
    public void barLabelsNameEveryIndex() {
        List<List<String>> labels = List.of(List.of("AccX", "AccY", "AccZ"),
                List.of("Xsin", "Ysin", "Zsin", "cosT"),
                List.of("GyroX", "GyroY", "GyroZ", "driftX", "driftY", "driftZ"),
                List.of("LAccX", "LAccY", "LAccZ"));
        for (int s = 0; s < PLOT_SCREENS.size(); s++) {
            Sensor sensor = give(PLOT_TYPES[s]);
            XYPlot plot = (XYPlot) Robolectric.buildActivity(PLOT_SCREENS.get(s)).setup().get()
                    .findViewById(R.id.aprLevelsPlot);
            // All-zero values are enough here, since only the number of bars sets the domain
            // range.
            send(sensor, new float[PLOT_VALUES[s]]);
            // Fills the calculated min and max without drawing; the step and the tick loop below
            // read them.
            plot.calculateMinMaxVals();
            // 300 is the pixel length passed to the step calculator, and the expected labels
            // assume the step comes out as one per index.
            XYStep step = XYStepCalculator.getStep(plot.getDomainStepMode(), 300,
                    plot.getDomainStepValue(), plot.getCalculatedMinX(), plot.getCalculatedMaxX());
            List<String> ticks = new ArrayList<>();
            for (double x = plot.getCalculatedMinX().doubleValue();
                    x <= plot.getCalculatedMaxX().doubleValue() + 1e-6; x += step.getStepVal()) {
                ticks.add(plot.getDomainValueFormat().format(x));
            }
            assertEquals(labels.get(s), ticks);
            // An index past the last label, such as 3 on the accelerometer screen, must format as
            // Unknown.
            List<String> names = new ArrayList<>(labels.get(s));
            names.add("Unknown");
            for (int i = 0; i < names.size(); i++) {
                assertEquals(names.get(i), plot.getDomainValueFormat().format(i));
            }
        }
    }

    @Test
    public void noReadingReachesAPausedScreen() {
        Sensor sensor = give(Sensor.TYPE_ACCELEROMETER);
        ActivityController<AccActivity> controller = Robolectric.buildActivity(AccActivity.class).setup();
        // The reading is sent while paused, so the levels series stays empty; after resume the
        // same reading arrives as 1, 2, 3.
        controller.pause();
        send(sensor, 1, 2, 3);
        assertEquals(0, levels(controller.get()).size());
        controller.resume();
        send(sensor, 1, 2, 3);
        assertEquals(List.of(1f, 2f, 3f), ys(levels(controller.get())));
    }
}
