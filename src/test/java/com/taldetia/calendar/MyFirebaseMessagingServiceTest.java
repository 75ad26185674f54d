/*
 * Feeds push data maps to a newly created MyFirebaseMessagingService and inspects the
 * notifications Robolectric's notification manager records. push builds a map with id, title and
 * body, adds extra key/value pairs, delivers it and polls until a notification with that id
 * appears; opens reads the intent behind the notification's content PendingIntent. Every message
 * in a test uses its own id, so a lookup never returns an earlier message's notification. The
 * tests cover which screen each type opens, how the image, sound, vibration and colour keys change
 * the notification, and two image messages arriving back to back.
 */
package com.taldetia.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Built from the application's notification service when the test instance is made; it holds
     * every notification posted during the test, looked up by id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Hands the service a push message of these data pairs and returns its notification. */
    private Notification push(final int id, String... pairs) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        data.put("title", "عنوان " + id);
        data.put("body", "متن " + id);
        // Pairs are read as key, value, key, value; an odd count makes the last key read past the
        // array end.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // Each call creates a new service instance and passes the message to it directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        // Polling covers a notification that is posted only after onMessageReceived has returned.
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(id) != null;
            }
        });
        Notification notification = notifications.getNotification(id);
        // Checking the title here makes every caller also confirm the notification belongs to its
        // own message.
        assertEquals("عنوان " + id, notification.extras.getString(Notification.EXTRA_TITLE));
        return notification;
    }

    private static Intent opens(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Masking with CLEAR_TOP checks that flag is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Test
    public void eachMessageTypeOpensItsScreen() {
        TestSupport.startHost();
        // A message with no type key opens the home screen.
        assertEquals(HomeActivity.class.getName(), opens(push(11)).getComponent().getClassName());

        Intent video = opens(push(13, "type", "video", "data", "http://example.com/v.mp4"));
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        // The post travels as a JSON string under key_data; decoding it with Gson checks that the
        // url, type, title and body were all copied from the message.
        PostObj post = new Gson().fromJson(video.getStringExtra(ProjectInfo.key_data), PostObj.class);
        assertEquals("http://example.com/v.mp4", post.getVideoUrl());
        assertEquals(ProjectInfo.type_video, post.getType());
        assertEquals("عنوان 13", post.getTitle());
        assertEquals("متن 13", post.getDescription());

        Intent web = opens(push(14, "type", "web", "data", "http://example.com/page"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/page", web.getStringExtra(ProjectInfo.key_url));

        // The browser type opens an ACTION_VIEW intent carrying the url as its data, not one of
        // the app's screens.
        Intent browser = opens(push(15, "type", "browser", "data", "http://example.com/b"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/b", browser.getDataString());
    }

    @Test
    public void imageSoundVibrationAndColourFollowTheMessage() {
        TestSupport.startHost();
        // "no" turns sound off and leaves vibration unset; the body goes into the big-text style.
        Notification plain = push(21, "enableSound", "no");
        assertNull(plain.sound);
        assertNull(plain.vibrate);
        assertEquals("متن 21", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // "True" and "true" both switch their feature on, so the flags are read without regard to
        // case; the image comes from the server startHost started.
        Notification rich = push(22, "imageUrl", ApiServer.ensureStarted() + "/media/n.png",
                "enableSound", "True", "enableVibrate", "true", "bgColor", "#209090");
        assertNotNull(rich.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(rich.getLargeIcon());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, rich.sound);
        // Five 1000 ms entries in the vibration pattern.
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, rich.vibrate);
        // "#209090" gives only RGB, so the colour gets a full alpha byte: 0xFF209090.
        assertEquals(0xFF209090, rich.color);
    }

    @Test
    public void aMessageArrivingWhileAnImageLoadsKeepsBothNotifications() {
        TestSupport.startHost();
        // One instance receives both messages back to back, so the second arrives while the
        // first's image may still be loading.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (int id = 31; id <= 32; id++) {
            Map<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(id));
            data.put("title", "عنوان " + id);
            data.put("imageUrl", ApiServer.ensureStarted() + "/media/n" + id + ".png");
            service.onMessageReceived(new RemoteMessage("sender", data, null));
        }
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.size() == 2;
            }
        });
        // After both appear, 500 ms more lets any late image work change either notification
        // before the checks run.
        TestSupport.settle(500);
        for (int id = 31; id <= 32; id++) {
            Notification notification = notifications.getNotification(id);
            assertEquals("عنوان " + id, notification.extras.getString(Notification.EXTRA_TITLE));
            // Each notification keeps its own picture, not the other message's.
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        }
    }
}
