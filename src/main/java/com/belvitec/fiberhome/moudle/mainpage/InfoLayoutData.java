/*
 * One row of the info feed: its layout type, payload and extra params, plus flags for the
 * separator line and for disabling clicks.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import java.util.Map;

/**
 * 资讯视图数据
 */
public class InfoLayoutData {
	public boolean showSeparatorLine = true;
	public boolean disable;
	public InfoLayoutType layoutType;
	public Object data;
	public Map<String, Object> params;

	@Override
	public boolean equals(Object o) {

		// Equal for the same object, or for the same layout type with non-null data that equals
		// the other's; null data matches only itself.
		boolean res = false;
		if(o != this) {
			if(o instanceof InfoLayoutData) {
				InfoLayoutData src = (InfoLayoutData) o;
				if (src.layoutType == layoutType){
					if (data!=null){
						res = data.equals(src.data);
					}else {
						res = false;
					}
				}
			}
		} else {
			res = true;
		}
		return res;
	}
}
