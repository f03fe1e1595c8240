/*
 * Takes a session token that a web page posts as JSON, keeps it in gameDataCentral.userToken and
 * in SharedPreferences under "token", and calls the listener's getToken only when the token is
 * non-empty.
 */
package com.talrotia.gameclubandroid.tool;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.talrotia.gameclubandroid.data.gameDataCentral;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewJsToken {
    SharedPreferences preferences;
    private IWebviewJsToken mListener;
    public interface IWebviewJsToken
    {
        void getToken();
    }
    public WebviewJsToken(SharedPreferences _preferences, IWebviewJsToken listener)
    {
        preferences = _preferences;
        mListener = listener;
    }
//    分别是sessionToken；token；status
//    成功例如：{"event":"sessionToken","data":{"token":"<TOKEN>","status":"success"}}
//   失败例如：{"event":"sessionToken","data":{"status":"logout"}}
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject info = jsonObject.getJSONObject("data");
            // getString throws JSONException when "token" is absent, so a logout message like the
            // sample above ends in the catch block.
            gameDataCentral.userToken = info.getString("token");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", gameDataCentral.userToken);
            // commit writes synchronously, so the stored token is in place before the listener
            // runs.
            editor.commit();
            if(!gameDataCentral.userToken.isEmpty())
            {
                mListener.getToken();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure clears both the in-memory and the stored token.
            gameDataCentral.userToken = "";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", "");
            editor.commit();
        }
    }
}
