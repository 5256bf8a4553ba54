/*
 * Decides whether a callback's owning screen has gone away. From an inner or anonymous class
 * instance, findEnclosingUIComponent walks the hidden outer-instance references one hop at a time
 * through findOuterInstance until it meets a FragmentEx or QTActivity. The public check then asks
 * that component whether its activity is gone or finishing. An object with no such component in
 * reach counts as not destroyed.
 */
package com.tencent.tgp.network;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;

import java.lang.reflect.Field;

public class SafeCallbackHelper {
    private static boolean isUiComponent(Object obj) {
        return obj instanceof FragmentEx || obj instanceof QTActivity;
    }
    private static Object findEnclosingUIComponent(Object obj, boolean bDebug)
    {
        Object result = null;
        Object inspectObj = obj;
        int level = 0;
        // Caps the walk at 20 hops, checking levels 0 through 19, so a long or cyclic outer chain
        // cannot loop forever.
        final int MAX_LEVEL = 20;
        while (level < MAX_LEVEL && inspectObj != null)
        {
            boolean bUIComp = isUiComponent(inspectObj);

            if (bDebug){
                TLog.e("SafeCallbackHelper",
                        String.format("[findEnclosingUIComponent] [%s] inspectObj=%s is %s ui-component", level,
                                inspectObj,
                                bUIComp ? "" : "NOT"
                        ));
            }

            if (bUIComp)
            {
                result = inspectObj;
                break;
            }

            // A null result ends the loop with no component found; this happens for a top-level
            // class or after a reflection error.
            inspectObj =  findOuterInstance(inspectObj, bDebug);
            ++level;
        }

        return result;
    }

    private static Object findOuterInstance(final Object obj, boolean bDebug) {
        Object outerThis = null;
        try {
            if(obj == null) {
                return outerThis;
            }

            Class<?> clazz = obj.getClass();
            if (clazz == null) return outerThis;
            // Only fields declared on the runtime class itself are scanned; superclass fields are
            // not.
            Field[] fields = clazz.getDeclaredFields();

            if(fields == null){
                return outerThis;
            }
            for (Field field : fields) {
                if (bDebug && field != null)
                    TLog.e("SafeCallbackHelper",
                            String.format("[findOuterThis] obj=%s, fieldName=%s, result=%s", obj, field.getName(),
                                    (field.getName().contains("this$") ? "MATCH" : "mismatch")
                            ));

                // Java names an inner class's reference to its enclosing instance this$N. The
                // first declared field whose name contains this$ is taken as the outer instance.
                if (field != null && field.getName() != null && field.getName().contains("this$")) {
                    // Needed because the outer-reference field is not public; without it,
                    // field.get throws IllegalAccessException.
                    field.setAccessible(true);
                    outerThis = field.get(obj);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection error is printed, and the object is then treated as having no outer
            // instance.
            e.printStackTrace();
        }
        return outerThis;
    }

    public static boolean isEnclosingUIComponentDestroyed(Object obj)
    {
        return isEnclosingUIComponentDestroyed(obj, false);
    }

    public static boolean isEnclosingUIComponentDestroyed(Object obj, boolean bDebug) {
        // Stays false when no UI component is found, or when the component found is neither type.
        boolean result = false;

        long startTs = System.currentTimeMillis();
        Object enclosedComp = findEnclosingUIComponent(obj, bDebug);
        // Logs the walk's duration at info level on every call, not only in debug mode.
        TLog.i("SafeCallbackHelper", String.format("[isEnclosingUIComponentDestroyed] findEnclosingUIComponent cost %s(ms)", System.currentTimeMillis() - startTs));

        if (enclosedComp instanceof FragmentEx)
        {
            result = ((FragmentEx) enclosedComp).isActivityGone();
        } else if(enclosedComp instanceof QTActivity){
            result = ((QTActivity)enclosedComp).isFinishingOrDestroyed();
        }
        return result;
    }
}
