package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

// Держит устройство бодрствующим, пока идёт работа по интенту.
public final class WakeLocks {
    private static final String EXTRA = "app.calrovia.wakelock";
    private static final HashMap<Integer, PowerManager.WakeLock> locks = new HashMap<>();
    private static int nextId = 1;

    // Takes a partial wake lock (released after a minute at the latest) and marks the intent.
    public static synchronized void acquire(Context ctx, Intent intent) {
        int id = nextId++;
        PowerManager.WakeLock lock = ctx.getSystemService(PowerManager.class)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calrovia:wake");
        lock.acquire(60000);
        locks.put(id, lock);
        intent.putExtra(EXTRA, id);
    }

    // Releases the lock taken for this intent, if it carries the mark and the lock is held.
    public static synchronized void release(Intent intent) {
        PowerManager.WakeLock lock = locks.remove(intent.getIntExtra(EXTRA, 0));
        if (lock != null && lock.isHeld()) lock.release();
    }
}
