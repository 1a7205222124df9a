package com.pelrovio.domain;

import java.io.Serializable;

/**
 * 交流区的一条帖子；转发的帖子在 source_row 中带着原帖。通过 Intent 传递。
 */
public class Exchange_bean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String createtime;
	private int discuss_num;
	private long id;
	private String image;
	private int laud_num;
	private String mobile;
	private String name;
	private int relay_num;
	private String video;
	private String emotion;
	private int source_id;
	private String thumbnail;
	private Exchange_bean source_row;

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

	public int getDiscuss_num() {
		return discuss_num;
	}

	public void setDiscuss_num(int discuss_num) {
		this.discuss_num = discuss_num;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getLaud_num() {
		return laud_num;
	}

	public void setLaud_num(int laud_num) {
		this.laud_num = laud_num;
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

	public int getRelay_num() {
		return relay_num;
	}

	public void setRelay_num(int relay_num) {
		this.relay_num = relay_num;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public int getSource_id() {
		return source_id;
	}

	public void setSource_id(int source_id) {
		this.source_id = source_id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Exchange_bean getSource_row() {
		return source_row;
	}

	public void setSource_row(Exchange_bean source_row) {
		this.source_row = source_row;
	}

}
