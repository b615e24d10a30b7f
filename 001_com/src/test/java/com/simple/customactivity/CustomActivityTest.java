/*
 * Drives the Unity host screen under Robolectric and checks what it reports back, reading Unity
 * messages from the log under tag "Unity". Static helpers start the screen with the services
 * package GCM needs, register fake link handlers and complete a login by answering the login
 * screen's result; RateTest reuses installHandler. Each test starts its own screen, calls entry
 * points, flushes the main looper so posted work runs, and then compares messages in the order
 * they were logged. The static queues on CustomActivity (listId, listTitle, listContext) are read
 * directly to check notification scheduling.
 */
package com.simple.customactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alterix.sports.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.kakao.android.common.KakaoManager;
import com.unity3d.player.UnityPlayer;
import com.velsavio.newsfeed.NewsfeedTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric runs each test against a simulated device, so the package manager, services, alarms
 * and notifications are shadows the tests can inspect and feed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    /**
     * The test application; the GCM registration service is started against it and the stored
     * registration id is read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen on a device that has the Google services framework GCM needs. */
    public static CustomActivity start() {
        // Installing a package with this name is what lets GCM registration go ahead: without it,
        // screenStartsWithoutGcmAndRegistersNothing sees no service started. setup() runs create,
        // start and resume before the screen is returned.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
        return Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    /** Messages Unity received for the given objects, after the screen's handler has run. */
    static List<String> unity(String... objects) {
        // The screen's Unity calls run through the main looper, so it is idled first or the latest
        // messages would be absent from the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Matches the object name plus a dot, so unity("GCMManager") keeps
            // "GCMManager.Registeration: ..." but not a message from an object whose name merely
            // starts the same way; with several names, messages keep their log order.
            for (String object : objects) if (item.msg.startsWith(object + ".")) messages.add(item.msg);
        }
        return messages;
    }

    /** Installs an activity that handles ACTION_VIEW links of the given scheme. */
    public static void installHandler(ComponentName component, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit ACTION_VIEW starts resolve only activities whose filter has CATEGORY_DEFAULT,
        // so without it the scheme would still look unhandled.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Completes a login without a real account: KakaoInit launches a screen for result, idling
     * lets that launch happen, and answering it with RESULT_OK and an empty intent is enough for
     * GetKakaoHasTokens to return 1 afterwards.
     */
    static void login(CustomActivity activity) {
        activity.KakaoInit();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(loginScreen, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void screenStartsAndRegistersWithGcm() throws Exception {
        // Seeds the static id queue so the assertions below can show that starting the screen
        // empties it.
        CustomActivity.listId.add(5);
        CustomActivity activity = start();
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        assertTrue(CustomActivity.listId.isEmpty());
        // With no kakaolink handler and no login yet, both flags read 0.
        assertEquals(0, activity.GetKakaoInstalled());
        assertEquals(0, activity.GetKakaoHasTokens());

        // No id is stored yet, so the first start launches the GCM service; the registration id
        // travels in that intent's "registration_id" extra.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        String id = registration.getStringExtra("registration_id");
        // Runs the service as delivery would; it reports to Unity from another thread, so the loop
        // polls up to 500 times 10 ms, about five seconds.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        for (int i = 0; i < 500 && unity("GCMManager").isEmpty(); i++) Thread.sleep(10);
        assertEquals("[GCMManager.Registeration: " + id + "]", unity("GCMManager").toString());
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
        // Check_RegisterID compares against the stored id, so only the id just registered passes.
        assertTrue(new Check_RegisterID(id).Check());
        assertFalse(new Check_RegisterID("12345").Check());

        // A second start finds the stored id: no service is started and the last Unity log line
        // echoes that id instead.
        start();
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals("OnCreate RegisterID = " + id, ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg);
    }

    @Test
    public void screenStartsWithoutGcmAndRegistersNothing() {
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void kakaoCallsReachTheListener() throws Exception {
        CustomActivity activity = start();
        // Called before login, GetLocalUser reports the invalid_grant error seen as
        // messages.get(0), while FriendInit adds no KakaoListener message.
        activity.GetLocalUser();
        activity.FriendInit();
        login(activity);
        assertEquals(1, activity.GetKakaoHasTokens());
        // With tokens already held, KakaoInit reports OnLoginComplete with "hasTokens".
        activity.KakaoInit();

        // getAccount returns the object the later calls read, so putting keys into it sets the
        // local user, app friends and non-app friends those calls report.
        JSONObject account = KakaoManager.getKakao(app).getAccount();
        account.put("user", new JSONObject().put("user_id", "1"));
        account.put("app_friends_info", new JSONArray().put(new JSONObject().put("user_id", "2")));
        account.put("friends_info", new JSONArray().put(new JSONObject().put("user_id", "3")));
        activity.GetLocalUser();
        activity.FriendInit();
        // Friend "3" is in friends_info, so the send completes; "9" is in neither list and reports
        // "no such friend: 9".
        activity.KakaoSendMsg("3", "hi");
        activity.KakaoSendMsg("9", "hi");
        // Responses that carry only one of the two friend lists.
        shadowOf(Looper.getMainLooper()).idle();
        // With app_friends_info removed only the non-app friend and OnFriendsComplete are
        // reported; the next edit swaps which list is present.
        JSONArray appFriends = (JSONArray) account.remove("app_friends_info");
        activity.FriendInit();
        shadowOf(Looper.getMainLooper()).idle();
        account.put("app_friends_info", appFriends).remove("friends_info");
        activity.FriendInit();
        // Logout reports success and UnRegister reports an error; both come last in the expected
        // list.
        activity.KakaoLogout();
        activity.KakaoUnRegister();

        // messages.get(1) carries a fresh access token, so it is checked by prefix and the exact
        // comparison starts at index 2.
        List<String> messages = unity("KakaoListener");
        assertEquals("KakaoListener.OnLocalUserError: invalid_grant", messages.get(0));
        assertTrue(messages.get(1).startsWith("KakaoListener.OnLoginComplete: {\"access_token\":"));
        assertEquals("[KakaoListener.OnLoginComplete: hasTokens, "
                + "KakaoListener.OnLocalUserComplete: {\"user_id\":\"1\"}, "
                + "KakaoListener.OnAppFriend: {\"user_id\":\"2\"}, "
                + "KakaoListener.OnNonAppFriend: {\"user_id\":\"3\"}, "
                + "KakaoListener.OnFriendsComplete: success, "
                + "KakaoListener.OnSendMessageComplete: {\"receiver_id\":\"3\",\"message\":\"hi\"}, "
                + "KakaoListener.OnSendMessageError: {\"error\":\"no such friend: 9\"}, "
                + "KakaoListener.OnNonAppFriend: {\"user_id\":\"3\"}, KakaoListener.OnFriendsComplete: success, "
                + "KakaoListener.OnAppFriend: {\"user_id\":\"2\"}, KakaoListener.OnFriendsComplete: success, "
                + "KakaoListener.OnLogoutComplete: success, "
                + "KakaoListener.OnUnRegisterError: error]", messages.subList(2, messages.size()).toString());
    }

    @Test
    public void linksOpenKakaoTalkOrAlert() {
        CustomActivity activity = start();
        // No app handles kakaolink yet, so nothing is started and an alert with the not-installed
        // message is shown instead.
        activity.SendLink("http://game.example", "Play with me", "Sports");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not installed KakaoTalk.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Registers a handler under the KakaoTalk package so the link intent resolves.
        installHandler(new ComponentName("com.kakao.talk", "com.kakao.talk.Link"), "kakaolink");
        activity.SendApp("http://game.example", "같이 해요", "Sports");
        shadowOf(Looper.getMainLooper()).idle();
        String link = shadowOf(activity).getNextStartedActivity().getDataString();
        // Arguments are form-encoded as UTF-8 (spaces as "+", non-ASCII text as percent-escaped
        // bytes) and package, version, app name and type are appended; only a prefix is compared
        // because metainfo continues after "[{".
        assertTrue(link, link.startsWith("kakaolink://sendurl?url=http%3A%2F%2Fgame.example&msg=%EA%B0%99%EC%9D%B4+%ED%95%B4%EC%9A%94"
                + "&appid=com.alterix.bowlingking&appver=1.0&appname=Sports&encoding=UTF-8&type=app&metainfo=%5B%7B"));
        // With the handler in place a fresh screen reports KakaoTalk as installed, where the first
        // test saw 0.
        assertEquals(1, Robolectric.buildActivity(CustomActivity.class).setup().get().GetKakaoInstalled());
    }

    @Test
    public void storyAndPaymentInfoNeedALogin() throws Exception {
        // A real 30x20 PNG on disk, so the story screen's bitmap size can be checked against it.
        File picture = File.createTempFile("story", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), NewsfeedTest.png(30, 20));
        CustomActivity activity = start();
        // Before login SetsendPaymentInfo reports an error carrying the amount (1200.0 as a
        // float), RestoresendPaymentInfo reports "Error", and PostStory starts no activity.
        activity.SetsendPaymentInfo(1200f);
        activity.RestoresendPaymentInfo(1200f);
        activity.PostStory(picture.getPath());
        assertEquals("[InAppManager.KakaoSendPaymentInfoError: 1200.0, InAppManager.KakaoSendPaymentInfoComplete: Error]",
                unity("InAppManager").toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        login(activity);
        // After login the two payment calls add a single "Success" message between them, and
        // PostStory starts KakaoPostStoryActivity.
        activity.SetsendPaymentInfo(1200f);
        activity.RestoresendPaymentInfo(1200f);
        activity.PostStory(picture.getPath());
        assertEquals("[InAppManager.KakaoSendPaymentInfoError: 1200.0, InAppManager.KakaoSendPaymentInfoComplete: Error, "
                + "InAppManager.KakaoSendPaymentInfoComplete: Success]", unity("InAppManager").toString());
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(KakaoPostStoryActivity.class.getName(), story.getComponent().getClassName());
        // Setting up the story screen with the started intent shows the picture in an ImageView at
        // its full 30x20 size.
        ImageView shown = (ImageView) shadowOf(Robolectric.buildActivity(KakaoPostStoryActivity.class, story).setup().get()).getContentView();
        Bitmap bmp = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals("30x20", bmp.getWidth() + "x" + bmp.getHeight());
    }

    @Test
    public void alarmPostsTheOldestQueuedNotification() {
        CustomActivity activity = start();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Queues two alarms; their last arguments, 0 and 4, go into listId.
        activity.Alarm(60, "First", "one", 0);
        activity.Alarm(120, "Second", "two", 4);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // The first scheduled alarm is the one for "First"; its saved broadcast is handed to
        // AlarmReceiver by hand because no time passes in the test.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(activity, fired);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read under 0, the last argument of the first Alarm call.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("First", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("one", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("drawable", activity.getResources().getResourceTypeName(n.icon));
        assertEquals(CustomActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing drops the oldest entry from each static queue, leaving only the second alarm's id
        // and title.
        assertEquals("[4]", CustomActivity.listId.toString());
        assertEquals("[Second]", CustomActivity.listTitle.toString());

        // cancelNotification empties listContext, and one alarm is still scheduled afterwards.
        activity.cancelNotification();
        assertTrue(CustomActivity.listContext.isEmpty());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
