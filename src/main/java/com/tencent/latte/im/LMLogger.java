/*
 * Routes log output through one swappable static LoggerInterface, which by default writes to
 * Android's verbose log. setLogger builds a replacement by reflection from a class and keeps the
 * current logger if construction fails.
 */
package com.tencent.latte.im;

import android.util.Log;

/**
 *中间层打印log到第三方来处理
 */
public class LMLogger {
    /**
     * 日志接口
     */
    public interface LoggerInterface{
        /**
         * 打印消息
         * @param tag 标识符
         * @param message 消息
         */
        public void print(String tag,String message);
    }

    private static  LoggerInterface logger =new DefaultLogger();


    public static void setLogger(Class<? extends  LoggerInterface> logger){
        LoggerInterface l = createLogger(logger);
        if(l!=null)
            LMLogger.logger = l;
    }

    private static LoggerInterface createLogger(Class<? extends LoggerInterface> logger){
        try {
            // newInstance needs an accessible no-argument constructor. Instantiation or access
            // errors are printed and become null.
            return logger.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All four level methods call the same print without passing the level. With the default
     * logger, every call therefore lands at verbose.
     */
    public static void logVerbose(String tag,String message){
        logger.print(tag,message);
    }

    public static void logDebug(String tag,String message){
        logger.print(tag,message);
    }

    public static void logInfo(String tag,String message){
        logger.print(tag,message);
    }
    public static void logWarn(String tag,String message){
        logger.print(tag,message);
    }

    /**
     * 默认的logger输出
     */
    public static class DefaultLogger implements LoggerInterface{
        @Override
        public void print(String tag, String message){
            Log.v(tag,message);
        }
    }

}
