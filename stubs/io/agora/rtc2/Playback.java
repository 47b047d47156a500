package io.agora.rtc2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Agora RTC SDK playback internals (the served SDK is a native engine that can't load on
 * a JVM), part of the RtcEngine stand-in: the clock of one source played by the media player or by
 * audio mixing. It plays no sound. A local source must exist; an http(s) source
 * is taken as it is. The length of one loop is read from a WAV file's header; for anything else the
 * stand-in can't tell it, and the source plays until stopped.
 */
final class Playback {
    /** Length of one loop in ms, -1 when unknown. */
    final long duration;
    /** Times to play through, below 0 without end. */
    final int loops;
    /** ms played over all loops up to markedAt. */
    private long elapsed;
    /** System.nanoTime() since which it plays, -1 while it doesn't. */
    private long markedAt = -1;

    private Playback(long duration, int loops) {
        this.duration = duration;
        this.loops = loops;
    }

    /** The clock for source, or null when source is empty or not an existing local file. */
    static Playback open(String source, int loops) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return new Playback(-1, loops);
        }
        File file = new File(source.startsWith("file://") ? source.substring(7) : source);
        if (!file.isFile()) {
            return null;
        }
        return new Playback(wavDuration(file), loops);
    }

    synchronized void play() {
        if (markedAt < 0) {
            markedAt = System.nanoTime();
        }
    }

    synchronized void pause() {
        elapsed = elapsed();
        markedAt = -1;
    }

    /** ms of all loops, -1 without end. */
    long total() {
        return duration <= 0 || loops < 0 ? -1 : duration * Math.max(loops, 1);
    }

    synchronized long elapsed() {
        long e = elapsed + (markedAt < 0 ? 0 : (System.nanoTime() - markedAt) / 1_000_000);
        return total() < 0 ? e : Math.min(e, total());
    }

    /** ms until the last loop ends, -1 without end. */
    synchronized long remaining() {
        return total() < 0 ? -1 : total() - elapsed();
    }

    synchronized boolean finished() {
        return total() >= 0 && elapsed() >= total();
    }

    /** Position in ms within the current loop. */
    synchronized long position() {
        long e = elapsed();
        if (duration <= 0) {
            return e;
        }
        return finished() ? duration : e % duration;
    }

    /** Moves to ms within the current loop (back to the start when all loops were played). */
    synchronized void seek(long ms) {
        long loop = 0;
        if (duration > 0) {
            ms = Math.min(ms, duration);
            loop = finished() ? 0 : elapsed() / duration;
        }
        elapsed = loop * Math.max(duration, 0) + Math.max(ms, 0);
        if (markedAt >= 0) {
            markedAt = System.nanoTime();
        }
    }

    /** Length of a WAV file's data in ms, or -1 when the file is not a WAV. */
    static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return -1;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = le32(chunk, 4);
                long next = in.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = le32(fmt, 8);
                } else if (id.equals("data")) {
                    long bytes = Math.min(size, in.length() - in.getFilePointer());
                    return byteRate > 0 ? bytes * 1000 / byteRate : -1;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}
