/*
 * Renders a square watch face into one off-screen bitmap and delivers it to an ImageView, to a
 * larger widget bitmap with a frame image around it, or to a caller's live-wallpaper canvas. Setup
 * has to run setupEverything, then scaleAllImages, then setPaintTextSizes. createWatchWidget runs
 * them on the caller's thread; createWatch runs them on a background AsyncTask whose main-thread
 * completion registers a time-zone receiver and starts a Handler loop that redraws every
 * "updateTime" milliseconds. Each onDraw paints the background layers, the seconds hand, the
 * digital time and four side slots, then trims the result with a mask. Most drawing switches are
 * read from SharedPreferences on every frame, while colors are pushed into shared Paint objects by
 * setThemeOptions and setAmbientScreenColors, which widgets rerun on every frame.
 */
package com.peltera.watchface.daringcarbon.watchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltera.watchface.daringcarbon.R;
import com.peltera.watchface.daringcarbon.utils.DateFormatter;
import com.peltera.watchface.daringcarbon.utils.PelteraData;
import com.peltera.watchface.daringcarbon.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One instance owns every Paint, Bitmap and Calendar it draws with and changes them in place
 * across frames, so work on one instance is the background setup task followed by drawing on the
 * main thread. Only createWatch, createWatchWidget and resetTextPaint are synchronized. The
 * GoogleApiClient callbacks only log, and onConnected also clears stepsRequested.
 */
