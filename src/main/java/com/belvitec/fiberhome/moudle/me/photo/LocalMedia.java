/*
 * Serializable record of one local picture or video, whose type holds TYPE_PIC or TYPE_VIDEO.
 */
package com.belvitec.fiberhome.moudle.me.photo;

import java.io.Serializable;

public class LocalMedia implements Serializable {
	public int type;
	public String path;
	public String name;
	public long duration;
	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;
	public long lastUpdateAt;
	public long size;
	public boolean isOriginal;
	
	public LocalMedia() {
	}
	public LocalMedia(String path){
		this.path = path;
	}
	@Override
	public boolean equals(Object o) {
		if(o instanceof LocalMedia){
			LocalMedia item = (LocalMedia)o;
			// Equality rests on path alone, and a null path on this side throws
			// NullPointerException.
			return path.equals(item.path);
		}
		return false;
	}
	
}
