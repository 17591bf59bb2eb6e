/*
 * Shows a floating memory indicator in a system overlay window and refreshes its icon on a timer.
 * On creation it removes any earlier view, builds a new one at the saved position if
 * "show_notification_memory" is on, and starts the refresh loop. It also registers receivers for
 * configuration changes and for screen on and off, the latter being a SchedulerReceiver. Later
 * start intents rebuild or remove the view, or restart or stop the loop. The view and its layout
 * params are static, so the static helpers can restyle it from elsewhere, and they do nothing
 * while no view exists.
 */
package pelrator.membooster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import pelrator.membooster.R;
import pelrator.membooster.RunningAppActivity;
import pelrator.membooster.util.Config;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;

public class SystemViewService extends Service {
    public static final String UPDATE_VIEW = "pelrator.membooster.update_view";
    public static final String REMOVE_VIEW = "pelrator.membooster.remove_view";
    public static final String REFRESH_HANDLER = "pelrator.membooster.REFRESH_HANDLER";
    public static final String REMOVE_HANDLER = "pelrator.membooster.add_view";
    /**
     * Same string as Intent.ACTION_CONFIGURATION_CHANGED.
     */
    private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    // widget memory variable
    private static ImageView mCapturer = null;
    /**
     * Assigned by setViewLocation and reused by updateView and updateTransparency, so it is only
     * meaningful while mCapturer is set.
     */
    private static LayoutParams layoutparams;
    /**
     * Created with the service on its main thread; the refresh loop posts here, and removing
     * callbacks stops the loop.
     */
    Handler handler = new Handler();
    Context context = this;
    private BroadcastReceiver mReceiver;
    /**
     * A configuration change such as rotation rebuilds the overlay, so its position is computed
     * again from the new screen size.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            if (BCAST_CONFIGCHANGED.equals(myIntent.getAction())) {
                if (Util.getPreferenceBoolean(getApplicationContext(), "show_notification_memory", true)) {
                    startService(new Intent(UPDATE_VIEW).setPackage(getPackageName()));
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        onRemoveOlverlayView();
        stopForeground(true);

        handler.removeCallbacksAndMessages(null);
        // Exceptions from unregistering are ignored.
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mReceiver);
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mCapturer is static, so a view left by an earlier instance is removed before a new one
        // is built.
        onRemoveOlverlayView();

        if (Util.getPreferenceBoolean(this, "show_notification_memory", true)) {
            mCapturer = null;
            setViewLocation(getApplicationContext());
            repeat(handler);
        }

        // Register broadcast receiver available
        IntentFilter filter = new IntentFilter();
        filter.addAction(BCAST_CONFIGCHANGED);
        registerReceiver(mBroadcastReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new SchedulerReceiver();
        registerReceiver(mReceiver, filter1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service; the views from
        // onCreate are kept as they are.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        String action = intent.getAction();
        if (UPDATE_VIEW.equals(action)) {
            onRemoveOlverlayView();
            setViewLocation(getApplicationContext());
            repeat(handler);
        } else if (REMOVE_VIEW.equals(action)) {
            onRemoveOlverlayView();
        } else if (REFRESH_HANDLER.equals(action)) {
            // Callbacks are removed before starting again; otherwise each request would add
            // another parallel refresh loop.
            removeHander(handler);
            repeat(handler);
        } else if (REMOVE_HANDLER.equals(action)) {
            removeHander(handler);
        }
        return START_STICKY;
    }

    /**
     * The finally block clears mCapturer even if removeView throws, so the static helpers stop
     * touching a detached view.
     */
    private void onRemoveOlverlayView() {
        try {
            if (mCapturer != null) {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .removeView(mCapturer);
            }
            removeHander(handler);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            mCapturer = null;
        }
    }

    /**
     * availMem is divided by 1048576 to get MiB before choosing the icon with the total.
     */
    public static void setOverlayIndicator(Context context) {
        if (mCapturer != null) {
            long avail = (Util.getAvailMemory(context) / 1048576L);
            long total = Util.readTotalRam(context);
            mCapturer.setImageResource(ThemeUtil.getOverlayIndicatorId(avail, total, context));
        }
    }

    /**
     * x and y are absolute pixels from the top-left; they are not saved to preferences.
     */
    public static void updateView(Context context, int x, int y) {
        if (mCapturer != null) {
            layoutparams.x = x;
            layoutparams.y = y;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(mCapturer, layoutparams);
        }
    }

