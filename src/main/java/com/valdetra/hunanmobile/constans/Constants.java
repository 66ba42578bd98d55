/*
 * Holds the app's fixed values as static members of one class: server base addresses, endpoint
 * addresses built by appending paths to those bases, activity request and result codes,
 * per-endpoint version strings, share texts and user-facing prompts. The only logic is
 * getConstantsMap, which lazily builds a small key-to-value map on its first call. The endpoint
 * constants are compile-time constants, so their values are copied into calling classes when those
 * are compiled. The share texts, prompts and the map are plain mutable statics that any code may
 * reassign at runtime.
 */
package com.valdetra.hunanmobile.constans;

import java.util.HashMap;
import java.util.Map;

/* URL常量管理类 */
public class Constants {

	// 常规URL
	public static final String rootUrl = "http://app.example";
	/**
	 * The bases below share one host but differ by port and path. A derived address only works
	 * when it is built on the base that serves it, such as shop pages under shoppingUrl and
	 * account actions under baseAllUrl.
	 */
	public static final String shoppingUrl = "http://app.example:30080/app/";// 商城
	public static final String homeUrl = "http://app.example:29080/hihunan/static/hihunan/index.html";// 首页
	public static final String dataBankUrl = "http://app.example:28080/andlife/html/flow/flow-exchange.html";// 流量银行H5
	public static final String dataBankTitle = "流量银行";
	public static final String taskUrl = "http://app.example:28080/andlife/html/currency/currency-index.html";// 任务H5
	public static final String aroundUrl = "http://app.example:29080/hihunan/static/hihunan/around.html";// 附近
	public static final String cookieUrl = "http://app.example:30080/app/";
	public static final String cookieBase = "http://app.example:29080/hihunan/static/hihunan/";
	public static final String cookieBase2 = "http://app.example:28080/andlife/";
	public static final String dataExchangeUrl = "http://app.example:28080/andlife/html/flow/flow-exchange.html";// 流量兑换H5
	public static final String dataExchangeTitle = "兑换流量";
	public static final String integralUrl = "http://app.example:28080/andlife/html/flow/flow-mall.html";// 兑换积分H5
	public static final String footUrl = "http://app.example:30080/app/tmpl/member/views_list.html";// 足迹
	public static final String favoritesUrl = "http://app.example:30080/app/tmpl/member/favorites.html";// 收藏
	/**
	 * Ends with a slash, so a path appended to it, such as base?action=login, needs no leading
	 * slash of its own.
	 */
	public static final String baseAllUrl = "http://app.example:28080/andlife/";
	public static final String orderUrl = "http://app.example:30080/app/tmpl/member/order_list.html";// 订单
	public static final String jianhang="http://m.ccb.com/";
	public static final String shoppingInterface="http://app.example:30080/mobile/";

	/**
	 * Holds the same value as shoppingUrl and cookieUrl, but as a separate literal, so changing
	 * one leaves the others as they were.
	 */
	public static final String baseShopping ="http://app.example:30080/app/";
	public static final String secondBaseAllUrl = "http://app.example:29080/hihunan/static/hihunan/";// 二级域名baseurl
	public static final String secondInterfaceUrl = "http://app.example:29080/hihunan/webservice/rest/";

	// 商城
	public static final String URL_ADDRESS_LIST = shoppingInterface+"index.php?act=member_address&op=address_list";
	public static final String URL_ADDRESS_ADD = shoppingInterface+"index.php?act=member_address&op=address_add";
	public static final String URL_ADDRESS_DEL = shoppingInterface+"index.php?act=member_address&op=address_del";
	public static final String URL_ADDRESS_EDIT = shoppingInterface+"index.php?act=member_address&op=address_edit";
	
