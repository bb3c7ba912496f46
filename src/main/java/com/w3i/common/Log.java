/*
 * Holds one process-wide flag, set by enableLogging, that each level method (i, e, w, d, v) checks
 * before running its body. The checked bodies contain no statements, so no message or throwable
 * reaches any output whatever the flag's value.
 */
package com.w3i.common;

public class Log
{
    private static String TAG = "PublisherSdk";

    private static boolean showLog = false;

    public static void enableLogging(boolean enable)
    {
        // Static, so the setting applies to every caller in the process at once.
        showLog = enable;
    }

    public static void i(String msg)
    {
        if (showLog)
        {
            // no output
        }
    }

    public static void e(String msg)
    {
        if (showLog)
        {
            // no output
        }
    }

    public static void e(String msg, Throwable error)
    {
        if (showLog)
        {
            // no output
        }
    }

    public static void w(String msg)
    {
        if (showLog)
        {
            // no output
        }
    }

    public static void d(String msg)
    {
        if (showLog)
        {
            // no output
        }
    }

    public static void v(String msg)
    {
        if (showLog)
        {
            // no output
        }
    }

}
