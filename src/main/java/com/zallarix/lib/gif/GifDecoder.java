/*
 * Reads a GIF stream for GifLoader's non-Movie path. The constructor reads the whole stream and
 * its header (logical screen size and global colour table) and rejects anything that is not a
 * GIF. complete() then walks the blocks up to the trailer (extensions, and image descriptors with
 * their local colour table and image data) and rejects a truncated stream, an unknown block or a
 * GIF without frames. Nothing reads pixels from it, so the image data is not decoded.
 */
package com.zallarix.lib.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoder {

    private final byte[] data;
    private int pos;
    private final boolean hasGlobalColors;
    private int frameCount;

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
        pos = 10; // signature, version, logical screen width and height
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        hasGlobalColors = (packed & 0x80) != 0;
        if (hasGlobalColors) {
            skip(3 * (2 << (packed & 7)));
        }
    }

    /**
     * Walks every block up to the trailer.
     */
    public void complete() throws IOException {
        while (pos < data.length) {
            int block = readByte();
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                readByte(); // extension label
                skipBlocks();
            } else if (block == 0x2C) {
                pos += 8; // left, top, width, height
                int packed = readByte();
                if ((packed & 0x80) != 0) {
                    skip(3 * (2 << (packed & 7)));
                } else if (!hasGlobalColors) {
                    throw new IOException("no colour table");
                }
                readByte(); // LZW minimum code size
                skipBlocks();
                frameCount++;
            } else {
                throw new IOException("bad GIF block " + block);
            }
        }
        if (frameCount == 0) {
            throw new IOException("GIF without frames");
        }
    }

    private int readByte() throws IOException {
        if (pos >= data.length) {
            throw new IOException("GIF stream ends early");
        }
        return data[pos++] & 0xFF;
    }

    private void skip(int count) throws IOException {
        if (pos + count > data.length) {
            throw new IOException("GIF stream ends early");
        }
        pos += count;
    }

    /**
     * Skips the data sub-blocks that follow, up to the zero-length terminator.
     */
    private void skipBlocks() throws IOException {
        int size;
        while ((size = readByte()) > 0) {
            skip(size);
        }
    }
}
