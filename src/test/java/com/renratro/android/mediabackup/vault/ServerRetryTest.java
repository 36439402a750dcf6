/*
 * Points the app's RestClient at a local HTTP server that answers every request with 503 and
 * Retry-After: 120, then checks the state this leaves and how it is undone. The failed call must
 * throw ServerUnavailableException, mark the server unavailable, store a retry time 120 seconds
 * ahead and schedule an alarm for that exact time. Delivering the alarm's broadcast must clear the
 * mark and reset the time to -1.
 */
package com.renratro.android.mediabackup.vault;

import android.app.AlarmManager;
import android.content.Context;

import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.obfuscated.EmptyResponse;
import com.renratro.android.obfuscated.RestClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A server that answers 503 with Retry-After pauses the app's server calls until the retry alarm fires. */
@RunWith(HostRunner.class)
public class ServerRetryTest {

    @Test
    public void unavailableServerIsRetriedWhenItsAlarmFires() throws Exception {
        // Port 0 lets the system pick a free port, read back in the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Retry-After", "120");
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        try {
            new RestClient(app).get("http://127.0.0.1:" + server.getAddress().getPort() + "/files", null,
                    new ArrayList<>(), new EmptyResponse<Void>());
            fail("a 503 with Retry-After is no answer");
        } catch (ServerUnavailableException expected) {
        } finally {
            server.stop(0);
        }

        assertTrue((Boolean) DeviceSetting.ServerUnavailable.getValue(app));
        long retryTime = DeviceSetting.ServerUnavailableRetryTime.getValue(app);
        // The retry time is the clock at the response plus 120 s, so it lies between the clock
        // before the call plus 120_000 ms and the clock now plus 120_000 ms.
        assertTrue(retryTime >= before + 120_000L && retryTime <= System.currentTimeMillis() + 120_000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(retryTime, alarm.getTriggerAtMs());

        // the alarm fires
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // Runs the main looper so the receiver handles the broadcast before the asserts.
        ShadowLooper.idleMainLooper();

        assertFalse((Boolean) DeviceSetting.ServerUnavailable.getValue(app));
        assertEquals(-1L, (long) DeviceSetting.ServerUnavailableRetryTime.getValue(app));
    }
}
