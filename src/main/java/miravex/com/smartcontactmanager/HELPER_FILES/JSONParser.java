/*
 * Sends a form POST with HttpURLConnection and returns the reply body as a string. Callers treat
 * an empty result as failure, because every error path returns "".
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JSONParser {

    /**
     * POSTs the map form-encoded and returns the reply body, or "" on any failure.
     */
    public String performPostCall(String requestURL, HashMap<String, String> postDataParams, HelperActivity activity) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the HashMap's iteration order, with keys and values URL-encoded as
            // UTF-8; {"a b": "x&y"} becomes "a+b=x%26y", and a null value is sent as the text
            // "null".
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // The connect and read limits are 15 seconds each; a timeout throws and is caught
            // below, returning "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200, including other 2xx codes, returns "" without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Bytes are gathered in 4096-byte chunks and decoded only at the end, so a UTF-8
            // character split across two reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The finally block runs on every exit, including the early returns, so the connection
            // is released each time.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
