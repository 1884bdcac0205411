/*
 * Response with a list of Serializable Ads entries, each giving an image, a website, an int
 * showtime and an isskip flag.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response108 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Ads> ads;
	}

	public static class Ads implements Serializable
	{
		public String image;

		public String website;

		public int showtime;

		public boolean isskip;
	}

}
