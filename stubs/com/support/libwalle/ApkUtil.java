/*
 * Replacement for the walle payload reader's ApkUtil (the library is not served), written from the
 * APK Signing Block format: the ZIP end of central directory gives the central directory's offset;
 * the block ends right before it with its size (uint64) and the magic "APK Sig Block 42", starts
 * with the same size, and holds uint64-length-prefixed pairs of a uint32 id and a value. All
 * numbers are little-endian. Buffers are heap buffers, as PayloadReader reads them with array().
 */
package com.support.libwalle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

final class ApkUtil {
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_CD_OFFSET = 16;
    private static final int EOCD_COMMENT_LENGTH = 20;
    private static final int MAX_COMMENT_LENGTH = 0xffff;

    // "APK Sig Block 42" read as two little-endian longs
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;
    private static final int FOOTER_SIZE = 24;

    private ApkUtil() {
    }

    /**
     * Returns the whole signing block (both size fields included) and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirOffset(channel);
        if (cdOffset < FOOTER_SIZE + 8) {
            throw new SignatureNotFoundException("No room for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before the central directory");
        }
        long size = footer.getLong(0);
        if (size < FOOTER_SIZE || size > Integer.MAX_VALUE - 8 || size + 8 > cdOffset) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + size);
        }
        long blockOffset = cdOffset - (size + 8);
        ByteBuffer block = read(channel, blockOffset, (int) (size + 8));
        if (block.getLong(0) != size) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ");
        }
        return new Pair<>(block, blockOffset);
    }

    /**
     * Splits the block's pairs into a map from id to value (a slice of the block).
     */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        ByteBuffer pairs = apkSigningBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.limit(apkSigningBlock.capacity() - FOOTER_SIZE);
        pairs.position(8);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 12) {
                throw new SignatureNotFoundException("Truncated pair in the APK Signing Block");
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("Pair length out of range: " + length);
            }
            int id = pairs.getInt();
            int valueEnd = pairs.position() + (int) length - 4;
            ByteBuffer value = pairs.duplicate();
            value.limit(valueEnd);
            idValues.put(id, value.slice());
            pairs.position(valueEnd);
        }
        return idValues;
    }

    private static long findCentralDirOffset(FileChannel channel) throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("Not a ZIP file: too small");
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_LENGTH);
        long tailOffset = fileSize - tailSize;
        ByteBuffer tail = read(channel, tailOffset, tailSize);
        // the record is the last one whose comment runs exactly to the end of the file
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + EOCD_COMMENT_LENGTH) & 0xffff) == tailSize - EOCD_MIN_SIZE - pos) {
                long cdOffset = tail.getInt(pos + EOCD_CD_OFFSET) & 0xffffffffL;
                if (cdOffset > tailOffset + pos) {
                    throw new SignatureNotFoundException("Central directory offset out of range: " + cdOffset);
                }
                return cdOffset;
            }
        }
        throw new SignatureNotFoundException("Not a ZIP file: no end of central directory");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
