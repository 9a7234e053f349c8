/*
 * Builds and drives a lock-screen overlay. The constructor inflates the content, places it inside
 * a slide-to-finish view and an optional tip layer in the parent layout, and registers itself with
 * the presenter as its unlock, view and state listener. initLockScreen has to run before onStart,
 * because it creates the background switcher contents and the RootView. After that, the lifecycle
 * calls and presenter flags become integer events that dispatchEvent forwards to the RootView. One
 * Handler carries the alarm broadcast, image setting, the periodic wallpaper reload and
 * wallpaper-change updates, and every unlock path ends in the UnlockHandler.
 */
package com.jb.zcamera.screenlock.engine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.screenlock.chargelocker.component.slide.SlideFinishView;
import com.jb.zcamera.screenlock.defaulttheme.BatteryState;
import com.jb.zcamera.screenlock.defaulttheme.RootView;
import com.jb.zcamera.screenlock.drawable.ResourceBitmapDrawable;
import com.jb.zcamera.screenlock.launcher.LockView;
import com.jb.zcamera.screenlock.setting.LockerSettings;
import com.jb.zcamera.screenlock.setting.WallpaperManager;
import com.jb.zcamera.screenlock.unlock.UnlockHandler;
import com.jb.zcamera.screenlock.util.DeviceConfig;
import com.jb.zcamera.screenlock.util.LockerFlags;
import com.jb.zcamera.screenlock.util.LockerLog;
import com.jb.zcamera.screenlock.util.MemoryUtil;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.RecyclableBitmapDrawable;
import com.seals.camera360.selfie.beauty.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as click listener for the tip buttons and as the presenter's unlock, view and state
 * callback, so the presenter reaches this manager through the four setters called in the
 * constructor.
 */
