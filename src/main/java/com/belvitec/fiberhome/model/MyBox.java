/*
 * Holds a box record of nick, mac, version and createdate.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MyBox implements Serializable {

	
	/**
	 * 包含的字段有： 
	 * 	mac==地址
	 * 	nick==名称
	 * 	createdate ==创建时间
	 */

	public String nick ;
	public String mac ;
	public String version ;
	public String createdate ;
	


	public MyBox() {
		
	}
	
	/**
	 * name goes to nick and addr to mac. version and createdate stay null, and toString prints
	 * only nick and mac.
	 */
	public MyBox(String name,String addr) {
		
		nick = name ;
		mac = addr ;
	}


	@Override
	public String toString() {
		return "MyBox [nick=" + nick + ", mac=" + mac + "]";
	}
	
}
