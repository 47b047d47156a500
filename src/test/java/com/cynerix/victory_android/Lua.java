package com.cynerix.victory_android;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** Lua's side in tests: runs Lua's calls through the engine stand-in, as the start does, and reads what Lua received. */
final class Lua {
    /**
     * Static and shared by every test. listen() clears it.
     */
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private Lua() {
    }

    /** Forgets what Lua received so far and collects from now on. */
    static void listen() {
        received.reset();
        // Autoflush makes each line visible as soon as it is printed, for the polling in await.
        Cocos2dxLuaJavaBridge.setOutput(new PrintStream(received, true, StandardCharsets.UTF_8));
    }

    /** The lines Lua received ("call <handler> <data>", "event <id> <data>", "release <handler>", ...). */
    static List<String> lines() {
        // An empty buffer gives a list holding one "" rather than an empty list.
        return Arrays.asList(received.toString(StandardCharsets.UTF_8).split("\n"));
    }

    /** Runs one call line (class path, static method, arguments) on the GL thread while the main looper runs. */
    static void call(String line) throws InterruptedException {
        // The call runs off the test thread so the test thread can keep the main looper running.
        // Work the call posts there still runs while we wait.
        Thread lua = new Thread(() -> Cocos2dxLuaJavaBridge.runLuaCall(line));
        lua.start();
        if (!AppRun.pumpUntil(() -> !lua.isAlive(), 30_000)) {
            fail("Lua call did not return: " + line);
        }
    }

    /** The JSON of a bridge call: className, funName and then fields (the call's further members, "" for none). */
    static String json(String className, String funName, String fields) {
        // fields go in as raw JSON members with no leading comma. json("IM", "connect",
        // "\"token\":\"tim-a\"") gives {"className":"IM","funName":"connect","token":"tim-a"}.
        return "{\"className\":\"" + className + "\",\"funName\":\"" + funName + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /** LuaBridge.bridgeMethed(json, handler), as Lua calls it. */
    static void bridge(String json, int handler) throws InterruptedException {
        call("cn/belleren/tools/LuaBridge bridgeMethed " + json + " " + handler);
    }

    /** LuaBridge.bridgeMethed(json), the call with no Lua function. */
    static void bridge(String json) throws InterruptedException {
        call("cn/belleren/tools/LuaBridge bridgeMethed " + json);
    }

    /** Waits, the main looper running, for a received line that starts with prefix, and answers it. */
    static String await(String prefix) throws InterruptedException {
        String[] found = new String[1];
        // When several lines match, the earliest one is returned.
        AppRun.pumpUntil(() -> (found[0] = lines().stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null)) != null, 20_000);
        if (found[0] == null) {
            fail("Lua received no \"" + prefix + "...\"; it had: " + lines());
        }
        return found[0];
    }
}
