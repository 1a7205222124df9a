package com.pelrovio.domain;

/**
 * 分类或单位的一项：id 与名称。
 */
public class Category_item_bean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
