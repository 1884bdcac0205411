/*
 * Pairs an orderId with its activityId; both are null until assigned.
 */
package com.belvitec.fiberhome.model;

/**
 * 活动报名Order
 */
public class Order {

	/**
	 * 根据activityid先判断orderid是否为null,如果不为换origid查询详情
	 */
	public String orderId ;
	public String activityId ;
	
	
}
