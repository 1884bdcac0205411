/*
 * Holds a photo url with its size and an isOriginal flag; two instances count as equal by url
 * alone.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	public PhotoInfo(String url, long size) {
		super();
		this.url = url;
		this.size = size;
	}
	
	public String url;
	public long size;
	public boolean isOriginal ;
	
	
	
	
	
	/**
	 * Requires exactly the same class, so a subclass never matches, and ignores size and
	 * isOriginal. For example, url "a.jpg" with size 10 equals url "a.jpg" with size 20.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o != null && getClass() == o.getClass()) {
			PhotoInfo info = (PhotoInfo) o ;
			if (url.equals(info.url)) {
				return true ;
			}
		}
		return false ;
	}
}
