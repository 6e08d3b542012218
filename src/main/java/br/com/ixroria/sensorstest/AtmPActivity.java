package br.com.ixroria.sensorstest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the current atmospheric pressure reading as text.
 */
public class AtmPActivity extends AppCompatActivity implements SensorEventListener {
    private SensorManager sensorMgr = null;
    private Sensor orSensor = null;
    TextView tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_p);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tv = (TextView)findViewById(R.id.txt);
        // This one keeps the screen in portrait, following the sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Get a reference to the SensorManager
        sensorMgr = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        // Find the pressure sensors and select it!
        List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_PRESSURE);
        // If several pressure sensors are listed, the last one in the list is kept.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_PRESSURE) {
                orSensor = sensor;
            }
        }
        //      if we can't access the sensor then exit:
        if (orSensor == null) {
            System.out.println("Failed to attach to orSensor.");
            cleanup();
        }

        // Register the listener to the sensor
        sensorMgr.registerListener(this, orSensor, SensorManager.SENSOR_DELAY_UI);        // or SENSOR_DELAY_FASTEST, GAME, etc...
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void cleanup() {
        // stop the sensor updates and close this screen
        sensorMgr.unregisterListener(this);
        finish();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        // values[0] is pressure in hPa, which equals millibar. "%3.4f" gives four decimals, for
        // example 1013.25 becomes "1013.2500". The width 3 is only a minimum, and the default
        // locale picks the decimal separator.
        tv.setText("ATM Pressure=  " + String.format("%3.4f", sensorEvent.values[0]) + " milliBar");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Unregisters so no readings are delivered while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        sensorMgr.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sensorMgr.unregisterListener(this);
        super.onStop();
    }

    // This one brings the pressure sensor back
    @Override
    protected void onResume() {
        super.onResume();
        sensorMgr.registerListener(this, sensorMgr
                        .getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
}
