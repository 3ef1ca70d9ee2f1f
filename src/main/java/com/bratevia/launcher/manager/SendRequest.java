/*
 * Performs one blocking HTTP request and returns the reply as text. The public overloads only fill
 * in defaults (method "GET", no parameters, UTF-8) and end in the four-argument version. That
 * version form-encodes the parameters through getPostDataString, writes them as the request body,
 * reads the reply and copies Set-Cookie headers into the WebView cookie store.
 */
package com.bratevia.launcher.manager;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendRequest {

    public String sendPostRequest(String addr) {
        return sendPostRequest(addr, "GET", null);
    }

    public String sendPostRequest(String addr, HashMap<String, String> param) {
        return sendPostRequest(addr, "GET", param);
    }

    public String sendPostRequest(String addr, String method, HashMap<String, String> params) {
        return sendPostRequest(addr, method, params, "UTF-8");
    }

    /**
     * Returns null when anything throws (bad URL, unsupported charset, null parameter, I/O error)
     * and a fixed JSON failure object when the status is not 200. Otherwise it returns every reply
     * line followed by "\n", so a reply of lines "a" and "b" gives "a\nb\n".
     */
    public String sendPostRequest(String addr, String method, HashMap<String, String> params, String charset) {
        HttpURLConnection con = null;
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(addr);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            con.setRequestProperty("User-Agent", "sampleapp-inapp-android");
            // Both limits are 15000 ms, so a stalled host can hold the calling thread about 15
            // seconds per stalled step before null is returned.
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod(method);
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
            writer.write(getPostDataString(params, charset));
            writer.flush();
            writer.close();
            os.close();

            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), charset));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                    response.append("\n");
                }
                in.close();

                // Cookies are stored only on a 200 reply, each header value under the same fixed
                // host.
                Map<String, List<String>> headers = con.getHeaderFields();
                if (headers.containsKey("Set-Cookie")) {
                    for (String value : headers.get("Set-Cookie")) {
                        CookieManager.getInstance().setCookie("sampleapp.example", value);
                    }
                }
            } else {
                response.append("{\"success\":\"False\", \"msg\":\"네트워크에 문제가 발생했습니다 잠시 후 다시 시도해 주십시오.\"}");
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Also runs on the early null return.
            if (con != null) {
                con.disconnect();
            }
        }
        return response.toString();
    }

    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        return getPostDataString(params, "UTF-8");
    }

    /**
     * Null parameters give an empty body. Otherwise key=value pairs, both sides URL-encoded in the
     * given charset, are joined with "&" in HashMap iteration order, so {"a":"1 2","b":"x"} can
     * come out as "a=1+2&b=x" in either order. A null key or value makes URLEncoder throw.
     */
    private String getPostDataString(HashMap<String, String> params, String charset) throws UnsupportedEncodingException {
        if (params == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first){
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), charset));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), charset));
        }

        return result.toString();
    }

}
