/*
 * One row of the magazine catalog: type 1 is a section header holding a name, and type 2 is an
 * article holding the response item and its number.
 */
package com.belvitec.fiberhome.moudle.magazine;

import com.belvitec.fiberhome.http.response.MagazineCatalogResponse;

public class Catalog {
	public int type; // 目录列表-名称，目录列表-项
	public String name;
	public int state;// 选中标志0未选中，1选中
	public MagazineCatalogResponse.Catalog item;
	public String num;

	public Catalog(MagazineCatalogResponse.Catalog item,String num) {
		// A single digit gets a leading zero, so "7" becomes "07".
		if (num.length()==1) {
			num = "0"+num;
		}
		this.num = num;
		type = 2;
		this.item = item;
	}
	public Catalog(String name) {
		type = 1;
		this.name = name;
	}

}
