/*
 * Checks how refresh services and the alarm are scheduled after a connectivity change. Once
 * UpdateService has been created, a CONNECTIVITY_ACTION broadcast starts the daily and the hourly
 * refresh actions, in that order. It also schedules one alarm for whichever of the two is due
 * first. The next due times are read back from the "key_update_every_day" and
 * "key_update_every_hour" settings, whose first ";"-separated field is a time in milliseconds.
 * When the alarm fires an hour later, only the hourly refresh starts, and the alarm moves on by
 * one hour.
 */
package com.evlador.browser.controller.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.activity.UpdateService;
import com.evlador.browser.utils.PreferanceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PolicyMgrTest {

    /**
     * Drains the shadow's queue of started services in start order. Each call therefore returns
     * only the services started since the previous call.
     */
    private static List<String> startedActions(Application app) {
        List<String> actions = new ArrayList<String>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            actions.add(started.getAction());
        }
        return actions;
    }

    @Test
    public void connectivityStartsBothRefreshesAndTheAlarmWaitsForTheEarliestNext() throws Exception {
        // Resets the singletons so that stored settings and helpers from other tests do not carry
        // in.
        PortalTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(UpdateService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast and runs the service starts it causes.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[gnbrowser.action.update_every_day, action_update_every_hour]", startedActions(app).toString());

        // The text before the first ";" is parsed as the next due time in milliseconds; the alarm
        // trigger time is compared against these values.
        long daily = Long.parseLong(PreferanceUtil.getString("key_update_every_day").split(";")[0]);
        long hourly = Long.parseLong(PreferanceUtil.getString("key_update_every_hour").split(";")[0]);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The alarm waits for the next due refresh, the hourly one, not for the daily one.
        assertTrue(hourly < daily);
        // The earliest due time wins. If the hourly time is T and the daily time is later, the
        // alarm triggers at T.
        assertEquals(hourly, next.getTriggerAtMs());
        assertEquals(PolicyConstants.ACTION_GET_DATA_ON_FIXED_TIME,
                shadowOf(next.operation).getSavedIntent().getAction());

        // An hour on, the alarm goes off: only the hourly refresh is due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(PolicyConstants.ONE_HOURS));
        // Sends the alarm's PendingIntent by hand after the clock has moved one hour on. At that
        // point the hourly refresh is due and the daily one is not.
        next.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[action_update_every_hour]", startedActions(app).toString());
        // The next alarm is the previous hourly time plus ONE_HOURS, that is T + ONE_HOURS.
        assertEquals(hourly + PolicyConstants.ONE_HOURS, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
