package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Walle's WalleChannelReader (not served / can't run on a JVM): reads the channel that a
 * packaging step wrote into the installed APK's signing block, as a JSON object under the pair id
 * {@link #CHANNEL_BLOCK_ID}: "channel" is the channel, every other key an extra. An APK without that
 * entry (or no APK at all) answers null.
 */
public final class WalleChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? null : info.getChannel();
    }

    public static ChannelInfo getChannelInfo(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try {
            String json = readChannelBlock(apk);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> extras = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"channel".equals(key)) {
                    extras.put(key, object.optString(key));
                }
            }
            return new ChannelInfo(object.optString("channel", null), extras);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value stored under CHANNEL_BLOCK_ID in the APK signing block, or null. */
    private static String readChannelBlock(String apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: signature 0x06054b50, at most 65535 bytes of comment after it.
            long eocd = -1;
            for (long at = length - 22; at >= Math.max(0, length - 22 - 0xffff); at--) {
                file.seek(at);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    eocd = at;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDirectory = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            if (centralDirectory < 32) {
                return null;
            }
            // The signing block ends just before the central directory: size (8 bytes), "APK Sig Block 42".
            byte[] footer = new byte[24];
            file.seek(centralDirectory - 24);
            file.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = tail.getLong(0);
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))
                    || blockSize < 24 || blockSize > centralDirectory - 8) {
                return null;
            }
            // Pairs lie between the leading size field (8 bytes before them) and the footer.
            int pairsLength = (int) (blockSize - 24);
            byte[] pairs = new byte[pairsLength];
            file.seek(centralDirectory - blockSize);
            file.readFully(pairs);
            ByteBuffer buffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= 12) {
                long pairLength = buffer.getLong();
                if (pairLength < 4 || pairLength > buffer.remaining()) {
                    return null;
                }
                int id = buffer.getInt();
                int valueLength = (int) (pairLength - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(pairs, buffer.position(), valueLength, StandardCharsets.UTF_8);
                }
                buffer.position(buffer.position() + valueLength);
            }
            return null;
        }
    }
}
