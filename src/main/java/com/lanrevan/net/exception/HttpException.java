/*
 * Checked exception that carries a numeric error code along with its message. The message is
 * either given directly or built from a java.text.MessageFormat pattern and its arguments, with
 * the failure's cause kept.
 */
package com.lanrevan.net.exception;

public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Throwable cause, int code, String pattern, Object[] args) {
        // The pattern is filled in here, e.g. "Request error: {0}" with args {"timeout"} becomes
        // "Request error: timeout".
        super(java.text.MessageFormat.format(pattern, args), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
