package com.velnono.lib.base.manager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the comment of a zip file (an APK) from its end-of-central-directory record.
 */
public class ZipStream {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private final String comment;

    public ZipStream(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        String found = "";
        // The record sits in the last 22 bytes plus at most 65535 bytes of comment.
        for (long pos = length - EOCD_SIZE; pos >= Math.max(0, length - EOCD_SIZE - 0xffff); pos--) {
            raf.seek(pos);
            if (Integer.reverseBytes(raf.readInt()) == EOCD_SIGNATURE) {
                raf.seek(pos + 20);
                int commentLength = Short.reverseBytes(raf.readShort()) & 0xffff;
                if (pos + EOCD_SIZE + commentLength == length) {
                    byte[] bytes = new byte[commentLength];
                    raf.readFully(bytes);
                    found = new String(bytes, StandardCharsets.UTF_8);
                    break;
                }
            }
        }
        comment = found;
    }

    /** The comment, "" when there is none. */
    public String getComment() {
        return comment;
    }
}
