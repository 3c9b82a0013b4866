/*
 * Read-only holder of a response code, message and payload; the class sets none of its fields
 * itself, so they are filled by reflective parsing.
 */
package com.beltavan.itlms.entitiy;

/**
 * 通用返回结构；responseData 一般是字符串，有时里面还是一段 json
 */
public class CommonDataEntity {

    private String responseCode;
    /**
     * Typed Object, so Gson keeps a JSON string as a String and a JSON object as a map, and
     * callers must handle both.
     */
    private Object responseData;
    private String responseMsg;

    public String getResponseCode() {
        return responseCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
