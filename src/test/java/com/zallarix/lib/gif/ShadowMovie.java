package com.zallarix.lib.gif;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the framework's GIF decoder behind android.graphics.Movie, which Robolectric
 * lacks: a GIF's logical size and the sum of its frame delays; bytes that are no GIF give null, as
 * on Android.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            byte[] b = is.readAllBytes();
            if (!new String(b, 0, 6, StandardCharsets.US_ASCII).matches("GIF8[79]a")) {
                return null;
            }
            int duration = 0;
            int p = 13 + colourTable(b[10]);
            while (b[p] != 0x3B) {
                if (b[p] == 0x21) {
                    // an extension; a graphic control one holds the frame's delay in 1/100 s
                    if (b[p + 1] == (byte) 0xF9) {
                        duration += u16(b, p + 4) * 10;
                    }
                    p += 2;
                } else if (b[p] == 0x2C) {
                    // an image: descriptor, local colour table, LZW code size
                    p += 10 + colourTable(b[p + 9]) + 1;
                } else {
                    return null;
                }
                while (b[p] != 0) {
                    p += (b[p] & 0xFF) + 1;
                }
                p++;
            }
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.width = u16(b, 6);
            shadow.height = u16(b, 8);
            shadow.duration = duration;
            return movie;
        } catch (IOException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static int colourTable(byte packed) {
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }
}
