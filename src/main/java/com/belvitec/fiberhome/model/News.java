/*
 * Holds an image path with its desc, fileName and desc_base64 text; the constructors fill only
 * imagepath and, optionally, desc.
 */
package com.belvitec.fiberhome.model;

public class News {

	/**
	 * 图片显示
	 */
	public String imagepath ;
	public String desc ;
	public String fileName ;
	public String desc_base64 ;
	public News() {
		
	}
	public News(String imagepath,String desc) {
		super();
		this.imagepath = imagepath;
		this.desc = desc;
	}
	
	
	public News(String imagepath) {
		super();
		this.imagepath = imagepath;
	}
	
	/**
	 * Leaves desc_base64 out of the printed form.
	 */
	@Override
	public String toString() {
		return "News [imagepath=" + imagepath + ", desc=" + desc
				+ ", fileName=" + fileName + "]";
	}
	
}
