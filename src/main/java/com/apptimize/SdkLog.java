/*
 * Logging front end: every public method fixes a level and two switches, forced and local, and
 * goes through print or printWithThrowable. Until Settings.ready, only forced calls get through,
 * and they go out under a substitute tag from messages. A call that is not local reaches LogSink
 * first; the line then goes to Android's Log when Settings.ready is set or when its level's
 * ordinal is at or above logLevel's, prefixed by a per-level entry of messages. Settings.ready,
 * Diagnostics and LogSink are read on every call, so their state at that moment decides the
 * outcome.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class SdkLog {
	/**
	 * A threshold that matters only before Settings.ready: a line prints when its level's ordinal
	 * is at least this one's, and after ready every line that reaches the check prints.
	 */
	static private LogLevel logLevel = LogLevel.VERBOSE;
	public static boolean enabled;

    /**
     * Filled once, when the class loads. Each slot has a fixed use: 1 and 8 are the substitute
     * tags for forced lines before Settings.ready, 0, 2, 3, 4 and 5 prefix lines without a
     * throwable by level, and 6, 7, 9, 10 and 11 prefix lines with one.
     */
    private static final String[] messages = decodeAll(new String[]{
            /* 0 */ "",
            /* 1 */ "",
            /* 2 */ "",
            /* 3 */ "",
            /* 4 */ "",
            /* 5 */ "",
            /* 6 */ "",
            /* 7 */ "",
            /* 8 */ "",
            /* 9 */ "",
            /* 10 */ "",
            /* 11 */ "",
    });

    /**
     * Reverses the XOR obfuscation of the message strings
     */
    private static String[] decodeAll(String[] encoded){
        // Works on a copy of each string's characters and fills a new array of the same length, so
        // the input array is left as it is.
        String[] decoded = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++){
            char[] chars = encoded[i].toCharArray();
            for(int j = 0; j < chars.length; j++){
                int key;
                // The key cycles through five fixed values by position: character j uses the value
                // for j % 5, so positions 0, 5 and 10 share one key and position 7 uses the third.
                // XOR with the same key twice gives back the input.
                switch (j % 5) {
                    case 0:
                        key = 66;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            // intern returns the canonical instance, so equal strings share one object.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    static public void setLogLevel(ApptimizeOptions.LogLevel level){
        // Read on the next print; it gates output only before Settings.ready.
        logLevel = level;
    }

    /**
     * Trims a given throwable and its causes down to their top stack frame, to reduce needlessly long stack traces
     * @param t Throwable to be trimmed
     * @return Trimmed throwable
     */
    private static Throwable trimThrowable(Throwable t){
        // Ends the recursion at the bottom of the cause chain.
        if(t == null){
            return null;
        }
        // Causes are trimmed first, so the whole chain is rebuilt from plain Throwables that keep
        // each message but not the original exception types; a three-level chain becomes three
        // Throwables of one frame each.
        Throwable trimmed = new Throwable(t.getMessage(), trimThrowable(t.getCause()));
        // A stack trace is set in both branches because new Throwable records the stack of this
        // call; an empty original stays empty rather than being indexed at 0.
        if(t.getStackTrace().length == 0){
            trimmed.setStackTrace(new StackTraceElement[0]);
        }else{
            trimmed.setStackTrace(new StackTraceElement[]{t.getStackTrace()[0]});
        }
        return trimmed;
    }


    /**
     * Equivalent method to Log.getStackTraceString
     * - It doesn't add a LogSink call
     * - It doesn't trim the stack trace
     */
    public static String getStackTraceString(Throwable tr){
        return Log.getStackTraceString(tr);
    }


    /*
     * Debug
     */
    public static void logDebug(String tag, String message) {
        // Plain calls: dropped before Settings.ready, otherwise sent to LogSink and, when the
        // level allows, to Log.
        print(LogLevel.DEBUG,false,false,tag,message);
    }
    public static void logDebugThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.DEBUG,false,false,tag,message,tr);
    }

	/*
     * Error
	 */
    public static void logError(String tag, String message) {
        print(LogLevel.ERROR,false,false,tag,message);
    }
    public static void logErrorThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.ERROR,false,false,tag,message,tr);
    }

	/*
     * Info
	 */
    public static void logInfo(String tag, String message) {
        print(LogLevel.INFO,false,false,tag,message);
    }
    public static void logInfoThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.INFO,false,false,tag,message,tr);
    }

	/*
     * Verbose
	 */
    public static void logVerbose(String tag, String message) {
        print(LogLevel.VERBOSE,false,false,tag,message);
    }

	/*
     * Warning
	 */
    public static void logWarning(String tag, String message) {
        print(LogLevel.WARNING,false,false,tag,message);
    }
    public static void logWarningThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.WARNING,false,false,tag,message,tr);
    }

	/*
	 * Debug
	 */
    public static void logDebugForced(String tag, String message) {
        // Forced calls get through before Settings.ready, under the substitute tag in place of the
        // caller's.
        print(LogLevel.DEBUG,true,false,tag,message);
    }

	/*
	 * Error
	 */
    public static void logErrorForced(String tag, String message) {
        print(LogLevel.ERROR,true,false,tag,message);
    }
    public static void logErrorForcedThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.ERROR,true,false,tag,message,tr);
    }

	/*
	 * Info
	 */
    public static void logInfoForced(String tag, String message) {
        print(LogLevel.INFO,true,false,tag,message);
    }
    public static void logInfoForcedThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.INFO,true,false,tag,message,tr);
    }

	/*
	 * Verbose
	 */
    public static void logVerboseForced(String tag, String message) {
        print(LogLevel.VERBOSE,true,false,tag,message);
    }

	/*
	 * Warning
	 */
    public static void logWarningForced(String tag, String message) {
        print(LogLevel.WARNING,true,false,tag,message);
    }
    public static void logWarningForcedThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.WARNING,true,false,tag,message,tr);
    }

    /*
     * Debug local
     */
    public static void logDebugLocal(String tag, String message) {
        // Local calls never reach LogSink; they go to Android's Log only.
        print(LogLevel.DEBUG,false,true,tag,message);
    }
    public static void logDebugLocalThrowable(String tag,String message, Throwable tr){
        printWithThrowable(LogLevel.DEBUG,false,true,tag,message,tr);
    }

    /*
     * Error local
     */
    public static void logErrorLocal(String tag, String message) {
        print(LogLevel.ERROR, false, true, tag, message);
    }

    public static void logErrorLocalThrowable(String tag, String message, Throwable tr) {
        printWithThrowable(LogLevel.ERROR, false, true, tag, message, tr);
    }

    /*
     * Info local
     */
    public static void logInfoLocal(String tag, String message) {
        print(LogLevel.INFO,false,true,tag,message);
    }

    public static void logInfoLocalThrowable(String tag, String message, Throwable tr){
        printWithThrowable(LogLevel.INFO,false,true,tag,message,tr);
    }

    /*
     * Warning local
     */
    public static void logWarningLocal(String tag, String message) {
        print(LogLevel.WARNING,false,true,tag,message);
    }

    public static void logWarningLocalThrowable(String tag, String message, Throwable tr){
        printWithThrowable(LogLevel.WARNING,false,true,tag,message,tr);
    }

    /*
     * Debug forced local
     */
    public static void logDebugForcedLocal(String tag, String message) {
        // Forced and local: gets through before Settings.ready and still stays out of LogSink.
        print(LogLevel.DEBUG,true,true,tag,message);
    }

	/*
	 * Error forced local
	 */
    public static void logErrorForcedLocal(String tag, String message) {
        print(LogLevel.ERROR, true, true, tag, message);
    }

    public static void logErrorForcedLocalThrowable(String tag, String message, Throwable tr) {
        printWithThrowable(LogLevel.ERROR, true, true, tag, message, tr);
    }

	/*
	 * Info forced local
	 */
    public static void logInfoForcedLocal(String tag, String message) {
        print(LogLevel.INFO,true,true,tag,message);
    }

    /*
	 * Verbose forced local
	 */
    public static void logVerboseForcedLocal(String tag, String message) {
        print(LogLevel.VERBOSE,true,true,tag,message);
    }

	/*
	 * Warning forced local
	 */
    public static void logWarningForcedLocal(String tag, String message) {
        print(LogLevel.WARNING,true,true,tag,message);
    }

    public static void logWarningForcedLocalThrowable(String tag, String message, Throwable tr){
        printWithThrowable(LogLevel.WARNING,true,true,tag,message,tr);
    }

    /*
     * Short names used by the sync controller
     */
    public static void warn(String tag, String message) {
        // Each short name forwards to the plain method of its level, neither forced nor local.
        logWarning(tag, message);
    }

    public static void warnWithCause(String tag, String message, Throwable tr) {
        logWarningThrowable(tag, message, tr);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable tr) {
        logErrorThrowable(tag, message, tr);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void verbose(String tag, String message) {
        logVerbose(tag, message);
    }

    /** A notice the app developer must see. */
    public static void notice(String tag, String message) {
        // Forced at INFO, so it prints even before Settings.ready, when its tag is replaced.
        logInfoForced(tag, message);
    }

    /** A log line sent by the server. */
    public static void logRemote(String tag, String message) {
        // Takes the same path as notice: forced INFO, sent to LogSink as well as to Log.
        logInfoForced(tag, message);
    }

	private static void print(LogLevel level, boolean forced, boolean local, String tag, String message){
		// Before Settings.ready, an unforced line is dropped entirely, LogSink included; a forced
		// one goes on with its tag swapped for messages[1].
		if (!Settings.ready) {
			if (forced)
				tag = messages[1];
			else
				return;
		}


        // LogSink gets the line ahead of the level check below, so it also receives lines that Log
        // will not print.
        if(!local){
            LogSink.log(level.getTag(), tag, message, null);
        }

        // After Settings.ready every line prints. Before that, e.g. with logLevel at ordinal 2, a
        // forced line of ordinal 1 reaches LogSink only, while one of ordinal 3 is printed too.
        if (Settings.ready || logLevel.ordinal() <= level.ordinal()) {
            // Each level maps to its own Android Log call and its own prefix; a level without a
            // case prints nothing here.
            switch (level) {
                case DEBUG:
                    Log.d(tag, messages[4] + message);
                    break;
                case ERROR:
                    Log.e(tag, messages[5] + message);
                    break;
                case INFO:
                    Log.i(tag, messages[3] + message);
                    break;
                case VERBOSE:
                    Log.v(tag, messages[0] + message);
                    break;
                case WARNING:
                    Log.w(tag, messages[2] + message);
                    break;
            }
        }
    }

    private static void printWithThrowable(LogLevel level, boolean forced, boolean local, String tag, String message, Throwable tr){
        // The same gate as print, except that forced lines take messages[8] as their tag.
        if (!Settings.ready) {
            if (forced)
                tag = messages[8];
            else
                return;
        }

        // Trimming applies only to forced lines before Settings.ready while Diagnostics reports
        // active calls; LogSink and Log then both get the trimmed chain.
        if(Diagnostics.hasActiveCalls() && !Settings.ready){
            tr = trimThrowable(tr);
        }

        if(!local){
            LogSink.log(level.getTag(),tag,message,tr);
        }

        // The same ordinal gate as print; handing tr to Log appends its stack trace after the
        // message.
        if (Settings.ready || logLevel.ordinal() <= level.ordinal()) {
            switch (level) {
                case DEBUG:
                    Log.d(tag, messages[7] + message,tr);
                    break;
                case ERROR:
                    Log.e(tag, messages[11] + message,tr);
                    break;
                case INFO:
                    Log.i(tag, messages[9] + message,tr);
                    break;
                case VERBOSE:
                    Log.v(tag, messages[10] + message,tr);
                    break;
                case WARNING:
                    Log.w(tag, messages[6] + message,tr);
                    break;
            }
        }

    }
}