public class LockScreenManager implements View.OnClickListener, SubsPresenter.UnlockListener,
        SubsPresenter.SubsViewCallback, SubsPresenter.StateListener {
    // AlarmClock
    AlarmManager alarmManager;
    /**
     * The pending broadcast that scheduleAlarm last handed to AlarmManager; it is kept so a later
     * reschedule or the handler's alarm message can cancel it.
     */
    PendingIntent alarmIntent;
    // View
    private Activity activity = null;
    private RootView rootView = null;
    private LockView lockView = null;
    private ViewGroup rootContainer = null;
    private View statusBarView;
    private View navBarView;
    private SlideFinishView slideView;
    private ImageSwitcher backgroundSwitcher;
    private RelativeLayout tipLayout;
    private FrameLayout parentLayout;
    // Listener
    private SubsPresenter listener = null;
    // Member
    private Context context = null;
    private UnlockHandler unlockHandler = null;
    private boolean destroyed = false;
    private boolean translucent = false;
    private int pendingState = -1;
    private boolean keepAwake = false;
    // Config
    public int screenWidth;
    public int backgroundHeight;
    /**
     * Forced to 1 in the constructor, then passed to the RootView as "istime24" in both the config
     * map and the start bundle.
     */
    public int timeFormat24 = 0;

    /**
     * Tried in order against the system's formatted next-alarm text, and the first pattern that
     * parses wins; for example "Mon 7:30 AM" fails the first pattern and matches "E h:mm aa".
     */
    private static final String[] twelveHourPatterns = new String[]{"E aah:mm", "E h:mm aa", "E aa h:mm", "aah:mm E",
            "h:mm aa E", "aa h:mm E"};

    private static final String[] twentyFourHourPatterns = new String[]{"E k:mm", "k:mm E"};

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this manager; what 0 to 3 select alarm, image, periodic reload and wallpaper-change
     * handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Runs when the delay set in scheduleAlarm elapses; "pass" is true only if the
                // seconds until the alarm were positive at scheduling time, and the system alarm
                // is then cancelled so the same broadcast is not sent again by AlarmManager.
                Intent intent = new Intent("com.jiubang.goscreenlock.alarm");
                intent.putExtra("pass", msg.arg1 > 0);
                context.sendBroadcast(intent);
                if (alarmManager != null && alarmIntent != null) {
                    alarmManager.cancel(alarmIntent);
                }
            } else if (msg.what == 1) {
                // Expects obj to be a three-element array of the target ImageView, a Bitmap that
                // may be null, and a fallback Drawable used when the bitmap is null.
                Object[] objs = (Object[]) msg.obj;
                ImageView imageView = (ImageView) objs[0];
                Bitmap bitmap = (Bitmap) objs[1];
                Drawable defaultDrawable = (Drawable) objs[2];
                if (objs[1] != null) {
                    imageView.setBackgroundDrawable(new ResourceBitmapDrawable(context.getResources(), bitmap));
                } else {
                    imageView.setBackgroundDrawable(defaultDrawable);
                }
            } else if (msg.what == 2) {
                // Re-posts itself, so the wallpaper reloads every 6000 ms from onStart until
                // onStop removes message 2.
                WallpaperManager.getInstance().reload();
                handler.sendEmptyMessageDelayed(2, 6000);
            } else if (msg.what == 3) {
                // Posted by the wallpaper listener so the switcher is changed on the handler's
                // thread; a null bitmap falls back to the themed default background, and a missing
                // switcher drops the update.
                Bitmap bitmap = (Bitmap) msg.obj;
                if (backgroundSwitcher == null) {
                    return;
                }
                if (bitmap != null) {
                    backgroundSwitcher.setImageDrawable(new RecyclableBitmapDrawable(bitmap));
                } else {
                    Drawable drawable = ThemeManager.getInstance().getDrawable(R.drawable.locker_default_bg,
                            R.drawable.homepage_bg);
                    backgroundSwitcher.setImageDrawable(drawable);
                }
            }
        }
    };

    /**
     * Order matters: the slide view is added to the parent before the tip layout, so the tip
     * layer, as the later FrameLayout child, lies above it and receives touches first.
     */
    public LockScreenManager(Context context, FrameLayout parentLayout, FrameLayout.LayoutParams params,
            UnlockHandler unlockHandler, SubsPresenter listener, boolean keepAwake) {
        this.keepAwake = keepAwake;
        this.listener = listener;
        this.unlockHandler = unlockHandler;
        this.context = context;
        this.parentLayout = parentLayout;
        this.translucent = LockerSettings.isTranslucent();
        this.listener.bindManager(this);
        this.listener.setStateListener(this);
        this.listener.setSubsViewCallback(this);
        this.listener.setUnlockListener(this);

        // Inflated without a parent and given to the SlideFinishView; finishing the slide to the
        // right calls unlock.
        rootContainer = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.fb, null);
        lockView = (LockView) rootContainer.findViewById(R.id.q4);
        backgroundSwitcher = (ImageSwitcher) rootContainer.findViewById(R.id.a3h);
        this.slideView = new SlideFinishView(this.context, SlideFinishView.Direction.RIGHT_FINISH, rootContainer,
                new Runnable() {
                    @Override
                    public void run() {
                        unlock();
                    }
                });
        this.parentLayout.addView(slideView, params);
        // A zero background height is taken to mean DeviceConfig has not been initialised yet.
        if (DeviceConfig.backgroundHeight == 0) {
            DeviceConfig.init(this.context);
        }
        backgroundHeight = DeviceConfig.backgroundHeight;
        LockerLog.log("cover", "默认主题背景高度 " + backgroundHeight);
        screenWidth = DeviceConfig.screenWidth;
        timeFormat24 = 1;
        addTouchLayout(this.parentLayout, params);
    }

    /**
     * The factory has to be set before setImageDrawable, because the switcher builds its child
     * ImageViews from it; the black background shows through during the fade between images.
     */
    private void initBackground() {
        backgroundSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        backgroundSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageview = new ImageView(context);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return imageview;
            }
        });
        backgroundSwitcher.setBackgroundColor(Color.BLACK);
        // Uses the currently loaded wallpaper if one exists, otherwise the theme's default lock
        // background.
        Bitmap bitmap = WallpaperManager.getInstance().getBitmap();
        if (bitmap != null) {
            backgroundSwitcher.setImageDrawable(new RecyclableBitmapDrawable(bitmap));
        } else {
            Drawable drawable = ThemeManager.getInstance().getDrawable(R.drawable.locker_default_bg,
                    R.drawable.homepage_bg);
            backgroundSwitcher.setImageDrawable(drawable);
        }
    }

    /**
     * The touch listener returns true for every event, so while the tip is shown nothing reaches
     * the slide view underneath; only the two buttons react, through onClick.
     */
    private void addTouchLayout(FrameLayout parentLayout, FrameLayout.LayoutParams params) {
        if (LockerSettings.isTipEnabled()) {
            tipLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.f5, null);
            tipLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            tipLayout.findViewById(R.id.a2w).setOnClickListener(this);
            tipLayout.findViewById(R.id.a2x).setOnClickListener(this);
            parentLayout.addView(tipLayout, params);
        }
    }

    /**
     * Sizes the status bar and navigation bar placeholders.
     */
    public void layoutBars() {
        // The status bar spacer is shown only when the window is not translucent and DeviceConfig
        // reports a positive height, but its height is taken from BatteryState; the navigation
        // spacer follows the same pattern.
        statusBarView = rootContainer.findViewById(R.id.a3j);
        // ajust status bar
        if (!translucent && DeviceConfig.statusBarHeight > 0) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = BatteryState.statusBarHeight;
            statusBarView.setLayoutParams(params);
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        navBarView = rootContainer.findViewById(R.id.a3k);
        if (DeviceConfig.navBarHeight() <= 0) {
            navBarView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = navBarView.getLayoutParams();
            params.height = BatteryState.navBarHeight;
            navBarView.setLayoutParams(params);
            navBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the stored context, re-initialises the lock view and background, then builds the
     * RootView; destroyed is reset only on success, which lets a later onDestroy release again.
     * Returns false if the RootView could not be created.
     */
    public boolean initLockScreen(Context context) {
        this.context = context;
        if (null != lockView) {
            lockView.setVisibility(View.VISIBLE);
            lockView.init();
        }
        initBackground();
        if (createRootView()) {
            destroyed = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * An OutOfMemoryError is caught, memory is trimmed and false is returned; when rootView stays
     * null, dispatchEvent ignores every later event.
     */
    private boolean createRootView() {
        boolean isOk = false;
        LockerLog.log("LifeCycle", "GOLockScreenManager creatDefaultAppView");
        try {
            rootView = new RootView(context.getApplicationContext(), buildConfigMap());
            lockView.addView(rootView);
            isOk = true;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            MemoryUtil.trimMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOk;
    }

    /**
     * Event codes: 0 start, 1 stop, 2 resume, 3 pause, 4 destroy, and 5 to 9 the call, sms,
     * battery state, battery level and theme preview monitor events. With no RootView every code
     * is a no-op.
     */
    private void dispatchEvent(int event) {
        if (rootView != null) {
            switch (event) {
                case 0:
                    // Repeats most of buildConfigMap, but with isquake true instead of false and
                    // lockbg 1 instead of 0.
                    Bundle extra = new Bundle();
                    extra.putBoolean("isdisplaydate", true);
                    extra.putString("dateformat", "default");
                    extra.putBoolean("islocksound", true);
                    extra.putBoolean("isunlocksound", true);
                    extra.putBoolean("isquake", true);
                    extra.putInt("istime24", timeFormat24);

                    extra.putInt("call", EventType.CALL);
                    extra.putInt("sms", EventType.SMS);
                    extra.putInt("batterystate", EventType.BATTERY_STATE);
                    extra.putInt("batterylevel", EventType.BATTERY_LEVEL);

                    extra.putInt("lockbg", 1);

                    extra.putBoolean("isfullscreen", true);
                    boolean translucent = LockerFlags.translucentSysBar;
                    extra.putBoolean("translucentSysBar", translucent);

                    rootView.onStart(extra);

                    break;
                case 1:
                    rootView.onStop();
                    break;
                case 2:
                    rootView.onResume();

                    // onShow and the statistics are sent only while the screen is on, so a resume
                    // with the screen off does not count as a show.
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (isScreenOn) {
                        rootView.onShow();
                        ProStatistics.recordEvent("6");
                        ProStatistics.recordClick("custom_lk_show");
                    }

                    break;
                case 3:
                    rootView.onPause();
                    break;
                case 4:
                    rootView.onDestroy();
                    break;
                case 5:
                    sendMonitorEvent("call", EventType.CALL);
                    break;
                case 6:
                    sendMonitorEvent("sms", EventType.SMS);
                    break;
                case 7:
                    sendMonitorEvent("batterystate", EventType.BATTERY_STATE);
                    break;
                case 8:
                    sendMonitorEvent("batterylevel", EventType.BATTERY_LEVEL);
                    break;
                case 9:
                    sendMonitorEvent("themepreview", EventType.THEME_PREVIEW);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Relies on rootView being non-null; its only caller, dispatchEvent, checks that first.
     */
    private void sendMonitorEvent(String name, int type) {
        LockerLog.log("LifeCycle", "GOLockScreenManager sendMonitorEvent");
        Bundle extra = new Bundle();
        extra.putString("type", name);
        extra.putInt("param", type);
        rootView.onMonitor(extra);
    }

    /**
     * Read once when the RootView is constructed; orientation is fixed to portrait and the screen
     * and bar sizes come from DeviceConfig at that moment.
     */
    private Map<String, Object> buildConfigMap() {
        Map<String, Object> config = new HashMap<>();
        config.put("isdisplaydate", true);
        config.put("dateformat", "default");
        config.put("islocksound", true);
        config.put("isunlocksound", true);
        config.put("isquake", false);
        config.put("istime24", timeFormat24);
        config.put("call", EventType.CALL);
        config.put("sms", EventType.SMS);
        config.put("batterystate", EventType.BATTERY_STATE);
        config.put("batterylevel", EventType.BATTERY_LEVEL);
        config.put("lockbg", 0);
        config.put("isfullscreen", true);
        boolean isLandScape = false;
        config.put("isportrait", !isLandScape);
        config.put("screenheight", DeviceConfig.screenHeight());
        config.put("screenwidth", DeviceConfig.screenWidth);
        config.put("statusbarheight", DeviceConfig.statusBarHeight);
        config.put("navbarheight", DeviceConfig.navBarHeight());

        config.put("channelnumber", 101);
        config.put("ischinachannel", false);
        config.put("isusenotifier", true);

        config.put("isusenotifierapp", true);
        config.put("isusenotifierschedual", true);
        config.put("isusenotifiersmsphone", false);
        config.put("isusenotifiernews", false);

        config.put("apparchitecture", 2);

        return config;
    }

    /**
     * Bars are laid out before the start event reaches the RootView. Each call adds a new
     * wallpaper listener, and onStop clears them all with removeListeners. The first periodic
     * reload runs 6000 ms later.
     */
    public void onStart() {
        LockerLog.log("LifeCycle", "GOLockScreenManager onStart");

        layoutBars();
        dispatchEvent(0);
        WallpaperManager.getInstance().addListener(new WallpaperManager.WallpaperListener() {
            @Override
            public void onWallpaperChanged(Uri uri, Bitmap bitmap) {
                handler.sendMessage(handler.obtainMessage(3, bitmap));
            }
        });
        handler.sendEmptyMessageDelayed(2, 6000);
    }

    /**
     * Stops the periodic reload and drops queued wallpaper updates before one final reload; a
     * pending alarm message (what 0) is left in place and removed only in onDestroy.
     */
    public void onStop() {
        LockerLog.log("LifeCycle", "GOLockScreenManager onStop");

        dispatchEvent(1);
        WallpaperManager.getInstance().removeListeners();
        handler.removeMessages(2);
        handler.removeMessages(3);
        WallpaperManager.getInstance().reload();
    }

    /**
     * Sliding is re-enabled on every resume, and the alarm is rescheduled from the current system
     * setting each time.
     */
    public void onResume() {
        LockerLog.log("LifeCycle", "GOLockScreenManager onResume");
        slideView.setCanScroll(true);
        dispatchEvent(2);

        scheduleAlarm(readNextAlarmTime());
    }

    /**
     * -333 is the "no alarm" value returned by readNextAlarmTime. Example: an alarm 90 500 ms
     * ahead gives addSeconds 90, because integer division truncates; the system alarm is set 90 s
     * from now, and the handler message is delayed by the full 90 500 ms with arg1 90.
     */
    private void scheduleAlarm(long nextAlarm) {
        if (nextAlarm != -333) {
            Calendar nextAlarmCal = Calendar.getInstance();
            nextAlarmCal.setTimeInMillis(System.currentTimeMillis());
            long addSeconds = (nextAlarm - System.currentTimeMillis()) / 1000;
            nextAlarmCal.add(Calendar.SECOND, (int) addSeconds);

            LockerLog.log("czm", "add : " + (int) ((nextAlarm - System.currentTimeMillis()) / 1000));

            Intent intent = new Intent("com.jiubang.goscreenlock.alarm");
            intent.putExtra("pass", addSeconds > 0);

            // The old pending intent is cancelled before a new one replaces it, and
            // FLAG_CANCEL_CURRENT also cancels any matching broadcast that already exists.
            if (alarmManager != null && alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }

            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmCal.getTimeInMillis(), alarmIntent);

            Message message = handler.obtainMessage();
            message.arg1 = (int) addSeconds;
            message.what = 0;
            // Removing earlier what-0 messages keeps at most one alarm message queued.
            handler.removeMessages(message.what);
            handler.sendMessageDelayed(message, nextAlarm - System.currentTimeMillis());
        }
    }

    /**
     * Reads the system's formatted next-alarm text and picks a pattern list from the 24-hour
     * setting. It copies hour, minute and weekday onto the current time, clears the seconds, and
     * moves a past result one week ahead. Example: on Wednesday at 10:00, the text "Wed 9:00"
     * gives this Wednesday 9:00, which is before now, so next Wednesday 9:00 is returned. Empty or
     * unparseable text yields -333.
     */
    private long readNextAlarmTime() {
        long time;
        String timeString = Settings.System.getString(context.getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED);

        if (TextUtils.isEmpty(timeString)) {
            time = -333;
        } else {
            final boolean is24HourFormat = DateFormat.is24HourFormat(context);
            final Calendar nextAlarmCal = Calendar.getInstance();
            final Calendar alarmTimeCal = Calendar.getInstance();
            boolean parsed = false;
            if (is24HourFormat) {
                for (String pattern : LockScreenManager.twentyFourHourPatterns) {
                    try {
                        // SimpleDateFormat uses the default locale, so the weekday and AM/PM words
                        // must match that locale to parse.
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        Date date = format.parse(timeString);
                        alarmTimeCal.setTime(date);
                        parsed = true;
                        break;
                    } catch (ParseException pe) {
                    }
                }
            } else {
                for (String pattern : LockScreenManager.twelveHourPatterns) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        Date date = format.parse(timeString);
                        alarmTimeCal.setTime(date);
                        parsed = true;
                        break;
                    } catch (ParseException pe) {
                    }
                }
            }
            if (!parsed) {
                time = -333;
            } else {
                // Setting DAY_OF_WEEK moves the date within the current week, which can land in
                // the past; the check below then adds 7 days.
                final int[] fieldsToCopy = new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.DAY_OF_WEEK,};
                for (final int f : fieldsToCopy) {
                    nextAlarmCal.set(f, alarmTimeCal.get(f));
                }
                nextAlarmCal.set(Calendar.SECOND, 0);

                if (nextAlarmCal.before(Calendar.getInstance())) {
                    nextAlarmCal.add(Calendar.DAY_OF_MONTH, 7);
                }
                LockerLog.log("alarm", "看看成不成功：" + nextAlarmCal.toString());
                LockerLog.log("czm", "nextAlarmCal.getTimeInMillis() : " + nextAlarmCal.getTimeInMillis());

                time = nextAlarmCal.getTimeInMillis();
            }
        }
        return time;
    }

    public void onPause() {
        LockerLog.log("LifeCycle", "GOLockScreenManager onPause");
        dispatchEvent(3);
    }

    /**
     * Sends pause, stop and destroy to the RootView in that order, then removes it and nulls
     * rootView so later events do nothing. Nothing happens when lockView is null.
     */
    public void release() {
        if (lockView != null) {
            setViewVisibility(lockView, View.GONE);
            dispatchEvent(3);
            dispatchEvent(1);
            dispatchEvent(4);
            if (rootView != null) {
                rootView.clearAnimation();
            }
            lockView.removeAllViews();
            rootView = null;
        }
    }

    /**
     * The pending alarm message is always removed, but release runs only once per initLockScreen,
     * because destroyed guards repeated calls.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        LockerLog.log("LifeCycle", "GOLockScreenManager onDestroy");
        if (!destroyed) {
            setContainerVisibility(View.GONE);
            release();
            this.destroyed = true;
        }
    }

    /**
     * The RootView's visibility is changed along with the given view, but only when that view is
     * non-null.
     */
    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            if (rootView != null) {
                rootView.setVisibility(visibility);
            }
            view.setVisibility(visibility);
        }
    }

    public boolean canDismiss() {
        return true;
    }

    public void setContainerVisibility(int visibility) {
        if (rootContainer != null) {
            rootContainer.setVisibility(visibility);
        }
    }

    /**
     * Battery level maps to event 8, flag 64 to 6 (sms), 256 to 5 (call), battery state to 7 and
     * 2048 to 9 (theme preview); any other flag is ignored.
     */
    @Override
    public void onFlagChanged(int flag) {
        switch (flag) {
            case SubsPresenter.FLAG_BATTERY_LEVEL:
                dispatchEvent(8);
                break;
            case 64:
                dispatchEvent(6);
                break;
            case 256:
                dispatchEvent(5);
                break;
            case SubsPresenter.FLAG_BATTERY_STATE:
                dispatchEvent(7);
                break;
            case 2048:
                dispatchEvent(9);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCodeChanged(int code) {
    }

    /**
     * Acts only while the tip layer is visible; it marks the tip dismissed and then unlocks.
     */
    public void handleTipBack() {
        if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
            ProStatistics.recordClick("custom_lk_tp_back");
            LockerSettings.setTipDismissed(true);
            unlock();
        }
    }

    private void runSafely(Runnable runnable) {
        runnable.run();
    }

    /**
     * Only the null check looks at the intent; any non-null intent leads to a plain unlock.
     */
    @Override
    public void onUnlockIntent(Object intentObject) {
        final Intent intent = (Intent) intentObject;
        if (intent != null) {
            runSafely(new Runnable() {
                @Override
                public void run() {
                    unlockHandler.handleUnlock();
                }
            });
        }
    }

    @Override
    public void unlock() {
        runSafely(new Runnable() {
            @Override
            public void run() {
                unlockHandler.handleUnlock();
            }
        });
    }

    @Override
    public void unlockToCamera(final boolean isSecure) {
        runSafely(new Runnable() {
            @Override
            public void run() {
                unlockHandler.handleUnlockToCamera(isSecure);
            }
        });
    }

    @Override
    public void unlockToCall(final boolean numberNull) {
        runSafely(new Runnable() {
            @Override
            public void run() {
                unlockHandler.handleUnlockToCall(numberNull);
            }
        });
    }

    /**
     * The first button marks the tip dismissed, keeps tips enabled and hides the layer, leaving
     * the lock screen in place. The second turns tips off and unlocks at once.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a2w) {
            LockerSettings.setTipDismissed(true);
            LockerSettings.setTipEnabled(true);
            if (tipLayout != null) {
                tipLayout.setVisibility(View.GONE);
            }
            ProStatistics.recordClick("custom_lk_tp_enable");
        } else if (id == R.id.a2x) {
            LockerSettings.setTipEnabled(false);
            unlock();
            ProStatistics.recordClick("custom_lk_tp_disable");
        }
    }
}
