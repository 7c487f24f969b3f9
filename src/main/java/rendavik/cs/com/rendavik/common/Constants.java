/*
 * Holds mutable process-wide settings and the endpoint URLs; every URL is the same API base with a
 * different action name appended, so changing API moves all five.
 */
package rendavik.cs.com.rendavik.common;

public class Constants {

	/** 渠道id */
	public static String CHANNID = "";

	/** H5页面SDK模式 */
	public static boolean ISH5PAGESDK = false;

	/** 登录方式：0 手机，1 QQ */
	public static int LOGIN_TYPE = 0;

	/** 存储权限申请结果 */
	public static int WRITE_PERMISSION = 0;

	/**
	 * Ends with a= so each constant below supplies only the action value.
	 */
	private static final String API = "https://api.sdk.example/h5/api.php?m=Sdk&c=Customapi&a=";

	/** 游戏登录地址 */
	public static final String URL_GET_GAMEURL = API + "getGameUrl";

	/** 退出游戏广告 */
	public static final String URL_PAGE_EXIT_GAME = API + "getExitAd";

	/** 激活上报 */
	public static final String URL_ACTIVE = API + "active";

	/** 游戏下载地址 */
	public static final String URL_DOWNLOAD_GAME = API + "getDownloadUrl";

	/** 订单查询 */
	public static final String URL_ORDER_QUERY = API + "queryOrder";
}
