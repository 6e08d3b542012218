/*
 * Drives the app end to end in Robolectric. It first builds the phone's sensors and a list of
 * events from the readings property, then starts whatever activity the manifest marks for launch.
 * It taps each list entry, builds the screen that entry's intent names and feeds it every event.
 * For each open screen it prints the txt view and the series of both plots, saves the window as a
 * PNG, presses Up and ends the screen before the next tap.
 */
package br.com.ixroria.sensorstest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app with Robolectric as the phone: mvn -q test -Dtest=RunApp -Dreadings="1:0.5,9.8,0.1 6:1013.25".
 * Each reading is a sensor type number, a colon and its values. The phone gets one sensor for
 * each type named; the launcher's entries are tapped in turn, each screen gets the readings,
 * and what it shows is printed and drawn to target/&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager phone = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Map<Integer, Sensor> sensors = new HashMap<>();
        List<SensorEvent> readings = new ArrayList<>();
        // A missing or blank property yields a single empty token after the split, which is
        // skipped, so the run then has no sensors and no readings.
        for (String reading : System.getProperty("readings", "").trim().split("\\s+")) {
            if (reading.isEmpty()) {
                continue;
            }
            String[] parts = reading.split(":");
            int type = Integer.parseInt(parts[0]);
            // Sensors are keyed by type, so repeated readings of one type share a single Sensor
            // and the phone gets it once; "1:1,2,3 1:4,5,6" makes one sensor and two events.
            if (!sensors.containsKey(type)) {
                sensors.put(type, ShadowSensor.newInstance(type));
                phone.addSensor(sensors.get(type));
            }
            String[] text = parts[1].split(",");
            float[] values = new float[text.length];
            for (int v = 0; v < text.length; v++) {
                values[v] = Float.parseFloat(text[v]);
            }
            readings.add(SensorEventBuilder.newBuilder(sensors.get(type), values).build());
        }

        // The launcher comes from the package's launch intent rather than a class name, so the run
        // starts wherever the manifest says.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        ListView entries = (ListView) launcher.findViewById(R.id.entries);
        for (int i = 0; i < entries.getCount(); i++) {
            // Tapping only records the started intent on the launcher's shadow, so the screen has
            // to be built here from that intent.
            shadowOf(entries).performItemClick(i);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            Class<? extends Activity> screenClass = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass, opened).setup();
            Activity screen = controller.get();
            String name = screenClass.getSimpleName();
            System.out.println("== " + entries.getItemAtPosition(i) + " (" + name + ")");
            // A screen already finishing after setup is taken to have closed for want of its
            // sensor; it gets no readings and no picture.
            if (screen.isFinishing()) {
                System.out.println("closed: the phone lacks its sensor");
                continue;
            }
            // Every parsed reading is sent to every screen, whatever its type, each with its own
            // sensor and in command-line order.
            for (SensorEvent reading : readings) {
                phone.sendSensorEventToListeners(reading, reading.sensor);
            }
            TextView txt = (TextView) screen.findViewById(R.id.txt);
            if (txt != null) {
                System.out.println(txt.getText());
            }
            // Only plot screens have these ids; a null lookup means this screen lacks that plot.
            for (int id : new int[]{R.id.aprLevelsPlot, R.id.aprHistoryPlot}) {
                XYPlot plot = (XYPlot) screen.findViewById(id);
                if (plot == null) {
                    continue;
                }
                for (XYSeries series : plot.getSeriesSet()) {
                    StringBuilder line = new StringBuilder(series.getTitle()).append(':');
                    for (int p = 0; p < series.size(); p++) {
                        // The x value goes through the plot's own domain format, so the printed
                        // key is whatever label the screen gives that index.
                        line.append(' ').append(plot.getDomainValueFormat().format(series.getX(p)))
                                .append('=').append(series.getY(p));
                    }
                    System.out.println(line);
                }
            }

            // Runs the main looper's pending work so the window is laid out with a real size
            // before its decor view is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            // The path is relative to the working directory, so under Maven the picture lands in
            // the module's target folder.
            File file = new File("target", name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file);

            // The phone brings the parent forward on Up; Robolectric leaves that out, so it is named here.
            boolean up = shadowOf(screen).clickMenuItem(android.R.id.home);
            System.out.println("up (" + up + "): " + screen.getParentActivityIntent().getComponent().getShortClassName());
            // Takes the screen through pause, stop and destroy so it has ended before the next
            // entry is tapped.
            controller.pause().stop().destroy();
        }
    }
}
