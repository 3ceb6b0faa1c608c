package app.calrovia;

import android.window.OnBackInvokedCallback;

/**
 * Routes the API 33 back callback into the activity's onBackPressed handling.
 */
public final class ActivityBackCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public ActivityBackCallback(MainActivity a) { this.activity = a; }

    @Override
    public final void onBackInvoked() { activity.onBackPressed(); }
}
