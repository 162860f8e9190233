package com.brarovia.tad.tools.qml.core.internal;

import com.brarovia.tad.tools.qml.internal.QMLPlugin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * QML Core Logger class implementation.
 * Provides functionality for easy logging to the log.
 *
 */
public class QMLLogger
{

    /**
     * DateFormat for formatting time string for logging.
     */
    private static final DateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH'h' mm'm' ss's'.SSS");

    /**
     * Method that logs given status.
     * 
     * @param status
     *            status to be logged.
     */
    public static void log(IStatus status)
    {
        // When no plug-in log is available, the status goes to standard error instead of being
        // dropped.
        final ILog log = QMLPlugin.getLog();
        if (log != null)
        {
            log.log(status);
        }
        else
        {
            // This prints only the status's toString. The stack trace of an attached exception is
            // not printed here.
            System.err.println(status);
        }
    }

    /**
     * Method that creates Status object from given level and message.
     * 
     * @param level
     *            level for new status.
     * @param message
     *            message for new status.
     * @return object with given message and level. OK, INFO, CANCEL, WARNING, ERROR or any other level.
     */
    public static IStatus createStatus(int level, String message)
    {
        // The plug-in id is fixed here for every status, and does not come from the plug-in
        // instance.
        return new Status(level, "com.brarovia.tad.tools.qml", message);
    }

    /**
     * Method that creates Status object from given level, message and exception.
     * 
     * @param level
     *            level for new status.
     * @param message
     *            message for new status.
     * @param throwable
     *            exception of the new status.
     * @return object with given message and level. OK, INFO, CANCEL, WARNING, ERROR or any other level.
     */
    public static IStatus createStatus(int level, String message, Throwable throwable)
    {
        return new Status(level, "com.brarovia.tad.tools.qml", message, throwable);
    }

    /**
     * Creates properly formatted string of current time.<br/>
     * Note: This function has nothing to do with creating Status objects. It acts as an supporting function for easier logging and creates string
     * representation of current time.
     * 
     * @return a string of representation of current time.
     */
    public static String logTime()
    {
        // Produces a string such as "14h 05m 09s.042". The letters h, m and s are quoted literals
        // in the pattern.
        return LOG_TIME_FORMAT.format(new Date());
    }

    /**
     * Puts note to the log.
     * 
     * @param message
     *            note to be logged.
     */
    public static void note(String message)
    {
        log(createStatus(IStatus.INFO, message));
    }

    /**
     * Puts note to the log.
     * 
     * @param message
     *            note to be logged.
     * @param exception
     *            an exception that will be attached to the note in the log.
     */
    public static void note(String message, Exception exception)
    {
        log(createStatus(IStatus.INFO, message, exception));
    }
    
    /**
     * Puts note to the log. Along with the message also its calling method in the format of the trace.
     * 
     * @param message
     *            note to be logged.
     * @param showThread
     *            if true, also the calling method is shown, in the format of the trace, otherwise not.
     */
    public static void noteWithThreadFromQMLCore(String message, boolean showThread)
    {
        if (showThread)
        {
            final StringBuilder sb = new StringBuilder(message);
            sb.append("\n");
            // The new exception captures the current stack. Skipping 1 drops this method's own
            // frame, so the trace starts at the caller.
            QMLLogger.printTrace(sb, new RuntimeException(), 1);
            message = sb.toString();
        }
        note(message);
    }

    private static void printTrace(final StringBuilder sb, final RuntimeException exception, int skip)
    {
        final  StackTraceElement[] trace = exception.getStackTrace();
        for (int i = skip; i < trace.length; ++i)
        {
            sb.append("\tat ").append(trace[i]).append("\n");
            // The frame that fails this test is appended before stopping. The trace therefore
            // shows the plug-in call chain plus the first external frame.
            if (!trace[i].getClassName().startsWith("com.brarovia.tad."))
            {
                break;
            }
        }
    }

    /**
     * Puts note to the log with CANCEL status.
     * 
     * @param message
     *            note to be logged.
     * @param exception
     *            an exception that will be attached to the note in the log.
     */
    public static void cancel(String message, Exception exception)
    {
        log(createStatus(IStatus.CANCEL, message, exception));
    }

    /**
     * Puts warning to the log.
     * 
     * @param message
     *            warning to be logged.
     */
    public static void warning(String message)
    {
        log(createStatus(IStatus.WARNING, message));
    }
    
    /**
     * Puts warning to the log with given Throwable as reason of the warning.
     * 
     * @param throwable
     *            warning to be logged.
     */
    public static void warning(Throwable throwable)
    {
        log(createStatus(IStatus.WARNING, null, throwable));
    }

    /**
     * Puts warning to the log.
     * 
     * @param message
     *            warning to be logged.
     * @param exception
     *            an exception that will be attached to the warning in the log.
     */
    public static void warning(String message, Exception exception)
    {
        log(createStatus(IStatus.WARNING, message, exception));
    }

    /**
     * Puts error to the log.
     * 
     * @param message
     *            message to the error.
     * @return a new RuntimeException that shall be thrown by the method to stop the execution
     */
    public static RuntimeException error(String message)
    {
        // The status and the returned exception carry no cause.
        return error(message, null);
    }

    /**
     * Puts error to the log from given throwable.
     * 
     * @param exception
     *            exception to be put as error.
     * @return a new RuntimeException that shall be thrown by the method to stop the execution
     */
    public static RuntimeException error(Throwable exception)
    {
        // The message stays null in both the status and the returned exception.
        // RuntimeException(String, Throwable) does not derive a message from the cause.
        return error(null, exception);
    }

    /**
     * Puts error with a message and attached throwable as error.
     * 
     * @param message
     *            message that will be shown as error message in the log.
     * @param exception
     *            exception that will be attached to the error message.
     * @return a new RuntimeException that shall be thrown by the method to stop the execution
     */
    public static RuntimeException error(String message, Throwable exception)
    {
        // The error is logged even if the caller ignores the returned exception.
        log(createStatus(IStatus.ERROR, message, exception));

        // The returned exception is not thrown here; callers write throw error(...) so the
        // compiler sees the method ends.
        return new RuntimeException(message, exception);
    }

    /**
     * Creates error in the log and immediately throws a run-time exception with a string and a throwable.
     * 
     * @param string
     *            message for the exception and for the error put to the log.
     * @param exception
     *            exeption that appeared.
     * @return never returns normally; the return type allows callers to write <code>throw fatalError(...)</code>
     */
    public static RuntimeException fatalError(String string, Exception exception)
    {
        throw error(string, exception);
    }

}
