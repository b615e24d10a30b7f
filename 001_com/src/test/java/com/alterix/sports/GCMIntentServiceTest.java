package com.alterix.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GCMIntentServiceTest.ShadowAndroidBitmapFactory.class)
public class GCMIntentServiceTest {
    /** Robolectric's BitmapFactory throws for a resource it can't find, where Android gives null. */
    @Implements(BitmapFactory.class)
    public static class ShadowAndroidBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification push(String titleKey, String title, String messageKey, String message) {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onMessage(app, new Intent().putExtra(titleKey, title).putExtra(messageKey, message));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void textPushesPostABigTextNotificationThatOpensTheScreen() {
        Notification plain = push("contentTitle", "Sports", "message", "Match today");
        assertEquals("Sports", text(plain, Notification.EXTRA_TITLE));
        assertEquals("Match today", text(plain, Notification.EXTRA_BIG_TEXT));
        assertEquals(CustomActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification typed = push("Title", "1//League", "Message", "Round two");
        assertEquals("League", text(typed, Notification.EXTRA_TITLE));
        assertEquals("Round two", text(typed, Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void picturePushFetchesThePictureFromTheFixedAddress() throws Exception {
        final byte[] picture = NewsfeedTest.png(1, 1);
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Notification n = push("Title", "2//Battle", "Message", "Join now");
            assertEquals("[http://cdn.example/CDN/Push/ImageBattle.png]", asked.toString());
            assertEquals("Battle", text(n, Notification.EXTRA_TITLE));
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
