/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib). The engine itself is not rebuilt:
 * this keeps the static context and the FrameLayout the engine puts its view in, nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    protected FrameLayout mFrameLayout = null;

    public static Context getContext() {
        return sContext;
    }

    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        Cocos2dxLocalStorage.setContext(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        // A plain View with no renderer here, where the engine sets up a GL surface view.
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(view);
    }
}
