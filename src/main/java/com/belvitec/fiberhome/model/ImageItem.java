/*
 * Serializable image entry holding a path, a selection flag and an optional description.
 */
package com.belvitec.fiberhome.model;

/**
 * 图片项
 */
public class ImageItem implements java.io.Serializable {
	public String imagePath;
	public boolean isSelected;
	/** 图片描述 */
	public String desc;

	public ImageItem(String imagePath, boolean isSelected) {
		// The two-argument form delegates with a null description.
		this(imagePath, isSelected, null);
	}

	public ImageItem(String imagePath, boolean isSelected, String desc) {
		this.imagePath = imagePath;
		this.isSelected = isSelected;
		this.desc = desc;
	}
}
