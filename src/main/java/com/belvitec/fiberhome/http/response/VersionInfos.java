/*
 * Describes an app version: remark, versionname, lastcode, the isneed flag, downloadaddr, length,
 * log and md5. It also holds an array of patches, each going from an old version code to a new one
 * with its own md5, url and size.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

/**
 * 版本信息
 */
@SuppressWarnings("serial")
public class VersionInfos implements Serializable {

	 public String remark ;
	 public String versionname ;
	 public String lastcode ;
	 public boolean isneed ;
	 public String downloadaddr ;
	 public String length ;
	 public String log ;
	 public String md5 ;
	 public PatchInfo[] patchs ;
	 
	 
	 
	 
	 
	 public static class PatchInfo {
		 
		 /**
		  * 合并后的Md5
		  */
		 public String patchMd5 ;
		 /**
		  * 当前版本号
		  */
		 public int oldVersionCode ;
		 /**
		  * 合并后的版本号
		  */
		 public int NewVersionCode ;;
		 public String patchUrl ;
		 public String size ;
	 }
	 

	/**
	 * Prints neither isneed, length nor patchs.
	 */
	@Override
	public String toString() {
		return "VersionInfos [remark=" + remark + ", versionname="
				+ versionname + ", lastcode=" + lastcode + ", downloadaddr="
				+ downloadaddr + ", log=" + log + ", md5=" + md5 + "]";
	}
	 
	 
}
