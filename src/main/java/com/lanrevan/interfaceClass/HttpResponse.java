package com.lanrevan.interfaceClass;

public class HttpResponse {

    private final String body;

    // the status is not kept: its callers read only the body
    public HttpResponse(int statusCode, String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

}
