/*
 * Unchecked exception that carries a numeric result code alongside its message.
 */
package com.mitano.weather.cn.http.base;

/**
 * Description：异常
 */

public class ApiException extends RuntimeException {

    /**
     *
     * @param resultCode 自定义异常，Throwable.getCause().getMessage()会得到此数字
     * @param detailMessage
     */
    public ApiException(int resultCode, String detailMessage) {
        super(detailMessage, new Throwable(String.valueOf(resultCode)));
    }
}
