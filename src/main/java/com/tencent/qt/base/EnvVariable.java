/*
 * Keeps named environment values such as "$UIN$" in a ConcurrentHashMap held by one static
 * instance. updateVariable stores or removes a value and calls setChanged when a put alters the
 * value, or on any removal. The overridden notifyObservers routes into notifyUpdate, which
 * notifies the EasyObservable observers and then posts an EnvVariableUpdatedEvent to the default
 * EventBus. The static getters read the instance and supply defaults for missing keys.
 */
package com.tencent.qt.base;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.model.observer.EasyObservable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class EnvVariable extends EasyObservable {


    /**
     * The variables initializer runs before this body despite its later position. Null or empty
     * defaults remove their key, so "$UIN$", "$KEY$" and the others start out absent.
     */
    protected EnvVariable() {

        updateVariable("$APPID$", "10001");
        updateVariable("$CLIENT_TYPE$", "9");
        updateVariable("$UIN$", null);
        updateVariable("$REGIONDI$", null);
        updateVariable("$REGION$", null);
        updateVariable("$KEY$", null);
        updateVariable("$NICKNAME$", "");
        updateVariable("$TIME$", "0");
    }


    private Map<String, String> variables = new ConcurrentHashMap<String, String>();

    protected String getVariable(String variableName) {
        return variables.get(variableName);
    }

    public void updateVariable(String key, String value) {
        TLog.info("EnvVariable","Update " + key + " with :" + value);
        // An empty key is only logged with a stack trace; the map is left as it is.
        if (TextUtils.isEmpty(key)) {
            TLog.printStackTrace(new IllegalArgumentException());
        }
        else {
            if (TextUtils.isEmpty(value)) {
                variables.remove(key);
                setChanged();
            } else {
                String oldValue = variables.put(key, value);
                if (oldValue == null || !oldValue.equals(value)) {
                    setChanged();
                }
            }
        }
    }

    /**
     * Calls super.notifyObservers, not this class's override, which would route straight back here
     * without end.
     */
    public void notifyUpdate(EnvVariable value) {
        super.notifyObservers(value);
        EventBus.getDefault().post(new EnvVariableUpdatedEvent());
    }

    public static String getUuid() {
        // The constructor never sets "$UUID$", so this returns "SelfNull" until some caller does.
        String ret = EnvVariable.getInstance().getVariable("$UUID$");
        if(TextUtils.isEmpty(ret))
        {
            TLog.warn("EnvVariable","Uuid null !!!");
            ret = "SelfNull";
        }
        return ret;
    }



    public static String getUin() {
        String ret = EnvVariable.getInstance().variables.get("$UIN$");
        if (ret != null) {
            return ret;
        } else {
            return "-1024";
        }
    }

    /**
     * The user the video player plays for: the signed-in uin, as {@link #getUin()} gives it
     * ("-1024" while nobody is signed in).
     */
    public static String getUserInfo() {
        return getUin();
    }

    @Override
    public void notifyObservers(Object arg) {
        notifyUpdate((EnvVariable)arg);
    }

    private static EnvVariable instance = new EnvVariable();
    public static EnvVariable getInstance() {
        return instance;
    }

    public interface Impl {
    }

    private static Impl impl = new Impl() {
    };

}
