package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.ResizeLayout (the engine is not served and its
 * native renderer can't run on a JVM): the frame layout that Cocos2dxActivity shows as its content;
 * GiftEffect adds its effect and avatar views to it.
 */
public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
