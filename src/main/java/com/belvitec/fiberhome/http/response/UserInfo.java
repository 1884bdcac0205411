/*
 * Holds one user's profile as public fields, with getters that tidy the stored text. Most string
 * getters turn an empty value into null, getDepartment keeps only the last dash-separated piece,
 * and getSex turns the stored flag into a display word. Setters store values unchanged, so reading
 * a public field directly gives the raw string, which may be empty. toString prints a subset of
 * the fields and leaves out usertoken and password.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.util.MyTextUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UserInfo implements Serializable {

	public String id ;
	public String usertoken ;
	public String username ;
	public String password ;
	public String orgid ;
	public String nick ;
	public boolean isenabled ;
	public String txpic ;
	public String sex ;
	public String birth ;
	public String email ;
	public String mobile ;
	public String name ;
	public String intro ;
	public int jobstatus ;
	public String company ;
	public String department ;
	public boolean isfiberhome ;
	public boolean ispush ;
	
	/**
	 * Boxed, so it is null when never assigned, and unboxing it to a boolean then throws
	 * NullPointerException.
	 */
	public Boolean isOnLine ;
	public int level ;
	public String treasure ;
	public String points ;
	public int maxlimit ;
	public String levelname ;
	
	public String idcard ;
	public String age ;
	public String edu ;
	public boolean hasticket ;
	public String post ;
	
	@Override
	public String toString() {
		return "UserInfo [birth=" + birth + ", company=" + company
				+ ", department=" + department + ", email=" + email + ", id="
				+ id + ", intro=" + intro + ", isenabled=" + isenabled
				+ ", isfiberhome=" + isfiberhome + ", ispush=" + ispush
				+ ", mobile=" + mobile + ", name=" + name + ", nick=" + nick
				+ ", sex=" + sex + ", txpic=" + txpic + ", username="
				+ username + ", jobstatus=" + jobstatus
				+ "]";
	}

	public String getBirth() {
		return MyTextUtils.isEmpty(birth) ? null :birth  ;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getCompany() {
		return MyTextUtils.isEmpty(company) ? null :company  ;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Splits on '-' and keeps the last piece. "HQ-R&D-Mobile" gives "Mobile". "A-B-" gives "B",
	 * because split drops trailing empty pieces. "-" splits to no pieces, so the whole string "-"
	 * is returned. An empty value gives null.
	 */
	public String getDepartment() {
		String str = null ;
		if (!MyTextUtils.isEmpty(department)) {
			String[] arr = department.split("-") ;
			if (arr.length > 0) {
				str = arr[arr.length-1] ;
			}else {
				str = department ;
			}
		}
		
		return str ;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmail() {
		return MyTextUtils.isEmpty(email) ? null :email  ;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the raw value with no empty check, unlike the text getters.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return MyTextUtils.isEmpty(intro) ? null :intro  ;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public boolean getIsfiberhome() {
		return isfiberhome;
	}

	public void setIsfiberhome(boolean isfiberhome) {
		this.isfiberhome = isfiberhome;
	}

	public boolean getIspush() {
		return ispush;
	}

	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}

	public String getMobile() {
		return MyTextUtils.isEmpty(mobile) ? null :mobile  ;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return MyTextUtils.isEmpty(name) ? null :name  ;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return MyTextUtils.isEmpty(nick) ? null :nick  ;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * Only the exact string "true" maps to 男. Any other non-empty value, including "True" or
	 * "false", maps to 女, and an empty value gives null.
	 */
	public String getSex() {
		String str = null ;
		if (!MyTextUtils.isEmpty(sex)) {
			if (sex.equals("true")) {
				str =  "男" ;
			}else {
				str =  "女" ;
			}
		}
		return str ;
	}
	
	/**
	 * Returns the raw stored value, with empty turned into null, for code that needs the flag
	 * rather than the display word.
	 */
	public String getSex2() {
		String str = null ;
		if (!MyTextUtils.isEmpty(sex)) {
			str = sex ;
		}
		return str ;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTxpic() {
		return MyTextUtils.isEmpty(txpic) ? null :txpic  ;
	}

	public void setTxpic(String txpic) {
		this.txpic = txpic;
	}

	public String getUsername() {
		return MyTextUtils.isEmpty(username) ? null :username  ;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
