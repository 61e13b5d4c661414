package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

/**
 * The error of reading a map document: a code (0 for none, negative for the part that failed)
 * and its text.
 */
public class ErrorMessage {

    public static final ErrorMessage EMPTY = new ErrorMessage(0, "");

    private final int code;
    private final String message;

    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
