package com.peltera.watchface.daringcarbon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltera.watchface.daringcarbon.watchface.PreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays Android's part for the tests and the start: places and removes widgets through broadcasts
 * to the manifest's receivers, and runs the services that the app starts and stops.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final SharedPreferences prefs = app.getSharedPreferences("DaringCarbon_Prefs", 0);
    public final SharedPreferences data = app.getSharedPreferences("data", 0);
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Each start gets the next id, 1, 2, 3 and so on, as Android numbers the starts it delivers.
     */
    private int startId = 0;
    /* The tasks that the app has handed to AsyncTask and that have not yet run to their end. */
    private final AtomicInteger tasks = new AtomicInteger();

    public Phone() {
        // Every AsyncTask runs on the real pool and is counted, so settle can wait for work that
        // runs off the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lowers the count and settle does not
                    // spin forever.
                    tasks.decrementAndGet();
                }
            });
        });
    }

    public void place(Class<?> provider, int... ids) {
        // The ids are bound before the broadcasts, so the provider finds them when it draws.
        for (int id : ids) {
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        }
        // ENABLED goes before UPDATE, the order Android uses for the first widget of a provider.
        broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        update(provider, ids);
    }

    public void update(Class<?> provider, int... ids) {
        broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    public void remove(Class<?> provider) {
        // Only DISABLED is sent, as when the last widget of the provider goes; the ids stay bound.
        broadcast(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /* Robolectric hands an explicit broadcast to every receiver whose filter matches too; a data
       URI that no filter takes keeps it to the named provider, as Android sends it. */
    private void broadcast(Class<?> provider, Intent intent) {
        app.sendBroadcast(intent.setComponent(new ComponentName(app, provider)).setData(Uri.parse("widget:")));
        runServices();
    }

    /* Delivers each start to the one running instance of its service, and each stop, then lets
       the work on AsyncTask's pool and the main looper finish. */
    public void runServices() {
        settle();
        // A started service may start others, so the loop runs until none is left. One that
        // stopped itself is destroyed at once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> controller = service(intent).withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                stop(intent);
            }
            settle();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stop(intent);
        }
    }

    private void stop(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /* Returns once every task handed to AsyncTask has run, its onPostExecute with it, and the
       main looper has nothing left that is due. */
    public void settle() {
        // Repeats because an onPostExecute run by idle may queue more tasks or more messages.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (tasks.get() > 0) {
                Thread.yield();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    public ServiceController<? extends Service> service(Intent intent) {
        // One controller per class name: the first start creates the service, and later starts
        // reach the same instance.
        return services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public Bitmap shown(int id) {
        // The widget's root view must be an ImageView holding a BitmapDrawable; anything else
        // throws ClassCastException.
        ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public ActivityController<PreviewActivity> openPreview() {
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        settle();
        return preview;
    }

    public static Bitmap shown(ActivityController<PreviewActivity> preview) {
        ViewGroup content = preview.get().findViewById(android.R.id.content);
        return ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
    }

    public static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /* A wallpaper surface of the given size that keeps what is posted to it in a bitmap. */
    public static class BitmapSurface implements SurfaceHolder {
        public final Bitmap bitmap;
        public int posted = 0;

        public BitmapSurface(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public Canvas lockCanvas() {
            // Every lock draws on the same bitmap, so whatever is not painted over stays from the
            // frame before.
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Callbacks are not kept, so this holder never reports the surface being created or
         * changed.
         */
        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Surface getSurface() {
            return null;
        }
    }
}
