/*
 * Static helpers that wrap Android system services and the package manager: vibration, ringer
 * mode, phone number, storage path, file-view intents, installed-package lookups, checks for
 * running services and processes, a blocking HTTP JSON fetch, a one-button dialog and an MD5 hex
 * digest. The class has no fields, so its methods share no state and can be called in any order.
 * Package lookups all follow one pattern: a name-not-found exception is caught and turned into
 * null, false or an empty string rather than passed on to the caller.
 */
package com.seldabex.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Each method reads the device state again on every call; nothing is cached between calls.
 */
public class SystemUtil {

    /**
     * 진동 설정.
     *
     * @param ctx {@link android.content.Context}
     */
    public static void doVibrat(Context ctx) {
        // The platform only allows vibration when the app holds the VIBRATE permission.
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // 0.5초간 진동
        vibrator.vibrate(500);
    }

    public static void doVibrate(Context ctx,int miliSec){
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The int duration is widened to the long milliseconds that vibrate expects, so 1500
        // vibrates for one and a half seconds.
        vibrator.vibrate(miliSec);
    }

    /**
     * R 리소스 파일의 string 값을 구한다.
     *
     * @param ctx {@link android.content.Context}
     * @param R_String R파일의 value
     * @return Resource R의 값
     */
    public static String getResStr(Context ctx, int R_String) {
        // An id that does not exist makes getString throw Resources.NotFoundException; the null
        // check below only covers a null result.
        String res = ctx.getResources().getString(R_String);
        return res == null ? "" : res;
    }

    /**
     * 핸드폰 번호를 가져온다.
     *
     * @param ctx {@link android.content.Context}
     * @return String 핸드폰번호
     */
    public static String getTelephoneNumber(Context ctx) {
        TelephonyManager systemService = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or an empty string when the SIM does not expose the
        // number; both cases fall through to the "error" sentinel.
        String phoneNum = systemService.getLine1Number();
        if (phoneNum != null && phoneNum.length() > 0) {
            // The prefix is replaced before dashes are removed, e.g. "+82-10-0000-1111" becomes
            // "010-0000-1111" and then "01000001111".
            phoneNum = phoneNum.replace("+82", "0");
            return phoneNum.replace("-", "");
        } else {
            return "error";
        }
    }

    /**
     * Notification 설정값을 가져온다.
     *
     * @param ctx {@link android.content.Context}
     * @return int
     * 0 = 무음모드
     * 1 = 진동모드
     * 2 = 벨소리모드
     */
    public static int getAlarmSystem(Context ctx) {
        AudioManager aMan = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The AudioManager constant is passed through unchanged, so callers can compare against
        // RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and RINGER_MODE_NORMAL.
        return aMan.getRingerMode();
    }

