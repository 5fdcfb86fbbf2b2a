/*
 * Decodes a GIF stream frame by frame into full-size bitmaps. The constructor reads the whole
 * stream and its header (logical screen size and global colour table) and rejects anything that
 * is not a GIF. complete() then walks the blocks: graphic control extensions give each frame its
 * delay, transparent index and disposal; each image descriptor is LZW-decoded, with its local
 * colour table and interlacing, onto the running canvas, and a copy of the canvas becomes the
 * frame.
 */
package com.zallarix.lib.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {

    private static final int MAX_CODES = 4096;

    private final byte[] data;
    private int pos;
    private final int width;
    private final int height;
    private final int[] globalColors;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    public GifDecoder(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        data = out.toByteArray();
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF stream");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        globalColors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
    }

    /**
     * Decodes every frame up to the trailer.
     */
    public void complete() throws IOException {
        int[] canvas = new int[width * height];
        int delay = 0;
        int transparent = -1;
        int dispose = 0;
        while (pos < data.length) {
            int block = readByte();
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readByte(); // block size
                    int packed = readByte();
                    delay = readShort() * 10;
                    int index = readByte();
                    transparent = (packed & 1) != 0 ? index : -1;
                    dispose = (packed >> 2) & 7;
                    readByte(); // block terminator
                } else {
                    readBlocks();
                }
            } else if (block == 0x2C) {
                int x = readShort();
                int y = readShort();
                int w = readShort();
                int h = readShort();
                int packed = readByte();
                int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColors;
                if (colors == null) {
                    throw new IOException("no colour table");
                }
                int minCodeSize = readByte();
                int[] pixels = decodeLzw(readBlocks(), minCodeSize, w * h);
                boolean interlaced = (packed & 0x40) != 0;
                for (int i = 0; i < h; i++) {
                    int row = y + (interlaced ? interlacedRow(i, h) : i);
                    for (int j = 0; j < w && row < height; j++) {
                        int index = pixels[i * w + j];
                        if (x + j < width && index != transparent && index < colors.length) {
                            canvas[row * width + x + j] = colors[index];
                        }
                    }
                }
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (dispose == 2) {
                    // restore to background: the frame's area becomes transparent again
                    for (int i = y; i < Math.min(y + h, height); i++) {
                        for (int j = x; j < Math.min(x + w, width); j++) {
                            canvas[i * width + j] = 0;
                        }
                    }
                }
                delay = 0;
                transparent = -1;
                dispose = 0;
            } else {
                throw new IOException("bad GIF block " + block);
            }
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF without frames");
        }
    }

    private int readByte() throws IOException {
        if (pos >= data.length) {
            throw new IOException("GIF stream ends early");
        }
        return data[pos++] & 0xFF;
    }

    private int readShort() throws IOException {
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int count) throws IOException {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    /**
     * Joins the data sub-blocks that follow up to the zero-length terminator.
     */
    private byte[] readBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            if (pos + size > data.length) {
                throw new IOException("GIF stream ends early");
            }
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    /**
     * Maps the i-th stored row of an interlaced image to its place: rows 0, 8, 16... come first,
     * then 4, 12..., then 2, 6..., then the odd rows.
     */
    private static int interlacedRow(int i, int h) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (i < rows) {
                return starts[pass] + i * steps[pass];
            }
            i -= rows;
        }
        return i;
    }

    private static int[] decodeLzw(byte[] in, int minCodeSize, int count) {
        int[] out = new int[count];
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int inPos = 0;
        int n = 0;
        while (n < count) {
            while (bits < codeSize) {
                if (inPos >= in.length) {
                    return out;
                }
                datum |= (in[inPos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                first = suffix[code] & 0xFF;
                out[n++] = first;
                old = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            if (code >= next) {
                // the code being defined: the previous string plus its own first byte
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            while (top > 0 && n < count) {
                out[n++] = stack[--top] & 0xFF;
            }
            old = inCode;
        }
        return out;
    }
}
