/*
 * Thin wrapper over android.util.Log with one shared instance per level (v, d, i, w, e, wtf), each
 * printing through android.util.Log.println at its own level. The tag is either a given string or
 * the simple name of an object's or class's type. The format variants fill {} placeholders with
 * SLF4J's MessageFormatter and then call the matching message overload. The throwable variants
 * append the stack trace. message never checks the level itself; isLoggable combines Android's
 * per-tag setting with the process-wide base level, which setLevel and setLevelByContext change.
 */
package cn.sh.changxing.module.socketchannel.log;

import android.content.Context;

import cn.sh.changxing.module.socketchannel.util.Classes;
import cn.sh.changxing.module.socketchannel.util.Fields;

import org.slf4j.helpers.MessageFormatter;

public final class Log {

    /**
     * Falls back to \n when the property is absent; it separates a message from its stack trace.
     */
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * Process-wide threshold read by isLoggable on every instance; volatile so a change made on
     * one thread is seen by the logging threads.
     */
    protected static volatile LogLevel base = LogLevel.INFO;

    public static Log v = new Log(LogLevel.VERBOSE);
    public static Log d = new Log(LogLevel.DEBUG);
    public static Log i = new Log(LogLevel.INFO);
    public static Log w = new Log(LogLevel.WARN);
    public static Log e = new Log(LogLevel.ERROR);
    public static Log wtf = new Log(LogLevel.ASSERT);

    public static void setLevel(final LogLevel localLevel) {
        base = localLevel;
    }

    /**
     * Picks debugLevel when the app's generated BuildConfig.DEBUG, looked up reflectively as
     * <package name>.BuildConfig, is true, and releaseLeve otherwise. Any failure, including a
     * missing class or field or a null value that fails to unbox, counts as release.
     */
    public static void setLevelByContext(final Context context, final LogLevel debugLevel, final LogLevel releaseLeve) {
        boolean debug;
        try {
            final StringBuilder builder = new StringBuilder(context.getPackageName());
            builder.append(".BuildConfig");
            debug = (Boolean) Fields.get(Fields.find(Classes.find(builder.toString()), "DEBUG"), null);
        } catch (Exception e) {
            debug = false;
        }
        setLevel(debug ? debugLevel : releaseLeve);
    }

    protected final LogLevel level;

    private Log(final LogLevel level) {
        this.level = level;
    }

    /**
     * Every overload ends here, and it prints unconditionally, so callers that want filtering must
     * test isLoggable first.
     */
    public void message(final String tag, final String message) {
        android.util.Log.println(this.level.getValue(), tag, message);
    }

    /**
     * object must not be null, because its runtime class supplies the tag.
     */
    public void message(final Object object, final String message) {
        this.message(object.getClass(), message);
    }

    public void message(final Class<?> clazz, final String message) {
        this.message(this.name(clazz), message);
    }

    public void message(final String tag, final Throwable throwable, final String message) {
        final String returnMessage;
        // A null throwable leaves the message unchanged; otherwise the text becomes the message, a
        // line separator, then the full stack trace.
        if (throwable == null) {
            returnMessage = message;
        } else {
            final StringBuilder messageBuilder = new StringBuilder(message);
            messageBuilder.append(LINE_SEPARATOR).append(android.util.Log.getStackTraceString(throwable));
            returnMessage = messageBuilder.toString();
        }
        this.message(tag, returnMessage);
    }

    public void message(final Object object, final Throwable throwable, final String message) {
        this.message(object.getClass(), throwable, message);
    }

    public void message(final Class<?> clazz, final Throwable throwable, final String message) {
        this.message(this.name(clazz), throwable, message);
    }

    public void format(final String tag, final String pattern, final Object... arguments) {
        this.message(tag, MessageFormatter.arrayFormat(pattern, arguments));
    }

    public void format(final Object object, final String pattern, final Object... arguments) {
        this.message(object.getClass(), MessageFormatter.arrayFormat(pattern, arguments));
    }

    public void format(final Class<?> clazz, final String pattern, final Object... arguments) {
        this.message(this.name(clazz), MessageFormatter.arrayFormat(pattern, arguments));
    }

    public void format(final String tag, final Throwable throwable, final String pattern, final Object... arguments) {
        this.message(tag, throwable, MessageFormatter.arrayFormat(pattern, arguments));
    }

    public void format(final Object object, final Throwable throwable, final String pattern, final Object... arguments) {
        this.message(object.getClass(), throwable, MessageFormatter.arrayFormat(pattern, arguments));
    }

    public void format(final Class<?> clazz, final Throwable throwable, final String pattern, final Object... arguments) {
        this.message(this.name(clazz), throwable, MessageFormatter.arrayFormat(pattern, arguments));
    }

    public boolean isLoggable(final String tag) {
        // True when Android allows this tag at this level, or when this level's ordinal is at
        // least base's and below UNDEFINED's, so UNDEFINED itself never passes the base check.
        return android.util.Log.isLoggable(tag, this.level.getValue())
                || base.ordinal() <= this.level.ordinal() && this.level.ordinal() < LogLevel.UNDEFINED.ordinal();
    }

    public boolean isLoggable(final Object object) {
        return this.isLoggable(object.getClass());
    }

    public boolean isLoggable(final Class<?> clazz) {
        return this.isLoggable(this.name(clazz));
    }

    protected String name(final Class<?> clazz) {
        // Anonymous classes have no simple name, so they are tagged with their enclosing class's
        // simple name instead.
        if (clazz.isAnonymousClass()) {
            return clazz.getEnclosingClass().getSimpleName();
        }
        return clazz.getSimpleName();
    }
}
