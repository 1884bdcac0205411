/*
 * Serializable holder for a server's host, resource, imgResource and bulket strings, all set by
 * the one constructor; STORAGE_NAME is a shared constant name.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;

public class ServerModel implements Serializable{
	public static final String STORAGE_NAME = "serverinfo";
	public String host;	
	public String resource;
	public String imgResource;
	public String bulket;
	public ServerModel(String host, String resource, String imgResource,
			String bulket) {
		this.host = host;
		this.resource = resource;
		this.imgResource = imgResource;
		this.bulket = bulket;
	}
	
}
