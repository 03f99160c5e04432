/*
 * Static logging switch with three entry points: logException ignores its arguments, and logDebug
 * and logInfo only copy the message into a local when enabled is set, so nothing is written out.
 */
package app.media;

public class Logger {
    public static boolean enabled=false;
    public static void logException(String label, String message, Throwable throwable) {
        // Exceptions are not logged
    }
    public static void logDebug(String label, String message) {
        if(enabled) {
            String log = message;
        }
    }

    public static void logInfo(String label, String message) {
        if(enabled) {
            String log = message;
        }
    }

}
