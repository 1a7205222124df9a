package com.pelrovio.domain;

/**
 * 排行或获奖名单的一行：名称与第二列（手机号或通过人数）。
 */
public class RankBean {
	private String phone;
	private String name;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
