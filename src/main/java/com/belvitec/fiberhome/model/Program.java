/*
 * Holds an app entry's id, name, resource int and dept, all set by the only constructor.
 */
package com.belvitec.fiberhome.model;

public class Program {
	
	public int id ;
	public String name ;//应用名字
	public int resource ;//资源id
	public String dept ;
	
	public Program(int id,String name ,int resource,String dept)
	{
		this.id = id ;
		this.name = name ;
		this.resource = resource ;
		this.dept = dept ;
	}
}
