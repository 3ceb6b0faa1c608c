/*
 * Robolectric tests for MainActivity together with CalroviaMessaging. Startup loads the home page,
 * makes the channels and forwards the token; back steps through page history before finishing; a
 * push runs the badge script only while the activity is resumed; a new token is saved even after
 * the activity is gone. Shadows expose the last loaded URL and the last script that runJs sent.
 */
package app.calrovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import tasks.OperationImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The last string passed to evaluateJavascript, which is how runJs reaches the page.
     */
    private static String lastJs(MainActivity a) { return shadowOf(a.web).getLastEvaluatedJavascript(); }
    private static SharedPreferences prefs(MainActivity a) { return a.getSharedPreferences("calrovia", 0); }

    @Test public void startLoadsHomeMakesChannelsAndForwardsToken() {
        // setup() drives create, start and resume, so visible is true.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://localhost:8080/", shadowOf(a.web).getLastLoadedUrl());
        NotificationManager m = a.getSystemService(NotificationManager.class);
        // The id, name and description expected for each of the four channels.
        String[][] channels = {{"calls", "Calls", "Incoming calls"}, {"schedule", "Schedule", "Schedule changes"},
                {"team", "Team", "Messages from the team"}, {"quiet", "Quiet", "Notices without sound"}};
        for (String[] c : channels) {
            NotificationChannel ch = m.getNotificationChannel(c[0]);
            assertEquals(c[1], ch.getName());
            assertEquals(c[2], ch.getDescription());
        }
        assertEquals(16, a.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
        // The stored token equals the result that the token operation already holds.
        assertEquals(((OperationImpl) FirebaseMessaging.getInstance().getToken()).result, prefs(a).getString("fcm", null));
        assertEquals("window.onFcmToken && onFcmToken()", lastJs(a));
    }

    @Test public void backGoesBackInPageThenLeaves() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(a.web);
        web.setCanGoBack(true);
        // The callback is invoked directly rather than through the dispatcher.
        new ActivityBackCallback(a).onBackInvoked();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        new ActivityBackCallback(a).onBackInvoked();
        assertEquals(1, web.getGoBackInvocations());
        // Without history the same callback finishes the activity, and goBack is not called again.
        assertTrue(a.isFinishing());
    }

    @Test public void pushRefreshesBadgesOnlyWhileVisible() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().pause();
        CalroviaMessaging s = Robolectric.setupService(CalroviaMessaging.class);
        s.onMessageReceived(new RemoteMessage(new Bundle()));
        // The activity is paused, so the last script is still the token announcement from setup.
        assertEquals("window.onFcmToken && onFcmToken()", lastJs(c.get()));
        c.resume();
        s.onMessageReceived(new RemoteMessage(new Bundle()));
        // After resume the message runs the badge script.
        assertEquals("window.Ann && Ann.badges && Ann.badges()", lastJs(c.get()));
    }

    @Test public void newTokenIsSavedAndAnnounced() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Resets the last script so the next check proves that onNewToken sent it.
        a.web.evaluateJavascript("", null);
        CalroviaMessaging s = Robolectric.setupService(CalroviaMessaging.class);
        s.onNewToken("t1");
        assertEquals("t1", prefs(a).getString("fcm", null));
        assertEquals("window.onFcmToken && onFcmToken()", lastJs(a));
        c.pause().stop().destroy();
        // Destroying the activity cleared current, so no activity is reachable.
        assertNull(MainActivity.current);
        s.onNewToken("t2");
        // The token is still saved with no activity open.
        assertEquals("t2", prefs(a).getString("fcm", null));
    }
}
