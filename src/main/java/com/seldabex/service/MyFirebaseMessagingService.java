/*
 * Turns each incoming Firebase data message into a notification that opens MainVPActivity when
 * tapped. onMessageReceived hands the message to sendNotification. That method reads the stored
 * user id, password, language and server domain from TinyDB, and may copy the domain into the
 * shared Globals URLs. It then parses the JSON carried under the "msg" data key, updates the
 * launcher badge, and posts a notification whose intent carries the sender details and a push page
 * URL. Any exception in that path is caught and printed, so a malformed message yields no
 * notification instead of a crash.
 */
package com.seldabex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.uniportal.MainVPActivity;
import com.seldabex.uniportal.R;
import com.seldabex.utils.BadgeUtil;
import com.seldabex.utils.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    public static final String TAG = "UNIPORTAL-Android";
    NotificationCompat.Builder builder;
    private TinyDB tinydb;

    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendNotification(this, message);
    }

    private void sendNotification(Context context, RemoteMessage message) {
        try {
            tinydb = new TinyDB(this);

            JSONObject params=new JSONObject();
            String domain = Globals.MOBILE_SERVER_URL;

            try {
                params.put("USER_ID", tinydb.getString("user_id"));


                // A null stored domain becomes "", and otherwise the stored value replaces the
                // Globals default that domain started with, so the push URL below is always built
                // from the stored value.
                if(tinydb.getString("server_domain") == null) domain = "";
                else domain = tinydb.getString("server_domain");

                // only fall back to the stored domain when no server URL is set yet
                if (!"".equals(Globals.MOBILE_SERVER_URL) || "".equals(domain)){
                }else{
                    // Both globals are set together, so later code that reads them, such as
                    // showNotification in JavaScriptInterface, reaches the stored server.
                    Globals.PUSH_SERVER_URL = domain;
                    Globals.MOBILE_SERVER_URL = domain;
                }

            }catch(JSONException e) {
                e.printStackTrace();
            }


            Map data = message.getData();

            // The "msg" entry must hold a JSON object string; a missing key or bad JSON throws
            // here, and the outer catch drops the whole notification.
            JSONObject contents = new JSONObject(data.get("msg").toString());

            String sendId = contents.get("sendId").toString();
            String sendSysName = "";


            // sendSysName is the only optional sender field; if it is absent it stays "". A
            // missing sendName, msg_content, redirect_url or call_type makes JSONObject.get throw
            // and aborts the method.
            try {
                sendSysName = contents.get("sendSysName").toString();
            }catch (Exception e){

            }

            String sendName = contents.get("sendName").toString();
            String msgContent = contents.get("msg_content").toString();
            String redirect_url = contents.get("redirect_url").toString();
            String call_type = contents.get("call_type").toString();


            // The badge is optional as well: a missing or non-numeric value only skips the badge
            // update and leaves the rest of the notification intact.
            try {
                String badge_count = contents.get("badge").toString();
                tinydb.putInt("badge_count", Integer.parseInt(badge_count));

                BadgeUtil.setBadge(this, tinydb.getInt("badge_count", 1));
            }catch (Exception e){
                e.printStackTrace();
            }


            final Intent mIntent = new Intent(this, MainVPActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The stored password is Base64, so it is decoded to UTF-8 text before
            // StringUtil.paramify combines it with the user id, redirect target and language into
            // the q value.
            String q = StringUtil.paramify(tinydb.getString("user_id"),
                    new String(Base64.decode(tinydb.getString("passwd").getBytes(), Base64.DEFAULT),"utf-8"),
                    redirect_url,
                    tinydb.getString("lang")
            );

            // Plain concatenation with no slash inserted, so the stored domain must already end
            // where the path can follow; an empty domain gives a relative path.
            String mUrl = domain + "smartpush/spage.do?q=" + q;

            mIntent.putExtra("callType", call_type);
            mIntent.putExtra("sendName", sendName);
            mIntent.putExtra("sendSysName", sendSysName);
            mIntent.putExtra("sendId", sendId);
            mIntent.putExtra("PushUrl", mUrl);

            Calendar cal = Calendar.getInstance();
            // Calendar.hashCode varies with the current time, so this value serves as both the
            // PendingIntent request code and the notification id, letting separate messages keep
            // separate notifications and intents.
            final int pendingIntentRequestCode = cal.hashCode();


            PendingIntent mPendingIntent = PendingIntent.getActivity(this, pendingIntentRequestCode, mIntent, PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "uniportal_noti_channel_id")
                    .setSmallIcon(R.drawable.notification)
                    .setContentText(msgContent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msgContent))
                    .setContentIntent(mPendingIntent);

            mBuilder.setSound(soundUri);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "uniportal_noti_channel_id";

            // On Android 8 and later, the channel must exist before notify. Creating it again with
            // the same id on each message does not reset settings the user changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);

            }

            mNotificationManager.notify(pendingIntentRequestCode, mBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