    /**
     * ImageView.setAlpha(int) takes 0 to 255; setViewLocation's default is 150.
     */
    public static void updateTransparency(Context context, int transparency) {
        if (mCapturer != null) {
            mCapturer.setAlpha(transparency);
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(mCapturer, layoutparams);
        }
    }

    /**
     * Padding is the dimension divided by the size and truncated; a 12 px dimension at size 2.0
     * gives 6 px on each side.
     */
    public static void updateOverlayWidgetPadding(Context localContext, float overlayWidgetSize) {
        if (mCapturer != null) {
            float slop = localContext.getResources().getDimension(R.dimen.overlay_widget_padding)
                    / overlayWidgetSize;
            int paddingSlop = (int) slop;
            mCapturer.setPadding(paddingSlop, paddingSlop, paddingSlop, paddingSlop);
        }
    }

    /**
     * Create the overlay widget and add it at the saved location
     */
    public void setViewLocation(final Context context) {
        // Position is stored per mille of the screen. On a 1080×1920 display, the defaults 450 and
        // 8 give x = 486 and y = 15 (15.36 truncated).
        Display localDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);

        int xmax = localDisplayMetrics.widthPixels;
        int ymax = localDisplayMetrics.heightPixels;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This replaces the static reference, so any earlier view must already be removed; both
        // callers do that first.
        mCapturer = (ImageView) inflater.inflate(R.layout.image_view, null);
        mCapturer.setAlpha(Util.getPreferenceInt(context, "pelrator.membooster.config.transparency", 150));
        mCapturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "101" boosts, "102" opens the running-app list, and "103" or any other value
                    // does nothing.
                    String keyAction = Util.getPreferenceString(context, "action_onclick_overlay_widget", "101");
                    actionSetKey(keyAction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // action longclick-- of overlay widget
        mCapturer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    String keyAction = Util.getPreferenceString(context, "action_longclick_overlay_widget", "102");
                    actionSetKey(keyAction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        float overlayWidgetSize = Config.get(context).getOverlayWidgetSize();
        updateOverlayWidgetPadding(context, overlayWidgetSize);

        int mHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bar_height);
        // The overlay is twice as wide as the notification-bar height.
        int mWidth = mHeight * 2;
        // When both click actions are "103", FLAG_NOT_TOUCHABLE is added so touches pass through
        // to what lies below.
        layoutparams = new LayoutParams(mWidth, mHeight, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | (checkAction() ? LayoutParams.FLAG_NOT_TOUCHABLE : 0)
                , PixelFormat.TRANSLUCENT);
        layoutparams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutparams.x = Util.getPreferenceInt(context, "location_width", 450) * xmax / 1000;
        layoutparams.y = Util.getPreferenceInt(context, "location_height", 8) * ymax / 1000;
        // The icon is set before the view is added, so it never appears blank.
        setOverlayIndicator(context);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(mCapturer, layoutparams);
    }

    /**
     * The first refresh comes after 1 second, then every period (default 300000 ms, 5 minutes).
     * Each call starts a separate loop, so callers clear the handler first.
     */
    public void repeat(final Handler handler) {
        final int period = Integer.parseInt(Util.getPreferenceString(this, "refresh_overlay_widget", "300000"));
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                setOverlayIndicator(context);
                handler.postDelayed(this, period);
            }
        };
        handler.postDelayed(repeat, 1000);
    }

    /**
     * Exceptions, including a null handler, are swallowed.
     */
    public void removeHander(Handler handler) {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * method action onclick or onLongclick
     *
     * @param keyAction
     */
    private void actionSetKey(String keyAction) {
        // Any key other than "101" or "102" falls through without an action.
        if (keyAction.equals("101")) {
            Util.killProcess(getApplicationContext(), 2);
        } else if (keyAction.equals("102")) {
            Intent myIntent1 = new Intent(
                    context, RunningAppActivity.class);
            myIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent1);
        } else if (keyAction.equals("103")) {

        }
    }

    private boolean checkAction() {

        /***
         ** True when both onclick & onlongclick are NONE: the overlay widget
         * is then not touchable and the user can touch through it.
         ***/

        return Util.getPreferenceString(this, "action_onclick_overlay_widget", "101").equals("103")
                && Util.getPreferenceString(context, "action_longclick_overlay_widget", "102").equals("103");
    }

}
