package com.pelrovio.domain;

/**
 * 帖子内容里 kk 标签包着的 JSON 片段（由 Gson 按字段名读入）：type 4 为表情，identifier 是表情图片路径；
 * 其他类型取 text。
 */
public class Chat_bean {
	private int type;
	private String identifier;
	private String text;

	public int getType() {
		return type;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getText() {
		return text;
	}

}
