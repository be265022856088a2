/*
 * Carries a payload of any type, passing 0 and "OK" as the parent status.
 */
package com.quadara.yogrt.commons.http.entity;

public class DataResponse<T> extends StatusResponse {
	private T data;

	public DataResponse(T data){
		super(0, "OK");
		this.data = data;
	}
	public T getData() {
		return data;
	}
}
