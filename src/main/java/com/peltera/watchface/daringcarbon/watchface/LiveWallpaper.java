/*
 * Draws the face onto the wallpaper surface in a main-thread loop. Each draw updates the face and
 * paints it on black, centred at the surface's middle shifted by the launcher's scroll offset.
 * While the engine is visible, it schedules the next draw after the "updateTime" preference.
 * Turning invisible or being destroyed stops the loop by removing the pending callback; the face
 * is created once per engine and its bitmaps are recycled on destroy.
 */
package com.peltera.watchface.daringcarbon.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

/**
 * The live wallpaper: the face with its frame, redrawn every updateTime ms while visible.
 */
public class LiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WatchEngine();
    }

    private class WatchEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = this::draw;
        private SurfaceHolder surfaceHolder;
        private SharedPreferences sharedPrefs;
        private DrawWatchFace drawWatchFace;
        private boolean visible;
        private int xPixelOffset;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
            sharedPrefs = getSharedPreferences("DaringCarbon_Prefs", Context.MODE_PRIVATE);
            Point size = new Point();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            // The frame, 1.48 times the face, spans the display's smaller side.
            drawWatchFace = new DrawWatchFace(LiveWallpaper.this, null, false, (int) (Math.min(size.x, size.y) / 1.48f));
            drawWatchFace.resetEverything();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                draw();
            } else {
                // Dropping the pending draw stops the loop; becoming visible again restarts it
                // with an immediate draw.
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            this.xPixelOffset = xPixelOffset;
        }

        @Override
        public void onDestroy() {
            visible = false;
            // With visible false and the callback removed, no later draw runs against the recycled
            // bitmaps.
            handler.removeCallbacks(drawRunnable);
            drawWatchFace.recycleAllBitmaps();
            super.onDestroy();
        }

        private void draw() {
            drawWatchFace.onDraw();
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                // The second argument is the face's centre x: on a 720-pixel canvas with an offset
                // of -100 it is 260.
                drawWatchFace.setLiveWallpaper(canvas, canvas.getWidth() / 2f + xPixelOffset);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // Removing first keeps at most one draw pending, even when draw is called from
            // onVisibilityChanged while one is already queued.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                // Read on every frame, so a changed interval applies from the next draw; the
                // default is 20 ms.
                handler.postDelayed(drawRunnable, sharedPrefs.getInt("updateTime", 20));
            }
        }
    }
}
