package com.melviro.yespp.src.Prod;

public class ProdInfor {

	public String name;
	public String id;
	public String code;
	public String url;
	public String amt;
	public String findname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getfindname() {
		return findname;
	}

	public void setName2(String findname) {
		this.findname = findname;
	}
}
