package com.draratra.driver95128.model;

/**
 * The common answer envelope of the servers: ret (200 on success), msg and the payload data.
 */
public class Response<T> {
    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // Only 200 counts as success; any other ret, including 0 from a missing field, is failure.
        return ret == 200;
    }
}
