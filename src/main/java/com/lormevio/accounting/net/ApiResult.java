/*
 * Holds one server reply: a status code, a description and a typed payload, filled by Gson from
 * the JSON fields of the same names.
 */
package com.lormevio.accounting.net;

/**
 * 服务器返回: code 为 0 表示成功
 */
public class ApiResult<T> {
    private int code;
    private String desc;
    private T result;

    public boolean isResultOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        // The payload is left out of the text.
        return "ApiResult{code=" + code + ", desc=" + desc + "}";
    }
}
