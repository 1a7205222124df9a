package com.pelrovio.domain;

/**
 * 抽奖中奖者：id、手机号、姓名。
 */
public class Lottery_bean {
	private String id;
	private String mobile;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
