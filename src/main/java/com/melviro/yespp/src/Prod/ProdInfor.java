package com.melviro.yespp.src.Prod;

import com.melviro.yespp.List.model.ProdInfo;

/** 쇼핑몰 상품: ProdInfo에 검색용 이름을 더한 것 */
public class ProdInfor extends ProdInfo {

	public String findname;

	public String getfindname() {
		return findname;
	}

	public void setfindname(String findname) {
		this.findname = findname;
	}
}
