/*
 * Unchecked error that keeps the server's numeric code next to the message, so callers can branch
 * on the code.
 */
package com.mitano.weather.cn.http.base;

/**
 * Description：返回成功但 data 为空
 */
public class ApiResultDataNullException extends RuntimeException {

    private final int code;

    public ApiResultDataNullException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
