package app.calrovia;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    /**
     * Needs API 33. Back gestures then reach the activity at default priority.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher d, ActivityBackCallback callback) {
        d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
