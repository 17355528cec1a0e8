package com.seldabex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    /**
     * smartpush/spage.do 의 q 파라미터 값을 만든다.<br/>
     * 네 값을 쿼리 문자열로 묶어 URL-safe Base64 로 인코딩한다.
     *
     * @param userId 사용자 아이디
     * @param password 비밀번호
     * @param redirectUrl 로그인 후 이동할 경로
     * @param lang 언어
     * @return q 파라미터 값
     */
    public static String paramify(String userId, String password, String redirectUrl, String lang) throws UnsupportedEncodingException {
        // Each value is URL-encoded so an & or = inside it cannot split the query.
        String query = "user_id=" + URLEncoder.encode(userId, "UTF-8")
                + "&passwd=" + URLEncoder.encode(password, "UTF-8")
                + "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8")
                + "&lang=" + URLEncoder.encode(lang, "UTF-8");
        // URL-safe letters, no line breaks and no '=' padding let the value sit in a URL as is.
        // For example, 10 bytes give 14 characters.
        return Base64.encodeToString(query.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
