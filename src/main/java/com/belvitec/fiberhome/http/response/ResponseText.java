/*
 * Adds nothing to BaseResponse except a fixed serialVersionUID of 1L.
 */
package com.belvitec.fiberhome.http.response;

public class ResponseText extends BaseResponse {

	private static final long serialVersionUID = 1L;
	
}
