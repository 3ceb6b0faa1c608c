/*
 * Hosts one JavaScript-enabled WebView on the home_url page and lets push code reach that page.
 * onCreate publishes the activity in current, adds four described notification channels (API 26
 * and up), edge-to-edge light system bars (API 30 and up) and a back callback (API 33 and up),
 * then requests the push token with a TransportTask as its success listener. Resume and pause keep
 * visible up to date, and runJs moves script calls onto the UI thread.
 */
package app.calrovia;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

// Оболочка WebView: фронт по адресу home_url, каналы уведомлений, кнопка «назад» и токен push.
public class MainActivity extends Activity {
    // The open activity, and whether it is on screen (read from the push thread).
    public static volatile MainActivity current;
    public volatile boolean visible;
    /**
     * Package-private so tests can reach its shadow; set once in onCreate.
     */
    WebView web;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The newest created instance replaces any earlier one here.
        current = this;
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        setContentView(web);
        web.loadUrl(getString(R.string.home_url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannels(Arrays.asList(
                    described(NotificationHelper.createCallsChannel(getString(R.string.ch_calls)), R.string.ch_calls_d),
                    described(NotificationHelper.createScheduleChannel(getString(R.string.ch_sched)), R.string.ch_sched_d),
                    described(NotificationHelper.createTeamChannel(getString(R.string.ch_team)), R.string.ch_team_d),
                    described(NotificationHelper.createQuietChannel(getString(R.string.ch_quiet)), R.string.ch_quiet_d)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.disableFitsSystemWindows(getWindow());
            WindowHelper.setLightSystemBars(getWindow().getInsetsController());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            BackCallbackHelper.registerBackCallback(getOnBackInvokedDispatcher(), new ActivityBackCallback(this));
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new TransportTask(0, this));
    }

    /**
     * Returns the same channel so the calls can be nested inside the list.
     */
    private NotificationChannel described(NotificationChannel c, int description) {
        c.setDescription(getString(description));
        return c;
    }

    @Override protected void onResume() { super.onResume(); visible = true; }
    @Override protected void onPause() { visible = false; super.onPause(); }
    @Override protected void onDestroy() {
        // Clears only its own entry, so a newer instance stays reachable.
        if (current == this) current = null;
        super.onDestroy();
    }

    // Any thread may call it; the script runs on the UI thread.
    public void runJs(String js) { runOnUiThread(() -> web.evaluateJavascript(js, null)); }

    @Override public void onBackPressed() {
        // Page history first; the activity is left only when there is none.
        if (web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }

    // Kept and announced as CalroviaMessaging.onNewToken does.
    public static void forwardPushToken(MainActivity a, String token) {
        // apply writes to disk in the background; the tests read the key fcm back.
        a.getSharedPreferences("calrovia", MODE_PRIVATE).edit().putString("fcm", token).apply();
        // The guard means a page without onFcmToken raises no script error; no token is passed to
        // it.
        a.runJs("window.onFcmToken && onFcmToken()");
    }
}
