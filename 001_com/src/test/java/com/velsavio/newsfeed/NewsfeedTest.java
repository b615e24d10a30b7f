/*
 * Exercises the newsfeed board through its static entry points, called by reflection as the engine
 * would, with images fetched from a local HTTP server. Each test starts the server and a Velsavio
 * activity, clears stored messages, then preloads messages whose images load or fail and shows,
 * pages and closes the board. Callbacks to the engine are read back as log lines under tag
 * "Engine", so the expectations are about the order of those calls. png() is also used by the
 * activity tests to make real image files.
 */
package com.velsavio.newsfeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velsavio.framework.Velsavio;
import com.velsavio.mcservices.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {
    private HttpServer server;
    private String site;
    private ActivityController<Velsavio> controller;

    /**
     * Encodes a blank RGB image of the given size, giving real PNG bytes whose dimensions a
     * decoder can report.
     */
    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void start() throws Exception {
        // Two shapes: wide serves the landscape slots and tall the portrait ones.
        final byte[] wide = png(800, 200), tall = png(200, 400);
        // Port 0 lets the system pick a free port; site is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/wide.png") ? wide : path.equals("/tall.png") ? tall : null;
            // Any other path, such as /missing.png, gets 404 with length -1, meaning no body;
            // closing the body stream ends the exchange in both cases.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Robolectric.buildActivity(Velsavio.class).setup();
        // Empties the message store before each test, so counts and ready checks start from
        // nothing.
        engine("clearNewsfeedMessages");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Calls one of the board's entry points as the engine does through JNI. */
    public static Object engine(String name, Object... args) throws Exception {
        for (Method method : NewsfeedGUI.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** What the engine was told, once the UI thread has run. */
    public static List<String> told() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) calls.add(item.msg);
        return calls;
    }

    public void preload(int... ids) throws Exception {
        for (int id : ids) {
            // Id 3 has no landscape image and a portrait URL that 404s, id 2 has no portrait
            // image, other ids get both; only id 1 gets the get-it flag and the "GET IT NOW"
            // label.
            String land = id == 3 ? "" : site + "/wide.png", port = id == 2 ? "" : site + (id == 3 ? "/missing.png" : "/tall.png");
            engine("preloadMessage", id, land, port, id == 1, id == 1 ? "GET IT NOW" : "MORE");
        }
        // Loads finish on other threads; the wait ends at three reports, which is what preload(3,
        // 1, 2) and preload(1, 2) both produce: two for message 1, one for message 2, none for 3.
        for (int i = 0; i < 500 && told().size() < 3; i++) Thread.sleep(10);
    }

    public View view(int id) {
        return Newsfeed.instance().gui.popup.getContentView().findViewById(id);
    }

    @Test
    public void preloadReportsEachImageAndCountsByOrientation() throws Exception {
        preload(3, 1, 2);
        // Message 1 reports once per loaded image; message 3 reports nothing since neither of its
        // images loads.
        assertEquals("[newsfeedMessageLoaded 1, newsfeedMessageLoaded 1, newsfeedMessageLoaded 2]", told().toString());
        assertEquals(true, engine("hasReadyMessages"));
        // In portrait only message 1 has an image, so the count is 1; once landscape is applied
        // messages 1 and 2 both count.
        assertEquals(1, engine("loadedMessagesCount"));
        assertArrayEquals(new int[] {1}, (int[]) engine("getLoadedMessages"));

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(2, engine("loadedMessagesCount"));
        engine("removeNewsfeedMessage", 1);
        assertArrayEquals(new int[] {2}, (int[]) engine("getLoadedMessages"));
        engine("clearNewsfeedMessages");
        assertEquals(false, engine("hasReadyMessages"));
    }

    @Test
    public void boardPagesReportsAndCloses() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        preload(1, 2);
        engine("showBoard", new int[] {1, 2});
        told();
        assertEquals(true, engine("isShowingNews"));
        // The popup's expected size in pixels for landscape on the default test display.
        assertEquals(442, Newsfeed.instance().gui.popup.getWidth());
        assertEquals(159, Newsfeed.instance().gui.popup.getHeight());
        assertEquals(View.VISIBLE, view(R.id.newsfeed_button_get_it_now).getVisibility());

        // Message 2 was preloaded without the get-it flag, so its button is hidden.
        view(R.id.newsfeed_button_next).performClick();
        assertEquals(View.INVISIBLE, view(R.id.newsfeed_button_get_it_now).getVisibility());
        // Paging wraps: next from message 2 shows 1 and prev from 1 shows 2, as the expected list
        // shows; tapping the image then counts as a get-it press for message 2 even though its
        // button is hidden.
        view(R.id.newsfeed_button_next).performClick();
        view(R.id.newsfeed_button_prev).performClick();
        view(R.id.newsfeed_imageview_content).performClick();
        view(R.id.newsfeed_button_prev).performClick();
        view(R.id.newsfeed_button_get_it_now).performClick();
        view(R.id.newsfeed_button_close).performClick();
        assertEquals(false, engine("isShowingNews"));
        // subList(3) drops the three load reports from preload.
        assertEquals("[newsfeedBoardWillAppear, newsfeedBoardDidAppear, newsfeedMessageDisplayed 1, "
                + "newsfeedMessageDisplayed 2, newsfeedMessageDisplayed 1, newsfeedMessageDisplayed 2, "
                + "newsfeedMessageGetItPressed 2, newsfeedMessageDisplayed 1, newsfeedMessageGetItPressed 1, "
                + "newsfeedBoardWillDisappear, newsfeedBoardDidDisappear]", told().subList(3, told().size()).toString());

        engine("showBoard", new int[] {2});
        told();
        // With one message there is nothing to page to, so next is hidden.
        assertEquals(View.INVISIBLE, view(R.id.newsfeed_button_next).getVisibility());
        engine("dismissNewsfeedBoard");
        assertEquals(false, engine("isShowingNews"));
        engine("showBoard", new int[] {2});
        told();
        // Stopping the activity closes a showing board, sends the disappear pair and drops the
        // popup.
        controller.pause().stop();
        assertEquals(false, engine("isShowingNews"));
        assertNull(Newsfeed.instance().gui.popup);
        List<String> calls = told();
        assertEquals("[newsfeedBoardWillDisappear, newsfeedBoardDidDisappear]", calls.subList(calls.size() - 2, calls.size()).toString());
    }

    @Test
    public void boardShowsWhenOnlyTheOtherOrientationHasLoaded() throws Exception {
        // Message 4 loads only its landscape image while the screen stays portrait; the board
        // still shows it.
        engine("preloadMessage", 4, site + "/wide.png", site + "/missing.png", true, "GET IT NOW");
        for (int i = 0; i < 500 && told().isEmpty(); i++) Thread.sleep(10);
        engine("showBoard", new int[] {4});
        told();
        assertEquals(true, engine("isShowingNews"));
        engine("dismissNewsfeedBoard");
    }

    @Test
    public void messagesAndUtils() throws Exception {
        // The missing get-it text falls back to "GET IT NOW"; videoIsValid(false) accepts the http
        // video while videoIsValid(true) rejects "not a url".
        NewsfeedMessage message = new NewsfeedMessage(4, true, null, "", "Back", "http://video.example/a.mp4", "not a url");
        assertEquals("GET IT NOW", message.getItNowButtonText);
        assertEquals("Back", message.backToGameButtonText);
        assertTrue(message.videoIsValid(false));
        assertFalse(message.videoIsValid(true));
        // Invalid until an image has been preloaded for it.
        assertFalse(message.isValid());
        message.preloadImage(png(10, 10), true);
        assertTrue(message.isValid());

        float density = Velsavio.getActivity().getResources().getDisplayMetrics().density;
        assertEquals(10 * density, NewsfeedUtils.getPixelsFromDps(10), 0.001f);
        // The alpha byte is replaced: 128 is 0x80, so 0xFF112233 becomes 0x80112233, while 255
        // leaves the colour as it was.
        assertEquals(0x80112233, NewsfeedUtils.getColorWithAlpha(0xFF112233, 128));
        assertEquals(0xFF112233, NewsfeedUtils.getColorWithAlpha(0xFF112233, 255));
    }
}
