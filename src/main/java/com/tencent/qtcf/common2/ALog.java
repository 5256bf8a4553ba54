/*
 * Sends log calls to one process-wide LoggerInterface held by Accessor. Accessor creates the
 * logcat-backed AndroidLogcatImpl on first use unless setLogger has installed another
 * implementation, such as QTLogImpl. The static verbose, info and error methods pass the tag and
 * message straight through. ALogger instances carry a tag, an optional scope and an optional
 * source class, and prefix each message before handing it to the same shared logger. Every path
 * asks Accessor for the logger at call time, so a logger installed later also affects ALogger
 * objects that already exist.
 */
package com.tencent.qtcf.common2;

import android.util.Log;

public class ALog {

    /**
     * Receives finished log lines; each implementation decides where a tag and message end up.
     */
    public interface LoggerInterface {

        public void verbose(String tag,String message);
        public void info(String tag, String message);
        public void warn(String tag, String message);
        public void error(String tag, String message);

    }

    public static class ALogger {

        private String tag;
        private String scope;
        private Class<?> sourceClass;

        /**
         * Nothing in this class assigns it, so it keeps its default false, and each logging method
         * below forwards only while it is false.
         */
        private boolean enabled;

        public ALogger(String tag) {
            this(tag, null, null);
        }

        public ALogger(String tag, String scope) {
            this(tag, null, scope);
        }

        /**
         * When tag is null but a class is given, the class's simple name becomes the tag and
         * sourceClass is cleared, so the name is not also printed as a [..] prefix; if both are
         * null the tag stays null.
         */
        public ALogger(String tag, Class<?> sourceClass, String scope) {
            this.tag = tag;
            this.scope = scope;
            this.sourceClass = sourceClass;

            if (tag == null) {
                if (sourceClass != null) {
                    this.tag = sourceClass.getSimpleName();
                    this.sourceClass = null;
                }
            }
        }

        public void verbose(String message) {
            if (!enabled) {
                this.getLogger().verbose(this.tag, formatMessage(message));
            }
        }

        private LoggerInterface getLogger() {
            return ALog.getLogger();
        }

        public void info(String message) {
            if (!enabled) {
                this.getLogger().info(this.tag, formatMessage(message));
            }
        }

        public void warn(String message) {
            if (!enabled) {
                this.getLogger().warn(this.tag, formatMessage(message));
            }
        }

        public void error(String message) {
            if (!enabled) {
                this.getLogger().error(this.tag, formatMessage(message));
            }
        }

        /**
         * Builds the prefix in the fixed order class, scope, thread id, and leaves out any null
         * part; for example sourceClass Foo, scope "load", thread 12 and message "done" give
         * "[Foo]<load>(12) done".
         */
        private String formatMessage(String message) {
            StringBuilder builder = new StringBuilder();

            if (this.sourceClass != null) {
                builder.append("[");
                builder.append(this.sourceClass.getSimpleName());
                builder.append("]");
            }

            if (this.scope != null) {
                builder.append("<");
                builder.append(this.scope);
                builder.append(">");
            }

            builder.append("(").append(Thread.currentThread().getId()).append(") ");
            builder.append(message);

            return builder.toString();
        }

    }

    public static class Accessor {
        /**
         * Filled on first use; passing null to setLogger makes the next getLogger call create a
         * fresh AndroidLogcatImpl.
         */
        private static LoggerInterface logger;
        private static LoggerInterface getLogger() {
            if (logger == null) {
                logger = new AndroidLogcatImpl();
            }
            return logger;
        }

        public static void setLogger(LoggerInterface logger) {
            Accessor.logger = logger;
        }
    }

    private static LoggerInterface getLogger() {
        return Accessor.getLogger();
    }

    public static void verbose(String tag, String message) {
        getLogger().verbose(tag, message);
    }

    public static void info(String tag, String message) {
        getLogger().info(tag, message);
    }

    public static void error(String tag, String message) {
        getLogger().error(tag, message);
    }

    public static class AndroidLogcatImpl implements  LoggerInterface {

        @Override
        public void verbose(String tag, String message) {
            Log.v(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

    }

}