public class DrawWatchFace implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "DrawWatchFace";
    /**
     * Widget mode changes several things at once: thicker range arcs, no receiver and no refresh
     * loop, a reload of weather, frame image, colors and time zones on every draw, and output into
     * widgetBitmap instead of the ImageView.
     */
    private boolean isWidget = false;
    /**
     * When true for a non-widget, onDraw leaves the ImageView untouched, and the caller draws
     * palletBitmap itself through setLiveWallpaper(Canvas, float).
     */
    private boolean isLiveWallpaper = false;
    private Context context;
    /**
     * Side length in pixels of the square palletBitmap. scaleAllImages copies it into screenWidth,
     * screenHeight and the center, and text sizes grow with it through resetTextPaint.
     */
    private int screenSize;
    /**
     * May be null; onDraw checks it before handing over the bitmap.
     */
    private ImageView imageView;

    /**
     * Compared with the "screenMode" preference. Any mode other than OUTLINE_MODE or
     * GRAYSCALE_MODE, FULL_COLOR_MODE included, takes the full-theme branches in
     * setAmbientScreenColors, drawBackground and drawAnalog.
     */
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;

    /**
     * getIcon also splits this name on "_", and the part before the first underscore prefixes
     * every icon file name.
     */
    private final String SHARED_PREF_NAME = "DaringCarbon_Prefs";

    private int messageIncrement = 0;
    /**
     * All frames share these Paints. setupOptions, setColor and resetTextPaint change them in
     * place, and a size that resizePaintTextSize shrinks stays on the Paint until the next
     * resetTextPaint on it.
     */
    private Paint watchBatteryTextPaint, phoneBatteryTextPaint, digitalHourPaint, digitalMinutePaint, digitalAmPmPaint, digitalColonPaint, datePaint, stepTextPaint,
                    backgroundPaint, backgroundColorTintPaint, backgroundBitmapPaint, complicationTextPaint, compRangedValue1Paint, compRangedValue2Paint, complicationLongTextPaint,
                    peekCardPaint, canvasMaskPaint, watchBitmapPaint, phoneBitmapPaint, weatherTextPaint, weatherBitmapPaint, clockHandBitmapPaint, shortcutPaint, shortcutBWPaint,
                    clockHandTintBitmapPaint, colorSecondsTintBitmapPaint, digitalSecondsPaint, glow1BitmapPaint, glow2BitmapPaint, ambientCircleCenterPaint, ambientColorTintPaint, tickPaint;
    /**
     * scaleAllImages multiplies every artwork bitmap here by the same scale factor; palletBitmap,
     * widgetBitmap and emptyWatch are sized another way. recycleAllBitmaps recycles most of these
     * without nulling the fields.
     */
    private Bitmap backgroundBitmap, background2Bitmap, canvasMaskBitmap, palletBitmap, stepPlateBitmap, digitalPlateBitmap,
                    datePlateBitmap, weatherPlateBitmap, batteryPlateBitmap, weatherIconBitmap, watchIconBitmap, phoneIconBitmap, widgetBitmap,
                    secondBackgroundBitmap, secondBackgroundTopBitmap, emptyWatch, secondHandBitmap, stepCounterBitmap, dateGlowPlateBitmap,
                    weatherGlowPlateBitmap, batteryGlowPlateBitmap, digitalGlowPlateBitmap, stepGlowPlateBitmap, background2GlowBitmap,
                    dateAmbientPlateBitmap, weatherAmbientPlateBitmap, batteryAmbientPlateBitmap, digitalAmbientPlateBitmap, stepAmbientPlateBitmap;
    /**
     * Loaded from assets in setupEverything before any createTextPaint call, which reads them.
     */
    private Typeface DIGITAL_NORMAL_TYPEFACE, DIGITAL_NORMAL_TYPEFACE_BOLD;
    /**
     * Pixel positions recomputed from the canvas size on every frame inside drawComplications, so
     * they hold only the last frame's layout.
     */
    private float watchBatteryText_yOffset, batteryText_xOffset, phoneBatteryText_yOffset, batteryIcon_xOffset, watchBatteryIcon_yOffset, phoneBatteryIcon_yOffset, mYOffset_weatherIcon,
            mYOffset_weatherText, mXOffset_weatherIcon, mXOffset_weatherText, date_xOffset, date_yOffset, digital_am_pm_yOffset, digital_time_xOffset, digital_am_pm_xOffset, digital_time_yOffset;
    /**
     * Wraps palletBitmap, so every draw call in onDraw and its helpers lands in that one bitmap.
     */
    private Canvas canvas;

    private Matrix handHourMatrix = new Matrix();
    private Matrix handMinuteMatrix = new Matrix();
    /**
     * Reused on every frame; analogNonAmbient resets it before setting a new rotation, so no
     * earlier transform carries over.
     */
    private Matrix handSecondMatrix = new Matrix();
    private Matrix handSecondAnimationMatrix = new Matrix();
    private Matrix handHourMatrixShadow = new Matrix();
    private Matrix handMinuteMatrixShadow = new Matrix();
    private Matrix handSecondMatrixShadow = new Matrix();
    /**
     * Ratio of the screen side to the width of the watch_bg_mask drawable, set by setImageScale.
     * For a 400 px screen and an 800 px mask it is 0.5, and scaleImage multiplies every artwork
     * size by it.
     */
    private float scale;
    /**
     * drawClock is false while bitmaps are rebuilt, and onDraw then paints a plain black circle
     * instead of the face. drawBackground sets drawAmbient on each frame, and drawComplications
     * reads it later in the same frame to choose the ambient plates.
     */
    private boolean isRound, drawClock, digitalMute, digital_mLowBitAmbient, drawAmbient;
    private String watchBattery = "100%";
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;
    /**
     * Source of the stored weather values; setWeather reads "currentTemp" and "weatherCondition"
     * through it.
     */
    private PelteraData pelteraData;

    /**
     * Two calendars let the analog hand and the digital time follow different time zones, each
     * chosen by its own preference in setTimeZones.
     */
    private Calendar analogCalendar, digitalCalendar;
    /**
     * Set to the digital calendar's millisecond time whenever the digital slot draws.
     */
    private Date date;
    static final String DIGITAL_COLON_STRING = ":";
    static final int DIGITAL_MUTE_ALPHA = 255;
    static final int DIGITAL_NORMAL_ALPHA = 255;
    private static final long DIGITAL_NORMAL_UPDATE_RATE_MS = 1000L;
    /**
     * Set to now on each frame, and cleared to a new zone id by the time-zone receiver.
     */
    protected Time time;
    private SimpleDateFormat dayOfWeekFormat;
    /**
     * Built by initFormats and bound to digitalCalendar, so they format in its time zone.
     */
    private DateFormat dateFormat;

    /**
     * Centers of the date, watch, weather and step slots. drawComplications writes them when that
     * slot draws third-party data, so a reader sees the position from the latest such frame.
     */
    public float phoneCenterX, phoneCenterY, stepCenterX, stepCenterY,
            dateCenterX, dateCenterY, weatherCenterX, weatherCenterY, watchCenterX, watchCenterY,
            digitalCenterX, digitalCenterY;
    /**
     * Half of screenSize; drawTicks and the seconds hand turn about this point.
     */
    private float mCenterX, mCenterY;
    /**
     * dateString1 and dateString2 keep their earlier values when DateFormatter returns null for a
     * line.
     */
    private String dateString1, dateString2, digital_mAmString, digital_mPmString;
    /**
     * dateLines goes to DateFormatter as the line count. stepsTotal is refreshed from the
     * "stepsTotal" preference whenever the built-in step slot draws.
     */
    private int screenWidth, screenHeight, screenMode, dateLines = 2, tempInCelcius, tempInFahrenheit, stepsTotal = 0;
    private float digital_mLineHeight;
    /**
     * Scaled by scale in scaleAllImages; a 0.5 scale gives second-hand shadow offsets of 4 and 6
     * px.
     */
    private float minuteShadowX, minuteShadowY, secondShadowX, secondShadowY;
    /**
     * isChin switches the date to one line and to the "EEE MMM, d" format; isAbrev is passed on to
     * DateFormatter.
     */
    private boolean isAbrev = false, isChin = false;
    /**
     * Text shown until setWeather calls setTemp with the stored temperature.
     */
    private String currentTemp = "-°";

    /**
     * The message what-code that updateSeconds queues on mHandler.
     */
    private static final int MSG_UPDATE_TIME = 0;

    private long digital_mInteractiveUpdateRateMs = 1000L;

    /**
     * Set by onVisibilityChanged. Until then onDraw skips the background and slots, even when
     * drawClock is true.
     */
    private boolean isWatchfaceReady = false;

    /**
     * Created in onPostExecute only for non-widgets, so start, updateSeconds and endWatchRefresh
     * do nothing for widgets or before setup finishes.
     */
    private Handler mHandler;

    private int digitalStartValue = 0, digitalLongTextRefresh = 0, dateStartValue = 0, dateLongTextRefresh = 0,
            watchStartValue = 0, watchLongTextRefresh = 0, phoneStartValue = 0, phoneLongTextRefresh = 0,
            weatherStartValue = 0, weatherLongTextRefresh = 0, stepStartValue = 0, stepLongTextRefresh = 0;

    /* Colors */
    public static final int BACKGROUND_COLOR = 0;
    /**
     * Option ids for setupOptions. Only BACKGROUND_COLOR, SECONDS_COLOR, GLOW1_COLOR, GLOW2_COLOR,
     * TEXT_COLOR and AMBIENT_COLOR change a Paint; the others fall through without effect.
     */
    public static final int BACKGROUND1_COLOR = 1;
    public static final int BACKGROUND2_COLOR = 2;
    public static final int HIGHLIGHT_COLOR = 3;
    public static final int HIGHLIGHT1_COLOR = 4;
    public static final int HIGHLIGHT2_COLOR = 5;
    public static final int GLOW_COLOR = 6;
    public static final int GLOW1_COLOR = 7;
    public static final int GLOW2_COLOR = 8;
    public static final int AMBIENT_COLOR = 9;
    public static final int NUMBER_COLOR = 10;
    public static final int TEXT_COLOR = 11;
    public static final int TEXT1_COLOR = 12;
    public static final int TEXT2_COLOR = 13;
    public static final int HANDS_COLOR = 14;
    public static final int SECONDS_COLOR = 15;
    public static final int MINUTES_COLOR = 16;
    public static final int HOURS_COLOR = 17;

    /**
     * Slot ids for drawComplications and getIcon. COMPLICATION_PHONE only picks an icon file name
     * in getIcon, because the drawing switch has no case for it.
     */
    public static final int COMPLICATION_DIGITAL = 0;
    public static final int COMPLICATION_DATE = 1;
    public static final int COMPLICATION_WATCH = 2;
    public static final int COMPLICATION_PHONE = 3;
    public static final int COMPLICATION_WEATHER = 4;
    public static final int COMPLICATION_STEP = 5;

    /**
     * Loaded from preferences by setThemeColors and applied through setThemeOptions.
     */
    private int backgroundColor, secondsColor, glow1Color, glow2Color, ambientColor, textColor, numbersColor;
    private Paint mHandCenterPaintBitmap;
    private float hourShadowX, hourShadowY;
    /**
     * Posts itself again after each draw, which forms the refresh loop; it is created in
     * onPostExecute.
     */
    private Runnable refreshWatchRunnable;

    /**
     * Registered for ACTION_TIMEZONE_CHANGED while the face is visible. Only calendars whose
     * preference is "default" move to the new device zone, so a zone the user picked stays in
     * force.
     */
    final BroadcastReceiver digitalTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
                digitalCalendar.setTimeZone(TimeZone.getDefault());
            }

            if (sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
                analogCalendar.setTimeZone(TimeZone.getDefault());
            }
            // The "time-zone" extra carries the new zone id. When it is absent, time keeps its
            // zone and is only set to now.
            if (intent.getStringExtra("time-zone") != null) {
                time.clear(intent.getStringExtra("time-zone"));
            }
            time.setToNow();
            // Rebuilds the formats so they pick up digitalCalendar after its zone changed.
            initFormats();
        }
    };

    private PutDataRequest requestToSend;
    private boolean stepsRequested;
    private String steps;
    private int weatherCondition;
    /**
     * Last formatted step count whose text size was fitted. The step slot refits stepTextPaint
     * only when the count string differs, and resetEverything clears this to force a refit.
     */
    private String tempSteps = "";

    /**
     * Only stores its arguments. sharedPrefs, the Paints and the bitmaps stay null until
     * createWatch or createWatchWidget runs setup, so most other methods cannot be called before
     * that.
     */
    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int screenSize) {
        this.context = context;
        this.imageView = imageView;
        this.isWidget = isWidget;
        this.screenSize = screenSize;
    }

    /**
     * Runs the whole setup on the caller's thread, marks the face ready and draws one frame at
     * once. It starts no refresh loop, so later frames need explicit onDraw calls.
     */
    public synchronized void createWatchWidget() {
        setupEverything();
        scaleAllImages();
        setPaintTextSizes();
        onVisibilityChanged(true);
        // When the stored phone battery text is still its "100%" default,
        // Utils.refreshServiceAction is called with "Start".
        if (sharedPrefs.getString("phoneBattery", "100%").equals("100%")) {
            Utils.refreshServiceAction(context, "Start");
        }
        // Sets back to true the flag that setupEverything set false at its start; commit writes it
        // synchronously.
        prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
        onDraw();
    }


    /**
     * Returns at once. Decoding and scaling run on the AsyncTask thread pool, and drawing starts
     * in onPostExecute on the main thread.
     */
    public synchronized void createWatch() {
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queues one run of the refresh runnable after "updateTime" ms. Each run reposts itself, so
     * calling this while the loop already runs adds a second repeating chain; endWatchRefresh
     * removes all of them.
     */
    public void start() {
        if (mHandler != null) {
            mHandler.postDelayed(refreshWatchRunnable, sharedPrefs.getInt("updateTime", 20));
        }
    }

    private class SetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Out-of-memory and other failures during setup are only logged. onPostExecute still
            // runs and starts drawing with whatever was built.
            try {
                setupEverything();
                scaleAllImages();
                setPaintTextSizes();
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Registers the receiver and marks the face ready before the first draw.
            onVisibilityChanged(true);
            prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
            // Only non-widgets get the Handler and the self-reposting runnable.
            if (!isWidget) {
                // AsyncTask runs onPostExecute on the main thread, so this Handler binds to the
                // main Looper and every onDraw of the loop runs there.
                mHandler = new Handler();
                refreshWatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDraw();
                        // With the default of 20 ms, the loop aims at about 50 frames per second,
                        // plus the time onDraw itself takes.
                        mHandler.postDelayed(this, sharedPrefs.getInt("updateTime", 20));
                    }
                };
            }

            // Applied after the calendars exist and before the first frame, so the first frame
            // already shows any chosen zones.
            setTimeZones();
            onDraw();
            // Starts the repeating loop right away; widgets have no loop.
            if (!isWidget) {
                refreshWatchRunnable.run();
            }
        }
    }

    /**
     * Builds the preferences, fonts, target bitmap and all Paints with default colors, then loads
     * the theme colors. Every other setup step reads these fields, so this runs first.
     */
    private void setupEverything() {
        Resources resources = context.getResources();
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        pelteraData = new PelteraData(context, "data", "YOUR_PREF_SALT");
        // Stays false until setup finishes; commit writes at once rather than in the background.
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        time = new Time();
        DIGITAL_NORMAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC_1.TTF");
        DIGITAL_NORMAL_TYPEFACE_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHICB_1.TTF");
        // One ARGB_8888 square of screenSize pixels. A 400 px side takes 400 × 400 × 4 = 640,000
        // bytes, and every frame is drawn into it.
        palletBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(palletBitmap);
        peekCardPaint = new Paint();
        peekCardPaint.setColor(Color.BLACK);
        peekCardPaint.setFilterBitmap(true);
        // An alpha of 200 out of 255 makes the black about 78 percent opaque.
        peekCardPaint.setAlpha(200);
        backgroundBitmapPaint = new Paint();
        backgroundBitmapPaint.setColor(Color.BLACK);
        backgroundBitmapPaint.setFilterBitmap(true);
        backgroundColorTintPaint = new Paint();
        // Starting color only; setupOptions(BACKGROUND_COLOR) later sets the picked color at alpha
        // 30.
        backgroundColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        backgroundColorTintPaint.setAntiAlias(true);
        backgroundColorTintPaint.setStyle(Paint.Style.FILL);
        backgroundColorTintPaint.setTextAlign(Paint.Align.CENTER);
        ambientColorTintPaint = new Paint();
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        ambientColorTintPaint.setAlpha(255);
        ambientColorTintPaint.setAntiAlias(true);
        ambientColorTintPaint.setStyle(Paint.Style.FILL);
        ambientColorTintPaint.setStrokeWidth(3);
        ambientColorTintPaint.setTextAlign(Paint.Align.CENTER);
        ambientCircleCenterPaint = new Paint();
        ambientCircleCenterPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        ambientCircleCenterPaint.setAlpha(255);
        ambientCircleCenterPaint.setAntiAlias(true);
        ambientCircleCenterPaint.setStyle(Paint.Style.FILL);
        ambientCircleCenterPaint.setStrokeWidth(2);
        ambientCircleCenterPaint.setTextAlign(Paint.Align.CENTER);
        tickPaint = new Paint();
        tickPaint.setColor(context.getResources().getColor(R.color.digital_hour));
        tickPaint.setStrokeWidth(2);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);

        analogCalendar = Calendar.getInstance();
        digital_mLineHeight = resources.getDimension(R.dimen.digital_line_height);
        digital_mAmString = "AM";
        digital_mPmString = "PM";
        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.black));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);
        datePaint = createTextPaint(resources.getColor(R.color.digital_date));
        datePaint.setColor(resources.getColor(R.color.digital_date));
        datePaint.setTextAlign(Paint.Align.CENTER);
        // A 1 px blurred black shadow offset 2 px right and down sits beneath the text; the
        // digital time paints use 3 px offsets.
        datePaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        digitalHourPaint = createTextPaint(resources.getColor(R.color.digital_hour), DIGITAL_NORMAL_TYPEFACE_BOLD);
        digitalHourPaint.setColor(resources.getColor(R.color.digital_hour));
        digitalHourPaint.setTextAlign(Paint.Align.CENTER);
        digitalHourPaint.setShadowLayer(1f, 3f, 3f, Color.BLACK);
        digitalMinutePaint = createTextPaint(resources.getColor(R.color.digital_minute), DIGITAL_NORMAL_TYPEFACE_BOLD);
        // Colors set in this method are defaults. setThemeOptions in scaleAllImages runs
        // setupOptions(TEXT_COLOR), which recolors every text Paint.
        digitalMinutePaint.setColor(resources.getColor(R.color.black));
        digitalAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm), DIGITAL_NORMAL_TYPEFACE_BOLD);
        digitalAmPmPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalAmPmPaint.setTextAlign(Paint.Align.CENTER);
        digitalAmPmPaint.setShadowLayer(1f, 3f, 3f, Color.BLACK);
        digitalColonPaint = createTextPaint(resources.getColor(R.color.digital_colons), DIGITAL_NORMAL_TYPEFACE_BOLD);
        digitalColonPaint.setColor(resources.getColor(R.color.black));
        digitalColonPaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);

        watchBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setColor(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setTextAlign(Paint.Align.CENTER);
        watchBatteryTextPaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        watchBitmapPaint = new Paint();
        watchBitmapPaint.setColor(resources.getColor(R.color.black));
        watchBitmapPaint.setFilterBitmap(true);
        watchBitmapPaint.setTextAlign(Paint.Align.CENTER);
        // SRC_ATOP keeps each icon pixel's alpha but replaces its color, so icons drawn with these
        // Paints become flat shapes in the filter color. setupOptions(TEXT_COLOR) swaps in the
        // text color.
        PorterDuffColorFilter paintWatchFilter = new PorterDuffColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(paintWatchFilter);
        stepTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        stepTextPaint.setTextAlign(Paint.Align.CENTER);
        stepTextPaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        phoneBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setColor(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setTextAlign(Paint.Align.CENTER);
        phoneBatteryTextPaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        phoneBitmapPaint = new Paint();
        phoneBitmapPaint.setColor(resources.getColor(R.color.black));
        phoneBitmapPaint.setFilterBitmap(true);
        phoneBitmapPaint.setTextAlign(Paint.Align.CENTER);
        phoneBitmapPaint.setColorFilter(paintWatchFilter);
        weatherTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        weatherTextPaint.setTextAlign(Paint.Align.CENTER);
        weatherTextPaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        complicationTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationTextPaint.setTextAlign(Paint.Align.CENTER);
        complicationLongTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
        compRangedValue1Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue1Paint.setStyle(Paint.Style.STROKE);
        // Widgets get a 15 px stroke for the range arcs; the watch face gets 4 px.
        if (isWidget) {
            compRangedValue1Paint.setStrokeWidth(15);
        } else {
            compRangedValue1Paint.setStrokeWidth(4);
        }
        // Round caps give the value arc rounded ends.
        compRangedValue1Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue1Paint.setAntiAlias(true);
        compRangedValue2Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue2Paint.setStyle(Paint.Style.STROKE);
        if (isWidget) {
            compRangedValue2Paint.setStrokeWidth(15);
        } else {
            compRangedValue2Paint.setStrokeWidth(4);
        }
        compRangedValue2Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue2Paint.setAntiAlias(true);

        weatherBitmapPaint = new Paint();
        weatherBitmapPaint.setColor(resources.getColor(R.color.black));
        weatherBitmapPaint.setFilterBitmap(true);
        weatherBitmapPaint.setTextAlign(Paint.Align.CENTER);
        weatherBitmapPaint.setColorFilter(paintWatchFilter);

        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(resources.getColor(R.color.black));
        clockHandBitmapPaint.setFilterBitmap(true);
        clockHandTintBitmapPaint = new Paint();
        clockHandTintBitmapPaint.setColor(resources.getColor(R.color.black));
        clockHandTintBitmapPaint.setFilterBitmap(true);
        colorSecondsTintBitmapPaint = new Paint();
        colorSecondsTintBitmapPaint.setColor(resources.getColor(R.color.black));
        colorSecondsTintBitmapPaint.setFilterBitmap(true);
        // setupOptions(SECONDS_COLOR) recolors this Paint together with the value arc and the
        // seconds-hand tint.
        digitalSecondsPaint = createTextPaint(resources.getColor(R.color.digital_am_pm), DIGITAL_NORMAL_TYPEFACE_BOLD);
        digitalSecondsPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalSecondsPaint.setTextAlign(Paint.Align.CENTER);
        digitalSecondsPaint.setShadowLayer(1f, 3f, 3f, Color.BLACK);
        glow1BitmapPaint = new Paint();
        glow1BitmapPaint.setColor(resources.getColor(R.color.black));
        glow1BitmapPaint.setFilterBitmap(true);
        glow2BitmapPaint = new Paint();
        glow2BitmapPaint.setStyle(Paint.Style.FILL);
        glow2BitmapPaint.setColor(resources.getColor(R.color.black));
        glow2BitmapPaint.setFilterBitmap(true);
        canvasMaskPaint = new Paint();
        canvasMaskPaint.setColor(Color.BLACK);
        canvasMaskPaint.setFilterBitmap(true);
        // DST_IN keeps the pixels already drawn only where the mask is opaque, scaled by its
        // alpha, and clears them elsewhere. onDraw applies it last to cut out the face's shape.
        canvasMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        shortcutPaint = new Paint();
        shortcutPaint.setFilterBitmap(true);
        shortcutBWPaint = new Paint();
        shortcutBWPaint.setFilterBitmap(true);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every color into a gray. The ambient branches draw third-party small
        // images through this Paint.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        shortcutBWPaint.setColorFilter(f);

        // Needs sharedPrefs, which were opened at the top of this method.
        setThemeColors();

        digitalCalendar = Calendar.getInstance();
        date = new Date();
        // Read once here; setWeather reads the stored condition again whenever it runs.
        weatherCondition = pelteraData.getInt("weatherCondition", -1);
        // Shown until setWeather, which scaleAllImages calls, replaces it with the stored
        // temperature.
        currentTemp = "13°";
    }

    /**
     * Each color falls back to a resource color when its picker key has never been saved.
     */
    private void setThemeColors() {
        backgroundColor = sharedPrefs.getInt("backgroundColorPicker", context.getResources().getColor(R.color.dark_red));
        secondsColor = sharedPrefs.getInt("secondsColorPicker", context.getResources().getColor(R.color.dark_red));
        glow1Color = sharedPrefs.getInt("glow1ColorPicker", context.getResources().getColor(R.color.dark_yellow));
        textColor = sharedPrefs.getInt("textColorPicker", context.getResources().getColor(R.color.white));
        glow2Color = sharedPrefs.getInt("glow2ColorPicker", context.getResources().getColor(R.color.dark_red));
        ambientColor = sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white));
    }

    /**
     * Routes one color into the Paints tied to one option id. MULTIPLY filters tint bitmaps and
     * keep their shading: a white pixel becomes exactly the color, and a mid-gray pixel becomes
     * the color at about half brightness. SRC_ATOP filters flatten icons to the color.
     */
    public void setupOptions(int option, int colorNumber) {
        switch (option) {
            case BACKGROUND1_COLOR:
                break;
            case BACKGROUND2_COLOR:
                break;
            case HIGHLIGHT_COLOR:
                break;
            case HIGHLIGHT1_COLOR:
                break;
            case HIGHLIGHT2_COLOR:
                break;
            case GLOW_COLOR:
                break;
            case AMBIENT_COLOR:
                // The ambient color tints the ambient plates, the tick lines and the clock-hand
                // Paint in one step.
                ambientColorTintPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                tickPaint.setColor(colorNumber);
                clockHandBitmapPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                break;
            case NUMBER_COLOR:
                break;
            // Covers the same Paints as setColor and uses the same SRC_ATOP icon filter, so text
            // and icons share one color.
            case TEXT_COLOR:
                digitalHourPaint.setColor(colorNumber);
                digitalMinutePaint.setColor(colorNumber);
                digitalAmPmPaint.setColor(colorNumber);
                digitalColonPaint.setColor(colorNumber);
                watchBatteryTextPaint.setColor(colorNumber);
                phoneBatteryTextPaint.setColor(colorNumber);
                weatherTextPaint.setColor(colorNumber);
                complicationTextPaint.setColor(colorNumber);
                complicationLongTextPaint.setColor(colorNumber);
                datePaint.setColor(colorNumber);
                stepTextPaint.setColor(colorNumber);
                PorterDuffColorFilter filter = new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.SRC_ATOP);
                watchBitmapPaint.setColorFilter(filter);
                phoneBitmapPaint.setColorFilter(filter);
                weatherBitmapPaint.setColorFilter(filter);
                break;
            case TEXT1_COLOR:
                break;
            case TEXT2_COLOR:
                break;
            case HANDS_COLOR:
                break;
            case SECONDS_COLOR:
                // MULTIPLY keeps the shading of the seconds artwork under the new tint.
                colorSecondsTintBitmapPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                digitalSecondsPaint.setColor(colorNumber);
                compRangedValue2Paint.setColor(colorNumber);
                break;
            case MINUTES_COLOR:
                break;
            case HOURS_COLOR:
                break;
            case GLOW1_COLOR:
                glow1BitmapPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                break;
            case GLOW2_COLOR:
                glow2BitmapPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                clockHandTintBitmapPaint.setColorFilter(new PorterDuffColorFilter(colorNumber, PorterDuff.Mode.MULTIPLY));
                break;
            // Alpha is set after the color, so any alpha in the picked color is replaced by 30 of
            // 255, about 12 percent, and the tint becomes a faint wash over the background.
            case BACKGROUND_COLOR:
                backgroundColorTintPaint.setColor(colorNumber);
                backgroundColorTintPaint.setAlpha(30);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps in a fresh white Paint with no filter, which removes any ambient tint from
     * clockHandBitmapPaint. Anything still holding the old object keeps the reset, filterless one.
     */
    private void resetHandsFilter() {
        clockHandBitmapPaint.reset();
        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(Color.WHITE);
        clockHandBitmapPaint.setFilterBitmap(true);
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Re-reads the stored colors and pushes each through setupOptions; the ambient color is not
     * applied here.
     */
    public void setThemeOptions() {
        setThemeColors();
        setupOptions(BACKGROUND_COLOR, backgroundColor);
        setupOptions(SECONDS_COLOR, secondsColor);
        setupOptions(GLOW1_COLOR, glow1Color);
        setupOptions(GLOW2_COLOR, glow2Color);
        setupOptions(TEXT_COLOR, textColor);
    }

    /**
     * The first of "inAmbientMode" and "isAlwaysAmbient" that is true decides, and both lead to
     * the same choice by mode. OUTLINE_MODE paints all text, icon, seconds and ambient Paints in
     * the ambient color. GRAYSCALE_MODE sets them to white. Any other mode, or neither flag,
     * restores the theme colors.
     */
    public void setAmbientScreenColors() {
        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
            } else if (sharedPrefs.getInt("screenMode", 0) == GRAYSCALE_MODE) {
                resetHandsFilter();
                // White through MULTIPLY leaves bitmap pixels at their own colors, so grayscale
                // mode shows the artwork untinted with white text.
                setupOptions(BACKGROUND_COLOR, Color.WHITE);
                setupOptions(SECONDS_COLOR, Color.WHITE);
                setupOptions(GLOW1_COLOR, Color.WHITE);
                setupOptions(TEXT_COLOR, Color.WHITE);
                setupOptions(GLOW2_COLOR, Color.WHITE);
            } else {
                resetHandsFilter();
                setThemeOptions();
            }
        } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
            } else if (sharedPrefs.getInt("screenMode", 0) == GRAYSCALE_MODE) {
                resetHandsFilter();
                setupOptions(BACKGROUND_COLOR, Color.WHITE);
                setupOptions(SECONDS_COLOR, Color.WHITE);
                setupOptions(GLOW1_COLOR, Color.WHITE);
                setupOptions(TEXT_COLOR, Color.WHITE);
                setupOptions(GLOW2_COLOR, Color.WHITE);
            } else {
                resetHandsFilter();
                setThemeOptions();
            }
        } else {
            resetHandsFilter();
            setThemeOptions();
        }
    }

    /**
     * Uses the regular typeface, so DIGITAL_NORMAL_TYPEFACE has to be loaded already.
     */
    private Paint createTextPaint(int textColor) {
        return createTextPaint(textColor, DIGITAL_NORMAL_TYPEFACE);
    }

    /**
     * method to create text paint object
     *
     * @param textColor color
     * @param typeface  typeface of the text
     * @return it returns the created paint
     */
    protected Paint createTextPaint(int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        return paint;
    }


    /**
     * Sets each text Paint to its base size. Only the second number counts: resetTextPaint scales
     * it by screenWidth over 300, so the date's 19 becomes 28.5 on a 450 px screen. screenWidth
     * has to be set by scaleAllImages first.
     */
    public void setPaintTextSizes() {
        Resources resources = context.getResources();
        isRound = true;
        resetTextPaint(datePaint, 90, 19);
        resetTextPaint(digitalHourPaint, 210, 45);
        resetTextPaint(digitalMinutePaint, 120, 45);
        resetTextPaint(digitalAmPmPaint, 90, 17);
        resetTextPaint(digitalSecondsPaint, 95, 19);
        resetTextPaint(digitalColonPaint, 74, 27);
        resetTextPaint(watchBatteryTextPaint, 72, 17);
        resetTextPaint(phoneBatteryTextPaint, 72, 17);
        resetTextPaint(weatherTextPaint, 80, 18);
        resetTextPaint(complicationTextPaint, 80, 18);
        resetTextPaint(stepTextPaint, 72, 18);
    }

    /**
     * Gives every text Paint and the three icon Paints the same color, the same set that
     * setupOptions(TEXT_COLOR) covers; the outline ambient look uses it.
     */
    public void setColor(int colorA) {
        digitalHourPaint.setColor(colorA);
        digitalColonPaint.setColor(colorA);
        digitalMinutePaint.setColor(colorA);
        digitalAmPmPaint.setColor(colorA);
        datePaint.setColor(colorA);
        watchBatteryTextPaint.setColor(colorA);
        phoneBatteryTextPaint.setColor(colorA);
        weatherTextPaint.setColor(colorA);
        complicationTextPaint.setColor(colorA);
        complicationLongTextPaint.setColor(colorA);
        stepTextPaint.setColor(colorA);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(colorA, PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(filter);
        phoneBitmapPaint.setColorFilter(filter);
        weatherBitmapPaint.setColorFilter(filter);
    }

    /**
     * Pads to at least two digits: 7 gives "07" and 123 stays "123". String.format without a
     * Locale uses the default format locale, which decides the digit characters.
     */
    private String formatTwoDigitNumber(int hour) {
        return String.format("%02d", hour);
    }

    /**
     * Calendar.AM is 0, so a value of 0 gives the AM string and any other value the PM string.
     */
    private String getAmPmString(int amPm) {
        return amPm == Calendar.AM ? digital_mAmString : digital_mPmString;
    }

    /**
     * Rebuilds every scaled bitmap for screenSize. setImageScale runs first because each
     * scaleImage call multiplies by its scale, and the Paints must exist for setThemeOptions and
     * setAmbientScreenColors. drawClock is false during the rebuild, so an onDraw that runs
     * meanwhile draws a plain circle. setWeather, called partway through, already sets drawClock
     * back to true before the mask and shadow offsets are made.
     */
    public void scaleAllImages() {
        drawClock = false;
        screenWidth = screenSize;
        screenHeight = screenSize;
        mCenterX = screenSize / 2f;
        mCenterY = screenSize / 2f;
        // Every other drawable is multiplied by the factor taken from this mask, so each keeps its
        // size relative to the mask.
        setImageScale(context.getResources(), R.drawable.watch_bg_mask);
        setThemeOptions();
        setAmbientScreenColors();
        // With resize false, scaleImage always rescales; an 800 px wide plate at scale 0.5 becomes
        // 400 px.
        backgroundBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background), screenWidth, false);
        background2GlowBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_2_glow), screenWidth, false);
        background2Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_2), screenWidth, false);
        digitalPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_digital), screenWidth, false);
        datePlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_date), screenWidth, false);
        weatherPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_weather), screenWidth, false);
        batteryPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_battery), screenWidth, false);
        stepPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_step), screenWidth, false);
        digitalGlowPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_digital_glow), screenWidth, false);
        dateGlowPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_date_glow), screenWidth, false);
        weatherGlowPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_weather_glow), screenWidth, false);
        batteryGlowPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_battery_glow), screenWidth, false);
        stepGlowPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_step_glow), screenWidth, false);
        digitalAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_digital_ambient), screenWidth, false);
        dateAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_date_ambient), screenWidth, false);
        weatherAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_weather_ambient), screenWidth, false);
        batteryAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_battery_ambient), screenWidth, false);
        stepAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_step_ambient), screenWidth, false);
        secondBackgroundBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_seconds), screenWidth, false);
        secondBackgroundTopBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_seconds_top), screenWidth, false);
        secondHandBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_seconds), screenWidth, false);
        // Only widgets need the frame image; for others emptyWatch stays as it was.
        if (isWidget) {
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
        }
        watchIconBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_watch), screenWidth, false);
        phoneIconBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_phone), screenWidth, false);
        stepCounterBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_step_counter), screenWidth, false);
        setWeather();
        canvasMaskBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask), screenWidth, false);
        // Shadow offsets are given in artwork pixels and scaled like the artwork; at scale 0.5 the
        // hour shadow sits 3 px right and 4.5 px down.
        hourShadowX = 6 * scale;
        hourShadowY = 9 * scale;
        minuteShadowX = 6 * scale;
        minuteShadowY = 9 * scale;
        secondShadowX = 8 * scale;
        secondShadowY = 12 * scale;
        drawClock = true;
    }

    /**
     * Decodes the mask at full size only to read its width, then recycles it. It uses
     * backgroundBitmap as a temporary, which scaleAllImages then overwrites, and it needs
     * screenWidth set beforehand.
     */
    private void setImageScale(Resources resources, int resourceId) {
        Log.d(TAG, "setImageScale()");
        backgroundBitmap = BitmapFactory.decodeResource(resources, resourceId);
        scale = (float) screenWidth / (float) backgroundBitmap.getWidth();

        Log.d(TAG, "screenWidth:" + screenWidth);
        Log.d(TAG, "backgroundBitmap.getWidth():" + backgroundBitmap.getWidth());
        Log.d(TAG, "Image Scale:" + scale);
        recycleBitmap(backgroundBitmap);
    }

    /**
     * With resize false, the bitmap is always multiplied by scale. With resize true, it is scaled
     * only when wider than size + 1: for size 400, a 401 px bitmap comes back unchanged and a 402
     * px one is scaled. Sizes are truncated, so 801 × 0.5 gives 400.
     */
    private Bitmap scaleImage(Bitmap bitmap, int size, boolean resize) {
        if (resize) {
            if (bitmap.getWidth() > size + 1) {
                return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            }
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    /**
     * Frees all artwork and rebuilds it through the synchronous widget path, then leaves widget
     * mode and enters live-wallpaper mode. Because it goes through createWatchWidget, no Handler
     * loop is created and no receiver is registered.
     */
    public void resetEverything() {
        recycleAllBitmaps();
        setWidget(true);
        createWatchWidget();
        setWidget(false);
        setLiveWallpaper(true);
        // Clearing the cache makes the step text refit on the next frame, since the text sizes
        // were just reset.
        tempSteps = "";
    }

    /**
     * Draws the finished face and the frame image onto a wallpaper canvas, both centered on one
     * point. Horizontally, the point is the given center when "wallpaperSize" is 0 and the canvas
     * middle otherwise. Vertically, placement 2 puts the frame's top 2.5 percent below the canvas
     * top, placement 3 puts its bottom edge at 66 percent of the height, and any other value puts
     * it at 86 percent.
     */
    public void setLiveWallpaper(Canvas canvas, float mCenterX) {
        if (canvas != null) {
            float watchWallX = 0, watchWallY = 0;
            try {

                if (sharedPrefs.getInt("wallpaperSize", 1) == 0) {
                    watchWallX = mCenterX;
                } else {
                    // Integer division; an odd width of 1081 gives 540.
                    watchWallX = canvas.getWidth() / 2;
                }
                // For a 2000 px tall canvas and a 600 px frame, placement 2 gives a center of 50 +
                // 300 = 350, placement 3 gives 1320 − 300 = 1020, and other values give 1720 − 300
                // = 1420.
                if (sharedPrefs.getInt("wallpaperPlacement", 2) == 2) {
                    watchWallY = 0;
                    watchWallY += canvas.getHeight() * 0.025f;
                    watchWallY += emptyWatch.getHeight() / 2;
                } else if (sharedPrefs.getInt("wallpaperPlacement", 2) == 3) {
                    watchWallY = (canvas.getHeight() * 0.66f) - (emptyWatch.getHeight() / 2);
                } else {
                    watchWallY = (canvas.getHeight() - canvas.getHeight() * 0.14f) - (emptyWatch.getHeight() / 2);
                }
                // Each top-left corner is the shared center minus half of that bitmap's size, so
                // face and frame stay concentric.
                float palletX = watchWallX - palletBitmap.getWidth() / 2;
                float palletY = watchWallY - palletBitmap.getHeight() / 2;
                float wallX = watchWallX - emptyWatch.getWidth() / 2;
                float wallY = watchWallY - emptyWatch.getHeight() / 2;
                canvas.drawBitmap(palletBitmap, palletX, palletY, backgroundBitmapPaint);
                canvas.drawBitmap(emptyWatch, wallX, wallY, backgroundBitmapPaint);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                recycleAllBitmaps();
                setWidget(true);
                createWatchWidget();
                setWidget(false);
                setLiveWallpaper(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getWidgetBitmap() {
        // Reads the current display size on every call. A 1080 × 1920 display and a 560 px widget
        // bitmap, which is 1.4 times a 400 px screenSize, return the bitmap unchanged.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // If the smaller screen side exceeds the widget bitmap's width, the bitmap is returned
        // as is; otherwise it is scaled to a square of that side.
        // null is returned when scaling fails.
        int w = widgetBitmap.getWidth();
        if (smaller(screenWidth, screenHeight) > w) {
            return widgetBitmap;
        } else {
            try {
                return Bitmap.createScaledBitmap(widgetBitmap, smaller(screenWidth, screenHeight), smaller(screenWidth, screenHeight), true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Indexes 0 to 7 each select one frame drawable. Utils.getBitmapFromResource loads it with
     * 1.48 times screenSize as its size argument, which is 592 for a 400 px face. Any other index
     * leaves emptyWatch as it was, which is null if no frame was ever loaded.
     */
    public void setupWidgetImage(int widgetImage) {
        switch (widgetImage) {
            case 0:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei, screenSize * 1.48f);
                break;
            case 1:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_diesel, screenSize * 1.48f);
                break;
            case 2:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_2, screenSize * 1.48f);
                break;
            case 3:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_1, screenSize * 1.48f);
                break;
            case 4:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_grayson, screenSize * 1.48f);
                break;
            case 5:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_sophie, screenSize * 1.48f);
                break;
            case 6:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_mavado, screenSize * 1.48f);
                break;
            case 7:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei_2, screenSize * 1.48f);
                break;
        }
    }

    /**
     * Returns null instead of throwing when scaling fails.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void drawTicks(Canvas canvas) {
        float innerTickRadius, outerTickRadius;
        if (screenSize > 300) {
            innerTickRadius = mCenterX - 50;
        } else {
            innerTickRadius = mCenterX - 10;
        }
        outerTickRadius = mCenterX;
        for (int tickIndex = 0; tickIndex < 12; tickIndex++) {
            float tickRot = (float) (tickIndex * Math.PI * 2 / 12);
            float innerX = (float) Math.sin(tickRot) * innerTickRadius;
            float innerY = (float) -Math.cos(tickRot) * innerTickRadius;
            float outerX = (float) Math.sin(tickRot) * outerTickRadius;
            float outerY = (float) -Math.cos(tickRot) * outerTickRadius;
            canvas.drawLine(mCenterX + innerX, mCenterY + innerY,
                    mCenterX + outerX, mCenterY + outerY, tickPaint);
        }
    }

    /**
     * Draws one frame into palletBitmap and delivers it. Widgets first refresh weather, frame
     * image, colors and zones. The face layers are drawn only after setup and onVisibilityChanged,
     * and the mask comes last so it trims everything. The result then goes to a new widget bitmap,
     * to the ImageView, or stays in palletBitmap for the live wallpaper.
     */
    public void onDraw() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onDraw");
        }
        // One timestamp feeds the analog calendar and time for this frame; the digital slot and
        // drawAnalog read the clock again.
        long now = System.currentTimeMillis();
        analogCalendar.setTimeInMillis(now);
        time.setToNow();
        // Widgets have no receiver or loop, so they pick up weather, frame, color and time-zone
        // changes here on each draw.
        if (isWidget) {
            setWeather();
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
            setAmbientScreenColors();
            setTimeZones();
        }
        if (drawClock) {
            if (isWatchfaceReady) {
                drawBackground(canvas);
                drawComplications(COMPLICATION_DIGITAL, null, null, null, canvas);
                // The digital time always draws. In ambient mode, the four side slots draw only if
                // "isDrawCompsSwitch" is on, and it defaults to true.
                if (drawComps()) {
                    drawDigital(canvas, now);
                }
            }
        } else {
            // While bitmaps are being rebuilt, a black disc fills the face instead.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundPaint);
        }

        try {
            // Applied last so the mask trims every layer of this frame. A null mask before the
            // first scaling throws a NullPointerException here, which is caught, and the frame
            // stays unmasked.
            canvas.drawBitmap(canvasMaskBitmap, 0, 0, canvasMaskPaint);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isWidget) {
            // A new square bitmap 1.4 times screenSize is made on each frame: a 400 px face gives
            // 560 px, and the face is drawn 280 − 200 = 80 px in from each edge with the frame
            // image centered over it.
            widgetBitmap = Bitmap.createBitmap((int) (screenSize * 1.4), (int) (screenSize * 1.4), Bitmap.Config.ARGB_8888);
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            widgetCanvas.drawBitmap(palletBitmap, widgetCanvas.getWidth() / 2 - palletBitmap.getWidth() / 2, widgetCanvas.getHeight() / 2 - palletBitmap.getHeight() / 2, backgroundBitmapPaint);
            widgetCanvas.drawBitmap(emptyWatch, widgetCanvas.getWidth() / 2 - emptyWatch.getWidth() / 2, widgetCanvas.getHeight() / 2 - emptyWatch.getHeight() / 2, backgroundBitmapPaint);
        } else if (!isLiveWallpaper) {
            // The ImageView gets the same bitmap object on every frame, so it shows whatever
            // palletBitmap holds.
            if (imageView != null) {
                imageView.setImageBitmap(palletBitmap);
            }
        }
    }

    /**
     * Sets drawAmbient for this frame, and drawComplications reads it afterward, so the background
     * has to be drawn before any slot. Outline mode under ambient or always-ambient gets the
     * outline background; every other case gets the full background.
     */
    private void drawBackground(Canvas canvas) {
        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                drawAmbient = true;
                backgroundAmbient(canvas);
            } else {
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                drawAmbient = true;
                backgroundAmbient(canvas);
            } else {
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        } else {
            drawAmbient = false;
            backgroundNonAmbient(canvas);
        }
    }

    /**
     * Draws a black disc, then two rings at 80 and 87 percent of the radius, 160 and 174 px on a
     * 400 px face. It switches ambientColorTintPaint to stroke and white, and those settings stay
     * on the Paint. The MULTIPLY filter set by setupOptions then gives the rings the ambient
     * color.
     */
    private void backgroundAmbient(Canvas canvas) {
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundPaint);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 0.80f, ambientColorTintPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 0.87f, ambientColorTintPaint);
    }

    /**
     * Layers from back to front: the base artwork, the optional tint disc, the optional glow, the
     * second background, and, with seconds on, the seconds ring, the seconds hand and a top piece
     * drawn over the hand.
     */
    private void backgroundNonAmbient(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundBitmapPaint);
        if (sharedPrefs.getBoolean("isBackgroundSwitch", false)) {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundColorTintPaint);
        }
        if (sharedPrefs.getBoolean("isGlow2Switch", true)) {
            canvas.drawBitmap(background2GlowBitmap, canvas.getWidth() / 2 - background2GlowBitmap.getWidth() / 2, canvas.getHeight() / 2 - background2GlowBitmap.getHeight() / 2, glow2BitmapPaint);
        }
        canvas.drawBitmap(background2Bitmap, 0, 0, backgroundBitmapPaint);
        if (sharedPrefs.getBoolean("isSecondsSwitch", true)) {
            canvas.drawBitmap(secondBackgroundBitmap, canvas.getWidth() / 2 - secondBackgroundBitmap.getWidth() / 2, canvas.getHeight() / 2 - secondBackgroundBitmap.getHeight() / 2, backgroundBitmapPaint);
            drawAnalog(canvas, time);
            canvas.drawBitmap(secondBackgroundTopBitmap, canvas.getWidth() / 2 - secondBackgroundTopBitmap.getWidth() / 2, canvas.getHeight() / 2 - secondBackgroundTopBitmap.getHeight() / 2, backgroundBitmapPaint);
        }
    }

    /* Returns the smaller of the two values. */
    private int smaller(int width, int height) {
        if (width > height) {
            return height;
        } else {
            return width;
        }
    }

    /**
     * Builds a path under the data directory at data/<package>/icons/ with a file name made from
     * the prefix before the first underscore of SHARED_PREF_NAME and the slot name, then decodes
     * it as ARGB_8888. A missing or unreadable file gives null. An unknown id leaves the file
     * null, and the NullPointerException that follows is caught, so null is returned.
     */
    private Bitmap getIcon(int complicationID) {
        Bitmap b = null;
        File path = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/icons/");
        String[] prefNameParts = SHARED_PREF_NAME.split("_");
        File myFile = null;
        switch (complicationID) {
            case COMPLICATION_DIGITAL:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_DIGITAL_icon.png");
                break;
            case COMPLICATION_DATE:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_DATE_icon.png");
                break;
            case COMPLICATION_WATCH:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_WATCH_icon.png");
                break;
            case COMPLICATION_PHONE:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_PHONE_icon.png");
                break;
            case COMPLICATION_WEATHER:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_WEATHER_icon.png");
                break;
            case COMPLICATION_STEP:
                myFile = new File(path + "/" + prefNameParts[0] + "_COMPLICATION_STEP_icon.png");
                break;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = BitmapFactory.decodeFile(myFile.getAbsolutePath(), options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Fits the image inside a square of maxImageSize and keeps its aspect ratio, enlarging as well
     * as shrinking: 200 × 100 at 50 gives 50 × 25, and so does 20 × 10. A null image throws inside
     * the try, is caught, and is returned as null.
     */
    public Bitmap scaleBitmap(Bitmap image, float maxImageSize,
                              boolean filter) {
        try {
            float ratio = Math.min(maxImageSize / image.getWidth(),
                    maxImageSize / image.getHeight());
            int width = Math.round(ratio * image.getWidth());
            int height = Math.round(ratio * image.getHeight());

            return Bitmap.createScaledBitmap(image, width,
                    height, filter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * From text longer than maxCharacters, cuts a window of at most maxCharacters starting at
     * startCharacter. For "Hello world" with start 8 and max 5, the end 13 passes the length 11,
     * so "rld" is returned. Shorter text, or any index error, returns the whole text.
     */
    private String getTickerText(String tickerText, int startCharacter, int maxCharacters) {
        String tempTickerText;
        if (tickerText.length() > maxCharacters) {
            try {
                int stringLength = tickerText.length();
                int maxEnd = startCharacter + maxCharacters;
                if (maxEnd < stringLength)
                    tempTickerText = tickerText.substring(startCharacter, maxEnd);
                else
                    tempTickerText = tickerText.substring(startCharacter, stringLength);
                return tempTickerText;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return tickerText;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                return tickerText;
            } catch (Exception e) {
                e.printStackTrace();
                return tickerText;
            }
        } else {
            return tickerText;
        }
    }

    /**
     * Advances the start by one only when maxCharacters is 0 and wraps to 0 at the last index; for
     * a 5-character text, 3 becomes 4 and 4 becomes 0.
     */
    private int setStartCharacter(String tickerText, int startCharacter, int maxCharacters) {
        int newStartCharacter = startCharacter;
        if (maxCharacters == 0) {
            if (newStartCharacter < tickerText.length() - 1) {
                newStartCharacter++;
            } else {
                newStartCharacter = 0;
            }
        }
        return newStartCharacter;
    }

    /**
     * Lowers the Paint's text size by 1 until the text fits the width and returns the final size,
     * which the Paint keeps. Each call can only shrink, so calling it for several lines on one
     * Paint leaves the size that fits the widest line. Empty text measures 0 and returns at once.
     */
    private float resizePaintTextSize(String text, float width, Paint paint) {
        boolean tooBig = true;
        float textSize = paint.getTextSize();
        while (tooBig) {
            if (paint.measureText(text) > width) {
                textSize -= 1;
                paint.setTextSize(textSize);
            } else {
                tooBig = false;
            }
        }
        return textSize;
    }

    /* Splits the text into three lines of at most maxChars characters; unused lines are "". */
    private ArrayList<String> setLongText(String longText, int maxChars) {
        ArrayList<String> tempTextList = new ArrayList<>();
        String[] wordList;
        ArrayList<String> wordArrayList;
        wordList = longText.split(" ");
        wordArrayList = new ArrayList<>(Arrays.asList(wordList));
        String line;
        // Empty input returns an empty list, so callers check the text length before reading
        // lines.
        if (longText.length() >= 1) {
            // Fills three lines greedily. Each line first takes the next remaining word, even one
            // longer than maxChars, then adds words while they fit. With 10, "Light rain later
            // today" gives "Light rain", "later today" and "". Words that do not fit into three
            // lines are dropped.
            for (int i = 0; i < 3; i++) {
                line = "";
                final ArrayList<Integer> usedIndices = new ArrayList<>();
                if (wordArrayList.size() >= 1) {
                    boolean canAdd = true;
                    for (int i2 = 0; i2 < wordArrayList.size(); i2++) {
                        if (line.length() == 0) {
                            line = wordArrayList.get(i2);
                            usedIndices.add(i2);
                        } else {
                            // The joining space is not counted, so a line can reach maxChars + 1
                            // characters; "later" plus "today" makes 11 characters at a limit of
                            // 10.
                            if (line.length() + wordArrayList.get(i2).length() <= maxChars && canAdd) {
                                line += " " + wordArrayList.get(i2);
                                usedIndices.add(i2);
                            } else {
                                // Once a word does not fit, no later word joins this line, so word
                                // order is kept even if a shorter word would fit.
                                canAdd = false;
                            }
                        }
                    }
                    if (usedIndices.size() >= 1) {
                        // Removing from the highest index down keeps the lower indices valid; used
                        // indices 0 and 1 are removed as 1, then 0.
                        Collections.reverse(usedIndices);
                        for (Integer index : usedIndices) {
                            wordArrayList.remove((int) index);
                        }
                    }
                }
                if (line.length() >= 1) {
                    tempTextList.add(line);
                } else {
                    tempTextList.add("");
                }
            }
        }
        return tempTextList;
    }

    /**
     * Counts 0, 1, 2, 3, 4 and then back to 0, a cycle of five calls.
     */
    private int updateLongTextRefresh(int longTextRefresh) {
        int newRefresh = longTextRefresh;
        if (newRefresh <= 3) {
            newRefresh++;
        } else {
            newRefresh = 0;
        }
        return newRefresh;
    }

    /**
     * Always true outside ambient mode; in ambient mode it follows "isDrawCompsSwitch".
     */
    private boolean drawComps() {
        return !sharedPrefs.getBoolean("inAmbientMode", false) || sharedPrefs.getBoolean("isDrawCompsSwitch", true);
    }

    /**
     * Draws one slot. Without its "isThirdPartyComp" flag, a slot shows built-in content if its
     * switch is on. With the flag, the slot's data preference is split on "_" into icon-from-file
     * flag, main text, second text, value, min, max and long-text flag. Content is picked in this
     * order: small image, icon, long text, ranged value for the watch and step slots, then short
     * text. cachedBitmap supplies the icon when it is not read from file.
     */
    private void drawComplications(int complicationID, Bitmap cachedBitmap, String smallImageClass, String smallImageType, Canvas canvas) {

        // Null texts become "" so the equals and length checks below cannot throw.
        if (smallImageClass == null) {
            smallImageClass = "";
        }
        if (smallImageType == null) {
            smallImageType = "";
        }
        String tempString;
        boolean isImage = false, isShortText = false, isRangeValue = false;
        Bitmap compIconBitmap;
        Bitmap tempBitmap;

        compIconBitmap = null;
        tempBitmap = null;
        switch (complicationID) {
            case COMPLICATION_DIGITAL:
                if (!sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                    if (sharedPrefs.getBoolean("isDigitalSwitch", true)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(digitalAmbientPlateBitmap, canvas.getWidth() / 2 - digitalAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() / 2 - digitalAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            if (sharedPrefs.getBoolean("isGlow2Switch", true)) {
                                canvas.drawBitmap(digitalGlowPlateBitmap, canvas.getWidth() / 2 - digitalGlowPlateBitmap.getWidth() / 2, canvas.getHeight() / 2 - digitalGlowPlateBitmap.getHeight() / 2, glow2BitmapPaint);
                            }
                            canvas.drawBitmap(digitalPlateBitmap, canvas.getWidth() / 2 - digitalPlateBitmap.getWidth() / 2, canvas.getHeight() / 2 - digitalPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        // Reads the clock again instead of using onDraw's timestamp, so the
                        // digital time can be a few milliseconds later than the analog hand.
                        long now = System.currentTimeMillis();
                        digitalCalendar.setTimeInMillis(now);
                        date.setTime(now);
                        String text = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));
                        // The time baseline sits at 55 percent of the height, 220 px on a 400 px
                        // face, centered horizontally.
                        digital_time_yOffset = (float) (canvas.getHeight() * 0.55);
                        digital_time_xOffset = canvas.getWidth() / 2;
                        if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            tempString = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY));
                        } else {
                            // Calendar.HOUR runs from 0 to 11, so midnight and noon show as 12.
                            // The 12-hour form is unpadded, as in "9:05", while the 24-hour form
                            // pads to "09:05".
                            int hour = digitalCalendar.get(Calendar.HOUR);
                            tempString = String.valueOf(hour == 0 ? 12 : hour);
                        }
                        canvas.drawText(tempString + DIGITAL_COLON_STRING + formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE)), digital_time_xOffset, digital_time_yOffset, digitalHourPaint);
                        // Seconds appear only outside ambient mode and not on widgets. On a 400 px
                        // face they sit at x 160 and y about 244, left of the AM/PM at x 236 on
                        // the same baseline.
                        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
                            if (sharedPrefs.getBoolean("isSecondsSwitch", true)) {
                                canvas.drawText(text, digital_time_xOffset * 0.80f, digital_time_yOffset * 1.11f, digitalSecondsPaint);
                            }
                        }
                        if (!sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            canvas.drawText(getAmPmString(digitalCalendar.get(Calendar.AM_PM)), digital_time_xOffset * 1.18f, digital_time_yOffset * 1.11f, digitalAmPmPaint);
                        }
                    }
                }
                break;
            case COMPLICATION_DATE:
                if (!sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    if (sharedPrefs.getBoolean("isDateSwitch", true)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() - dateAmbientPlateBitmap.getHeight(), ambientColorTintPaint);
                        } else {
                            if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                canvas.drawBitmap(dateGlowPlateBitmap, canvas.getWidth() / 2 - dateGlowPlateBitmap.getWidth() / 2, canvas.getHeight() - dateGlowPlateBitmap.getHeight(), glow1BitmapPaint);
                            }
                            canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() - datePlateBitmap.getHeight(), backgroundBitmapPaint);
                        }

                        // A new DateFormatter is built on every frame from the date-format
                        // preference.
                        setDateStrings();
                        // The first line sits at 86.875 percent of the height, 347.5 px on a 400
                        // px face; the second sits 1.09 times lower, at about 378.8 px.
                        date_yOffset = (float) (canvas.getHeight() * 0.86875);
                        date_xOffset = canvas.getWidth() / 2;
                        if (isChin) {
                            // The single-line form joins both strings with a space on the first
                            // baseline.
                            canvas.drawText(dateString1 + " " + dateString2, date_xOffset, date_yOffset, datePaint);
                        } else {
                            setDateStrings();
                            canvas.drawText(dateString1, date_xOffset, date_yOffset, datePaint);
                            canvas.drawText(dateString2, date_xOffset, date_yOffset * 1.09f, datePaint);
                        }
                    }
                } else {
                    // Third-party geometry for the bottom slot, taken as fractions of the height.
                    // On a 400 px face the center is at 200, 336, text may be about 164 px wide,
                    // and icons use a 38.75 px base size.
                    dateCenterX = canvas.getWidth() / 2;
                    dateCenterY = canvas.getHeight() * 0.84f;
                    float ovalWidth = canvas.getHeight() * 0.4109375f;
                    float ovalSize = canvas.getHeight() * 0.096875f, smallImageSize = ovalSize;
                    String[] tempComplications = sharedPrefs.getString("COMPLICATION_DATE_DATA", "").split("_");
                    boolean iconFromFile = false, isThirdPartyActivated = false, isLongText = false, isSmallImage = false;
                    // Shorter data, including the empty default, leaves every flag false and both
                    // texts empty, so nothing is drawn for this slot.
                    if (tempComplications.length >= 7) {
                        iconFromFile = Boolean.parseBoolean(tempComplications[0]);
                        isLongText = Boolean.parseBoolean(tempComplications[6]);
                        smallImageClass = tempComplications[1];
                        smallImageType = tempComplications[2];
                    }
                    // When the first field is true, the icon is read from the slot's file;
                    // otherwise the passed cachedBitmap is used.
                    if (iconFromFile) {
                        compIconBitmap = getIcon(complicationID);
                    } else {
                        compIconBitmap = cachedBitmap;
                    }
                    // "TYPE-SMALL-IMAGE" and "TYPE-ICON" in the main-text field count as markers
                    // only when an icon was found; without an icon, the marker string reaches the
                    // text branches below.
                    if (smallImageClass.equals("TYPE-SMALL-IMAGE") && compIconBitmap != null) {
                        isSmallImage = true;
                        isThirdPartyActivated = true;
                    } else if (smallImageClass.equals("TYPE-ICON") && compIconBitmap != null) {
                        isSmallImage = false;
                        isImage = true;
                        isThirdPartyActivated = true;
                    } else if (isLongText) {
                        if (smallImageClass.length() >= 1) {
                            isImage = false;
                            isSmallImage = false;
                            isThirdPartyActivated = true;
                        }
                    } else if (smallImageClass.length() >= 1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isShortText = true;
                    }

                    if (isThirdPartyActivated) {
                        if (isSmallImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() - dateAmbientPlateBitmap.getHeight(), ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(dateGlowPlateBitmap, canvas.getWidth() / 2 - dateGlowPlateBitmap.getWidth() / 2, canvas.getHeight() - dateGlowPlateBitmap.getHeight(), glow1BitmapPaint);
                                }
                                canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() - datePlateBitmap.getHeight(), backgroundBitmapPaint);
                            }

                            // Images sit a little lower than the text center, at 88.67 percent of
                            // the height.
                            dateCenterY = canvas.getHeight() * 0.8867217f;
                            if (compIconBitmap != null) {
                                // The small-image box is a fraction of the screen width.
                                smallImageSize = screenWidth * 0.2203898f;
                                // Type "1" fills the whole box, about 88 px on a 400 px face; any
                                // other type gets 75 percent of it, about 66 px.
                                if (smallImageType.equals("1")) {
                                    tempBitmap = scaleBitmap(compIconBitmap, smallImageSize, true);
                                } else {
                                    tempBitmap = scaleBitmap(compIconBitmap, (smallImageSize * 0.75f), true);
                                }
                                if (drawAmbient) {
                                    // In ambient mode, the image goes through the zero-saturation
                                    // Paint and appears in gray.
                                    canvas.drawBitmap(tempBitmap, dateCenterX - tempBitmap.getWidth() / 2, dateCenterY - tempBitmap.getHeight() / 2, shortcutBWPaint);
                                } else {
                                    canvas.drawBitmap(tempBitmap, dateCenterX - tempBitmap.getWidth() / 2, dateCenterY - tempBitmap.getHeight() / 2, shortcutPaint);
                                }
                            }
                        } else if (isImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() - dateAmbientPlateBitmap.getHeight(), ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(dateGlowPlateBitmap, canvas.getWidth() / 2 - dateGlowPlateBitmap.getWidth() / 2, canvas.getHeight() - dateGlowPlateBitmap.getHeight(), glow1BitmapPaint);
                                }
                                canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() - datePlateBitmap.getHeight(), backgroundBitmapPaint);
                            }

                            dateCenterY = canvas.getHeight() * 0.8867217f;
                            if (compIconBitmap != null) {
                                // Icons are scaled to 1.5 times the base size and flattened to the
                                // text color by watchBitmapPaint.
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 1.5f), true);
                                canvas.drawBitmap(tempBitmap, dateCenterX - tempBitmap.getWidth() / 2, dateCenterY - tempBitmap.getHeight() / 2, watchBitmapPaint);
                            }
                        } else if (isLongText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() - dateAmbientPlateBitmap.getHeight(), ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(dateGlowPlateBitmap, canvas.getWidth() / 2 - dateGlowPlateBitmap.getWidth() / 2, canvas.getHeight() - dateGlowPlateBitmap.getHeight(), glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() - datePlateBitmap.getHeight(), backgroundBitmapPaint);
                                }

                                // Up to 18 characters per line. With an icon only the first line
                                // is shown, under the icon; without one, one or two lines are
                                // shown.
                                int maxChars = 18;
                                ArrayList<String> longText = setLongText(smallImageClass, maxChars);
                                String longText1 = longText.get(0);
                                complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 0.70f, true);
                                    // Starts from the base size before shrinking, because
                                    // resizePaintTextSize only reduces and would otherwise keep
                                    // the smallest size from earlier frames.
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText1, ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText1, dateCenterX, dateCenterY + complicationLongTextPaint.getTextSize() * 1.1f, complicationLongTextPaint);
                                    canvas.drawBitmap(tempBitmap, dateCenterX - tempBitmap.getWidth() / 2, dateCenterY - (tempBitmap.getHeight() * 0.7f), weatherBitmapPaint);
                                } else if (longText.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), dateCenterX, dateCenterY - (complicationLongTextPaint.getTextSize() * 0.0f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), dateCenterX, dateCenterY + (complicationLongTextPaint.getTextSize() * 1.1f), complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), dateCenterX, dateCenterY + (complicationLongTextPaint.getTextSize() * 0.15f), complicationLongTextPaint);
                                }

                            }
                        } else if (isShortText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() - dateAmbientPlateBitmap.getHeight(), ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(dateGlowPlateBitmap, canvas.getWidth() / 2 - dateGlowPlateBitmap.getWidth() / 2, canvas.getHeight() - dateGlowPlateBitmap.getHeight(), glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() - datePlateBitmap.getHeight(), backgroundBitmapPaint);
                                }
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 1.0f, true);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    // The text is fitted to the slot width minus the icon and
                                    // drawn right of center. The icon is placed left of center by
                                    // 0.6 of the measured text width, which keeps the pair roughly
                                    // balanced.
                                    resizePaintTextSize(smallImageClass, ovalWidth - tempBitmap.getWidth(), complicationTextPaint);
                                    canvas.drawText(smallImageClass, dateCenterX + tempBitmap.getWidth() * 0.6f, dateCenterY + complicationTextPaint.getTextSize() * 0.4f, complicationTextPaint);
                                    canvas.drawBitmap(tempBitmap, (dateCenterX - (complicationTextPaint.measureText(smallImageClass) * 0.6f)) - tempBitmap.getWidth() / 2, dateCenterY - tempBitmap.getHeight() / 2, watchBitmapPaint);
                                } else {
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    // Without an icon, both texts are joined with a space on one
                                    // line.
                                    resizePaintTextSize(smallImageClass + " " + smallImageType, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass + " " + smallImageType, dateCenterX, dateCenterY + complicationTextPaint.getTextSize() * 0.4f, complicationTextPaint);
                                }
                            }
                        }
                    }
                }
                break;
            // Built-in battery slot at the left edge. It shows the watch and phone battery texts
            // stored in preferences, in two rows when both switches are on or in one centered row
            // for either one alone.
            case COMPLICATION_WATCH:
                if (!sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    if ((sharedPrefs.getBoolean("isPhoneSwitch", false) || sharedPrefs.getBoolean("isWatchSwitch", false))) {
                        if (drawAmbient) {
                            // Side plates start at x 0 and are centered vertically.
                            canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                            }
                            canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        if (sharedPrefs.getBoolean("isWatchSwitch", false) && sharedPrefs.getBoolean("isPhoneSwitch", false)) {
                            // The two rows sit near 44 and 55 percent of the height. Text
                            // baselines are computed from the width, which equals the height on
                            // this square canvas.
                            watchBatteryIcon_yOffset = (float) (canvas.getHeight() * 0.443125);
                            phoneBatteryIcon_yOffset = (float) (canvas.getHeight() * 0.549375);
                            watchBatteryText_yOffset = (float) (canvas.getWidth() * 0.4703125);
                            phoneBatteryText_yOffset = (float) (canvas.getWidth() * 0.570000000);
                            batteryIcon_xOffset = (float) (canvas.getWidth() * 0.0671875);
                            batteryText_xOffset = (float) (canvas.getWidth() * 0.1640625);
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), batteryText_xOffset, watchBatteryText_yOffset, watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, batteryIcon_xOffset - watchIconBitmap.getWidth() / 2, watchBatteryIcon_yOffset - watchIconBitmap.getHeight() / 2, watchBitmapPaint);
                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), batteryText_xOffset, phoneBatteryText_yOffset, phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, batteryIcon_xOffset - phoneIconBitmap.getWidth() / 2, phoneBatteryIcon_yOffset - phoneIconBitmap.getHeight() / 2, phoneBitmapPaint);
                        } else if (sharedPrefs.getBoolean("isWatchSwitch", false) && !sharedPrefs.getBoolean("isPhoneSwitch", false)) {
                            watchBatteryIcon_yOffset = canvas.getHeight() * 0.5f;
                            watchBatteryText_yOffset = (float) (canvas.getWidth() * 0.5153125);
                            batteryIcon_xOffset = (float) (canvas.getWidth() * 0.0671875);
                            batteryText_xOffset = (float) (canvas.getWidth() * 0.1640625);
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), batteryText_xOffset, watchBatteryText_yOffset, watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, batteryIcon_xOffset - watchIconBitmap.getWidth() / 2, watchBatteryIcon_yOffset - watchIconBitmap.getHeight() / 2, watchBitmapPaint);
                        } else if (!sharedPrefs.getBoolean("isWatchSwitch", false) && sharedPrefs.getBoolean("isPhoneSwitch", false)) {
                            watchBatteryIcon_yOffset = canvas.getHeight() * 0.5f;
                            watchBatteryText_yOffset = (float) (canvas.getWidth() * 0.5153125);
                            batteryIcon_xOffset = (float) (canvas.getWidth() * 0.0671875);
                            batteryText_xOffset = (float) (canvas.getWidth() * 0.1640625);
                            // The phone-only row reuses the watch row's offsets, so it is centered
                            // like the watch-only row.
                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), batteryText_xOffset, watchBatteryText_yOffset, phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, batteryIcon_xOffset - phoneIconBitmap.getWidth() / 2, watchBatteryIcon_yOffset - phoneIconBitmap.getHeight() / 2, phoneBitmapPaint);
                        }
                    }
                } else {
                    // Left slot geometry: on a 400 px face the center is at about 53.1, 200, text
                    // may be about 84 px wide, and the base icon size is about 31.9 px.
                    watchCenterX = canvas.getWidth() * 0.1328125f;
                    watchCenterY = canvas.getHeight() / 2;
                    float ovalWidth = canvas.getHeight() * 0.209375f;
                    float ovalSize = canvas.getHeight() * 0.0796875f, smallImageSize = ovalSize;
                    String[] tempComplications = sharedPrefs.getString("COMPLICATION_WATCH_DATA", "").split("_");
                    boolean iconFromFile = false, isThirdPartyActivated = false, isLongText = false, isSmallImage = false;
                    float rangeValue = -1, max = -1, min = -1;
                    if (tempComplications.length >= 7) {
                        iconFromFile = Boolean.parseBoolean(tempComplications[0]);
                        isLongText = Boolean.parseBoolean(tempComplications[6]);
                        smallImageClass = tempComplications[1];
                        smallImageType = tempComplications[2];
                        // The value, min and max fields have to parse as numbers. Float.parseFloat
                        // throws NumberFormatException otherwise, and this method does not catch
                        // it.
                        rangeValue = Float.parseFloat(tempComplications[3]);
                        min = Float.parseFloat(tempComplications[4]);
                        max = Float.parseFloat(tempComplications[5]);
                        // A min of −1 means the data has no range. Otherwise max becomes the span
                        // max − min; min −20, max 40 and value 10 give a span of 60 and a value of
                        // 30.
                        if (min != -1) {
                            if (min < 0) {
                                max = max + min * -1;
                            } else {
                                max = max - min;
                            }
                            // The value is measured from min like the span; one below min is
                            // clamped to 0.
                            rangeValue = rangeValue - min;
                            if (rangeValue < 0) {
                                rangeValue = 0;
                            }
                        }
                    }
                    if (iconFromFile) {
                        compIconBitmap = getIcon(complicationID);
                    } else {
                        compIconBitmap = cachedBitmap;
                    }
                    if (smallImageClass.equals("TYPE-SMALL-IMAGE") && compIconBitmap != null) {
                        isSmallImage = true;
                        isThirdPartyActivated = true;
                    } else if (smallImageClass.equals("TYPE-ICON") && compIconBitmap != null) {
                        isSmallImage = false;
                        isImage = true;
                        isThirdPartyActivated = true;
                    } else if (isLongText) {
                        if (smallImageClass.length() >= 1) {
                            isImage = false;
                            isSmallImage = false;
                            isThirdPartyActivated = true;
                        }
                    } else if (rangeValue != -1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isRangeValue = true;
                    } else if (smallImageClass.length() >= 1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isShortText = true;
                    }

                    if (isThirdPartyActivated) {
                        if (isSmallImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }

                            if (compIconBitmap != null) {
                                // Small images use about 81 px on a 400 px face, or 75 percent of
                                // that when the type is not "1".
                                smallImageSize = screenWidth * 0.20330082f;
                                if (smallImageType.equals("1")) {
                                    tempBitmap = scaleBitmap(compIconBitmap, smallImageSize, true);
                                } else {
                                    tempBitmap = scaleBitmap(compIconBitmap, (smallImageSize * 0.75f), true);
                                }
                                if (drawAmbient) {
                                    canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - tempBitmap.getHeight() / 2, shortcutBWPaint);
                                } else {
                                    canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - tempBitmap.getHeight() / 2, shortcutPaint);
                                }
                            }
                        } else if (isImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }

                            if (compIconBitmap != null) {
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 1.5f), true);
                                canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - tempBitmap.getHeight() / 2, watchBitmapPaint);
                            }
                        } else if (isLongText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                                }

                                // Ten characters per line in the side slots. With an icon, the
                                // text gets at most two lines under it; without one, up to three
                                // lines are stacked around the center.
                                int maxChars = 10;
                                ArrayList<String> longText = setLongText(smallImageClass, maxChars);
                                complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize, true);
                                    canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - (tempBitmap.getHeight() * 1.2f), watchBitmapPaint);
                                    // Only the first two lines are drawn here, because the icon
                                    // takes the top of the slot.
                                    if (longText.get(1) != "") {
                                        resetTextPaint(complicationLongTextPaint, 80, 16);
                                        resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                        resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                        canvas.drawText(longText.get(0), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 0.4f), complicationLongTextPaint);
                                        canvas.drawText(longText.get(1), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 1.4f), complicationLongTextPaint);
                                    } else {
                                        resetTextPaint(complicationLongTextPaint, 80, 16);
                                        resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                        canvas.drawText(longText.get(0), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                    }
                                } else if (longText.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(2), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), watchCenterX, watchCenterY - (complicationLongTextPaint.getTextSize() * 0.8f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(2), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 1.7f), complicationLongTextPaint);
                                } else if (longText.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), watchCenterX, watchCenterY - (complicationLongTextPaint.getTextSize() * 0.3f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 0.9f), complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), watchCenterX, watchCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                }
                            }
                        } else if (isRangeValue) {
                            if (drawAmbient) {
                                canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }
                            // The drawArc overload with float bounds needs API 21, so older
                            // systems show only the text and icon.
                            if (Build.VERSION.SDK_INT >= 21) {
                                // The track covers 340 of 360 degrees, starting at −80, which is
                                // 10 degrees clockwise of twelve o'clock, and leaves a 20-degree
                                // gap at the top. The value arc is that share of 340, so a span of
                                // 100 and a value of 50 give 170 degrees. The track is skipped in
                                // ambient mode.
                                float trackSweep = 340;
                                float valueSweep = (trackSweep / max) * rangeValue;
                                if (!drawAmbient) {
                                    // The arc's radius is 0.45 of the slot width, about 37.7 px on
                                    // a 400 px face.
                                    canvas.drawArc(watchCenterX - (ovalWidth * 0.45f), watchCenterY - (ovalWidth * 0.45f), watchCenterX + (ovalWidth * 0.45f), watchCenterY + (ovalWidth * 0.45f), -80, trackSweep, false, compRangedValue1Paint);
                                }
                                canvas.drawArc(watchCenterX - (ovalWidth * 0.45f), watchCenterY - (ovalWidth * 0.45f), watchCenterX + (ovalWidth * 0.45f), watchCenterY + (ovalWidth * 0.45f), -80, valueSweep, false, compRangedValue2Paint);
                            }
                            if (iconFromFile) {
                                compIconBitmap = getIcon(complicationID);
                            }
                            if (compIconBitmap != null) {
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 0.8f), true);
                                // With an icon, the icon sits just above the center and the main
                                // text just below, fitted to half the slot width.
                                canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - (tempBitmap.getHeight() * 1.0f), weatherBitmapPaint);
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageClass, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageClass, watchCenterX, watchCenterY + (complicationTextPaint.getTextSize() * 1.0f), complicationTextPaint);
                            } else {
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageClass, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageClass, watchCenterX, watchCenterY - (complicationTextPaint.getTextSize() * 0.3f), complicationTextPaint);
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageType, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageType, watchCenterX, watchCenterY + (complicationTextPaint.getTextSize() * 0.9f), complicationTextPaint);
                            }
                        } else if (isShortText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(batteryAmbientPlateBitmap, 0, canvas.getHeight() / 2 - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(batteryGlowPlateBitmap, 0, canvas.getHeight() / 2 - batteryGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(batteryPlateBitmap, 0, canvas.getHeight() / 2 - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                                }

                                // With an icon, the icon sits above the center and the text below
                                // it.
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 1.0f, true);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, watchCenterX, watchCenterY + (complicationTextPaint.getTextSize() * 1.0f), complicationTextPaint);
                                    canvas.drawBitmap(tempBitmap, watchCenterX - tempBitmap.getWidth() / 2, watchCenterY - tempBitmap.getHeight(), watchBitmapPaint);
                                } else {
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, watchCenterX, watchCenterY - (complicationTextPaint.getTextSize() * 0.3f), complicationTextPaint);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageType, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageType, watchCenterX, watchCenterY + (complicationTextPaint.getTextSize() * 0.8f), complicationTextPaint);
                                }
                            }
                        }
                    }
                }
                break;
            // Built-in weather slot at the top center. The temperature text is centered at 55.5
            // percent of the width and the condition icon at 43 percent, both between about 11 and
            // 14 percent of the height.
            case COMPLICATION_WEATHER:
                if (!sharedPrefs.getBoolean("isThirdPartyCompWeather", false)) {
                    if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(weatherAmbientPlateBitmap, canvas.getWidth() / 2 - weatherAmbientPlateBitmap.getWidth() / 2, 0, ambientColorTintPaint);
                        } else {
                            if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                canvas.drawBitmap(weatherGlowPlateBitmap, canvas.getWidth() / 2 - weatherGlowPlateBitmap.getWidth() / 2, 0, glow1BitmapPaint);
                            }
                            canvas.drawBitmap(weatherPlateBitmap, canvas.getWidth() / 2 - weatherPlateBitmap.getWidth() / 2, 0, backgroundBitmapPaint);
                        }
                        // The icon's top edge is its center line at 11.25 percent of the height
                        // minus half its own height.
                        mYOffset_weatherIcon = (float) (canvas.getHeight() * 0.1125) - weatherIconBitmap.getHeight() / 2;
                        mYOffset_weatherText = (float) (canvas.getHeight() * 0.14);
                        mXOffset_weatherIcon = (float) (canvas.getWidth() * 0.43) - weatherIconBitmap.getWidth() / 2;
                        mXOffset_weatherText = (float) (canvas.getWidth() * 0.554687500000);
                        // currentTemp comes from setTemp, so it shows the temperature from the
                        // last setWeather call.
                        canvas.drawText(currentTemp, mXOffset_weatherText, mYOffset_weatherText, weatherTextPaint);
                        canvas.drawBitmap(weatherIconBitmap, mXOffset_weatherIcon, mYOffset_weatherIcon, weatherBitmapPaint);
                    }
                } else {
                    // Top slot geometry: on a 400 px face the center is at about 200, 43.1, text
                    // may be about 93 px wide, and the base icon size is 32 px.
                    weatherCenterX = canvas.getWidth() / 2;
                    weatherCenterY = canvas.getHeight() * 0.1078125f;
                    float ovalWidth = canvas.getHeight() * 0.2328125f;
                    float ovalSize = canvas.getHeight() * 0.08f, smallImageSize = ovalSize;
                    String[] tempComplications = sharedPrefs.getString("COMPLICATION_WEATHER_DATA", "").split("_");
                    boolean iconFromFile = false, isThirdPartyActivated = false, isLongText = false, isSmallImage = false;
                    if (tempComplications.length >= 7) {
                        iconFromFile = Boolean.parseBoolean(tempComplications[0]);
                        isLongText = Boolean.parseBoolean(tempComplications[6]);
                        smallImageClass = tempComplications[1];
                        smallImageType = tempComplications[2];
                    }
                    if (iconFromFile) {
                        compIconBitmap = getIcon(complicationID);
                    } else {
                        compIconBitmap = cachedBitmap;
                    }
                    if (smallImageClass.equals("TYPE-SMALL-IMAGE") && compIconBitmap != null) {
                        isSmallImage = true;
                        isThirdPartyActivated = true;
                    } else if (smallImageClass.equals("TYPE-ICON") && compIconBitmap != null) {
                        isSmallImage = false;
                        isImage = true;
                        isThirdPartyActivated = true;
                    } else if (isLongText) {
                        if (smallImageClass.length() >= 1) {
                            isImage = false;
                            isSmallImage = false;
                            isThirdPartyActivated = true;
                        }
                    } else if (smallImageClass.length() >= 1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isShortText = true;
                    }

                    if (isThirdPartyActivated) {
                        if (isSmallImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(weatherAmbientPlateBitmap, canvas.getWidth() / 2 - weatherAmbientPlateBitmap.getWidth() / 2, 0, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(weatherGlowPlateBitmap, canvas.getWidth() / 2 - weatherGlowPlateBitmap.getWidth() / 2, 0, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(weatherPlateBitmap, canvas.getWidth() / 2 - weatherPlateBitmap.getWidth() / 2, 0, backgroundBitmapPaint);
                            }
                            if (compIconBitmap != null) {
                                // About 77 px on a 400 px face for type "1", and 75 percent of
                                // that otherwise.
                                smallImageSize = screenWidth * 0.1927982f;
                                if (smallImageType.equals("1")) {
                                    tempBitmap = scaleBitmap(compIconBitmap, smallImageSize, true);
                                } else {
                                    tempBitmap = scaleBitmap(compIconBitmap, (smallImageSize * 0.75f), true);
                                }
                                if (drawAmbient) {
                                    canvas.drawBitmap(tempBitmap, weatherCenterX - tempBitmap.getWidth() / 2, weatherCenterY - tempBitmap.getHeight() / 2, shortcutBWPaint);
                                } else {
                                    canvas.drawBitmap(tempBitmap, weatherCenterX - tempBitmap.getWidth() / 2, weatherCenterY - tempBitmap.getHeight() / 2, shortcutPaint);
                                }
                            }
                        } else if (isImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(weatherAmbientPlateBitmap, canvas.getWidth() / 2 - weatherAmbientPlateBitmap.getWidth() / 2, 0, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(weatherGlowPlateBitmap, canvas.getWidth() / 2 - weatherGlowPlateBitmap.getWidth() / 2, 0, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(weatherPlateBitmap, canvas.getWidth() / 2 - weatherPlateBitmap.getWidth() / 2, 0, backgroundBitmapPaint);
                            }
                            if (compIconBitmap != null) {
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 1.5f), true);
                                canvas.drawBitmap(tempBitmap, weatherCenterX - tempBitmap.getWidth() / 2, weatherCenterY - tempBitmap.getHeight() / 2, watchBitmapPaint);
                            }
                        } else if (isLongText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(weatherAmbientPlateBitmap, canvas.getWidth() / 2 - weatherAmbientPlateBitmap.getWidth() / 2, 0, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(weatherGlowPlateBitmap, canvas.getWidth() / 2 - weatherGlowPlateBitmap.getWidth() / 2, 0, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(weatherPlateBitmap, canvas.getWidth() / 2 - weatherPlateBitmap.getWidth() / 2, 0, backgroundBitmapPaint);
                                }
                                // Same ten-character lines as the side slots; with an icon, only
                                // one line is shown below it.
                                int maxChars = 10;
                                ArrayList<String> longText = setLongText(smallImageClass, maxChars);
                                complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 0.8f, true);
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.7f), complicationLongTextPaint);
                                    canvas.drawBitmap(tempBitmap, weatherCenterX - tempBitmap.getWidth() / 2, weatherCenterY - (tempBitmap.getHeight() * 1.2f), weatherBitmapPaint);
                                } else if (longText.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(2), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), weatherCenterX, weatherCenterY - (complicationLongTextPaint.getTextSize() * 0.9f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.2f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(2), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 1.2f), complicationLongTextPaint);
                                } else if (longText.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), weatherCenterX, weatherCenterY - (complicationLongTextPaint.getTextSize() * 0.1f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 1.0f), complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.15f), complicationLongTextPaint);
                                }
                            }
                        } else if (isShortText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(weatherAmbientPlateBitmap, canvas.getWidth() / 2 - weatherAmbientPlateBitmap.getWidth() / 2, 0, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(weatherGlowPlateBitmap, canvas.getWidth() / 2 - weatherGlowPlateBitmap.getWidth() / 2, 0, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(weatherPlateBitmap, canvas.getWidth() / 2 - weatherPlateBitmap.getWidth() / 2, 0, backgroundBitmapPaint);
                                }
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 1.0f, true);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, weatherCenterX, weatherCenterY + (complicationTextPaint.getTextSize() * 1.0f), complicationTextPaint);
                                    canvas.drawBitmap(tempBitmap, weatherCenterX - tempBitmap.getWidth() / 2, weatherCenterY - tempBitmap.getHeight(), watchBitmapPaint);
                                } else {
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, weatherCenterX, weatherCenterY - (complicationTextPaint.getTextSize() * 0.3f), complicationTextPaint);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageType, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageType, weatherCenterX, weatherCenterY + (complicationTextPaint.getTextSize() * 0.8f), complicationTextPaint);
                                }
                            }
                        }
                    }
                }
                break;
            // Built-in step slot at the right edge. It shows the step count from the "stepsTotal"
            // preference with the counter icon above it.
            case COMPLICATION_STEP:
                if (!sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                    if (sharedPrefs.getBoolean("isStepSwitch", false)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                            }
                            canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }
                        mYOffset_weatherIcon = (float) (canvas.getHeight() * 0.453125) - stepCounterBitmap.getHeight() / 2;
                        mYOffset_weatherText = (float) (canvas.getHeight() * 0.560000000);
                        mXOffset_weatherIcon = (float) (canvas.getWidth() * 0.868750000) - stepCounterBitmap.getWidth() / 2;
                        mXOffset_weatherText = (float) (canvas.getWidth() * 0.881250000);
                        stepsTotal = sharedPrefs.getInt("stepsTotal", 0);
                        // Locale grouping: 12345 becomes "12,345" in an English locale and
                        // "12.345" in a German one.
                        String currentSteps = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);
                        // Width limit for the count, about 84 px on a 400 px face.
                        float maxTextSize = canvas.getHeight() * 0.209375f;
                        // The fit is redone only when the text changes. After a later
                        // resetTextPaint on stepTextPaint, such as the one in setPaintTextSizes,
                        // the base size stays until the count changes or tempSteps is cleared.
                        if (!currentSteps.equals(tempSteps)) {
                            resetTextPaint(stepTextPaint, 90, 20);
                            resizePaintTextSize(currentSteps, maxTextSize, stepTextPaint);
                            tempSteps = currentSteps;
                        }
                        canvas.drawText(currentSteps, mXOffset_weatherText, mYOffset_weatherText, stepTextPaint);
                        canvas.drawBitmap(stepCounterBitmap, mXOffset_weatherIcon, mYOffset_weatherIcon, weatherBitmapPaint);
                    }
                } else {
                    // The right slot mirrors the left one: its center is at 87.5 percent of the
                    // width, 350 px on a 400 px face, with the same text width and icon size.
                    stepCenterX = canvas.getWidth() * 0.875f;
                    stepCenterY = canvas.getHeight() / 2;
                    float ovalWidth = canvas.getHeight() * 0.209375f;
                    float ovalSize = canvas.getHeight() * 0.0796875f, smallImageSize = ovalSize;
                    String[] tempComplications = sharedPrefs.getString("COMPLICATION_STEP_DATA", "").split("_");
                    boolean iconFromFile = false;
                    boolean isThirdPartyActivated = false;
                    boolean isLongText = false;
                    boolean isSmallImage = false;
                    float rangeValue = -1, max = -1, min = -1;
                    if (tempComplications.length >= 7) {
                        iconFromFile = Boolean.parseBoolean(tempComplications[0]);
                        isLongText = Boolean.parseBoolean(tempComplications[6]);
                        smallImageClass = tempComplications[1];
                        smallImageType = tempComplications[2];
                        rangeValue = Float.parseFloat(tempComplications[3]);
                        min = Float.parseFloat(tempComplications[4]);
                        max = Float.parseFloat(tempComplications[5]);
                        if (min != -1) {
                            if (min < 0) {
                                max = max + min * -1;
                            } else {
                                max = max - min;
                            }
                            rangeValue = rangeValue - min;
                            if (rangeValue < 0) {
                                rangeValue = 0;
                            }
                        }
                    }
                    if (iconFromFile) {
                        compIconBitmap = getIcon(complicationID);
                    } else {
                        compIconBitmap = cachedBitmap;
                    }
                    if (smallImageClass.equals("TYPE-SMALL-IMAGE") && compIconBitmap != null) {
                        isSmallImage = true;
                        isThirdPartyActivated = true;
                    } else if (smallImageClass.equals("TYPE-ICON") && compIconBitmap != null) {
                        isSmallImage = false;
                        isImage = true;
                        isThirdPartyActivated = true;
                    } else if (isLongText) {
                        if (smallImageClass.length() >= 1) {
                            isImage = false;
                            isSmallImage = false;
                            isThirdPartyActivated = true;
                        }
                    } else if (rangeValue != -1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isRangeValue = true;
                    } else if (smallImageClass.length() >= 1) {
                        isImage = false;
                        isSmallImage = false;
                        isThirdPartyActivated = true;
                        isShortText = true;
                    }
                    if (isThirdPartyActivated) {
                        if (isSmallImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }

                            if (compIconBitmap != null) {
                                // About 81 px on a 400 px face, or 75 percent of that when the
                                // type is not "1".
                                smallImageSize = screenWidth * 0.20255063f;
                                if (smallImageType.equals("1")) {
                                    tempBitmap = scaleBitmap(compIconBitmap, smallImageSize, true);
                                } else {
                                    tempBitmap = scaleBitmap(compIconBitmap, (smallImageSize * 0.75f), true);
                                }
                                if (drawAmbient) {
                                    canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - tempBitmap.getHeight() / 2, shortcutBWPaint);
                                } else {
                                    canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - tempBitmap.getHeight() / 2, shortcutPaint);
                                }
                            }
                        } else if (isImage) {
                            if (drawAmbient) {
                                canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }

                            if (compIconBitmap != null) {
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 1.5f), true);
                                canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - tempBitmap.getHeight() / 2, watchBitmapPaint);
                            }
                        } else if (isLongText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                                }
                                // Same line rules as the long text in the watch slot.
                                int maxChars = 10;
                                ArrayList<String> longText = setLongText(smallImageClass, maxChars);
                                complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize, true);
                                    canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - (tempBitmap.getHeight() * 1.2f), watchBitmapPaint);
                                    if (longText.get(1) != "") {
                                        resetTextPaint(complicationLongTextPaint, 80, 16);
                                        resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                        resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                        canvas.drawText(longText.get(0), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.4f), complicationLongTextPaint);
                                        canvas.drawText(longText.get(1), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 1.4f), complicationLongTextPaint);
                                    } else {
                                        resetTextPaint(complicationLongTextPaint, 80, 16);
                                        resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                        canvas.drawText(longText.get(0), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                    }
                                } else if (longText.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(2), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), stepCenterX, stepCenterY - (complicationLongTextPaint.getTextSize() * 0.8f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(2), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 1.7f), complicationLongTextPaint);
                                } else if (longText.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    resizePaintTextSize(longText.get(1), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), stepCenterX, stepCenterY - (complicationLongTextPaint.getTextSize() * 0.3f), complicationLongTextPaint);
                                    canvas.drawText(longText.get(1), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.9f), complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 80, 16);
                                    resizePaintTextSize(longText.get(0), ovalWidth, complicationLongTextPaint);
                                    canvas.drawText(longText.get(0), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                }

                            }
                        } else if (isRangeValue) {
                            if (drawAmbient) {
                                canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                            } else {
                                if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                    canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                }
                                canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                            }

                            if (Build.VERSION.SDK_INT >= 21) {
                                // The track spans 340° from -80°, as in the watch slot.
                                float trackStart = -80, valueSweep = (340 / max) * rangeValue;
                                if (!drawAmbient) {
                                    canvas.drawArc(stepCenterX - (ovalWidth * 0.45f), stepCenterY - (ovalWidth * 0.45f), stepCenterX + (ovalWidth * 0.45f), stepCenterY + (ovalWidth * 0.45f), trackStart, 340, false, compRangedValue1Paint);
                                }
                                canvas.drawArc(stepCenterX - (ovalWidth * 0.45f), stepCenterY - (ovalWidth * 0.45f), stepCenterX + (ovalWidth * 0.45f), stepCenterY + (ovalWidth * 0.45f), -80, valueSweep, false, compRangedValue2Paint);
                            }
                            if (iconFromFile) {
                                compIconBitmap = getIcon(complicationID);
                            }
                            if (compIconBitmap != null) {
                                tempBitmap = scaleBitmap(compIconBitmap, (ovalSize * 0.8f), true);
                                // With an icon above the center, the main text goes just below it.
                                canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - (tempBitmap.getHeight() * 1.0f), watchBitmapPaint);
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageClass, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageClass, stepCenterX, stepCenterY + (complicationTextPaint.getTextSize() * 1.0f), complicationTextPaint);
                            } else {
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageClass, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageClass, stepCenterX, stepCenterY - (complicationTextPaint.getTextSize() * 0.3f), complicationTextPaint);
                                resetTextPaint(complicationTextPaint, 80, 16);
                                resizePaintTextSize(smallImageType, ovalWidth * 0.50f, complicationTextPaint);
                                canvas.drawText(smallImageType, stepCenterX, stepCenterY + (complicationTextPaint.getTextSize() * 0.9f), complicationTextPaint);
                            }
                        } else if (isShortText) {
                            if (smallImageClass.length() >= 1) {
                                if (drawAmbient) {
                                    canvas.drawBitmap(stepAmbientPlateBitmap, canvas.getWidth() - stepAmbientPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                                } else {
                                    if (sharedPrefs.getBoolean("isGlow1Switch", true)) {
                                        canvas.drawBitmap(stepGlowPlateBitmap, canvas.getWidth() - stepGlowPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepGlowPlateBitmap.getHeight() / 2, glow1BitmapPaint);
                                    }
                                    canvas.drawBitmap(stepPlateBitmap, canvas.getWidth() - stepPlateBitmap.getWidth(), canvas.getHeight() / 2 - stepPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                                }
                                if (compIconBitmap != null) {
                                    tempBitmap = scaleBitmap(compIconBitmap, ovalSize * 1.0f, true);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, stepCenterX, stepCenterY + (complicationTextPaint.getTextSize() * 1.0f), complicationTextPaint);
                                    canvas.drawBitmap(tempBitmap, stepCenterX - tempBitmap.getWidth() / 2, stepCenterY - tempBitmap.getHeight(), watchBitmapPaint);
                                } else {
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageClass, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageClass, stepCenterX, stepCenterY - (complicationTextPaint.getTextSize() * 0.3f), complicationTextPaint);
                                    resetTextPaint(complicationTextPaint, 90, 20);
                                    resizePaintTextSize(smallImageType, ovalWidth, complicationTextPaint);
                                    canvas.drawText(smallImageType, stepCenterX, stepCenterY + (complicationTextPaint.getTextSize() * 0.8f), complicationTextPaint);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only the last argument is used. It is multiplied by screenWidth over 300, so 45 becomes 45
     * px on a 300 px face and 67.5 px on a 450 px one.
     */
    private synchronized void resetTextPaint(Paint paint, int textSize, int textSizeRound) {
        paint.setTextSize(textSizeRound * (screenWidth / 300f));
    }

    /**
     * Draws the four side slots in the order date, battery, weather and steps.
     */
    private void drawDigital(Canvas canvas, long now) {
        drawComplications(COMPLICATION_DATE, null, null, null, canvas);
        drawComplications(COMPLICATION_WATCH, null, null, null, canvas);
        drawComplications(COMPLICATION_WEATHER, null, null, null, canvas);
        drawComplications(COMPLICATION_STEP, null, null, null, canvas);
    }

    private void drawNumbers(Canvas canvas) {
    }

    /**
     * Rotations in degrees clockwise from twelve o'clock. Seconds move smoothly: 30.5 s gives 183.
     * The hour adds half a degree per minute: 3:30 gives 105. Minutes give 6 per minute: 30 gives
     * 180. Nothing is drawn unless "isAnalogSwitch", which defaults to true, is on.
     */
    private void drawAnalog(Canvas canvas, Time time) {
        long now = System.currentTimeMillis();
        analogCalendar.setTimeInMillis(now);
        float secRot = (analogCalendar.get(Calendar.SECOND) + analogCalendar.get(Calendar.MILLISECOND) / 1000f) * 6f;
        if (sharedPrefs.getBoolean("isAnalogSwitch", true)) {
            int hour = analogCalendar.get(Calendar.HOUR);
            int minute = analogCalendar.get(Calendar.MINUTE);
            int hourRot = (int) (hour * 30 + minute * 0.5f);
            int minRot = minute * 6;
            if (sharedPrefs.getBoolean("inAmbientMode", false)) {
                if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                    analogAmbient(canvas, hourRot, minRot);
                } else {
                    analogNonAmbient(canvas, hourRot, minRot, secRot);
                }
            } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                if (sharedPrefs.getInt("screenMode", 0) == OUTLINE_MODE) {
                    analogAmbient(canvas, hourRot, minRot);
                } else {
                    analogNonAmbient(canvas, hourRot, minRot, secRot);
                }
            } else {
                analogNonAmbient(canvas, hourRot, minRot, secRot);
            }
        }
    }

    public void setNumbers() {
    }

    private void analogAmbient(Canvas canvas, int hourRot, int minRot) {
    }

    /**
     * Draws the seconds hand only on an active face that is not a widget and not always ambient,
     * with seconds on. The hand rotates about a point 0.909 of its width across on its bottom
     * edge, and the translation then moves that point onto the face center; for a 22 × 200 hand
     * the pivot is about 20, 200.
     */
    private void analogNonAmbient(Canvas canvas, int hourRot, int minRot, float secRot) {
        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (sharedPrefs.getBoolean("isSecondsSwitch", true)) {
                handSecondMatrixShadow.reset();
                handSecondMatrix.reset();
                handSecondMatrix.setRotate(secRot, secondHandBitmap.getWidth() * 0.90909094f, secondHandBitmap.getHeight());

                handSecondMatrix.postTranslate(mCenterX - secondHandBitmap.getWidth() * 0.90909094f, mCenterY - secondHandBitmap.getHeight());
                // Drawn through the seconds tint Paint, whose MULTIPLY filter gives the hand the
                // seconds color.
                canvas.drawBitmap(secondHandBitmap, handSecondMatrix, colorSecondsTintBitmapPaint);
            }
        }
    }


    /**
     * Non-widgets register or unregister the time-zone receiver. A visible call also rebuilds the
     * date formats, and both values set isWatchfaceReady. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so a false call has to
     * follow a true one.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (!isWidget) {
                registerReceiver();
            }
            initFormats();
        } else {
            if (!isWidget) {
                unregisterReceiver();
            }
        }
        isWatchfaceReady = true;
    }

    public void registerReceiver() {
        context.registerReceiver(digitalTimeReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(digitalTimeReceiver);
    }

    /**
     * Binding digitalCalendar makes the formats use its time zone; the receiver calls this again
     * after a zone change.
     */
    private void initFormats() {
        if (isChin) {
            dateFormat = new SimpleDateFormat("EEE MMM, d", Locale.getDefault());
            dateFormat.setCalendar(digitalCalendar);
        } else {
            dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            dayOfWeekFormat.setCalendar(digitalCalendar);
            dateFormat = new SimpleDateFormat("MMM, d", Locale.getDefault());
            dateFormat.setCalendar(digitalCalendar);
        }
    }

    /**
     * Clears stepsRequested on each new connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected GoogleAPI");
        stepsRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "suspended GoogleAPI");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "connectionFailed GoogleAPI");
    }

    public boolean isWatchfaceReady() {
        return isWatchfaceReady;
    }

    /**
     * Appends a degree sign to the whole-number reading, so 21 becomes "21°". "isCelciusRadio",
     * which defaults to true, picks the Celsius value.
     */
    public void setTemp() {
        if (sharedPrefs.getBoolean("isCelciusRadio", true)) {
            currentTemp = tempInCelcius + "°";
        } else {
            currentTemp = tempInFahrenheit + "°";
        }
    }

    /**
     * Builds the date lines from the format preference (default 2), dateLines and isAbrev. A null
     * entry keeps the earlier string for that line.
     */
    public void setDateStrings() {
        DateFormatter formatter = new DateFormatter(dateLines, sharedPrefs.getInt("dateFormat", 2), isAbrev);
        String[] dateStrings = formatter.getDateStringArray();
        if (dateStrings[0] != null) {
            dateString1 = dateStrings[0];
        }
        if (dateStrings[1] != null) {
            dateString2 = dateStrings[1];
        }
    }

    /**
     * Refreshes the temperature and the weather icon from stored values. The stored temperature,
     * default 0, is used as the Fahrenheit value and converted for the Celsius one. drawClock is
     * cleared while the icon is swapped and set again afterward.
     */
    public void setWeather() {
        drawClock = false;
        tempInCelcius = ConverterUtil.convertFahrenheitToCelsius(pelteraData.getInt("currentTemp", 0));
        tempInFahrenheit = pelteraData.getInt("currentTemp", 0);
        setTemp();
        weatherIconBitmap = scaleImage(WeatherIcons.getWeatherIcon(pelteraData.getInt("weatherCondition", -1), context), screenWidth, false);
        drawClock = true;
    }

    /**
     * Queues MSG_UPDATE_TIME after "updateTime" ms; does nothing while mHandler is null.
     */
    public void updateSeconds() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, sharedPrefs.getInt("updateTime", 20));
        }
    }

    /**
     * A preference of "default" follows the device zone. Any other value is used as a zone id, and
     * an id that TimeZone does not know resolves to GMT.
     */
    public void setTimeZones() {
        if (!sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
            analogCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default")));
        } else {
            analogCalendar.setTimeZone(TimeZone.getDefault());
        }
        if (!sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
            digitalCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default")));
        } else {
            digitalCalendar.setTimeZone(TimeZone.getDefault());
        }
    }

    /**
     * Removes every pending run of the refresh runnable. Each run reposts only itself, so the loop
     * stops. Does nothing for widgets.
     */
    public void endWatchRefresh() {
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshWatchRunnable);
        }
    }

    public boolean isWidget() {
        return isWidget;
    }

    /**
     * onDraw and the setup methods read this flag live; switching it neither creates nor removes
     * the Handler loop.
     */
    public void setWidget(boolean isWidget) {
        this.isWidget = isWidget;
    }

    public boolean isLiveWallpaper() {
        return isLiveWallpaper;
    }

    /**
     * When true for a non-widget, onDraw stops updating the ImageView, and frames reach the screen
     * only through setLiveWallpaper(Canvas, float).
     */
    public void setLiveWallpaper(boolean isLiveWallpaper) {
        this.isLiveWallpaper = isLiveWallpaper;
    }

    /**
     * Null-safe. A recycled bitmap cannot be drawn again, so every field passed here has to be
     * rebuilt before the next frame.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Recycles the artwork but leaves palletBitmap, canvasMaskBitmap and widgetBitmap alone, and
     * keeps each field pointing at its recycled bitmap. scaleAllImages or a full create therefore
     * has to run before the next onDraw.
     */
    public void recycleAllBitmaps() {
        Log.d(TAG, "recycleAllBitmaps()");
        recycleBitmap(backgroundBitmap);
        recycleBitmap(background2GlowBitmap);
        recycleBitmap(background2Bitmap);
        recycleBitmap(digitalPlateBitmap);
        recycleBitmap(datePlateBitmap);
        recycleBitmap(weatherPlateBitmap);
        recycleBitmap(batteryPlateBitmap);
        recycleBitmap(stepPlateBitmap);
        recycleBitmap(digitalGlowPlateBitmap);
        recycleBitmap(dateGlowPlateBitmap);
        recycleBitmap(weatherGlowPlateBitmap);
        recycleBitmap(batteryGlowPlateBitmap);
        recycleBitmap(stepGlowPlateBitmap);
        recycleBitmap(digitalAmbientPlateBitmap);
        recycleBitmap(dateAmbientPlateBitmap);
        recycleBitmap(weatherAmbientPlateBitmap);
        recycleBitmap(batteryAmbientPlateBitmap);
        recycleBitmap(stepAmbientPlateBitmap);
        recycleBitmap(secondBackgroundBitmap);
        recycleBitmap(secondBackgroundTopBitmap);
        recycleBitmap(secondHandBitmap);
        recycleBitmap(emptyWatch);
        recycleBitmap(watchIconBitmap);
        recycleBitmap(phoneIconBitmap);
        recycleBitmap(weatherIconBitmap);
        recycleBitmap(stepCounterBitmap);
    }

}
