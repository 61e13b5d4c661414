/*
 * Packs a location, a timestamp, an md5 string and free-form custom text into a flat byte record,
 * and reads such a record back. getByteData writes the fields through the inner ByteBuilder in a
 * fixed order ending in three shorts (version, total length, bigendian); valueOf walks the same
 * order with ByteStream, taking the custom text as whatever bytes remain once the 54 fixed bytes
 * are set aside. Numbers are converted through ByteToMore in both directions, so reading and
 * writing agree only while both use those same conversions.
 */
package main.com.mapzone_utils_camera.util;

import android.location.Location;

import com.calvira.dradavo.utils.GPSDateCorrect;

import java.util.Arrays;

public class EncryptedMessage {
    /**
     * 54 fixed bytes: 16 for md5, 8 each for time, lon and lat, 8 for the mapzone tag, and 2 for
     * each of the three trailing shorts; the custom text fills the rest.
     */
    public final static short ADJUCNT_GENERAL_EXTRA_SIZE = 16 + 8 + 8 + 8 + 8 + 2 + 2 + 2;
    private short version = 1;
    private short bigendian = 1;
    private String mapzone = "mapzone.";
    private double lat;
    private double lon;
    private long dateTime;
    private String md5;
    private String customInfo;
    private short size;

    /**
     * Leaves size at zero; only the full constructor, which valueOf uses, computes it.
     */
    public EncryptedMessage(Location location, String strMD5, String customInfo) {
        setLocation(location);
        md5 = strMD5;
        this.customInfo = customInfo;
    }

    public EncryptedMessage(short version, short bigendian, String mapzone, double lat,
                            double lon, long dateTime, String md5, String customInfo) {
        this.version = version;
        this.bigendian = bigendian;
        this.mapzone = mapzone;
        this.lat = lat;
        this.lon = lon;
        this.dateTime = dateTime;
        this.md5 = md5;
        this.customInfo = customInfo;
        // Adds customInfo's character count, e.g. 10-character text gives 64; a null customInfo
        // throws NullPointerException here.
        size = (short) (ADJUCNT_GENERAL_EXTRA_SIZE + customInfo.length());
    }

    public short getVersion() {
        return version;
    }

    public short getBigendian() {
        return bigendian;
    }

    public String getMapzone() {
        return mapzone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getMd5() {
        return md5;
    }

    public String getCustomInfo() {
        return customInfo;
    }


    public short getSize() {
        return size;
    }
    /**
     * Without a fix the coordinates are 0,0 and the time is the device clock; with one, the fix's
     * time goes through GPSDateCorrect.correctGpsTime.
     */
    private void setLocation(Location location) {
        if(location != null){
            lat = location.getLatitude();
            lon = location.getLongitude();
            dateTime = GPSDateCorrect.correctGpsTime(location.getTime());
        }else {
            lat = 0;
            lon = 0;
            dateTime = System.currentTimeMillis();
        }

    }

    public byte[] getByteData(){

        // 200 is only the starting capacity; ensureCapacityInternal grows the buffer as needed.
        ByteBuilder byteBuilder = new ByteBuilder(200);
        // This order must match valueOf exactly, and valueOf assumes md5 yields 16 bytes and
        // mapzone 8; a null string is written as the four bytes of "null".
        byteBuilder.append(md5);
        byteBuilder.append(dateTime);
        byteBuilder.append(lon);
        byteBuilder.append(lat);
        byteBuilder.append(mapzone);
        byteBuilder.append(customInfo);

        byteBuilder.append(version);
        // Stores the size of the whole record, adding 4 for this short and bigendian. Example: a
        // 16-byte md5 and 10 bytes of custom text give 60 bytes so far, so 64 is written, the
        // final array length.
        byteBuilder.append((short) (4 + byteBuilder.length()));
        byteBuilder.append(bigendian);
        return byteBuilder.toByteArray();
    }
    /**
     * Input shorter than 54 bytes fails with a runtime exception from array access or array
     * allocation.
     */
    public static EncryptedMessage valueOf(byte[] data ){
        ByteStream byteStream = new ByteStream(data);
        String md5 = byteStream.getString(16);
        long datetime = byteStream.getLong();
        double lon = byteStream.getDouble();
        double lat = byteStream.getDouble();
        String mapzone = byteStream.getString(8);
        // Despite its name this holds the custom text itself; for a 64-byte record it reads 10
        // bytes.
        String customInfoSize = byteStream.getString(data.length - ADJUCNT_GENERAL_EXTRA_SIZE);
        short version = byteStream.getShort();
        // The length field is read past and never compared with data.length.
        byteStream.getShort(); // 跳过数据长度
        short bigEndian = byteStream.getShort();
        return new EncryptedMessage(version, bigEndian, mapzone, lat, lon, datetime, md5, customInfoSize);
    }

    /**
     * A read cursor over a byte array: each getter consumes its bytes and advances point, so calls
     * must follow the writing order.
     */
    public static class ByteStream {
        private byte[] value;
        private int point = 0;

        public ByteStream(byte[] value) {
            this.value = value;
        }

        /**
         * Decodes with the platform default charset, matching String.getBytes in
         * ByteBuilder.append.
         */
        public String getString(int len) {
            byte[] bytes = getBytes(len);
            return new String(bytes);
        }

        private byte[] getBytes(int len) {
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = value[point++];
            }
            return data;
        }

        public long getLong(){
            byte[] bytes = getBytes(8);
            return ByteToMore.byte2long(bytes);
        }
        public short getShort(){
            byte[] bytes = getBytes(2);
            return ByteToMore.byteToShort(bytes);
        }
        public double getDouble(){
            byte[] bytes = getBytes(8);
            return ByteToMore.byteToDouble(bytes);
        }
    }
    /**
     * Growable byte buffer in the style of StringBuilder: the first count bytes of value are data,
     * the rest spare capacity. Being a non-static inner class, it needs an enclosing
     * EncryptedMessage instance.
     */
    public class ByteBuilder {