	// 接口URL
	public static final String URL_BIND_PHONE = baseAllUrl + "base?action=bund";// 绑定手机
	public static final String URL_UPDATE_PASSWORD = baseAllUrl + "base?action=updatePassword";// 更新密码
	public static final String URL_FORGET_PASSWORD = baseAllUrl + "base?action=forgetPassword";// 忘记密码
	public static final String URL_LOGOUT = baseAllUrl + "base?action=logout";// 注销注册
	public static final String URL_QIANDAO= baseAllUrl + "base?action=signin";// 签到
	public static final String URL_MESSAGE= baseAllUrl + "base?action=getMsgList";// 消息列表
	public static final String URL_MESSAGE_READ= baseAllUrl + "base?action=readMsg";// 消息已读
	public static final String URL_INVITE_CODE= baseAllUrl + "base?action=getInviteCode";// 获取邀请码
	public static final String URL_PHONE_CODE= baseAllUrl + "base?action=getAuthCode";// 获取验证码
	public static final String URL_LOGIN= baseAllUrl + "base?action=login";// 登录
	public static final String URL_REGISTER= baseAllUrl + "base?action=register";// 注册
	public static final String URL_MSG_PROMPT= baseAllUrl + "msgPrompt/getPromptMsg";// 消息提示
	public static final String URL_SHARE_APP= baseAllUrl + "base?action=share_app";// 分享APP
	public static final String URL_DAILY_TASK= baseAllUrl + "base?action=daily_task";// 每日任务
	public static final String URL_QUERY_INFO= baseAllUrl + "base?action=index_data";// 首页数据查询
	public static final String URL_GET_UNREAD_MSG_NUM_URL= baseAllUrl + "base?action=getUnreadMsgNum";// 获取未读消息
	public static final String URL_UPDATE_INFO= baseAllUrl + "base/updateUserInfo";// 更新个人信息
	public static final String URL_WEATHER= baseAllUrl + "base?action=getWeather";// 天气
	public static final String URL_QUERY_EXP= baseAllUrl + "base?action=queryExppoint";// 获取经验
	public static final String URL_GET_GRADE= baseAllUrl + "base?action=getGrade";// 获取当前等级
	public static final String URL_GIVE_H= baseAllUrl + "/stream/giveH";// 赠送Hi币
	public static final String URL_RECORDER_LOG= baseAllUrl + "base?action=addVisit";// 记录浏览日志
	public static final String URL_SHOW_HI= baseAllUrl + "base?action=show_hibi";// show hi币接口
	public static final String URL_SHOW_HI_URL= baseAllUrl + "base?action=show_hibi_url_02";// show hi币接口
	public static final String URL_XUAN_CHUAN= baseAllUrl + "base?action=flyer";// 宣传彩页
	public static final String URL_FAVORITES= baseAllUrl + "base?action=getFavoritesList";// 收藏列表
	public static final String URL_ACTIVE_COUNT= baseAllUrl + "base?action=active_count";// 活动次数
	public static final String URL_GET_POINT_FLOW= baseAllUrl + "base?action=getPointFlow";// 得到流量银行记录
	
	/**
	 * These three endpoints hang off the REST path in secondInterfaceUrl instead of baseAllUrl.
	 */
	public static final String URL_FIND_AREAS= secondInterfaceUrl + "indexRest/findAreas";// 查询区域代码
	public static final String URL_FIND_WEATHER_BY_AREACODE= secondInterfaceUrl + "indexRest/findWeatherByAreaCode";// 通过区域代码查询天气
	public static final String URL_CANCEL_FAVORITES= secondInterfaceUrl + "localActivityRest/deleteCollect";// 取消收藏

	/** 请求码与结果码 **/
	public static final int REQUEST_CODE_LOGIN_SUCCESS = 1000;// 登录成功code
	public static final int REQUEST_CODE_ADDRESS = 1001;// 收货地址code
	public static final int REQUEST_CODE_TASK= 2000;// 跳转任务页面

	public static final int REQUEST_BIND_PHONE= 999;// 绑定手机
	public static final int RESULT_BIND_PHONE= 1000;// 绑定手机
	
