/*
 * Local image path fixed at construction, with a mutable selection flag.
 */
package com.belvitec.fiberhome.model;

/**
 * 本地图片
 */
public class Image {
	private String path;
	public boolean isSelected;

	public Image(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
