/*
 * Models a shop list reply: a code and a message, plus a result holding a prepare flag, a total
 * and a list of items whose price and stock arrive as strings.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class ResponseShop {
	public int code ;
	public String message ;
	public ResultMap resultMap ;
	
	/**
	 * Inside ResponseShop this nested name hides the package-level ResultMap class, so only this
	 * smaller type is meant here.
	 */
	public static class ResultMap{
		public boolean prepare ;
		public int total ;
		public List<ObjList> obj ;
	}
	
	public static class ObjList implements Serializable{
		public String id ;
		public String name ;
		public String price ;
		public String stock ;
		public String imgurl ;
		public String detailurl ;
		public boolean canshare ;
		public int type ;
		public String activityid ;
		public String unit ;
	}
}
