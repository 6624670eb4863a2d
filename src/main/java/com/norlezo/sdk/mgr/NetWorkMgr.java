/*
 * Sends form-encoded POST requests through the shared Volley queue and reports each queued
 * request's outcome to one callback as a JSONObject. The success listener parses the response
 * body. A parse failure or a Volley error is replaced by a synthetic object from getJsonResponse
 * with the same errno/errmsg keys, so callers read one shape either way. The queue comes from
 * GameSDK's application context, not from the context argument. hasNetWork separately scans the
 * connectivity service for any connected network.
 */
package com.norlezo.sdk.mgr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.norlezo.sdk.GameSDK;
import com.norlezo.sdk.utils.DataConfig;
import com.norlezo.sdk.utils.Utils;
import com.norlezo.sdk.utils.VolleySingleton;
import com.albeza.volley.AuthFailureError;
import com.albeza.volley.Request;
import com.albeza.volley.Response;
import com.albeza.volley.VolleyError;
import com.albeza.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkMgr {

    /**
     * Fallback message placed in every synthesized failure response.
     */
    private static String postErrorMsg = "请检查网络";

    /**
     * The instance is created when Holder is first loaded, and the JVM initializes a class only
     * once.
     */
    public static NetWorkMgr getInstance() {
        return Holder.instance;
    }

    /**
     * If any argument is null or the URL is empty, this returns without queueing anything, so the
     * callback is never invoked. The context is only null-checked and is not used for the queue.
     */
    public void post(final Context context, String postUrl, final Map<String, String> params, final HttpCallBack callBack) {
        if (context == null || TextUtils.isEmpty(postUrl) || params == null || callBack == null) {
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    callBack.onResult(new JSONObject(response));
                } catch (JSONException e) {
                    Utils.logE("volley post onResponse json Exception " + e.getMessage());
                    // A body that is not valid JSON still produces a callback, as a FAIL_CODE
                    // object.
                    callBack.onResult(getJsonResponse(DataConfig.FAIL_CODE, postErrorMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.logE("volley post error response");
                // Timeouts, connection errors and HTTP error statuses all collapse into the same
                // FAIL_CODE response; the VolleyError detail is only lost, not logged.
                callBack.onResult(getJsonResponse(DataConfig.FAIL_CODE, postErrorMsg));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map itself rather than a copy, so the map should not be
                // changed after post is called.
                return params;
            }
        };
        VolleySingleton.getInstance(GameSDK.defaultSDK().getAppContext()).addToRequestQueue(request);
    }

    /**
     * Builds {"errno": "<code>", "errmsg": msg}. The code is stored as a string, and org.json's
     * getInt still reads it back as an int.
     */
    private JSONObject getJsonResponse(int code, String msg) {
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("errno", "" + code);
        jsonMap.put("errmsg", msg);
        return new JSONObject(jsonMap);
    }

    /**
     * Returns true at the first network in CONNECTED state. It returns false when the service or
     * the array is null, when nothing is connected, or when any exception is thrown.
     */
    public boolean hasNetWork(Context context) {
        boolean isHaveInternet = false;
        try {
            ConnectivityManager cManager;
            NetworkInfo[] info;
            cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null && (info = cManager.getAllNetworkInfo()) != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isHaveInternet;
    }

    public interface HttpCallBack {
        void onResult(JSONObject response);
    }

    private static class Holder {
        private static NetWorkMgr instance = new NetWorkMgr();
    }
}