        /**
         * The value is used for byte storage.
         */
        private byte[] value;

        /**
         * The count is the number of bytes used.
         */
        private int count;

        /**
         * Constructs a byte builder with no bytes in it and an
         * initial capacity of 16 bytes.
         */
        public ByteBuilder() {
            this(16);
        }

        /**
         * Constructs a byte builder with no bytes in it and an
         * initial capacity specified by the {@code capacity} argument.
         *
         * @param      capacity  the initial capacity.
         * @throws     NegativeArraySizeException  if the {@code capacity}
         *               argument is less than {@code 0}.
         */
        public ByteBuilder(int capacity) {
            count = 0;
            value = new byte[capacity];
        }

        /**
         * @return the length (byte count).
         */
        public int length() {
            return count;
        }

        public void trimToSize() {
            if (count < value.length) {
                value = Arrays.copyOf(value, count);
            }
        }

        public ByteBuilder append(short x){
            byte[] bytes = ByteToMore.shortToByte(x);
            return append(bytes);
        }

        public ByteBuilder append(long x){
            byte[] bytes = ByteToMore.long2byte(x);
            return append(bytes);
        }

        public ByteBuilder append(double x){
            byte[] bytes = ByteToMore.doubleToByte(x);
            return append(bytes);
        }

        /**
         * Encodes with the platform default charset, so non-ASCII text can take more bytes than
         * characters.
         */
        public ByteBuilder append(String str) {
            if(str == null) str = "null";
            return append(str.getBytes());
        }

        /**
         * A null array is ignored; otherwise capacity is ensured first, then bytes are copied one
         * by one.
         */
        public ByteBuilder append(byte[] str) {
            if (str != null) {
                int len = str.length;
                ensureCapacityInternal(count + len);
                for (int i = 0; i < len; i++)  value[count++] = str[i];
            }
            return this;
        }

        /**
         * Returns a trimmed copy, but the internal array itself when it is exactly full, so the
         * caller then shares it with the builder.
         */
        public byte[] toByteArray(){
            if(count < value.length){
                return Arrays.copyOf(value, count);
            }
            return value;
        }

        void ensureCapacityInternal(int minimumCapacity) {
            if (minimumCapacity > value.length) {
                // Grows by at least 100 bytes so small appends don't copy every time; e.g.
                // capacity 200 needing 205 becomes 300.
                int newCapacity = Math.max(minimumCapacity ,value.length + 100);
                value = Arrays.copyOf(value, newCapacity);
            }
        }
    }
}
