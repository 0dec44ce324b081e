package ir.torriro.seller.utility.webservice;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Answer of a Webserivce request: the JSON object as a map, or the error (network, or an answer
 * that is not a JSON object).
 */
public interface ListenerWebservice {

    void Succsess(Map<String, Object> map);

    void Error(VolleyError volleyError);
}