    /**
     * 파일을 여는 Intent 를 만든다.
     *
     * @param param 파일 Object
     * @param extension 파일의 확장자.
     * @return 파일 보기 Intent
     */
    public static Intent getFileViewIntent(Context ctx, File param, String extension) {
        // The intent always carries ACTION_VIEW; data and type are only set when the extension
        // matches a branch below.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // Matching is exact and case-sensitive, so "MP3" or ".mp3" matches nothing, and among
        // image names only "JPG" has an upper-case form.
        if (extension.equals("mp3")) {
            intent.setDataAndType(Uri.fromFile(param), "audio/*");
        } else if (extension.equals("mp4")) {
            intent.setDataAndType(Uri.fromFile(param), "video/*");
        } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("JPG") ||
                extension.equals("gif") || extension.equals("png") || extension.equals("bmp")) {
            intent.setDataAndType(Uri.fromFile(param), "image/*");
        } else if (extension.equals("txt")) {
            intent.setDataAndType(Uri.fromFile(param), "text/*");
        } else if (extension.equals("doc") || extension.equals("docx")) {
            intent.setDataAndType(Uri.fromFile(param), "application/msword");
        } else if (extension.equals("xls") || extension.equals("xlsx")) {
            intent.setDataAndType(Uri.fromFile(param), "application/vnd.ms-excel");
        } else if (extension.equals("ppt") || extension.equals("pptx")) {
            intent.setDataAndType(Uri.fromFile(param), "application/vnd.ms-powerpoint");
        } else if (extension.equals("pdf")) {
            intent.setDataAndType(Uri.fromFile(param), "application/pdf");
        } else if (extension.equals("hwp")) {
            intent.setDataAndType(Uri.fromFile(param), "application/hwp");
        }
        // For an unlisted extension the intent has no data or type, so resolving it will not
        // target the given file.
        return intent;
    }


    /**
     * 단말기의 기본 디렉토리 정보를 가져온다.
     * @return 디렉토리 경로
     */
    public static String getStoragePath(){
        // Stays null unless external storage is mounted, so callers must handle a null path.
        String sdcardpath = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File dir = Environment.getExternalStorageDirectory();
            sdcardpath = dir.getAbsolutePath();
        }
        return sdcardpath;
    }





    public static ArrayList<HashMap<String,String>> getCurrentAppLabel(Context ctx,int numOfEntries){
        PackageManager pacMan = ctx.getPackageManager();
        ActivityManager actManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The first argument caps how many recent tasks are returned; the second is a flag value
        // passed straight to the platform.
        List<ActivityManager.RecentTaskInfo> infoList = actManager.getRecentTasks(numOfEntries, 268435456);
        ArrayList<HashMap<String,String>> fetchedData = new ArrayList<HashMap<String,String>>();
        // Entries for which getAppLabel returns null are skipped, so the list can be shorter than
        // infoList.
        for(int i=0;i<infoList.size();i++){
            String[] appName = getAppLabel(pacMan,infoList,i);
            if(appName!=null){
                HashMap<String,String> map = new HashMap<String,String>();
                // Each map holds exactly two keys, "packageName" and "label", which callers read
                // by these literal names.
                map.put("packageName", appName[0]);
                map.put("label", appName[1]);
                fetchedData.add(map);
            }
        }
        return fetchedData;
    }

    public static String getRunningPackageName(Context ctx){
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested; if the platform returns an empty list, get(0) throws
        // IndexOutOfBoundsException.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getPackageName();
    }

    /**
     * Returns a two-element array with the package name at index 0 and its user-visible label at
     * index 1, or null when the package cannot be found.
     */
    private static String[] getAppLabel(PackageManager pacMan,List<ActivityManager.RecentTaskInfo> infoList,int position){
        ApplicationInfo appInfo = null;
        String[] appName = new String[2];
        try {
            // The package name comes from the component of the task's base intent, the intent that
            // started the task.
            appName[0] = infoList.get(position).baseIntent.getComponent().getPackageName();
            // Flags of 0 are enough here, since only the label is read from the result.
            appInfo = pacMan.getApplicationInfo(appName[0], 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if(appInfo!=null){
            appName[1] = pacMan.getApplicationLabel(appInfo).toString();
        } else{
            return null;
        }
        return appName;
    }



    public static String getAppLabel(Context ctx,String packageName){
        PackageManager pacMan = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA also loads the manifest meta-data bundle, but only the label is used
            // from the result.
            appInfo = pacMan.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if(appInfo!=null){
            return pacMan.getApplicationLabel(appInfo).toString();
        }else{
            return null;
        }
    }

    public static String getAppLabel(Context ctx){
        PackageManager pacMan = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // Same lookup as the overload above, applied to the calling app's own package.
            appInfo = pacMan.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if(appInfo!=null){
            return pacMan.getApplicationLabel(appInfo).toString();
        }else{
            return null;
        }
    }

    /**
     * True only when the package is installed and the returned info reports a non-empty package
     * name; a missing package gives false.
     */
    public static boolean isPackageExist(Context ctx,String packageName){
        PackageManager pacMan = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pacMan.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean result = false;
        if(appInfo!=null){
            if((appInfo.packageName).equals(""))
                result = false;
            else
                result = true;
        }
        return result;
    }

    /**
     * 주어진 패키지가 미리 설치되어 있는(preloaded) 것인지 체크한다.
     * @param ctx {@link Context}
     * @param packageName The package name to be checked 패키지이름
     * @return true preloaded, false otherwise
     */
    public static boolean isPackagePreload(Context ctx,String packageName) {
        PackageManager pacMan = ctx.getPackageManager();

        PackageInfo pInfo = null;
        try {
            pInfo = pacMan.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean result = false;
        if(pInfo!=null){
            // FLAG_SYSTEM is the lowest bit, so the masked value is exactly 1 when it is set and 0
            // otherwise.
            if((pInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==1)
                result = true;
        }
        return result;
    }

    /**
     * 패키지 설치 날짜 (yyyy-MM-dd)
     * @param ctx {@link Context}
     * @param packageName 패키지이름
     * @return String
     */
    public static String getPackageInstallDate(Context ctx,String packageName){
        // Returns an empty string when the package is not found; otherwise it always returns a
        // formatted date.
        PackageManager pacMan = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pacMan.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        String src = appInfo.sourceDir;
        // The APK file's last-modified time stands in for the install date; if the file cannot be
        // read, File.lastModified returns 0 and the result is "1970-01-01" in UTC-based zones.
        Long date = new File(src).lastModified();

        // Locale.US keeps ASCII digits whatever the device language; the date is still computed in
        // the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        String realDate = dateFormat.format(new Date(date));
        return realDate!=null?realDate:"";

    }

    /**
     * 주어진 패키지의 설치된 용량을 가져온다.
     * @param ctx {@link Context}
     * @param packageName 패키지이름
     * @return  String  "숫자 M" ex) 40.0M
     */
    public static String getPackageInstallMemory(Context ctx,String packageName){
        // The size is the APK file plus everything under the app's data directory; reading dataDir
        // may be denied for other apps, in which case sizeOf sees no children and falls back to
        // File.length.
        PackageManager pacMan = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pacMan.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        try {
            String src = appInfo.sourceDir;
            File srcFile = new File(src);
            long size = srcFile.length();
            File dataDir = new File(appInfo.dataDir);
            long dataSize = sizeOf(dataDir);
            long totalSize = (size + dataSize);

            // Decimal megabytes are used, e.g. 42,345,678 bytes gives 42.345678, then
            // round(423.45678) = 423, divided by 10 gives 42.3, returned as "42.3M".
            Double res = (totalSize/1000000.0);
            Double result = (Math.round(res * Math.pow(10, 1)) / Math.pow(10, 1));

            return ""+result+"M";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 파일의 크기, 폴더면 그 안의 파일 크기를 모두 더한 값.
     * @param file 파일이나 폴더
     * @return long 바이트 수
     */
    private static long sizeOf(File file) {
        // listFiles returns null for a plain file or an unreadable directory, and an empty array
        // for an empty directory, which sums to 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            // Recurses into every child, so nested folders are counted to any depth.
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * 주어진 패키지의 아이콘을 가져온다.
     * @param ctx {@link Context}
     * @param packageName 패키지이름
     * @return Drawable
     */
    public static Drawable getPackageIcon(Context ctx,String packageName) {
        PackageManager pacMan = ctx.getPackageManager();

        try {
            // Lookup by name throws NameNotFoundException for an uninstalled package, which
            // becomes null below.
            Drawable icon = pacMan.getApplicationIcon(packageName);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 변수로 넘겨진 Permission 의 이름을 가져온다.
     * @param ctx {@link Context}
     * @param name Permission의 이름
     * @return String[] [0] Permission의 이름
     * [1] Permission 의 설명
     */
    public static String[] getPermissionInfo(Context ctx,String name){
        PackageManager pacMan = ctx.getPackageManager();
        // Filled only on success; every failure path returns null instead of this array.
        String[] pName = {"",""};
        PermissionInfo pInfo = null;
        try {
            pInfo = pacMan.getPermissionInfo(name, PackageManager.GET_META_DATA);
            String label = (String) pInfo.loadLabel(pacMan);
            String descrp = (String) pInfo.loadDescription(pacMan);
            // Both label and description must be non-null, otherwise the method returns null even
            // when the permission exists.
            if(label != null && descrp != null){
                pName[0] = (String)pInfo.loadLabel(pacMan);
                pName[1] = (String)pInfo.loadDescription(pacMan);
                return pName;
            }else{
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }





    // 설치 프로그램(installer) 정보가 있으면 true
    public static boolean isGooglePlaySource(Context context){
        PackageManager pacMan = context.getPackageManager();
        // Looks up the installer of the calling app's own package.
        String name = getPackageName(context);
        String installer;
        try{
            // Any exception from the lookup, not only name-not-found, is treated as no installer.
            installer = pacMan.getInstallerPackageName(name);
        } catch (Exception ignored) {
            return false;
        }
        // Any non-null installer name counts as true, whichever installer package it is.
        if(installer == null)
            return false;
        else
            return true;
    }

    public static boolean isGooglePlaySource(Context context,String packageName){
        PackageManager pacMan = null;
        String installer = null;
        // A null context returns false instead of throwing.
        if(context!=null)
            pacMan = context.getPackageManager();
        else
            return false;
        try{
            installer = pacMan.getInstallerPackageName(packageName);
        }catch(Exception e){
            return false;
        }
        if(installer!=null)
            return true;
        else
            return false;
    }
    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * A substring match on the service class name, so a short argument such as "Service" matches
     * many services.
     */
    public static boolean isServiceAlive(Context context,String packageAndClassName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are examined, so a service past that limit is reported as
        // not running.
        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(200);
        for (int i = 0; i  < procList.size() ; i++) {
            if (procList.get(i).service.getClassName().contains(packageAndClassName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 해당 서비스가 시작되었는지 체크한다.
     * @param ctx {@link Context}
     * @param packageName 패키지이름
     * @param className 클래스이름
     * @return 서비스가 구동중일 경우 true, otherwise false;
     */
    public static boolean isServiceAlive(Context ctx,String packageName,String className){
        ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(200);
        for (int i = 0; i  < procList.size() ; i++) {
            // The service's process must equal the package name, which holds for services running
            // in the default process.
            if (procList.get(i).process.equals(packageName)) {
                // The names are joined with no separator, so className needs its leading dot, e.g.
                // "com.example" + ".SyncService".
                if(procList.get(i).service.getClassName().equals(packageName + className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 주어진 패키지의 서비스가 시작 되었는지 체크한다..
     * @param ctx {@link Context}
     * @param serviceName 서비스의 패키지이름
     * @return 서비스가 실행 중 일시 true, otherwise false;
     */
    public static boolean isServiceRunning(Context ctx,String serviceName) {
        ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procList = manager.getRunningServices(200);
        for (ActivityManager.RunningServiceInfo service: procList) {
            // Compares only the package of each running service, so any service from that package
            // gives true.
            if (service.service.getPackageName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 해당 프로세스가 실행되었는지 체크한다.
     * @param ctx {@link Context}
     * @param processName 패키지이름
     * @return true if this process currently running, false otherwise.
     */
    public static boolean isProcessRunning(Context ctx,String processName) {
        ActivityManager actManger = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Matching below is exact, so a service running in a sub-process named "pkg:remote" does
        // not match "pkg".
        List<ActivityManager.RunningAppProcessInfo> procList = actManger.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : procList) {
            if(info.processName.equals(processName)){
                return true;
            }
        }
        return false;
    }

    public static String getLocaleInfo(Context ctx){
        Locale lc = ctx.getResources().getConfiguration().locale;
        // Returns only the language code, such as "en" or "ko", dropping country and variant.
        return lc.getLanguage();
    }

    public static int getNotificationDefaultSound(Context ctx){
        AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        int audioMode = audioManager.getRingerMode();
        // Maps ringer mode to a notification defaults flag: normal gives sound, silent gives
        // lights only, vibrate and any unknown mode give vibration.
        switch(audioMode){
            case AudioManager.RINGER_MODE_NORMAL:
                return Notification.DEFAULT_SOUND;
            case AudioManager.RINGER_MODE_SILENT:
                return Notification.DEFAULT_LIGHTS;
            case AudioManager.RINGER_MODE_VIBRATE:
                return Notification.DEFAULT_VIBRATE;
            default:
                return Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * Checks if application is preloaded or not.
     * @param pInfo The {@link PackageInfo} instance of the application to check
     * @return true if application is preloaded, false otherwise
     */
    public static boolean isAppPreloaded(PackageInfo pInfo) {
        // Returns bit mask: ApplicationInfo.FLAG_SYSTEM - When set installed app is as part of system image
        return (pInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==1;
    }

    /**
     * Checks whether installing applications from unknown sources is allowed.
     *
     * @param ctx {@link Context}
     * @return true if installing from unknown sources is allowed.
     *         false otherwise.
     */
    public static boolean isUnKnownSourceAllowed(Context ctx)
    {
        // The setting is read with a default of 0, so a missing value counts as not allowed.
        return (Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0);
    }

    public static void updateGcmRegistration(Context context , String senderId) {
    }

    /**
     * 주어진 패키지의 <application> 에 launcher activity 이름을 가져온다.
     * @param ctx {@link Context}
     * @return activity 이름
     */

    public static String getLauncherClassName(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        // Queries every launcher activity installed on the device and then filters to this app's
        // package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            // The package comparison ignores case; the first matching activity wins, and null is
            // returned when none matches.
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(ctx.getPackageName())){
                return info.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * 로그인 체크
     * @param actionUrl 요청할 URL
     * @return 응답 JSON, 실패 시 빈 JSONObject
     */
    public static org.json.JSONObject loginCheck(String actionUrl){

        // Performs a blocking network read on the calling thread, so it must not run on the main
        // thread.
        BufferedReader reader = null;
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try
        {
            URL url = new URL(actionUrl);
            URLConnection conn = url.openConnection();

            // read the response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            // Lines are joined without newlines, which JSON parsing tolerates between tokens.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }

            // A bad URL, an I/O error or a body that is not a JSON object is caught below and
            // leaves the empty object as the result.
            jsonObject = new org.json.JSONObject(jsonString.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    // The reader is closed in finally so the stream is released whether parsing
                    // succeeded or failed.
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 알림창을 보여준다.<br/>
     * 버튼은 오직 한개만 나타난다.<br/>
     *
     * @param ctx {@link android.content.Context}
     * @param title 제목
     * @param message 내용
     * @param positive 확인 버튼의 텍스트
     */
    public static void showPopupYes(Context ctx, String title, String message, String positive){
        // A null click listener makes the single button simply dismiss the dialog; the context
        // must be able to host a dialog, such as an Activity.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .show();
    }

    /**
     * 리소스 R 파일의 drawable 아이디를 가져온다.
     *
     * @return Resource R 의 아이디값
     */
    public static int getDrawable(Context ctx, String name){
        // getIdentifier returns 0 when no drawable with that name exists, so callers should check
        // for 0 before using the id.
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    public static String generateMD5(String pass)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text could hash differently
            // under another charset.
            md.update(pass.getBytes());
            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++)
            {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0A gives "10a" and then "0a", and byte -1 gives 255 + 256 = 511, "1ff",
                // then "ff".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            // The result is always 32 lowercase hex characters for the 16-byte digest.
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the input is then returned unchanged.
        return pass;
    }
}
