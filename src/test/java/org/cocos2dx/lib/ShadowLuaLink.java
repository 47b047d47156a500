package org.cocos2dx.lib;

import cn.belleren.tools.LuaLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's native side of LuaLink (part of the Cocos2d-x stand-in): LuaLink's native methods live
 * in the engine's library, which can't load on a JVM, so under Robolectric (with cn.belleren.tools
 * instrumented) these hand each call to the Cocos2dxLuaJavaBridge stand-in's printout.
 */
@Implements(LuaLink.class)
public class ShadowLuaLink {

    /**
     * Handler, type and args pass unchanged to Cocos2dxLuaJavaBridge, so tests match Lua calls by
     * handler. The Sync variants map to its plain invokeLua and dispatchEvent.
     */
    @Implementation
    protected static void invokeLuaSync(int handler, int type, String args) {
        Cocos2dxLuaJavaBridge.invokeLua(handler, type, args);
    }

    @Implementation
    protected static void releaseLuaFunction(int handler) {
        Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
    }

    @Implementation
    protected static void dispatchEventSync(int eventId, String data) {
        Cocos2dxLuaJavaBridge.dispatchEvent(eventId, data);
    }
}
