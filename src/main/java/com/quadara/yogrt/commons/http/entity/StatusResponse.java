/*
 * Holds a status code and a message; only the code can be read back.
 */
package com.quadara.yogrt.commons.http.entity;

public class StatusResponse {
	private int code;
	private String message;

	public StatusResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}
}
