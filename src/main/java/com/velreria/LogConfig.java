package com.velreria;

/**
 * Switches of the crash screen: with isDebug the log can be read there.
 */
public class LogConfig {
    public static class Debug {
        public static boolean isDebug = false;
    }
}
