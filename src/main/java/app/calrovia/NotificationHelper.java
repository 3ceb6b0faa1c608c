package app.calrovia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.StrictMode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

// Каналы уведомлений, обёртки над Notification.Builder, StrictMode и java.time.
public abstract class NotificationHelper {
    /**
     * Needs API 26 or later. Channel ids are stable keys: a new id makes a new channel, and user
     * settings stay with the old one.
     */
    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel createCallsChannel(String name) {
        return new NotificationChannel("calls", name, NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel createScheduleChannel(String name) {
        return new NotificationChannel("schedule", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
    public static NotificationChannel createTeamChannel(String name) {
        return new NotificationChannel("team", name, NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel createQuietChannel(String name) {
        return new NotificationChannel("quiet", name, NotificationManager.IMPORTANCE_LOW);
    }
    public static NotificationChannel createFcmFallbackChannel(String name) {
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
    /**
     * Returns null while no channel with that id exists.
     */
    public static NotificationChannel getAvailabilityChannel(NotificationManager m) {
        return m.getNotificationChannel("com.google.android.gms.availability");
    }
    public static NotificationChannel getFcmFallbackChannel(NotificationManager m) {
        return m.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static Notification.Builder createBuilder(Context ctx, String channel) {
        return new Notification.Builder(ctx, channel);
    }
    public static Notification.Builder withBadgeIconNone(Notification.Builder b) {
        // Shows no icon in the launcher badge for this notification.
        return b.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }
    public static Notification.Builder clearTimeout(Notification.Builder b) {
        // Zero means no automatic timeout.
        return b.setTimeoutAfter(0);
    }
    public static Notification.Builder clearSettingsText(Notification.Builder b) {
        return b.setSettingsText(null);
    }
    public static Notification.Builder clearShortcutId(Notification.Builder b) {
        return b.setShortcutId(null);
    }
    public static void setGroupAlertAll(Notification.Builder b) {
        // GROUP_ALERT_ALL lets the group summary and each child alert.
        b.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder b) { b.detectUnbufferedIo(); }
    /**
     * Date part only, as year-month-day. The time of day is dropped.
     */
    public static String formatIsoDate(LocalDateTime now) { return now.format(DateTimeFormatter.ISO_LOCAL_DATE); }
    /**
     * Same instant at offset zero, whatever the device time zone.
     */
    public static OffsetDateTime toUtcOffset(Instant now) { return now.atOffset(ZoneOffset.UTC); }
    public static void noop() {}
}
