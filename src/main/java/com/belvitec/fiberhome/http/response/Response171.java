/*
 * Turns PartyStrucInfo records into DeptNode tree nodes. A build starts with one of the
 * rootInstance calls, which resets the shared static counter index to 100 and makes a node with
 * parent 0. Each later convertInstance call makes a child under the given parent id and takes the
 * next counter value as its own id. In every node's DeptBean, mId is the branchid when that is
 * non-empty, otherwise the partyid, and isBranch is set to match.
 */
package com.belvitec.fiberhome.http.response;

import android.text.TextUtils;

import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.view.treelist.TreeNodeId;
import com.belvitec.opensource.view.treelist.TreeNodeIsExpand;
import com.belvitec.opensource.view.treelist.TreeNodeLabel;
import com.belvitec.opensource.view.treelist.TreeNodePid;

import java.util.List;

public class Response171 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<PartyStrucInfo> obj;

	}

	public static class PartyStrucInfo
	{
		public String name;
		public String partyid;
		public String branchid;
		public boolean hasbranch;
	}

	public static class DeptNode
	{
		@TreeNodeId
		public int _id;
		@TreeNodePid
		public int parentId;

		/**
		 * Shared by all DeptNode objects and pre-incremented per node, so ids after a reset run
		 * 101, 102, 103. A build that skips the root call goes on from the last value left.
		 */
		public static int index = 100;

		@TreeNodeLabel
		public DeptBean obj;

		@TreeNodeIsExpand
		public boolean isExpand;

		public static class DeptBean
		{
			public String mName;

			public String mId;

			public boolean haschild;

			public boolean isBranch;

			public DeptBean(String mId, String mName, boolean haschild, boolean isBranch)
			{
				this.mId = mId;
				this.mName = mName;
				this.haschild = haschild;
				this.isBranch = isBranch;
			}

			@Override
			public String toString()
			{
				return "DeptBean [haschild=" + haschild + ", mId=" + mId + ", mName=" + mName + "]";
			}
		}

		/**
		 * Single creation path used by the three factories; isExpand is never set here, so it
		 * stays false.
		 */
		private static DeptNode newInstance(int pid, String mId, String mName, boolean haschild, boolean isBranch)
		{
			DeptBean obj = new DeptBean(mId, mName, haschild, isBranch);
			DeptNode node = new DeptNode();
			node._id = ++index;
			node.parentId = pid;
			node.obj = obj;
			return node;
		}

		/**
		 * Decrypts the name with AESOperator and writes it back into the given PartyStrucInfo, so
		 * converting the same object twice would decrypt an already decrypted name. Example:
		 * partyid "P" with a null branchid gives mId "P" and isBranch false; branchid "B" gives
		 * mId "B" and isBranch true.
		 */
		public static DeptNode convertInstance(int pid, PartyStrucInfo partyStrucInfo)
		{
			partyStrucInfo.name = AESOperator.getInstance().decrypt(partyStrucInfo.name);

			String tmpId = partyStrucInfo.partyid;

			boolean isBranch = false;
			if (!TextUtils.isEmpty(partyStrucInfo.branchid))
			{
				tmpId = partyStrucInfo.branchid;
				isBranch = true;
			}

			DeptNode convertInstance = newInstance(pid, tmpId, partyStrucInfo.name, partyStrucInfo.hasbranch, isBranch);
			return convertInstance;
		}

		/**
		 * Uses the name as given, without the decryption that convertInstance applies; the root
		 * gets _id 101 and parentId 0.
		 */
		public static DeptNode rootInstance(PartyStrucInfo partyStrucInfo)
		{
			index = 100;

			String tmpId = partyStrucInfo.partyid;

			boolean isBranch = false;
			if (!TextUtils.isEmpty(partyStrucInfo.branchid))
			{
				tmpId = partyStrucInfo.branchid;
				isBranch = true;
			}

			DeptNode convertInstance = newInstance(0, tmpId, partyStrucInfo.name, partyStrucInfo.hasbranch, isBranch);
			return convertInstance;
		}

		/**
		 * Builds a root with an empty mId, haschild true and isBranch false, also resetting index
		 * so it gets _id 101.
		 */
		public static DeptNode rootInstance(String name)
		{
			index = 100;

			DeptNode convertInstance = newInstance(0, "", name, true, false);
			return convertInstance;
		}

		@Override
		public String toString()
		{
			return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj=" + obj + ", isExpand=" + isExpand + "]";
		}
	}
}
