/*
 * Buffers the whole stream into data and walks it with the pos cursor. decode checks the header
 * and the logical screen descriptor, skips extensions while keeping the last graphic-control
 * transparency, and stops at the first image descriptor. readFrame then expands that frame's LZW
 * data with decodeLzw into colour indices, maps interlaced rows with interlacedRow, and paints the
 * pixels onto the canvas. A read past the end of data throws IndexOutOfBoundsException, which read
 * maps to a format error.
 */
package com.cynerix.victory_android.utils.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF stream and gives its first frame as a bitmap the size of the GIF's logical screen
 * (areas the frame does not cover, and its transparent colour, stay transparent).
 * read returns STATUS_OK (0) on success; getBitmap is meaningful only then.
 */
public class GifImageDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * Size of the LZW tables: GIF codes are at most 12 bits wide, which gives 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    /**
     * Starts as an open error, so getStatus reports failure until a read succeeds.
     */
    private int status = STATUS_OPEN_ERROR;
    private Bitmap image;

    private byte[] data;
    /**
     * Read cursor into data; u8, u16, colorTable, skipSubBlocks and the block parsing all advance
     * it.
     */
    private int pos;

    //读取流获得状态值，读完后关闭流
    public int read(InputStream is) {
        // Cleared first, so a failed read never leaves the previous bitmap in place.
        image = null;
        if (is == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        try {
            data = readAll(is);
            status = decode();
        } catch (IOException e) {
            status = STATUS_OPEN_ERROR;
        } catch (IndexOutOfBoundsException e) {
            // truncated stream
            status = STATUS_FORMAT_ERROR;
        } finally {
            // Drops the buffered bytes after every call; the stream is closed whether decoding
            // succeeded or not.
            data = null;
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return status;
    }

    public int getStatus() {
        return status;
    }

    //第一帧
    public Bitmap getBitmap() {
        return image;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        int lo = u8();
        // Little-endian order: the bytes 0x40 0x01 give 0x0140, which is 320.
        return lo | (u8() << 8);
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            int r = u8();
            int g = u8();
            int b = u8();
            // Each entry takes three bytes, red, green and blue, and is stored with full alpha.
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void skipSubBlocks() {
        int size;
        // Sub-blocks are length-prefixed, and the chain ends with a zero-length block, which ends
        // the loop.
        while ((size = u8()) > 0) {
            pos += size;
        }
    }

    private int decode() {
        // 13 bytes is the 6-byte signature plus the 7-byte logical screen descriptor.
        if (data.length < 13) {
            return STATUS_FORMAT_ERROR;
        }
        String header = new String(data, 0, 6);
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            return STATUS_FORMAT_ERROR;
        }
        pos = 6;
        int width = u16();
        int height = u16();
        int packed = u8();
        pos++; // background colour index: the canvas starts transparent
        pos++; // pixel aspect ratio
        // Bit 7 of packed marks a global table; with the low three bits as n, the table has 2 << n
        // entries, so n = 7 gives 256.
        int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        if (width <= 0 || height <= 0) {
            return STATUS_FORMAT_ERROR;
        }

        boolean transparency = false;
        int transIndex = 0;
        while (pos < data.length) {
            int block = u8();
            if (block == 0x21) { // extension
                int label = u8();
                // Graphic control extension: only its transparency flag and index are kept, and a
                // later one before the image replaces earlier values.
                if (label == 0xf9) { // graphic control
                    int size = u8();
                    int start = pos;
                    int gce = u8();
                    pos += 2; // delay
                    transIndex = u8();
                    transparency = (gce & 1) != 0;
                    // Jumps by the declared block size, so the next read starts at the chain's
                    // terminator whatever fields the block held.
                    pos = start + size;
                    skipSubBlocks();
                } else {
                    skipSubBlocks();
                }
            } else if (block == 0x2c) { // image
                // Only the first image is decoded; nothing after it is read.
                return readFrame(width, height, globalTable, transparency, transIndex);
            } else {
                // trailer before any image, or a broken stream
                return STATUS_FORMAT_ERROR;
            }
        }
        return STATUS_FORMAT_ERROR;
    }

    private int readFrame(int width, int height, int[] globalTable, boolean transparency, int transIndex) {
        int ix = u16();
        int iy = u16();
        int iw = u16();
        int ih = u16();
        int packed = u8();
        boolean interlace = (packed & 0x40) != 0;
        // A local table replaces the global one for this frame; with neither table, indices cannot
        // be mapped to colours.
        int[] table = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            return STATUS_FORMAT_ERROR;
        }
        int minCodeSize = u8();
        // Keeps the starting code width, minCodeSize + 1, at 12 bits or less, the most that the
        // 4096-entry tables in decodeLzw can hold.
        if (minCodeSize < 1 || minCodeSize > 11) {
            return STATUS_FORMAT_ERROR;
        }
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            // Sub-blocks are joined into one contiguous buffer, because LZW codes can run across
            // block boundaries.
            lzw.write(data, pos, size);
            pos += size;
        }
        // One byte per frame pixel, row-major at the frame width iw.
        byte[] indices = new byte[iw * ih];
        decodeLzw(lzw.toByteArray(), minCodeSize, indices);

        // Entries that are never written stay 0, which is fully transparent in ARGB_8888.
        int[] pixels = new int[width * height];
        for (int row = 0; row < ih; row++) {
            int line = iy + (interlace ? interlacedRow(row, ih) : row);
            // Rows and columns outside the canvas are dropped: with ix = 10 and iw = 20 on a
            // 25-pixel-wide canvas, columns 0 to 14 are drawn and the loop breaks at column 15.
            if (line >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int x = ix + col;
                if (x >= width) {
                    break;
                }
                int index = indices[row * iw + col] & 0xff;
                // Transparent pixels, and indices past the end of the table, leave the canvas
                // pixel transparent.
                if ((transparency && index == transIndex) || index >= table.length) {
                    continue;
                }
                pixels[line * width + x] = table[index];
            }
        }
        image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return STATUS_OK;
    }

    //隔行存储时，第 n 行数据对应的图像行：4 遍，步长 8、8、4、2，起点 0、4、2、1
    private static int interlacedRow(int n, int h) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // Ceiling division gives the image rows this pass covers. For h = 10 the passes hold
            // 2, 1, 2 and 5 rows, so stored row 3 lands on image row 2.
            int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (rows < 0) {
                rows = 0;
            }
            if (n < rows) {
                return starts[pass] + n * steps[pass];
            }
            n -= rows;
        }
        // Reached only when n is at least h, so the row returned lies past the frame.
        return h;
    }

    //GIF 的 LZW 解码，编码按低位在前读取；缺少的像素保持索引 0
    private static void decodeLzw(byte[] in, int minCodeSize, byte[] out) {
        // With minCodeSize 2, the clear code is 4, the end code is 5, the first free code is 6,
        // and codes start 3 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            // Root codes have no prefix and stand for their own index.
            prefix[i] = -1;
            suffix[i] = (byte) i;
        }
        int old = -1;
        int first = 0;
        int n = 0;
        int bits = 0;
        int datum = 0;
        int p = 0;
        while (n < out.length) {
            while (bits < codeSize) {
                if (p >= in.length) {
                    // When input runs out, the rest of out is left unfilled.
                    return;
                }
                // Codes are packed least-significant bit first, so each new byte is placed above
                // the bits already waiting in datum.
                datum |= (in[p++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                return;
            }
            if (old == -1) {
                // The first code after a clear must be a root code; any other value stops
                // decoding.
                if (code >= clear) {
                    return;
                }
                out[n++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            // A code above the next free slot cannot have been defined yet, so decoding stops.
            if (code > next) {
                return;
            }
            int inCode = code;
            int sp = 0;
            // When the code equals next, its string is the previous string plus that string's own
            // first character, so that character is pushed first and the walk starts from old.
            if (code == next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            // The prefix chain yields characters from last to first, so they are pushed onto the
            // stack and popped in reverse.
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            // Once 4096 entries exist the table stops growing, and codes stay 12 bits wide until a
            // clear code arrives.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The code width grows once the next free code no longer fits, for example from 3
                // to 4 bits when next reaches 8.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = inCode;
            // Output stops at the frame's pixel count even if the string is longer.
            while (sp > 0 && n < out.length) {
                out[n++] = stack[--sp];
            }
        }
    }
}