	/** 接口版本号 **/
	// 注册接口
	public static final String VERSION_REGISTER = "2.0";
	// 登录接口
	public static final String VERSION_LOGIN = "2.0";
	// 签到接口
	public static final String VERSION_QIANDAO = "2.0";
	// 消息列表
	public static final String VERSION_MESSAGE = "2.0";
	// 邀请码
	public static final String VERSION_INVITE_CODE = "2.0";
	// 验证码
	public static final String VERSION_PHONE_CODE = "2.0";
	// 绑定手机
	public static final String VERSION_BIND_PHONE = "2.0";
	// 忘记密码
	public static final String VERSION_FORGET_PASSWORD = "2.0";
	// 更新密码
	public static final String VERSION_UPDATE_PASSWORD = "2.0";
	// 注销注册
	public static final String VERSION_LOGOUT = "2.0";
	// 天气
	public static final String VERSION_WEATHER = "2.0";
	// 消息
	public static final String VERSION_MSG_PROMPT = "2.0";
	// 分享app
	public static final String VERSION_SHARE_APP = "2.0";
	// 每日任务
	public static final String VERSION_DAILY_TASK = "2.0";
	// 赠送
	public static final String VERSION_GIVE_H = "2.0";
	// 更新用户信息
	public static final String VERSION_UPDATE_INFO = "3.0";
	// 获取经验
	public static final String VERSION_QUERY_EXP = "2.0";
	// 获取等级
	public static final String VERSION_GET_GRADE = "2.0";
	// 浏览日志
	public static final String VERSION_RECORDER_LOG = "2.0";
	// 展示Hi币
	public static final String VERSION_SHOW_HI = "2.0";
	// 精确展示Hi币
	public static final String VERSION_SHOW_HI_URL = "2.0";
	// 宣传彩页
	public static final String VERSION_XUAN_CHUAN = "2.0";
	// 访问次数
	public static final String VERSION_ACTIVE_COUNT = "2.0";
	// 获取流量银行
	public static final String VERSION_GET_POINT_FLOW= "2.0";

	/** 应用版本 **/
	public static final String AppVersion = "1.0.3";

	/** 分享文案 **/
	public static  String M0001=  "哇！我有%@hi币了呢！来吧，互相\"伤害\"吧，晒出你的\"Hi币\"，无限流量绝不错过!";
	/**
	 * Each share entry is a group of four fields with the same prefix: text, Url, Type and Title.
	 * A null Url or Title means that entry has none. The %@ markers are not Java format
	 * specifiers, and String.format throws on %@, so they can only be filled by literal text
	 * replacement.
	 */
	public static  String M0001Url=  null;
	public static  int M0001Type=  1;
	public static  String M0001Title=  "晒Hi币";

	public static  String M0002=  "朋友，我掐指一算，你还缺点流量，送你10\"Hi币\"，快登录\"Hi湖南\"换取流量吧。首次注册就可换取500MB免费流量哦！";
	public static  String M0002Url=  "http://app.example:10080/download";
	public static  int M0002Type=  1;
	public static  String M0002Title=  "分享\"HI湖南\"";

	/**
	 * Holds two %@ markers, the first after the friend wording and the second after the
	 * invite-code wording. Replacing them in order of appearance puts each value in its place.
	 */
	public static  String M0003=  "您的好友%@诚邀您下载\"Hi湖南\"，成功注册后500M流量免费送。注册时请输入邀请码：%@,您的好友也可免费获取流量哦。下载地址:http://app.example:10080/download。";
	public static  String M0003Url=  null;
	public static  int M0003Type=  2;
	public static  String M0003Title=  null;

	/**
	 * Also holds two %@ markers, filled in order. The first is the coin amount and the second the
	 * megabyte figure.
	 */
	public static  String M0004=  "亲，我送给你%@\"Hi币\",可以换取%@MB流量哦。赶快登录\"Hi湖南\"APP领取吧。领取地址http://203.0.113.10/andlife/apk/index.html，首次注册还可得5000\"HI币\"呢！";
	public static  String M0004Url=  null;
	public static  int M0004Type=  3;
	public static  String M0004Title=  null;

	public static  String M0005=  "抢\"Hi币\"红包啦，无限流量免费兑换。点击领取！";
	public static  String M0005Url=  null;
	public static  int M0005Type=  1;
	public static  String M0005Title=  "抢红包";

