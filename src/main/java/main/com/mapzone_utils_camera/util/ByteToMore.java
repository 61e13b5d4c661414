/*
 * Converts short, long and double values to and from big-endian arrays of 2, 8 and 8 bytes, using
 * ByteBuffer, whose default order is big-endian. Readers use only the first bytes of the array: a
 * shorter array throws BufferUnderflowException, and extra bytes are ignored.
 */
package main.com.mapzone_utils_camera.util;

import java.nio.ByteBuffer;

/**
 * Numbers to and from their big-endian bytes, as EncryptedMessage reads and writes them.
 */
public class ByteToMore {

    public static byte[] shortToByte(short x) {
        return ByteBuffer.allocate(2).putShort(x).array();
    }

    public static short byteToShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    public static byte[] long2byte(long x) {
        return ByteBuffer.allocate(8).putLong(x).array();
    }

    public static long byte2long(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static byte[] doubleToByte(double x) {
        return ByteBuffer.allocate(8).putDouble(x).array();
    }

    public static double byteToDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }
}
