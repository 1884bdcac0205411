/*
 * Gathers fields for many unrelated results in one serializable object: activities, map areas,
 * versions, levels, albums, topics, family members, rankings, news, company data and form fields.
 * A caller reads only the fields its reply fills. Any field left unassigned keeps its Java
 * default: null for lists and strings, 0 for ints and false for booleans. The nested types
 * describe named point entries, map areas, family members and the fields of a form.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.model.MyBox;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.moudle.register_login.control.CompanyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultMap implements Serializable{
	
	
	
	/**
	 * 参与人数
	 */
	public int voteCount ;
	
	public ActivityInfo activityInfo ;
	
	public ArrayList<ActivityInfo> activityList ;

	
	public List<MapAddress> mapAddress ;
	
	/**
	 * 是否运营商认证 /1为未认证/2为已认证
	 */
	public int adminId ; 
	
	public VersionInfos versionInfo ;
	
	public boolean isJoin ;
	
	public String topdate ;
	
	public boolean isVote ;
	
	public int level ;
	public String levelName ;
	public int nextLevel ;

	public List<IntegralList> objList ;//生肖值列表
	public List<Response009.AttachList> attachList ;//相册
	public List<MyBox> caseList ;
	public List<String> titleImage ;
	
	
	
		
	/**
	 * One entry of objList; points is kept as a string, so callers must parse it before doing
	 * arithmetic.
	 */
	public static class IntegralList implements Serializable{

		public String id ;
		public String name ;
		public String points ;
	}
	
	
	public static class MapAddress implements Serializable{
		public String address ;
		public double latitude ;
		public double longitude ;
		public int radius ;
	}
	
	
	/**
	 * This map is untyped, so every value has to be cast by the reader, and a wrong cast fails
	 * only at run time.
	 */
	public  Map<Object, Object> message ;
	
	public  List<Topic> topicList ;
	
	
	/**
	 * objectList and newsList are separate fields with the same element type; filling one leaves
	 * the other null.
	 */
	public ArrayList<NewInfo> objectList;
	
	public static class Family implements Serializable{
		
		/**
		 * No constructor sets this flag, so it stays false until it is assigned.
		 */
		public boolean add ;
		public Family() {
			
		}		
		
		/**
		 * Puts the argument into relation, not into name. All other strings stay null and the ints
		 * stay 0, as with the no-argument constructor.
		 */
		public Family(String name) {
			
			this.relation = name ;
		}

		public String id ;
		public String name ;
		public String mobile ;
		public String relation ;
		public int defaulticon ;
		public String txpic ;
		public String intro ;
		public int treasure ; 
		public int point ;
		
		@Override
		public String toString() {
			return "Family [id=" + id + ", name=" + name + ", mobile=" + mobile
					+ ", relation=" + relation + ", defaulticon=" + defaulticon
					+ ", txpic=" + txpic + ", intro=" + intro + ", add=" + add
					+ ", treasure=" + treasure + ", point=" + point + "]";
		}
	}
	
	public List<Family> familyList ;
	
	/** 
	 * 红包 编号
	 */
	public String id ;
	
	public List<Topic.Option>  myOption ;
	public List<Topic.Option>  optionList ;
	
	public UserRankInfo userRankInfo ;
	
	public List<UserRankInfo> userRankInfos ;
	
	public  ArrayList<NewInfo> newsList;
	
	public CompanyInfo companyInfo ;
	
	public String currentDate ;
	
	public boolean isNew ;
	
	
	/**
	 * 本月互动次数
	 */
	public int count ;
	
	/**
	 * 返回的是根据情况显示指定id的topic详情
	 */
	public int pushType ;
	
	/** 
	 * 粉币
	 */
	public String treasure ;
	/** 
	 * 粉点
	 */
	public String point ;
	
	public String total ;
	
	public String companyId ;
	
	public boolean isCan ;
	
	/** 
	 * 相册
	 */
	public String fileurl ;
	public String txpic ;
	public String imageUrl ;
	public String userinfolist ;
	public String statistics ;
	
	/**
	 * 实名认证 字段
	 */
	public List<MyField> fieldList ;
	
	
	public UserInfo userInfo ;
	
	
	
	
	
	
	
	public static class MyField implements Serializable{
		
		
		/*
		 * title : 你的职位
type : 1
isrequired : 0
length : 50
		 * */

		public String name ;
		public String type ;
		public boolean isrequired ;
		public int length;
		public List<String> options ;
	}
	
}
