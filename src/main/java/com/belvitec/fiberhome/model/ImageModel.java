/*
 * Holds an image url with its width and height as plain ints, which are 0 until set.
 */
package com.belvitec.fiberhome.model;

public class ImageModel {

	public String url ;
	public int width ;
	public int height ;
}
