/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib). There is no GL thread here:
 * queueEvent runs the event on the main thread, where the engine's JS would run it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Extends a plain View, unlike the engine's class, which extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    public void queueEvent(Runnable r) {
        handler.post(r);
    }
}
