/*
 * Holds one ranking row: rank, score as a string, name, userid and txpic. It has plain getters and
 * setters and an equality test based on userid alone.
 */
package com.belvitec.fiberhome.http.response;

public class UserRankInfo {

	public int rank ;
	public String score ;
	public String name ;
	public String userid ;
	public String txpic ;
	
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getTxpic() {
		return txpic;
	}

	public void setTxpic(String txpic) {
		this.txpic = txpic;
	}

	public UserRankInfo() {

	}
	
	/**
	 * Leaves txpic null; set it afterwards if it is needed.
	 */
	public UserRankInfo(int rank, String score, String name, String userid) {

		this.rank = rank ;
		this.score = score ;
		this.name = name ;
		this.userid = userid ;
	}

	
	/**
	 * Two rows are equal when the other object is a UserRankInfo whose userid is non-null and
	 * matches this userid. Rank, score and name are ignored, so list lookups such as contains find
	 * a user whatever their rank.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o != null && o instanceof UserRankInfo) {
			UserRankInfo info = (UserRankInfo) o ;
			if (info.userid != null && info.userid != null) {
				if (info.userid.equals(this.userid) && info.userid.equals(this.userid)) {
					return true ;
				}
			}
		}
		return false ;
	}
	
	@Override
	public String toString() {
		
		return "UserRankInfo [rank=" + rank + ", score=" + score + ", name="
				+ name + ", userid=" + userid + "]" ;
	}

	
	
}
