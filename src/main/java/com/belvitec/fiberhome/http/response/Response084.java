/*
 * Response listing Shuttlebus entries (zone, carnum, zoneid, id, way) with an int count.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response084 extends BaseResponse
{

	public ResultMap resultMap;

	/**
	 * Non-static inner class, so each ResultMap instance is tied to an enclosing Response084
	 * instance.
	 */
	public class ResultMap
	{
		public List<Shuttlebus> shuttleList;
		public int count;
	}

	public static class Shuttlebus
	{
		public String zone;
		public String carnum;
		public int zoneid;
		public String id;
        public String way;
	}
}
