/*
 * Shows the face in an activity, sized to the display's smaller side, and ties the face's refresh
 * to the activity lifecycle: started on resume, ended on pause and marked invisible on destroy.
 */
package com.peltera.watchface.daringcarbon.watchface;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The in-app preview: the face drawn into an ImageView by its own refresh loop.
 */
public class PreviewActivity extends Activity {

    private DrawWatchFace drawWatchFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Unlike the wallpaper, the face here takes the whole smaller side, with no division by
        // 1.48 for a frame.
        drawWatchFace = new DrawWatchFace(this, imageView, false, Math.min(size.x, size.y));
        drawWatchFace.createWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawWatchFace.start();
    }

    @Override
    protected void onPause() {
        drawWatchFace.endWatchRefresh();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        drawWatchFace.onVisibilityChanged(false);
        super.onDestroy();
    }
}
