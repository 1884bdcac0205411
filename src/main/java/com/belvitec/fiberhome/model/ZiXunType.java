/*
 * Pairs an int index with a name, both set by the constructor.
 */
package com.belvitec.fiberhome.model;

public class ZiXunType{
	public int index;
	public String name;
	public ZiXunType(int index, String name) {
		super();
		this.index = index;
		this.name = name;
	}
	
	
}
