package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper (the engine is not served and
 * can't run on a JVM): only runOnGLThread. The "GL thread" is one thread of its own, like the
 * engine's render thread (no Looper); tasks run on it one at a time in the order posted. Lua's calls
 * (Cocos2dxLuaJavaBridge.runLuaCalls) run on it too.
 */
public class Cocos2dxHelper {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    public static void runOnGLThread(final Runnable r) {
        GL_THREAD.execute(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                // The engine's thread goes on with its next task; the fault is reported, not hidden.
                e.printStackTrace();
            }
        });
    }
}
