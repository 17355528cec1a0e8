package com.seldabex.data;

/**
 * 앱 전역 값.
 * 서버 주소는 로그인 전까지 비어 있고("") 저장된 server_domain 으로 채워진다.
 */
public class Globals {

    /** 모바일 포털 서버 주소 ("/" 로 끝난다) */
    public static String MOBILE_SERVER_URL = "";

    /** 푸시 서버 주소 ("/" 로 끝난다) */
    public static String PUSH_SERVER_URL = "";

    /** 로그인 요청 경로 (서버 주소 기준) */
    public static final String URL_EXECUTE_LOGIN = "rest/login/executeLogin.do";
}
