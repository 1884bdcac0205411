/*
 * Plain holder for one channel: its id and display name.
 */
package com.belvitec.fiberhome.model;

/**
 * 资讯频道
 */
public class ChannelItem {
	public String id;
	public String name;
}
