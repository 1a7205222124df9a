/*
 * Builds every endpoint address once, when the class is initialized, from a base read from a
 * system property. The property is read only at that moment, so changing it after this class loads
 * leaves every constant unchanged.
 */
package com.pelrovio.util.http;

/**
 * 服务器各接口的地址。基地址取自系统属性 campaign.server（默认 http://127.0.0.1:8080/），
 * 总以 "/" 结尾；每个接口的地址为基地址加接口名。
 */
public class Http_Url {
	/**
	 * Declared before the endpoint fields because static fields initialize in textual order.
	 * Declared after them, each endpoint would read BASE as null and begin with "null".
	 */
	private static final String BASE = base();

	public static final String statisticsDay = BASE + "statisticsDay";
	public static final String addSignRecord = BASE + "addSignRecord";
	public static final String provinces = BASE + "provinces";
	public static final String daily_activities = BASE + "daily_activities";
	public static final String hotexchange = BASE + "hotexchange";
	public static final String contentLaud = BASE + "contentLaud";
	public static final String discussContent = BASE + "discussContent";
	public static final String discussContentList = BASE + "discussContentList";
	public static final String publish = BASE + "publish";
	public static final String GET_TOKEN = BASE + "GET_TOKEN";
	public static final String calculation_carbon = BASE + "calculation_carbon";
	public static final String GETUNIT = BASE + "GETUNIT";
	public static final String inputEnergy = BASE + "inputEnergy";
	public static final String green_footprint = BASE + "green_footprint";
	public static final String UNSWER = BASE + "UNSWER";
	public static final String winnersrank = BASE + "winnersrank";
	public static final String REWARD = BASE + "REWARD";
	public static final String Lottery = BASE + "Lottery";
	public static final String RANK = BASE + "RANK";
	public static final String SEARTCH = BASE + "SEARTCH";
	public static final String VOTE = BASE + "VOTE";

	private static String base() {
		String base = System.getProperty("campaign.server", "http://127.0.0.1:8080/");
		// Adds a slash only when it is missing, so a base given with or without one yields the
		// same endpoint strings.
		return base.endsWith("/") ? base : base + "/";
	}
}
