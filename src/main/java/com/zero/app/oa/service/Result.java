package com.zero.app.oa.service;

/**
 * One request's outcome: statusCode 1 is success, -10 no network; apiCode names the request.
 */
public class Result {
	public int statusCode;
	public int apiCode;
	public Object mResult;
	public String errorMessage;
}
