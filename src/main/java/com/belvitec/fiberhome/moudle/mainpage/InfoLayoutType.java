/*
 * Row layouts of the info feed. Each carries a distinct int from 0 to 12 that the adapter uses as
 * its view type, and getTypeByValue maps an int back, falling back to DEFAULT.
 */
package com.belvitec.fiberhome.moudle.mainpage;

/**
 * 资讯视图类型
 */
public enum  InfoLayoutType {
	DEFAULT(0),
	VIDEO_BIG(1),
	VIDEO_TWO(2),
	VIDEO_SMALL(3),
	INFO_NORMAL(4),
	INFO_IMGS(6),
	INFO_BIGIMG(7),
	INFO_TEXT(8),
	ACTIVITY_NORMAL(5),
	JIFEN_NORMAL(9),
	ORDER_NORMAL(10),
	DEPARTMENT(11),
	BTN(12)
	;

	public final int value;

	private InfoLayoutType(int value) {
		this.value  = value;
	}
	
	public static InfoLayoutType getTypeByValue(int type){
		for(InfoLayoutType infoLayoutType : values()){
			if(infoLayoutType.value == type) return infoLayoutType;
		}
		return DEFAULT;
	}
}
