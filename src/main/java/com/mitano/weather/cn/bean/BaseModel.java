/*
 * Generic reply wrapper holding a status code, a message and a typed payload. isReLogin is true
 * only for code 401.
 */
package com.mitano.weather.cn.bean;

public class BaseModel<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isReLogin() {
        return code == 401;
    }

    public boolean isDataNull() {
        return data == null;
    }
}
