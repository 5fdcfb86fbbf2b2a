/*
 * Builds small APKs in memory and checks that PayloadReader finds a value stored under an id in
 * the APK Signing Block. zip() makes a minimal ZIP with a known comment, and withSigningBlock
 * inserts a one-pair signing block before its central directory, moving the directory and fixing
 * the offset in the end record. The tests then read the value back, ask for an id that is absent,
 * and try a ZIP with no block and a file that is not a ZIP at all.
 */
package com.support.libwalle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PayloadReaderTest {
    /**
     * The id the test stores the channel JSON under.
     */
    private static final int CHANNEL_ID = 0x71777777;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            // The comment's length fixes where the end of central directory record starts, which
            // withSigningBlock relies on.
            zip.setComment("built in the test");
        }
        return out.toByteArray();
    }

    /** Puts an APK Signing Block with one id/value pair before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, int id, byte[] value) {
        ByteBuffer apk = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The end record is 22 bytes plus the comment, and the comment is ASCII, so its character
        // count equals its byte count.
        int eocd = zip.length - 22 - "built in the test".length();
        // Offset 16 of the end record holds where the central directory starts; the block goes in
        // just before it.
        int cd = apk.getInt(eocd + 16);
        // Block size counts everything after the leading size field: the pair's 8-byte length, the
        // 4-byte id, the value, the repeated 8-byte size and the 16-byte magic. For the 21-byte
        // channel JSON this is 57, and the block takes 65 bytes with the leading size.
        long size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: size, pair length (id plus value), id, value, size again, then the magic string
        // that marks the block's end.
        block.putLong(size).putLong(4 + value.length).putInt(id).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Entries stay in place, the block follows them, and the central directory and end record
        // are shifted by the block's length.
        out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        // The end record now sits block.capacity() bytes later, and its directory offset is raised
        // by the same amount so readers find the moved directory.
        out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
        return out.array();
    }

    private File file(byte[] bytes) throws IOException {
        File apk = folder.newFile();
        Files.write(apk.toPath(), bytes);
        return apk;
    }

    @Test
    public void channelValueComesFromTheSigningBlock() throws IOException {
        File apk = file(withSigningBlock(zip(), CHANNEL_ID, "{\"channel\":\"store-7\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"channel\":\"store-7\"}", PayloadReader.getString(apk, CHANNEL_ID));
        // An id that is not in the block gives null.
        assertNull(PayloadReader.get(apk, 0x7109871a));
    }

    @Test
    public void apkWithoutSigningBlockOrNotAZipGivesNull() throws IOException {
        assertNull(PayloadReader.getString(file(zip()), CHANNEL_ID));
        assertNull(PayloadReader.getString(file("not an apk at all, just some text".getBytes(StandardCharsets.US_ASCII)), CHANNEL_ID));
    }
}
