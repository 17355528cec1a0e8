package com.seldabex.utils;

/**
 * SSL 연결 도우미. MainVPActivity 가 필드로만 가진다.
 */
public class SSLConnect {
}
