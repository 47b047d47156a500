/*
 * Loads whole text files as UTF-8 strings, either from the packaged assets or from a local path.
 * Both entry points read through readStream and return null instead of throwing when the file
 * cannot be opened or read.
 */
package com.cynerix.victory_android.utils.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileJsonUtil {

    //读包内 assets 下的文件，没有时返回 null
    public static String getJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    //读本地文件，不存在或读失败时返回 null
    public static String readTextFile(String path) {
        File file = new File(path);
        // isFile rejects both missing paths and directories before anything is opened.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decoding runs once, after all bytes are collected, so a multi-byte UTF-8 character split
        // across two 4096-byte reads stays intact.
        return out.toString("UTF-8");
    }
}
