package com.pelrovio.domain;

import java.io.Serializable;

/**
 * 帖子 fb_id 下的一条评论。通过 Intent 传递（回复评论时）。
 */
public class ExchangeComment_bean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String createtime;
	private long fb_id;
	private long id;
	private String mobile;
	private String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getFb_id() {
		return fb_id;
	}

	public void setFb_id(long fb_id) {
		this.fb_id = fb_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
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
