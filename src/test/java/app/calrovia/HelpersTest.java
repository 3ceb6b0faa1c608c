/*
 * Robolectric tests for FilesProvider and NotificationHelper. The provider test writes and reads
 * files through content URIs on the share and cam roots, checks the MIME type and the name and
 * size columns, and expects FileNotFoundException for another root, a parent-directory name and a
 * missing file. The helper test sets builder values that the helpers then clear, and it checks
 * channel lookups and date conversions.
 */
package app.calrovia;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String roundTrip(Uri u, String text) throws Exception {
        ContentResolver r = ctx.getContentResolver();
        // Closing the output stream before reading makes the write complete.
        try (OutputStream o = r.openOutputStream(u)) { o.write(text.getBytes()); }
        return new String(r.openInputStream(u).readAllBytes());
    }

    @Test public void filesProviderServesCamAndShareOnly() throws Exception {
        ContentResolver r = ctx.getContentResolver();
        Uri share = FilesProvider.uriFor("share", "week plan.xlsx");
        assertEquals("abc", roundTrip(share, "abc"));
        // The type follows the xlsx extension.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", r.getType(share));
        try (Cursor c = r.query(share, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("week plan.xlsx", c.getString(0));
            // Size 3 is the length of "abc", written just above.
            assertEquals(3, c.getLong(1));
        }
        Uri cam = FilesProvider.uriFor("cam", "p.jpg");
        assertEquals("jpeg", roundTrip(cam, "jpeg"));
        assertEquals("image/jpeg", r.getType(cam));
        for (Uri bad : new Uri[]{FilesProvider.uriFor("docs", "a.txt"), FilesProvider.uriFor("share", ".."),
                FilesProvider.uriFor("share", "missing.json")})
            assertThrows(FileNotFoundException.class, () -> r.openInputStream(bad));
    }

    @Test public void notificationHelpersSetWhatTheySay() {
        // Non-default values come first, so each assertion below shows a helper's effect rather
        // than a default.
        Notification.Builder b = NotificationHelper.createBuilder(ctx, "calls").setTimeoutAfter(5).setSettingsText("s")
                .setShortcutId("id").setBadgeIconType(Notification.BADGE_ICON_LARGE)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        // Each of these helpers returns the builder, so the calls nest.
        NotificationHelper.clearShortcutId(NotificationHelper.clearSettingsText(
                NotificationHelper.clearTimeout(NotificationHelper.withBadgeIconNone(b))));
        NotificationHelper.setGroupAlertAll(b);
        Notification n = b.build();
        assertEquals("calls", n.getChannelId());
        assertEquals(Notification.BADGE_ICON_NONE, n.getBadgeIconType());
        // A cleared timeout reads back as 0.
        assertEquals(0, n.getTimeoutAfter());
        assertNull(n.getSettingsText());
        assertNull(n.getShortcutId());
        assertEquals(Notification.GROUP_ALERT_ALL, n.getGroupAlertBehavior());

        NotificationManager m = ctx.getSystemService(NotificationManager.class);
        // Before the channels are created, both lookups find nothing and return null.
        assertNull(NotificationHelper.getAvailabilityChannel(m));
        assertNull(NotificationHelper.getFcmFallbackChannel(m));
        m.createNotificationChannel(NotificationHelper.createAvailabilityChannel("A"));
        m.createNotificationChannel(NotificationHelper.createFcmFallbackChannel("F"));
        // Once created, each lookup returns the channel with the name it was made with.
        assertEquals("A", NotificationHelper.getAvailabilityChannel(m).getName());
        assertEquals("F", NotificationHelper.getFcmFallbackChannel(m).getName());

        // A time just before midnight keeps only its own date.
        assertEquals("2026-12-16", NotificationHelper.formatIsoDate(LocalDateTime.of(2026, 12, 16, 23, 59)));
        assertEquals(ZoneOffset.UTC, NotificationHelper.toUtcOffset(Instant.EPOCH).getOffset());
    }
}
