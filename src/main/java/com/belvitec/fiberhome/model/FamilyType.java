/*
 * Builds a display style for a family relation name, choosing a text colour and two drawables
 * based on the name.
 */
package com.belvitec.fiberhome.model;

import com.belvitec.R;

public class FamilyType {

	public String name ;
	public String textColor ;
	public int icon ;
	public int bg ;
	
	
	@Override
	public String toString() {
		return "FamilyType [name=" + name + ", textColor=" + textColor
				+ ", icon=" + icon + ", bg=" + bg + "]";
	}

	
	/**
	 * name must be non-null, or equals throws NullPointerException. Names outside the listed ones,
	 * such as "哥哥", leave textColor null and icon and bg at 0.
	 */
	public FamilyType(String name) {
		
		this.name = name ;
		if (name.equals("爸爸")||name.equals("儿子")||name.equals("更多")) {
			textColor = "#00aeef" ;
			icon = R.drawable.family_type_bg_blue_add ;
			bg= R.drawable.family_type_bg_blue ;
		}else if (name.equals("妈妈")||name.equals("爱人")) {
			textColor = "#f8a900" ;
			icon = R.drawable.family_type_bg_yelow_add ;
			bg= R.drawable.family_type_bg_yelow ;
		}else if (name.equals("女儿")) {
			textColor = "#f05e4b" ;
			icon = R.drawable.family_type_bg_red_add ;
			bg= R.drawable.family_type_bg_red ;
		}
	}
}
