package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not served and
 * its native renderer can't run on a JVM): an Activity whose content is a ResizeLayout, kept in
 * mFrameLayout for subclasses. There is no GL surface; Lua's side is Cocos2dxLuaJavaBridge.runLuaCalls.
 */
public class Cocos2dxActivity extends Activity {
    protected ResizeLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads no native libraries, unlike the engine's onCreate.
        super.onCreate(savedInstanceState);
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }
}
