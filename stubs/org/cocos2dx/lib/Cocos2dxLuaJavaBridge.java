package org.cocos2dx.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (the engine and its Lua
 * VM are not served and can't run on a JVM). It plays the Lua side of the bridge:
 * <p>
 * Lua's calls: {@link #runLuaCalls(Reader)} reads them one a line, as Lua's callStaticMethod names
 * them, and runs each by reflection on the GL thread (Cocos2dxHelper.runOnGLThread), in order,
 * each one finished before the next line is read:
 * <pre>
 *   &lt;class path&gt; &lt;static method&gt; [&lt;argument&gt; ...]
 *   cn/belleren/tools/LuaBridge bridgeMethed {"className":"Tools","funName":"getLoginAgreeKey","def":true} 7
 *   cn/belleren/tools/LuaBridge bridgeMethed {"className":"Agora","funName":"setMediaType","mediaType":2}
 *   cn/belleren/tools/LuaLink version
 * </pre>
 * Arguments are separated by spaces. A JSON object or array ({...} or [...]) is one argument, spaces
 * and all; "..." is a string (with \" \\ \n escapes); any other word is taken as it stands. Each
 * argument is fitted to the method's parameter as callStaticMethod does: String, int (a number, or
 * the handler of a Lua function, such as the 7 after the JSON above), float or boolean (true/false).
 * The method is the public static one of that name whose parameters fit. Blank lines and lines
 * starting with # are skipped.
 * <p>
 * Printout: every string Java hands back to Lua is printed, one a line, to {@link #setOutput}
 * (System.out unless set):
 * <pre>
 *   call &lt;handler&gt; &lt;data&gt;              Lua function called (callLuaFunctionWithString)
 *   global &lt;function&gt; &lt;data&gt;           Lua global function called (callLuaGlobalFunctionWithString)
 *   event &lt;eventId&gt; &lt;data&gt;             event dispatched to Lua (LuaLink.dispatchEventSync)
 *   invoke &lt;handler&gt; &lt;type&gt; &lt;data&gt;      Lua function called (LuaLink.invokeLuaSync)
 *   release &lt;handler&gt;                   Lua function released (releaseLuaFunction, LuaLink.releaseLuaFunction)
 *   return &lt;method&gt; &lt;value&gt;             what a call that is not void returned to Lua
 *   error &lt;method&gt; &lt;exception&gt;          a call that threw (its stack trace goes to standard error)
 * </pre>
 */
public class Cocos2dxLuaJavaBridge {
    private static volatile PrintStream out = System.out;

    public static void setOutput(PrintStream output) {
        out = output;
    }

    private static void print(String line) {
        PrintStream o = out;
        synchronized (Cocos2dxLuaJavaBridge.class) {
            o.println(line);
            o.flush();
        }
    }

    /**
     * Like the two below, this prints instead of entering Lua; the engine's native methods of
     * these names return an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        print("call " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        print("global " + luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        print("release " + luaFunctionId);
    }

    /** The engine's native side of LuaLink.dispatchEventSync. */
    public static void dispatchEvent(int eventId, String data) {
        print("event " + eventId + " " + data);
    }

    /** The engine's native side of LuaLink.invokeLuaSync. */
    public static void invokeLua(int handler, int type, String args) {
        print("invoke " + handler + " " + type + " " + args);
    }

    /**
     * Lua's side: runs every call read from in (a file, or standard input), one a line, in order.
     * Returns how many calls were run.
     */
    public static int runLuaCalls(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (runLuaCall(line)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs one call line on the GL thread and returns when it has finished there; false for a blank
     * or # line.
     */
    public static boolean runLuaCall(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return false;
        }
        final List<Arg> args;
        try {
            args = split(text);
        } catch (IllegalArgumentException e) {
            print("error " + text + " " + e);
            return true;
        }
        if (args.size() < 2) {
            print("error " + text + " java.lang.IllegalArgumentException: expected <class path> <method> [arguments]");
            return true;
        }
        final String classPath = args.get(0).text;
        final String methodName = args.get(1).text;
        final List<Arg> callArgs = args.subList(2, args.size());
        final CountDownLatch done = new CountDownLatch(1);
        // Never call this from a GL-thread task: it would wait on itself forever.
        Cocos2dxHelper.runOnGLThread(() -> {
            try {
                call(classPath, methodName, callArgs);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private static void call(String classPath, String methodName, List<Arg> args) {
        try {
            Class<?> cls = Class.forName(classPath.replace('/', '.'), true,
                    Cocos2dxLuaJavaBridge.class.getClassLoader());
            // The first public static method whose parameters fit is run, and getMethods has no
            // set order, so with several fitting overloads any one may run; Lua's callStaticMethod
            // goes by an exact signature instead.
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers())
                        || m.getParameterCount() != args.size()) {
                    continue;
                }
                Object[] values = fit(m.getParameterTypes(), args);
                if (values == null) {
                    continue;
                }
                Object result = m.invoke(null, values);
                if (m.getReturnType() != void.class) {
                    print("return " + methodName + " " + result);
                }
                return;
            }
            throw new NoSuchMethodException(classPath + "." + methodName + " taking " + args.size() + " arguments like these");
        } catch (InvocationTargetException e) {
            print("error " + methodName + " " + e.getCause());
            e.getCause().printStackTrace();
        } catch (Exception e) {
            print("error " + methodName + " " + e);
            e.printStackTrace();
        }
    }

    /** The arguments as the parameter types take them, or null when one does not fit. */
    private static Object[] fit(Class<?>[] types, List<Arg> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Arg a = args.get(i);
            Class<?> t = types[i];
            try {
                if (t == String.class) {
                    values[i] = a.text;
                } else if (a.onlyString) {
                    return null;
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(a.text);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(a.text);
                } else if (t == boolean.class || t == Boolean.class) {
                    if (!a.text.equals("true") && !a.text.equals("false")) {
                        return null;
                    }
                    values[i] = Boolean.parseBoolean(a.text);
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }

    private static final class Arg {
        final String text;
        final boolean onlyString;

        Arg(String text, boolean onlyString) {
            this.text = text;
            this.onlyString = onlyString;
        }
    }

    /** Splits a call line into its words: JSON values and quoted strings are one word each. */
    private static List<Arg> split(String line) {
        List<Arg> args = new ArrayList<>();
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '{' || c == '[') {
                int end = jsonEnd(line, i);
                args.add(new Arg(line.substring(i, end), true));
                i = end;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n) {
                        throw new IllegalArgumentException("unclosed string");
                    }
                    char d = line.charAt(i++);
                    if (d == '"') {
                        break;
                    }
                    if (d == '\\' && i < n) {
                        char e = line.charAt(i++);
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                    } else {
                        sb.append(d);
                    }
                }
                args.add(new Arg(sb.toString(), true));
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                args.add(new Arg(line.substring(start, i), false));
            }
        }
        return args;
    }

    /** Index just past the JSON object or array that starts at start. */
    private static int jsonEnd(String line, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        throw new IllegalArgumentException("unclosed JSON value");
    }
}
