/*
 * Tests the sports game's legacy GCM service, which turns each push into notification 0 that opens
 * CustomActivity in a big-text or big-picture style. push() builds a GCM message intent with the
 * chosen title and message keys and starts the service. Because the service works on its own
 * thread, push() then polls until notification 0 changes. A title prefix such as 1// or 2// is
 * dropped from the shown title, and with 2// the service fetches a picture from a fixed host. A
 * local server acting as the HTTP proxy answers that fetch.
 */
package com.alterix.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.simple.customactivity.CustomActivity;
import com.sun.net.httpserver.HttpServer;
import com.velsavio.newsfeed.NewsfeedTest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push to the service, which handles it on its worker thread; the main looper is left idle. */
    private Notification push(String titleKey, String title, String messageKey, String message) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The earlier notification is kept so the loop can tell, by identity, when a new one
        // replaces it.
        Notification before = shadowOf(nm).getNotification(0);
        Intent intent = new Intent(GCMRegistrar.ACTION_MESSAGE).putExtra(titleKey, title).putExtra(messageKey, message);
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Polls for up to about five seconds (500 tries of 10 ms) and returns whatever is posted
        // by then, which is the old notification if nothing new arrived.
        for (int i = 0; i < 500 && shadowOf(nm).getNotification(0) == before; i++) Thread.sleep(10);
        return shadowOf(nm).getNotification(0);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void textPushesPostABigTextNotificationThatOpensTheScreen() throws Exception {
        Notification plain = push("contentTitle", "Sports", "message", "Match today");
        assertEquals("Sports", text(plain, Notification.EXTRA_TITLE));
        // A plain push shows its message as big text.
        assertEquals("Match today", text(plain, Notification.EXTRA_BIG_TEXT));
        assertEquals(CustomActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        // The small icon is a drawable resource, and a large icon is set as well.
        assertEquals("drawable", app.getResources().getResourceTypeName(plain.getSmallIcon().getResId()));
        assertNotNull(plain.getLargeIcon());

        // With the Title and Message keys and 1// before the title, the prefix is dropped from the
        // shown title and the message is still big text.
        Notification typed = push("Title", "1//League", "Message", "Round two");
        assertEquals("League", text(typed, Notification.EXTRA_TITLE));
        assertEquals("Round two", text(typed, Notification.EXTRA_BIG_TEXT));

        // Without the title key the alternate keys are read; a push with neither has no title.
        Notification untitled = push("other", "x", "message", "Match today");
        assertEquals("null", text(untitled, Notification.EXTRA_TITLE));
    }

    @Test
    public void picturePushFetchesThePictureFromTheFixedAddress() throws Exception {
        // The served picture is a 1x1 PNG from the newsfeed test helpers.
        final byte[] picture = NewsfeedTest.png(1, 1);
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each requested URI is recorded so the test can check that exactly one fetch was made.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(picture);
            }
        });
        server.start();
        // No network here: the code's fixed host is reached through this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 above let the system pick a free port, which is read back here.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Notification n = push("Title", "2//Battle", "Message", "Join now");
            // Exactly one request is made, for ImageBattle.png, a name built from the title text
            // after 2//.
            assertEquals("[http://cdn.example/CDN/Push/ImageBattle.png]", asked.toString());
            assertEquals("Battle", text(n, Notification.EXTRA_TITLE));
            // The 2// prefix makes the notification use BigPictureStyle with the fetched picture.
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Proxy properties apply to the whole JVM, so they are cleared whatever the outcome.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
