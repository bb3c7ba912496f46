package com.ralnevan.global.android.util;

/**
 * Static logging entry points, one per level, each gated by its own
 * enable switch. No output is produced by these methods; each one only
 * reads the switch for its level.
 */
public final class Logger {
    
    /**
     * Verbose and debug start off; info, warning and error start on. These switches are private
     * and nothing in this class assigns them, so they keep these values for the life of the
     * process.
     */
    private static boolean verboseEnabled = false;
    
    private static boolean debugEnabled = false;
    
    private static boolean infoEnabled = true;
    
    private static boolean warningEnabled = true;
    
    private static boolean errorEnabled = true;
    
    /**
     * The arguments are ignored. Each level method does nothing except read its own switch into a
     * local.
     */
    public static void verbose(String classification, String message) {
        boolean enabled = verboseEnabled;
    }
    
    public static void debug(String classification, String message) {
        boolean enabled = debugEnabled;
    }
    
    /**
     * Uses the same switch as debug. The throwable is not read.
     */
    public static void debugThrowable(String classification, String message, Throwable throwable) {
        boolean enabled = debugEnabled;
    }
    
    public static void info(String classification, String message) {
        boolean enabled = infoEnabled;
    }
    
    public static void warning(String classification, String message) {
        boolean enabled = warningEnabled;
    }
    
    public static void warningThrowable(String classification, String message, Throwable throwable) {
        boolean enabled = warningEnabled;
    }
    
    public static void error(String classification, String message) {
        boolean enabled = errorEnabled;
    }
    
    public static void errorThrowable(String classification, String message, Throwable throwable) {
        boolean enabled = errorEnabled;
    }
    
    public static void noOp() {
    }
    
}
