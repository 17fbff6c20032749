/*
 * Converts between primitive integers and byte arrays. Ints use big-endian order in both
 * directions, while shorts and longs use little-endian order.
 */
package com.velnono.lib.base.utils;

/**
 * 数据转换工具
 */
public class TransformUtils {
    /**
     * Big-endian, e.g. {0x00,0x00,0x01,0x02} gives 258; a non-empty array shorter than 4 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int bytes2Int(byte[] bytes) {
        if (null == bytes || bytes.length == 0) {
            return 0;
        }
        int b0 = (bytes[0] & 0xFF) << 24;
        int b1 = (bytes[1] & 0xFF) << 16;
        int b2 = (bytes[2] & 0xFF) << 8;
        int b3 = bytes[3] & 0xFF;
        return b0 | b1 | b2 | b3;
    }

    /**
     * Little-endian, e.g. {0x02,0x01} gives 258; a one-byte array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static short bytes2Short(byte[] b) {
        if (null == b || b.length == 0) {
            return 0;
        }
        int b0 = (b[0] & 0xFF);
        int b1 = (b[1] & 0xFF) << 8;
        return (short) (b0 | b1);
    }

    /**
     * Writes the low byte first, e.g. 258 gives {0x02,0x01}, the inverse of bytes2Short.
     */
    public static byte[] short2Bytes(short value) {
        short temp = value;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = (short) (temp >> 8);
        }
        return b;
    }

    /**
     * Little-endian over exactly 8 bytes. Each byte is widened to long before shifting, so the
     * shifts of 32 and above are not reduced modulo 32 as int shifts would be.
     */
    public static long bytes2Long(byte[] b) {
        if (null == b  || b.length == 0) {
            return 0;
        }
        long b0 = (b[0] & 0xFF);
        long b1 = (long) (b[1] & 0xFF) << 8;
        long b2 = (long) (b[2] & 0xFF) << 16;
        long b3 = (long) (b[3] & 0xFF) << 24;
        long b4 = (long) (b[4] & 0xFF) << 32;
        long b5 = (long) (b[5] & 0xFF) << 40;
        long b6 = (long) (b[6] & 0xFF) << 48;
        long b7 = (long) (b[7] & 0xFF) << 56;
        long value = b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7;
        return value;
    }

    public static byte[] long2Bytes(long value) {
        long temp = value;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            /**
             * byte高8位是符号位，值在（-127到 0到 127）,为了填装无符号的8位，必须使用0xFF（0000 0000 1111 1111）
             * 转换后用int表示，所以0xFF前面会补上24个0，而b是8位的变长向量只能转换成（b[i]） 也会转换成byte
             */
            b[i] = Long.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * Big-endian, the inverse of bytes2Int, e.g. 258 gives {0x00,0x00,0x01,0x02}.
     */
    public static byte[] int2Bytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;

    }
}
