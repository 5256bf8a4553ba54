/*
 * Formats and routes tagged log messages through one process-wide, replaceable LoggerInterface
 * sink. Each ALogger builds a message prefix from an optional owner class name, an optional scope
 * and the current thread id, then forwards it at the chosen level. The sink is fetched from
 * Accessor on every call, so it is created lazily as an Android logcat writer unless setLogger
 * installs another one.
 */
package com.tencent.qt.sns.login.loginmanager.otherdepends;

import android.util.Log;

public class ALog {

    public interface LoggerInterface {
        void verbose(String tag, String msg);

        void info(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);
    }


    public static class ALogger {
        private String tag;
        private String scope;
        private Class<?> ownerClass;
        /**
         * When true, all four level methods drop their messages without calling the sink.
         */
        private boolean disabled;

        public ALogger(String tag, Class<?> ownerClass, String scope) {
            this.tag = tag;
            this.scope = scope;
            this.ownerClass = ownerClass;
            // A null tag falls back to the owner's simple name, and ownerClass is then cleared so
            // the name is not repeated as a prefix; for example, tag null with owner Foo gives tag
            // "Foo" and no "[Foo]" in messages.
            if (tag == null && ownerClass != null) {
                this.tag = ownerClass.getSimpleName();
                this.ownerClass = null;
            }
        }

        public ALogger(String tag) {
            this(tag, null, null);
        }

        public ALogger(String tag, String scope) {
            this(tag, null, scope);
        }

        public void verbose(String msg) {
            if (!disabled)
                getLogger().verbose(tag, buildMessage(msg));
        }

        private LoggerInterface getLogger() {
            // The sink is resolved on every call, so a logger installed later with setLogger also
            // applies to existing ALogger instances.
            return ALog.getLogger();
        }

        public void info(String msg) {
            if (!disabled)
                getLogger().info(tag, buildMessage(msg));
        }

        public void warn(String msg) {
            if (!disabled)
                getLogger().warn(tag, buildMessage(msg));
        }

        public void error(String msg) {
            if (! disabled)
                getLogger().error(tag, buildMessage(msg));
        }

        /**
         * For example, owner Foo, scope "net", thread id 12 and message "ok" give "[Foo]<net>(12)
         * ok".
         */
        private String buildMessage(String message) {
            StringBuilder buf = new StringBuilder();
            if (ownerClass != null) {
                buf.append("[").append(ownerClass.getSimpleName()).append("]");
            }
            if (scope != null) {
                buf.append("<").append(scope).append(">");
            }
            buf.append("(").append(Thread.currentThread().getId()).append(")").append(" ").append(message);
            return buf.toString();
        }
    }

    public static class AndroidLogcatImpl implements LoggerInterface {
        @Override
        public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    private static LoggerInterface getLogger() {
        return Accessor.getLogger();
    }

    public static class Accessor {
        private static LoggerInterface logger;

        private static LoggerInterface getLogger() {
            // The logcat default is built on first use; after setLogger(null), the next call
            // creates it again.
            if (logger == null)
                logger = new AndroidLogcatImpl();
            return logger;
        }

        public static void setLogger(LoggerInterface logger) {
            // The new sink is shared by every ALogger, because they all read it from here.
            Accessor.logger = logger;
        }
    }
}