	/** 全局提示文言 **/
	public static  String T0001=  "正在加载…";
	/**
	 * The prompt texts are non-final statics. Any code may overwrite one, and every later reader
	 * sees the last assigned text.
	 */
	public static  String T0002=  "手机号或密码错误";
	public static  String T0003=  "登录成功";
	public static  String T0004=  "短信验证码错误或者已过期";
	public static  String T0005=  "此手机已经注册";
	public static  String T0006=  "注册失败";
	public static  String T0007=  "注册成功";
	public static  String T0008=  "注销成功";
	public static  String T0009=  "发送成功";
	public static  String T0010=  "密码更新成功";
	public static  String T0011=  "请输入新密码";
	public static  String T0012=  "输入参数不能为空";
	public static  String T0013=  "更新密码失败";
	public static  String T0014=  "原密码错误";
	public static  String T0015=  "签到成功";
	public static  String T0016=  "今日已经签到";
	public static  String T0017=  "获取邀请码成功";
	public static  String T0018=  "获取邀请码失败";
	public static  String T0019=  "此账号已经绑定";
	public static  String T0020=  "手机号未注册";
	public static  String T0021=  "绑定失败";
	public static  String T0022=  "绑定成功";
	public static  String T0023=  "原密码不能为空";
	public static  String T0024=  "新密码不能为空";
	public static  String T0025=  "新密码和确认密码不一致";
	public static  String T0026=  "网络无连接，请确认打开网络";
	public static  String T0027=  "今日的晒hi币任务完成,已获赠hi币";
	public static  String T0028=  "任务失败，请重试";
	public static  String T0029=  "分享应用,已获赠hi币";
	public static  String T0030=  "分享成功";
	public static  String T0031=  "注销失败";
	public static  String T0032=  "请输入手机号";
	public static  String T0038=  "请输入昵称";
	public static  String T0033=  "请输入密码";
	public static  String T0034=  "手机号格式不正确";
	public static  String T0035=  "请输入验证码";
	public static  String T0036=  "请输入确认密码";
	public static  String T0037=  "邀请码不存在";

	/**
	 * The read flag is kept as the String "1", so it has to be compared with equals against a
	 * string value, not against an int.
	 */
	public static String ALREADY_READ="1";// 消息已读
	/**
	 * Non-final, unlike the page size below, so it can be changed at runtime.
	 */
	public static int  INDEX_PAGE=1;// 首页

	/** 每页展示消息数 **/
	public final static int MESSAG_EEVERY_PAGE=10;
	
	
	/** 扩展字段 **/
	public static Map<String,String>constantsMap;

	/**
	 * 返回Map表单
	 */
	public synchronized static Map<String, String> getConstantsMap() {
		// The method is synchronized on the class, so concurrent first calls build only one map.
		// The field itself is public and non-final, so code reading it directly skips the lock and
		// sees null until this method has run once.
		if(constantsMap==null){
			constantsMap=new HashMap<>();
			// The keys match the names of four static fields and repeat their values as separate
			// literals. Editing a field does not update its map entry, and editing an entry does
			// not update the field.
			constantsMap.put("dataBankUrl",  "http://app.example:28080/andlife/html/flow/flow-exchange.html");
			constantsMap.put("dataBankTitle",  "流量银行");		
			constantsMap.put("dataExchangeUrl",  "http://app.example:28080/andlife/html/flow/flow-exchange.html");
			constantsMap.put("dataExchangeTitle",  "兑换流量");
		}
		// Returns the shared HashMap itself, not a copy. A put or remove by any caller changes
		// what every later caller gets.
		return constantsMap;		
	}

	/**
	 * 功能:判断是否需要更新
	 */
	public static final int UPDATE_ERROR = 2;
	/**
	 * LOAD_ERROR, NEED_UPDATE and RESULT_OK all equal 1, so a bare value of 1 only has meaning in
	 * the context that produced it.
	 */
	public static final int LOAD_ERROR =1;

	public static final int NEED_UPDATE =1;

	public static final int RESULT_OK =1;
	/**
	 * 99999 is set far from the small values above, so it cannot be mistaken for any of them.
	 */
	public static final int RESULT_CANCEL =99999;

	/**
	 * Shares the value 2000 with REQUEST_CODE_TASK, as noted for the request codes.
	 */
	public static final int RESULT_SHOPPING =2000;// 结算成功返回code


}
