package com.belvitec.fiberhome.model;

public class ParseUrlBean {
	
	public String str ;
	/**
	 * An unset hide is 0, which the codes below treat as showing the name.
	 */
	public int type ;
	
	/**
	 * 是否隐藏url前面的名字 
	 * 0 2 显示名字
	 * 1 隐藏名字 否则是name
	 */
	public int hide ;

}
