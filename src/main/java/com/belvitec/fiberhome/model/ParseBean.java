/*
 * Holds two strings, fn and param, with no behaviour of its own.
 */
package com.belvitec.fiberhome.model;

public class ParseBean {
	
	public String fn ;

	public String param ;
	
}
