package ir.torriro.seller.utility.webservice;

import android.content.Context;
import android.view.View;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.utility.FontCalligraphy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form parameters (POST unless SetMethod says otherwise) and hands the JSON object answer
 * to the listener as a HashMap: nested objects become HashMaps, arrays ArrayLists, numbers keep
 * org.json's types (Integer, Long, Double) and JSON null becomes null.
 */
public class Webserivce {

    private int method = Request.Method.POST;

    public void SetMethod(int method) {
        this.method = method;
    }

    /**
     * Values are sent as their text; null values are left out. view is the caller's layout; it is
     * not used: errors only go to listener.Error.
     */
    public void NewRequest(Context context, String url, Map<String, ?> params,
                           final ListenerWebservice listener, View view) {
        final Map<String, String> form = new HashMap<>();
        if (params != null)
            for (Map.Entry<String, ?> e : params.entrySet())
                if (e.getValue() != null) form.put(e.getKey(), String.valueOf(e.getValue()));

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map<String, Object> map;
                try {
                    map = toMap(new JSONObject(response));
                } catch (JSONException e) {
                    listener.Error(new ParseError(e));
                    return;
                }
                listener.Succsess(map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.Error(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };

        FontCalligraphy.getRequestQueue().add(request);
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
