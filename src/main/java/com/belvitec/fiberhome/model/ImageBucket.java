/*
 * Groups the images of one folder; count starts at 0 and is not computed from imageList.
 */
package com.belvitec.fiberhome.model;

import java.util.List;

/**
 * 图片所在的文件夹
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	
}
