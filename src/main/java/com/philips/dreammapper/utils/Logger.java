package com.philips.dreammapper.utils;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogConfig;

public class Logger {


    /**
     * Log Json object at Debug
     *
     * @param tag  SourcePage or Class where this call is being made
     * @param msg  message to be logged
     * @param json json string to be logged
     */
    public static void logJson(String tag, String msg, String json) {
        // Any level other than SILENT tries to log, but logDebug only writes at TEST or
        // DEVELOPMENT.
        LogConfig.LogLevel logLevel = LogConfig.getLogLevel();
        if (logLevel != LogConfig.LogLevel.SILENT) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Pretty-prints with an indent of two; input that is not a JSON object is logged
                // raw.
                logDebug(tag, msg + ":\n" + jsonObject.toString(2));
            } catch (JSONException e) {
                // Reached for text that does not parse as a JSON object, such as an array; the
                // text is then logged unformatted on one line.
                logDebug(tag, msg + ": " + json);
            }

        }
    }


    /**
     * Prints the log line to standard output when running at the test level.
     * @param tag the tag
     * @param msg the message
     * @param exceptions one exception
     */
    private static void printTestLog(String tag, String msg, Exception... exceptions) {
        // Only the first exception is used; the message comes from its cause when one exists.
        Exception exc = (exceptions == null || exceptions.length == 0) ? null : exceptions[0];

        // Uses standard output rather than android.util.Log; only the TEST level routes here.
        if (exc == null) {
            System.out.println(String.format("%s - %s - %s", new Date().toString(), tag, msg));
        } else {
            // When there is a cause, its message replaces the exception's own; a null message
            // prints as "null".
            System.out.println(String.format("%s - %s - %s  Error message = %s", new Date().toString(), tag, msg, exc.getCause() == null ? exc.getMessage() : exc.getCause().getMessage()));
        }
    }

    /**
     * Log Debug messages
     *
     * @param tag SourcePage or Class where this call is being made
     * @param msg message to be logged
     */
    public static void logDebug(String tag, String msg) {

        LogConfig.LogLevel logLevel = LogConfig.getLogLevel();
        // Only TEST and DEVELOPMENT write; every other level, SILENT included, is dropped.
        switch (logLevel) {
            case TEST:
                printTestLog(tag, msg);
                break;
            case DEVELOPMENT:
                Log.d(tag, msg);
                break;
            default:
                break;
        }

    }

    /**
     * True for any level other than SILENT, even a level at which logDebug writes nothing.
     */
    public static boolean isLoggingEnabled() {
        return LogConfig.getLogLevel() != LogConfig.LogLevel.SILENT;
    }

    /**
     * Log Error messages, need to pass the exception to get its error messages instead of Exception class' messages
     *
     * @param tag        SourcePage or Class where this call is being made
     * @param msg        message to be logged
     * @param exceptions Exception object to get its original error message
     */
    public static void logError(String tag, String msg, Exception... exceptions) {
        LogConfig.LogLevel logLevel = LogConfig.getLogLevel();
        // Only the first exception is used; any further ones are ignored, here and in
        // printTestLog.
        Exception exc = (exceptions == null || exceptions.length == 0) ? null : exceptions[0];

        switch (logLevel) {
            case TEST:
                // Passes the whole array on; printTestLog picks the first element again itself.
                printTestLog(tag, msg, exceptions);
                break;
            case DEVELOPMENT:
                if (exc == null) {
                    // The empty second argument leaves the error message blank, ahead of the note
                    // that no exception was given.
                    Log.e(tag, String.format("%s  Error message = %s  Exception e is null.  ", msg, ""));
                } else {
                    // Prefers the cause's message, as printTestLog does, so a wrapped exception
                    // shows the underlying error.
                    Log.e(tag, String.format("%s  Error message = %s", msg, exc.getCause() == null ? exc.getMessage() : exc.getCause().getMessage()));
                }
                break;
            default:
                break;
        }
    }
}
