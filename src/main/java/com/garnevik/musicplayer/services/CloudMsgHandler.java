/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. Data fields for
 * option, category, token and a url are read first. A non-empty url makes a tap open a view intent
 * for that link; otherwise the tap opens the main activity with its main action, and the other
 * three fields ride along as extras. Body and title come from the message's notification part, and
 * each post uses id 0, so a new message replaces the one already shown.
 */
package com.garnevik.musicplayer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.activity.MusicMainActivity;
import com.garnevik.musicplayer.utils.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CloudMsgHandler extends FirebaseMessagingService {
    private String TAG= "brainwavFCM";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, remoteMessage.getFrom());

        // These start as empty strings, but the map lookups below return null for absent keys,
        // which is why each is checked for both null and empty before use.
        String category= "", option="", token="", url="";


        if (remoteMessage.getData().size() > 0) {

            option=  remoteMessage.getData().get(Constants.OPTION_NOTIFICATION);
            category =  remoteMessage.getData().get(Constants.CATEGORY_NOTIFICATION);
            token =  remoteMessage.getData().get(Constants.TOKEN_NOTIFICATION);

            url= remoteMessage.getData().get(Constants.URL_NOTIFICATION); //Check if a custom url should be opened
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent intent;
        if (url != null && !url.isEmpty()){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }else{
            intent= new Intent(this, MusicMainActivity.class);
            intent.setAction(Constants.ACTION.MAIN_ACTION);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //Pass the message data on as extras
        if (option!=null&& !option.isEmpty()){
            intent.putExtra(Constants.OPTION_NOTIFICATION, option);
        }

        if (category!=null&& !category.isEmpty()){
            intent.putExtra(Constants.CATEGORY_NOTIFICATION, category);
        }

        if (token!=null&& !token.isEmpty()){
            intent.putExtra(Constants.TOKEN_NOTIFICATION, token);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for matching intents
        // and overwrites its extras with the newest message's data.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(icon).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true).setSound(soundUri);

        // Data-only messages have no notification part, so they post with icon and sound but no
        // title or text.
        if (remoteMessage.getNotification()!=null) {
            builder.setContentText(remoteMessage.getNotification().getBody());
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
        }


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.getNotification().defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(0, builder.build());


    }
}
