/*
 * Models a department directory reply and turns its records into nodes for the treelist view.
 * ResultMap describes the current department and lists its child records as ObjList entries.
 * DeptNode wraps each record's data in a DeptBean and marks the node's id, parent id, label and
 * expanded flag with treelist annotations. rootInstance makes the top node with parent 0, and
 * convertInstance makes child nodes under a given parent id. Every new node takes its id from one
 * shared static counter.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.view.treelist.TreeNodeId;
import com.belvitec.opensource.view.treelist.TreeNodeIsExpand;
import com.belvitec.opensource.view.treelist.TreeNodeLabel;
import com.belvitec.opensource.view.treelist.TreeNodePid;

import java.io.Serializable;
import java.util.List;

public class Response072 extends BaseResponse {

	public ResultMap resultMap;

	public class ResultMap {
		public String id;
		public String email;
		public String name;
		public String total;
		public List<ObjList> objList;
		public boolean isdepleader;
		public String txpic;
		public String parent;
	}

	/**
	 * One directory record as sent by the server. The constructor takes total first, so its
	 * argument order differs from the field order.
	 */
	public static class ObjList implements Serializable {

		public String id;
		/**
		 * 部门名称
		 */
		public String name;
		/**
		 * 本部门人数
		 */
		public String total;
		public boolean haschild;
		public boolean isdepleader;
		public String txpic;
		public String parent;
		public String email;

		public ObjList(String total, String id, String name, boolean haschild,
				boolean isdepleader, String parent, String txpic, String email) {
			this.total = total;
			this.id = id;
			this.name = name;
			this.haschild = haschild;
			this.isdepleader = isdepleader;
			this.parent = parent;
			this.txpic = txpic;
			this.email = email;
		}
	}

	public static class DeptNode {
		@TreeNodeId
		public int _id;
		@TreeNodePid
		public int parentId;
		@TreeNodeLabel
		public DeptBean obj;
		@TreeNodeIsExpand
		public boolean isExpand;
		/**
		 * Shared id counter for all DeptNode objects. It is incremented before use, so the first
		 * node made gets 101, the next 102, and so on; the shown code only ever increments it.
		 */
		public static int index = 100;

		public static class DeptBean {
			public String totalCount;
			public String mId;
			public String mName;
			public boolean haschild;
			public boolean isLeader;
			public String parentId;
			public String txpic;
			public String email;

			/**
			 * Maps total to totalCount, id to mId, name to mName and parent to parentId. The
			 * leader flag arrives as isLeader.
			 */
			public DeptBean(String totalCount, String id, String name,
					boolean haschild, boolean isLeader, String parent,
					String txpic, String email) {
				super();
				this.totalCount = totalCount;
				this.mId = id;
				this.mName = name;
				this.haschild = haschild;
				this.isLeader = isLeader;
				this.parentId = parent;
				this.txpic = txpic;
				this.email = email;
			}

			@Override
			public String toString() {
				return "DeptBean [totalCount=" + totalCount + ", mId=" + mId
						+ ", mName=" + mName + "]";
			}

		}

		/**
		 * Builds the DeptBean, then takes the next counter value as the node id and records pid as
		 * the tree parent, leaving isExpand false. There are two parent values: the int pid links
		 * tree nodes by counter id, while the String parent keeps the server's parent id inside
		 * the bean.
		 */
		private static DeptNode newInstance(int pid, String mId, String mName,
				String totalCount, boolean haschild, boolean isLeader,
				String parentId, String txPic, String email) {
			DeptNode obj = new DeptNode();
			DeptBean node = new DeptBean(totalCount, mId, mName, haschild,
					isLeader, parentId, txPic, email);
			obj._id = ++index;
			obj.parentId = pid;
			obj.obj = node;
			return obj;
		}

		/**
		 * Reuses the given DeptBean instance as the label; only the node id and tree parent are
		 * new.
		 */
		public static DeptNode convertInstance(int pid, DeptBean node) {
			DeptNode obj = new DeptNode();
			obj._id = ++index;
			obj.parentId = pid;
			obj.obj = node;
			return obj;
		}

		public static DeptNode convertInstance(int pid, ObjList objist) {
			// Writes the decrypted name back into objist before building the node, so the caller's
			// record is changed and holds the decrypted name afterwards.
			objist.name = AESOperator.getInstance().decrypt(objist.name);
			DeptNode deptNode = newInstance(pid, objist.id, objist.name,
					objist.total, objist.haschild, objist.isdepleader,
					objist.parent, objist.txpic, objist.email);
			return deptNode;
		}

		/**
		 * Uses parent id 0 for the top node. Unlike the ObjList form of convertInstance, it passes
		 * the name through without decrypting it.
		 */
		public static DeptNode rootInstance(ObjList rootNode) {
			DeptNode deptNode = newInstance(0, rootNode.id, rootNode.name,
					rootNode.total, rootNode.haschild, rootNode.isdepleader,
					rootNode.parent, rootNode.txpic, rootNode.email);
			return deptNode;
		}

		@Override
		public String toString() {
			return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj="
					+ obj + ", isExpand=" + isExpand + "]";
		}

	}
}
