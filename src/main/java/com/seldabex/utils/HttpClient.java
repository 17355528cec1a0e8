/*
 * Sends one JSON POST and parses the whole reply as a single JSON object, returning null on any
 * failure, so callers need to check only for null.
 */
package com.seldabex.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpClient {

    /**
     * JSON 을 POST 로 보내고 서버의 JSON 응답을 받는다.
     *
     * @param actionUrl 요청할 URL
     * @param body 보낼 JSON
     * @return 응답 JSON, 요청이나 응답이 실패하면 null
     */
    public static JSONObject sendHttpPost(String actionUrl, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(actionUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            // Closing the body before getInputStream completes the request; an error status makes
            // getInputStream throw, which also ends in null.
            os.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined directly; JSON parsing does not
                // need them.
                answer.append(line);
            }
            reader.close();

            return new JSONObject(answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
