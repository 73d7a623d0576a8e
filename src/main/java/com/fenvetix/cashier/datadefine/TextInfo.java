/*
 * Serializable holder of three strings, code, message and detail. Each has a plain getter and
 * setter, and each stays null until it is set.
 */
package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

public class TextInfo implements Serializable {

	private String code;
	private String message;
	private String detail;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
