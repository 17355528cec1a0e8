/*
 * Exposes native Android actions to JavaScript running in a WebView: a toast, a system
 * notification, an alert, a timed progress dialog and saving a Base64-encoded file to the
 * Downloads folder. The @JavascriptInterface methods take strings from the page and act through
 * the Context given at construction. showNotification first asks the server for the user's sound
 * and vibration settings, then posts. fileDownload checks the target path with isInsideDirectory
 * and reserves a free name with rename. It then writes the decoded bytes, registers the file with
 * DownloadManager and offers to open it.
 */
package com.seldabex.uniportal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.utils.HttpClient;
import com.seldabex.utils.PushWakeLock;
import com.seldabex.utils.SystemUtil;
import com.seldabex.utils.WidgetUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class JavaScriptInterface {

    /**
     * Must be an Activity context for the dialogs, and fileDownload's error path casts it to
     * MainVPActivity, which throws ClassCastException for any other Context type.
     */
    private Context mContext;
    /**
     * Written by fileDownload and read later by the dialog's Open button, so a second download
     * before that click replaces the file that button opens.
     */
    Intent fIntent = null;
    DownloadManager downloadManager;

    private NotificationManager mNotificationManager;
    PendingIntent fullScreenPendingIntent;

    private TinyDB tinydb;

    JavaScriptInterface(Context c) {
        mContext = c;
        tinydb = new TinyDB(c);
    }

    // toast
    @JavascriptInterface
    public void showToast(String toast) {
        WidgetUtil.makeToastShort(mContext, toast);
    }

    // notification
    @JavascriptInterface
    public void showNotification(String sendId, String title, String content, String msgType, String activeUserId) {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Keeps the CPU awake through the settings request; the finally block releases it on
            // every exit, including exceptions.
            PushWakeLock.acquireCpuWakeLock(mContext);

            JSONObject params = new JSONObject();
            boolean voice = true;
            boolean vibe = true;
            try {

                params.put("USER_ID", tinydb.getString("user_id"));

                String url = Globals.MOBILE_SERVER_URL + "rest/smartpush/getSettingAndroid.do";
                // Both flags start true and are only overwritten once their key has been read. A
                // failed request or missing JSON therefore keeps sound and vibration on, and a
                // failure on IS_VIBRATE_A still keeps the sound value already read.
                JSONObject json = HttpClient.sendHttpPost(url, params);

                String useSound = json.getString("IS_SOUND_A");
                // Any value other than exactly "Y", including "y" or an empty string, turns the
                // option off.
                if (useSound.equals("Y")) {
                    voice = true;
                } else {
                    voice = false;
                }

                String useVibrate = json.getString("IS_VIBRATE_A");
                if (useVibrate.equals("Y")) {
                    vibe = true;
                } else {
                    vibe = false;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }


            final Intent mIntent = new Intent(mContext, MainVPActivity.class);
            mIntent.putExtra("callType", msgType);
            mIntent.putExtra("sendId", sendId);

            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // replaces its extras with the latest sendId and msgType.
            fullScreenPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "uniportal_noti_channel_id")
                    .setSmallIcon(R.drawable.notification)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(title)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setAutoCancel(true)
                    .setContentText(content);

            // Builds the defaults bitmask. For example, vibe true and voice false gives only
            // DEFAULT_VIBRATE, and both false gives 0, meaning neither default sound nor default
            // vibration.
            int defaults = 0;
            if (vibe) {
                defaults = defaults | Notification.DEFAULT_VIBRATE;
            }
            if (voice) {
                defaults = defaults | Notification.DEFAULT_SOUND;
            }

            notificationBuilder.setDefaults(defaults);
            // The same PendingIntent serves as both the full-screen intent and the tap action. The
            // true flag marks the notification high priority.
            notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true);
            notificationBuilder.setContentIntent(fullScreenPendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("uniportal_noti_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Fixed id 2 means each call replaces the previous notification posted here, unlike
            // the time-based ids used by the Firebase service.
            mNotificationManager.notify(2, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PushWakeLock.releaseCpuLock();
        }
    }

    // alert dialog
    @JavascriptInterface
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(title);
        alert.setMessage(message);
        // Because the dialog can't be cancelled, the single button is the only way out; its empty
        // listener relies on the button dismissing the dialog by default.
        alert.setCancelable(false);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.show();
    }

    // progress dialog
    @JavascriptInterface
    public void showProgressDialog() {
        // The dialog closes after a fixed 3000 ms whatever the page is doing. The Handler posts to
        // the looper of the thread that calls this method.
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setMessage("로딩중입니다. (3초)");
        progress.setTitle("로딩중..");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        Handler handler=  new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
            }
        }, 3000);
    }

    @JavascriptInterface
    public void fileDownload(String fdata, String fileName, String mimeType)  {

        WidgetUtil.makeToastShort(mContext, "Downloading File...");

        // The mkdirs result is ignored, so failing to create the directory only surfaces later,
        // when the output stream is opened.
        String fPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;
        File dir = new File(fPath);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File (fPath, fileName);
        // Canonical paths resolve "..", so a fileName such as "../x" that lands outside Downloads
        // makes the method return silently after the toast.
        if (!isInsideDirectory(dir, file)) {
            return;
        }

        try {
            // rename creates the empty file itself, reserving the name before any bytes are
            // written.
            File dfile = rename(file);

            FileOutputStream fos = new FileOutputStream(dfile);
            // The whole payload is decoded in memory; invalid Base64 throws
            // IllegalArgumentException, which falls into the generic catch below.
            InputStream stream = new ByteArrayInputStream(Base64.decode(fdata, Base64.DEFAULT));

            int totalSize = 2048;

            byte[] buffer = new byte[totalSize];
            int bufferLength = 0; //used to store a temporary size of the buffer

            // ByteArrayInputStream returns -1 at the end, ending the loop once every decoded byte
            // has been written in 2048-byte chunks.
            while ( (bufferLength = stream.read(buffer)) > 0 ) {
                //each time, bufferLength gets .. size of buffer -- if file is smaller,
                //then the size of the file.. if it's larger, then the size of the
                //buffer (2048)
                fos.write( buffer, 0, bufferLength );
            }

            stream.close();

            fos.flush();
            fos.close();


            String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
            fIntent = SystemUtil.getFileViewIntent(mContext, dfile, ext.toLowerCase());

            if(mimeType == null || "".equals(mimeType)){
                mimeType = "application/octet-stream";
            }

            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // Lists the already-written file in the system Downloads app, marks it scannable by
            // the media scanner and shows a completion notification.
            downloadManager.addCompletedDownload(dfile.getName(), mContext.getString(R.string.msg_downloaded), true, mimeType, dfile.getPath(), dfile.length(), true);

            new AlertDialog.Builder(mContext)
                .setTitle("Download")
                    .setMessage(dfile.getName() + mContext.getString(R.string.msg_downloaded))
                .setPositiveButton(mContext.getString(R.string.btn_open), new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {

                    try {
                        mContext.startActivity(fIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                })
                .setNegativeButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .show();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {

            // Any failure other than MalformedURLException is treated as a possible missing
            // storage permission. When the permission is not granted, both branches show the same
            // toast and request it with code 110. When it is granted, only the stack trace is
            // printed.
            if (ContextCompat.checkSelfPermission((MainVPActivity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((MainVPActivity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(mContext, mContext.getString(R.string.permission_file_download), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions((MainVPActivity) mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 110);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.permission_file_download), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions((MainVPActivity) mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 110);
                }
            }

            e.printStackTrace();

        }

    }

    /**
     * Returns f if it could be created. Otherwise it tries "name (i)ext" for i from 1, splitting
     * at the last dot. So "a.tar.gz" becomes "a.tar (1).gz", and ".bashrc" becomes " (1).bashrc".
     * A candidate is only tested on the next loop pass. If every name through " (9999)" is taken,
     * that last candidate is returned without having been created here.
     */
    public  File rename ( File f ) {
        if ( createNewFile( f ) )
            return f;

        // split the name into name part and extension part
        String name = f.getName(), ext = "";
        int dot = name.lastIndexOf( "." );
        if ( dot != -1 ) {
            ext = name.substring( dot );
            name = name.substring( 0, dot );
        }

        for ( int i = 1; !createNewFile( f ) && i <= 9999; i++ ) {
            f = new File( f.getParent(), name + " (" + i + ")" + ext );
        }

        return f;
    }

    /**
     * Returns false both when the file already exists and on IOException, so rename treats an
     * unwritable directory like a taken name.
     */
    private boolean  createNewFile ( File f ) {
        try {
            return f.createNewFile();
        } catch ( IOException e ) {
            return false;
        }
    }

    private boolean isInsideDirectory ( File dir, File f ) {
        try {
            // The separator is appended so that a sibling such as "/x/Download2/a" does not pass a
            // prefix match against "/x/Download". It also rejects the directory itself, which
            // happens when fileName is empty.
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith( base );
        } catch ( IOException e ) {
            return false;
        }
    }

}
