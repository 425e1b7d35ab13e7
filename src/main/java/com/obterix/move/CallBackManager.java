/*
 * Keeps callbacks for the whole process in one instance, in two registries. Unkeyed listeners go
 * on a stack and are run and removed from the top. Keyed listeners sit in a map until one returns
 * something other than Boolean.FALSE or removeCallBack drops it. An empty key sends both
 * registration and firing to the stack; BaseActivity.onPause fires the top stacked listener.
 */
package com.obterix.move;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Stack;

public class CallBackManager {

    public static final String CODE_ON_CALLBACK = "CODE_ON_CALLBACK";

    private CallBackManager() {
    }

    private static class CallBackManagerHolder {
        private final static CallBackManager INSTANCE = new CallBackManager();
    }

    /**
     * The holder class is loaded on the first call, so the instance is built lazily and only once.
     */
    public static CallBackManager getIntence() {
        return CallBackManagerHolder.INSTANCE;
    }

    private Stack<CallBacklistener> callBackStack = new Stack<CallBacklistener>();
    private HashMap<String, CallBacklistener> callMap = new HashMap<String, CallBacklistener>();

    public Object onCallBack(Bundle bundle) {
        Object back = null;
        if (callBackStack.size() > 0) {
            int index = callBackStack.size() - 1;
            CallBacklistener callBacklistener = callBackStack.peek();
            if (callBacklistener != null) {
                back = callBacklistener.callBack(bundle);
                callBackStack.remove(index);
            }
        }
        return back;
    }

    public Object onCallBack(String key, Bundle bundle) {
        Object back = null;
        if (TextUtils.isEmpty(key)) {
            back = onCallBack(bundle);
        } else {
            CallBacklistener callBacklistener = callMap.get(key);
            if (callBacklistener != null) {
                back = callBacklistener.callBack(bundle);
                // The listener is removed unless it returned Boolean.FALSE. For example, a result
                // of null or a string drops it, while false keeps it for the next call with this
                // key.
                if (back == null || !(back instanceof Boolean) || (Boolean) back)
                    callMap.remove(key);
            }
        }
        return back;
    }

    public void setOnCallBacklistener(CallBacklistener callBacklistener) {
        if (callBacklistener != null)
            callBackStack.push(callBacklistener);
    }

    public void setOnCallBacklistener(String key, CallBacklistener callBacklistener) {
        if (TextUtils.isEmpty(key))
            callBackStack.push(callBacklistener);
        else
            callMap.put(key, callBacklistener);
    }

    public void removeCallBack(String key) {
        if (!TextUtils.isEmpty(key) && callMap != null && callMap.containsKey(key))
            callMap.remove(key);
    }

    public interface CallBacklistener {
        public Object callBack(Bundle bundle);
    }
}
