/*
 * Adds nothing to BaseResponse except a serialVersionUID of 1.
 */
package com.belvitec.fiberhome.http.response;

public class ResponseCid extends BaseResponse
{
	private static final long	serialVersionUID	= 1L;
}
