package com.seldabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Static UI helpers. One shared toast and one shared progress dialog are kept across all callers.
 */
public final class WidgetUtil {

    /**
     * Holds the most recently shown progress dialog, so that a new one or an end call can dismiss
     * it.
     */
    static ProgressDialog mProgress;

    /**
     * Reused so that a new message replaces the one on screen instead of queueing behind it.
     */
    static Toast mToast;


    /**
     * Toast.LENGTH_LONG 을 이용한다.
     * Main-thread 에서 실행하지 않을때 사용한다.
     *
     * @param ctx {@link android.content.Context}
     * @param msg 토스트에 표시할 메시지
     */
    public static void makeToastLong(Context ctx,final String msg){
        // ctx must be an Activity. Any other Context fails this cast.
        final Activity act = (Activity)ctx;
        act.runOnUiThread(new Runnable() {
            public void run() {
                // The first call creates the toast bound to this Activity. Later calls reuse it,
                // even when made from another Activity.
                if(mToast == null) {
                    mToast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
                } else{
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_LONG);
                }
                mToast.show();
            }
        });
    }

    /**
     * Toast.LENGTH_SHORT
     * Main-thread 에서 실행하지 않을때 사용한다.
     *
     * @param ctx {@link android.content.Context}
     * @param msg 토스트에 표시할 메시지
     */
    public static void makeToastShort(Context ctx,final String msg){
        final Activity act = (Activity)ctx;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if(mToast == null) {
                    mToast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
                } else{
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    /**
     * 이미지를 보여준다.
     * Main-thread 에서 실행하지 않을때 사용한다.
     *
     * @param ctx {@link android.content.Context}
     * @param resId 화면에 표시할 이미지의 리소스 아이디
     */
    public static void makeToastImage(final Context ctx,final int resId){
        ((Activity)ctx).runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout innerLayout = new LinearLayout(ctx);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLayout.setLayoutParams(linearParams);
                innerLayout.setBackgroundResource(resId);
                innerLayout.setGravity(Gravity.CENTER);        //LinearLayout 가운데 정렬
                // The text is empty because the view is replaced by the image layout on the next
                // line.
                Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
                toast.setView(innerLayout);
                toast.show();
            }
        });
    }

    /**
     * Toast.LENGTH_LONG 을 이용한다.
     *
     * @param ctx {@link android.content.Context}
     * @param msg 토스트에 표시할 메시지
     */
    public static void makeToastLongLeft(Context ctx,final String msg){
        final Activity act = (Activity)ctx;
        act.runOnUiThread(new Runnable() {
            public void run() {
                // A new toast is built each time and the shared mToast is left alone, so these can
                // stack with other toasts.
                Toast toast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Toast.LENGTH_SHORT
     *
     * @param ctx {@link android.content.Context}
     * @param msg 토스트에 표시할 메시지
     */
    public static void makeToastShortLeft(Context ctx,final String msg){
        final Activity act = (Activity)ctx;
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * Main-Thread 에서 실행 되었을 때에 실행한다.<br/>
     * 일정 시간동안 화면에 표시한다.<br/>
     *
     * @param ctx {@link android.content.Context}
     * @param msg 화면에 재시할 메시지
     * @param duration Toast.LENGTH_LONG 또는 Toast.LENGTH_SHORT
     */
    public static void makeToast(Context ctx,final String msg, int duration){
        // Has no runOnUiThread wrapper, so it must be called on the main thread.
        Toast.makeText(ctx, msg, duration).show();
    }

    /**
     * 알림창을 보여준다.<br/>
     * 버튼은 오직 한개만 나타난다.<br/>
     *
     * @param ctx {@link Context}
     * @param title 제목
     * @param message 내용
     * @param positive 확인 버튼의 텍스트
     */
    public static void showPopupYes(Context ctx,String title,String message,String positive){
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setNeutralButton(positive, null).show();
    }

    /**
     * 알림창을 보여준다.<br/>
     * 버튼은 값이 null 이 아닌것들만 나타난다.<br/>
     *
     * @param ctx {@link Context}
     * @param title 제목
     * @param message 내용
     * @param pos 긍정 버튼의 텍스트
     * @param neg 부정 버튼의 텍스트
     */
    public static void showPopupYesNo(Context ctx,String title,String message,String pos , String neg){

        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(neg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * 알림창을 보여준다.<br/>
     * 버튼은 값이 null 이 아닌것들만 나타난다.<br/>
     *
     * @param ctx {@link Context}
     * @param title 제목
     * @param message 내용
     * @param pos 긍정 버튼의 텍스트
     * @param neu 중립 버튼의 텍스트
     * @param neg 부정 버튼의 텍스트
     */
    public void showPopupYesNoCan(Context ctx,String title,String message,String pos,String neu,String neg) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton(neu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(neg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * 주어진 리스트(item)를 알림창에 띄운다.<br/>
     * 버튼은 오직 하나만 나타난다.<br/>
     *
     * @param ctx {@link Context}
     * @param items 리스트의 내용
     * @param title 제목
     * @param noTitle 버튼 텍스트
     */
    public void showPopupListCan(Context ctx,final String[] items,String title,String noTitle) {
        new AlertDialog.Builder(ctx).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                    }
                })
                .setNegativeButton(noTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * progress bar 를 보여준다.<br/>
     *
     * @param act {@link Activity}
     */
    public static void startProgressBar(final Activity act){
        act.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    // Any dialog still showing is dismissed first, so at most one spinner is on
                    // screen.
                    if(mProgress!=null){
                        mProgress.dismiss();
                    }
                    mProgress = new ProgressDialog(act);
                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgress.setMessage("Please wait...");
                    // Cancelable, so the back key can close the spinner before endProgressBar is
                    // called.
                    mProgress.setCancelable(true);
                    mProgress.show();
                } catch(Exception ignored){

                }

            }
        });

    }

    /**
     * progress bar 를 보여준다.<br/>
     *
     * @param act {@link Activity}
     * @param msg 화면에 보일 메시지
     */
    public static void startProgressBar(final Activity act,final String msg)
    {
        act.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    if(mProgress!=null){
                        mProgress.dismiss();
                    }
                    mProgress = new ProgressDialog(act);
                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgress.setMessage(msg);
                    mProgress.setCancelable(true);
                    mProgress.show();
                }catch(Exception e){
                }

            }
        });
    }

    /**
     * progress bar 를 종료한다.<br/>
     *
     * @param act {@link Activity}
     */
    public static void endProgressBar(final Activity act)
    {
        act.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    // The reference is kept after dismissing. A later start call dismisses it
                    // again before replacing it.
                    if(mProgress!=null){
                        mProgress.dismiss();
                    }
                }catch(Exception ignored){

                }
            }
        });
    }
    /**
     * 키보드를 보여준다.<br/>
     *
     * @param ctx {@link Context}
     * @param forceTarget {@link EditText}
     *
     */
    public static void showSoftKeyboard(Context ctx,EditText forceTarget){
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests an ordinary, non-forced show.
        inputMethodManager.showSoftInput(forceTarget, 0);
    }

    /**
     * 키보드를 감춘다.<br/>
     *
     * @param ctx {@link Context}
     * @param forceTarget {@link EditText}
     */
    public static void hideSoftKeyboard(Context ctx,EditText forceTarget){
        InputMethodManager inputMethodManager = (InputMethodManager)ctx. getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of the window that holds forceTarget, so the view must be attached.
        inputMethodManager.hideSoftInputFromWindow(forceTarget.getWindowToken(), 0);
    }

    public final Handler showPopupHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what){

            }

        }
    };

    /**
     * 앱을 종료한다.<br/>
     *
     * @param ac {@link Activity}
     */
    public static void exitApp(Activity ac){
        // The process is killed last, since nothing after killProcess runs. Every activity and
        // service in this process ends with it.
        ac.moveTaskToBack(true);
        ac.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public static Drawable getDrawable(Context ctx,int img){
        // Throws Resources.NotFoundException for an unknown id.
        Drawable d = ctx.getResources().getDrawable(img);
        return d;
    }

    public static void showTopView(Context ctx,View topView){
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        int windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        int windowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_PHONE places the view above other apps. NOT_FOCUSABLE passes key input to the
        // window below, and DIM_BEHIND darkens the content underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_PHONE,
                                                                          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        wm.addView(topView, params);
    }

    public static void showTopView(Context ctx,View topView,boolean isFullScreen){
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        int windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        int windowWidth = WindowManager.LayoutParams.MATCH_PARENT;
        // The content below is dimmed only in full-screen mode. Both modes stay non-focusable.
        int flag = isFullScreen ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_DIM_BEHIND : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_PHONE,
                                                                          flag, PixelFormat.TRANSLUCENT);
        // Full-width banner anchored to the top of the screen.
        params.gravity = Gravity.TOP;
        wm.addView(topView, params);
    }

    public static void hideTopView(Context ctx,View topView){
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        // The view must currently be attached through the WindowManager. Otherwise removeView
        // throws IllegalArgumentException.
        wm.removeView(topView);
    }








}
