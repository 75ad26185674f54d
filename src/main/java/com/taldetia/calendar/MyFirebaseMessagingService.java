/*
 * Receives Firebase Cloud Messaging messages and posts a notification for each, reading everything
 * it needs from the data payload. onMessageReceived logs the message and hands it to
 * sendNotification, which picks the screen to open from the type key, wraps it in a one-shot
 * PendingIntent and builds the notification. With no imageUrl the notification is posted at once.
 * Otherwise the nested AsyncTask downloads the image on a worker thread and posts on the main
 * thread, adding the picture only if the download succeeded.
 */
package com.taldetia.calendar;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Turns each FCM message into a system notification built from its data payload keys: id,
 * imageUrl, bgColor, type, data, enableSound, enableVibrate, title and body. The image task below
 * is handed the message's builder and id, so it posts that notification later even if another
 * message has come in meanwhile.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Assigned in sendNotification before the image task is executed; the task reads this outer
     * field when it finishes, so that order must be kept.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    int notifyId;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Any exception while building or posting is logged here and that message produces no
        // notification, instead of escaping the service.
        try {
            sendNotification(remoteMessage);
        }catch (Exception ex){
            Log.e("YaarCalendar" , ex.toString());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM messageBody received.
     */
    private void sendNotification(RemoteMessage remoteMessage){
        // Defaults for absent keys: no image, no type (so HomeActivity opens), sound and vibration
        // off. The bgColor default doubles as the 'no accent colour' marker tested further down.
        String imageUrl = "";
        String bgColor = "#000000";
        String type = "";
        String data = "";
        Boolean enableSound = false;
        Boolean enableVibrate = false;

        Random r = new Random();
        // A random id in 0..9998 is drawn first and replaced only when the payload has an id. A
        // sender-chosen id lets a later message with the same id replace the posted notification.
        notifyId = r.nextInt(9999);
        if(remoteMessage.getData().get("id") != null){
            // Integer.valueOf throws NumberFormatException on text such as "abc", which ends
            // sendNotification through the catch in onMessageReceived.
            notifyId = Integer.valueOf(remoteMessage.getData().get("id"));
        }
        if(remoteMessage.getData().get("imageUrl") != null){
            imageUrl = remoteMessage.getData().get("imageUrl");
        }
        if(remoteMessage.getData().get("bgColor") != null){
            bgColor = remoteMessage.getData().get("bgColor");
        }
        if(remoteMessage.getData().get("type") != null){
            type = remoteMessage.getData().get("type");
        }
        if(remoteMessage.getData().get("data") != null){
            data = remoteMessage.getData().get("data");
        }
        if(remoteMessage.getData().get("enableSound") != null){
            // Boolean.valueOf is true only for "true", ignoring case; any other text, e.g. "1" or
            // "yes", leaves the feature off.
            enableSound = Boolean.valueOf(remoteMessage.getData().get("enableSound"));
        }
        if(remoteMessage.getData().get("enableVibrate") != null){
            enableVibrate = Boolean.valueOf(remoteMessage.getData().get("enableVibrate"));
        }


        // Defaults to HomeActivity. "video" opens PlayerActivity with a PostObj as JSON, "web"
        // opens WebViewActivity with data as the URL, and "browser" sends data to whatever app
        // handles ACTION_VIEW. Any other type keeps HomeActivity.
        Intent intent = new Intent(this , HomeActivity.class);
        if(type.equals("video")) {
            // PlayerActivity parses this JSON back into a PostObj and branches on its type, so
            // type_video must be set for the player to be shown.
            PostObj post = new PostObj();
            post.setVideoUrl(data);
            post.setImageUrl(imageUrl);
            post.setTitle(remoteMessage.getData().get("title"));
            post.setDescription(remoteMessage.getData().get("body"));
            post.setType(ProjectInfo.type_video);

            intent = new Intent(this, PlayerActivity.class);
            String json = new Gson().toJson(post);
            intent.putExtra(ProjectInfo.key_data , json);
        }else if(type.equals("web")) {
            intent = new Intent(this , WebViewActivity.class);
            intent.putExtra(ProjectInfo.key_url , data);

        }else if(type.equals("browser")) {
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(data));

        }
        // If the target activity is already in the task, the activities above it are finished and
        // the existing instance receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // PendingIntents whose intents differ only in extras match each other, so a random request
        // code keeps notifications from different messages apart. FLAG_ONE_SHOT lets each be sent
        // once.
        int reqCode = r.nextInt(9999);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, reqCode /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The body goes in both as collapsed text and as BigTextStyle so long text can expand. The
        // image task swaps in BigPictureStyle after a successful download, and auto-cancel removes
        // the notification once it is tapped.
        notificationBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_alert_notify)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setContentText(remoteMessage.getData().get("body"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        if(enableVibrate){
            // The first value is the delay and the rest alternate on and off: wait 1 s, vibrate 1
            // s, wait 1 s, vibrate 1 s, wait 1 s.
            notificationBuilder.setVibrate(new long[]{1000,1000,1000,1000,1000});
        }
        if(enableSound){
            notificationBuilder.setSound(defaultSoundUri);
        }
        // Compared as text, so only the exact string "#000000" is skipped. For example, "#FF0000"
        // becomes red through Color.parseColor, which throws on text it cannot parse.
        if(!bgColor.equals("#000000")) {
            notificationBuilder.setColor(Color.parseColor(bgColor));
        }

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // An empty imageUrl posts immediately. Otherwise nothing appears until the download
        // finishes or fails.
        if (imageUrl.equals("")) {
            notificationManager.notify(notifyId /* ID of notification */, notificationBuilder.build());
        } else {
            // The task receives this message's builder and id, so later reassignment of the outer
            // fields does not change what it posts.
            new generatePictureStyleNotification(this, imageUrl, notificationBuilder, notifyId).execute();
        }

    }

    /**
     * Downloads the image off the main thread, then posts the builder and id it was given with
     * the outer notificationManager.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns.
         */
        private Boolean hasImage = false;
        private NotificationCompat.Builder notificationBuilder;
        private int notifyId;

        public generatePictureStyleNotification(Context context, String imageUrl, NotificationCompat.Builder notificationBuilder, int notifyId)
        {
            super();
            this.mContext = context;
            this.imageUrl = imageUrl;
            this.notificationBuilder = notificationBuilder;
            this.notifyId = notifyId;

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(in);
                in.close();
                hasImage = true;
                return myBitmap;
            } catch (MalformedURLException e) {
                hasImage = false;
                e.printStackTrace();
            } catch (IOException e) {
                hasImage = false;
                e.printStackTrace();
            } finally {
                // Runs on both the success and the failure paths, so the connection is released
                // either way.
                if (connection != null) connection.disconnect();
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The large icon and BigPictureStyle are applied only after a successful download;
            // otherwise the BigTextStyle from sendNotification is kept.
            if(hasImage) {
                notificationBuilder.setLargeIcon(result);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
            }
            // Posts on the main thread with the id captured at construction, through the outer
            // notificationManager set before the task started.
            notificationManager.notify(notifyId, notificationBuilder.build());
        }
    }
}
