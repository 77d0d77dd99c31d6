/*
 * Tests orientation polling end to end: a shadow rotation sensor feeds events, the helper reports
 * angles, and a local TestReportServer receives each report form. The tests wait on the server's
 * queue with timeouts, since reports reach it on the server's own threads. tearDown stops both
 * polling and the server, so each test starts with neither running.
 */
package com.alrerix.uc.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.alrerix.uc.common.AppSession;
import com.alrerix.uc.data.InitResult;
import com.alrerix.uc.report.TestReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The helper keeps the first Activity for the life of the process, so every test shares it; the
 * test without a sensor runs first, while the stored angles are still zeros.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorPollingHelperTest {
    private SensorPollingHelper helper;
    private SensorManager sensorManager;
    private TestReportServer server;
    private Sensor sensor;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = SensorPollingHelper.getInstance(activity);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Binding the server in setUp means it listens before any report is sent; stopping it in
        // tearDown frees the port for the next test.
        server = new TestReportServer(activity);
    }

    @After
    public void tearDown() {
        helper.stopPolling();
        server.stop();
    }

    private void addRotationSensor() {
        // This is a rotation vector sensor; the first test in name order runs without one.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(sensor);
    }

    /** Sends the device's rotation (a quarter turn about z) until a report arrives. */
    private Uri reportAfterEvents() throws InterruptedException {
        // Makes at most 50 rounds of one event and a 100 ms wait, so it gives up with null after
        // about five seconds.
        for (int ix = 0; ix < 50; ix++) {
            // The quaternion x, y, z, w is (0, 0, sin 45°, cos 45°), which the tests expect as
            // azimuth -90, pitch 0, roll 0.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{0f, 0f, 0.70710677f, 0.70710677f})
                    .setTimestamp(1L).build());
            Uri report = server.next(100);
            if (report != null) {
                return report;
            }
        }
        return null;
    }

    private static void assertAngles(Uri report, double azimuth, double pitch, double roll) {
        assertEquals("online", report.getQueryParameter("type"));
        // Angles are parsed as doubles and compared within 0.01 degrees.
        assertEquals(azimuth, Double.parseDouble(report.getQueryParameter("azimuth")), 0.01);
        assertEquals(pitch, Double.parseDouble(report.getQueryParameter("pitch")), 0.01);
        assertEquals(roll, Double.parseDouble(report.getQueryParameter("roll")), 0.01);
    }

    @Test
    public void noIntervalSendsNothingAndNoSensorSendsZerosAtOnce() throws Exception {
        // An empty or zero interval must send nothing within 300 ms.
        for (String interval : new String[]{"", "0"}) {
            AppSession.getInstance().setInitResult(new InitResult(interval));
            helper.startPolling();
            assertNull(server.next(300));
        }

        AppSession.getInstance().setInitResult(new InitResult("1"));
        helper.startPolling();

        // No sensor is registered, so the first report carries zeros; ten seconds gives the report
        // time to arrive.
        Uri report = server.next(10000);
        assertAngles(report, 0, 0, 0);
        assertEquals("12", report.getQueryParameter("gameId"));
    }

    @Test
    public void pollingReportsTheAnglesEachIntervalUntilStopped() throws Exception {
        addRotationSensor();
        AppSession.getInstance().setInitResult(new InitResult("1"));
        helper.startPolling();

        // Two reports in a row show that polling repeats each interval.
        assertAngles(reportAfterEvents(), -90, 0, 0);
        assertAngles(reportAfterEvents(), -90, 0, 0);
        helper.stopPolling();
        // After stopping, about five seconds of events bring no report.
        assertNull(reportAfterEvents());
    }

    @Test
    public void reportPointReportsOnceAndStopsListeningOnTheAnswer() throws Exception {
        addRotationSensor();
        helper.reportPoint();
        // reportPoint registers a listener at once, before any event arrives.
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());

        assertAngles(reportAfterEvents(), -90, 0, 0);
        // No second report comes within 300 ms, so reportPoint sends only once.
        assertNull(server.next(300));
        awaitNoListener();

        // With the server gone the report fails, yet the listener must still be removed after that
        // failed answer.
        server.stop();
        helper.reportPoint();
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{0f, 0f, 0f, 1f}).setTimestamp(1L).build());
        awaitNoListener();
    }

    private void awaitNoListener() throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, because the listener goes only after
        // the report's answer.
        for (int ix = 0; ix < 100 && !shadowOf(sensorManager).getListeners().isEmpty(); ix++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }
}
