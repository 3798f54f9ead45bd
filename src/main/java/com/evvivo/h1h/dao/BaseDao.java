/*
 * Holds the constants shared by the DAO classes: two base addresses and the names of server
 * methods. Most names use a dotted form such as user.login; others use a path form with a leading
 * slash such as /book/get. The address requests in AddressDao are all posted to BASE_URL. The two
 * static strings at the end can be changed at runtime, and the change is seen by every class that
 * reads them.
 */
package com.evvivo.h1h.dao;

/**
 * Declared abstract but has no abstract methods and no instance state; subclasses such as
 * AddressDao extend it to use BASE_URL and the other constants without qualifying them.
 */
public abstract class BaseDao {
    /**
     * Every request in AddressDao is posted to this address, so changing it moves all of those
     * calls to another server at once.
     */
    public static final String BASE_URL = "https://api.readhub.example/v3/gateway.php";//主服务器地址
	/**
	 * Second base address with a different host and version from BASE_URL; a request built on it
	 * does not go through the gateway above.
	 */
	public static final String BASE_URL_V1 = "https://api2.readhub.example/v1"; //drift API
	/*****************************用户******************************/
	//注册
	public static final String URL_USER_REGISTER = "user.register";
	//登录
	public static final String URL_USER_LOGIN = "user.login";
	//第三方绑定
	public static final String URL_USER_BIND = "user.bind";
	//第三方绑定信息
	public static final String URL_USER_BIND_INFO = "user.bind_info";
	//修改密码
	public static final String URL_USER_MODIFY_PWD = "user.modify_password";
	//重置密码
	public static final String URL_USER_RESET_PWD = "user.reset_password";
	//修改用户信息
	public static final String URL_USER_EDIT = "user.edit";
	//用户信息
	public static final String URL_USER_INFO = "user.info";
	//用户动态
	public static final String URL_DYNAMIC_INFO = "user.get_user_dynamic";
	//用户搜索
	public static final String URL_USER_SEARCH = "user.search";
	//用户书籍搜索
	public static final String URL_USER_SEARCH_BOOK = "user.search_book";
	//用户账户
	public static final String URL_USER_ACCOUNT = "user.user_account";
	//提现
	public static final String URL_USER_WITHDRAWS = "user.withdrawals";
	//获取订单数量
	public static final String URL_USER_ORDER_COUNT = "user.get_order_count";
	//自动登录
	public static final String URL_USER_AUTO_LOGIN = "user.auto_login";
	//用户资产详情
	public static final String URL_USER_ACCOUNT_DETAIL = "user.account_detail";
    //绑定账号
    public static final String URL_USER_BIND_ACCOUNT = "user.bind_account";
    //绑定同步用户
    public static final String URL_USER_BIND_SYNC_USER = "user.bind_sync_user";
    //同步登录
    public static final String URL_USER_SYNC_LOGIN = "user.sync_login";

    /**
     * Not the same method name as URL_USER_WITHDRAWS: "user.withdrawalsing" versus
     * "user.withdrawals". Choosing one for the other sends the request to a different server
     * method.
     */
    public static final String URL_USER_WITHDRAW = "user.withdrawalsing";

	/*****************************短信******************************/
	//发送验证码
	public static final String URL_USER_SMS_SENDVERIFYCODE = "sms.send_verifycode";
	//修改密码验证码
	public static final String URL_USER_SMS_PWDVERIFYCODE = "sms.send_get_pwd_verifycode";
	//绑定号码验证码
	public static final String URL_USER_SMS_BINDVERIFYCODE = "sms.send_bind_verify_code";
	/*****************************充值******************************/
	//获取充值获取信息
	public static final String URL_CHARGE_INFO = "charge.get_charge";
	/*****************************版本更新******************************/
	//版本检测
	public static final String URL_UPDATE_CHECK = "version.check_version";
	/*****************************绑定设备******************************/
	public static final String URL_USER_BIND_JPUSH = "user.bind_device";
	/*****************************地址******************************/
	//地址列表
	public static final String URL_ADDRESS_LIST = "address.addressList";
	//地址编辑
	public static final String URL_ADDRESS_EDIT = "address.edit";
	//地址删除
	public static final String URL_ADDRESS_DEL = "address.del";
	/*****************************市场******************************/
	//附近市场
	public static final String URL_MARKET_BY_BOOK = "goods.near";
	//在线市场
	public static final String URL_MARKET_ONLINE = "goods.online";
	//市场详情
	public static final String URL_MARKET_INFO = "market.info";
	//获取市场id
	public static final String URL_MARKET_BY_USER = "market.get_info_by_user";
	//新建或编辑市场
	public static final String URL_MARKET_EDIT = "market.edit";
	//是否有市场
	public static final String URL_MARKET_HAVE = "market.have_market";
	//删除市场
	public static final String URL_MARKET_DELETE = "market.delete_market";
	/*****************************我的分类******************************/
	//获取分类列表
	public static final String URL_CATEGORY_LIST = "bookcategory.category_list";
	//分类转移
	public static final String URL_CATEGORY_MOVE = "bookcategory.move";
	//编辑分类信息
	public static final String URL_CATEGORY_EDIT = "bookcategory.edit";
	//删除分类
	public static final String URL_CATEGORY_DELETE = "bookcategory.delete";
	//获取分类书籍
	public static final String URL_CATEGORY_BOOK = "bookcategory.category";
	/*****************************书籍******************************/
	//书籍详情
	public static final String URL_BOOK_BY_ISBN = "book.get_book_by_isbn";
	//书籍搜索
	public static final String URL_BOOK_SEARCH = "book.search";
	//编辑书籍详情
	public static final String URL_BOOK_EDIT = "book.edit";
	//图书详情
	public static final String URL_BOOK_GET = "/book/get";
	//发现模块搜索
	public static final String URL_GROUP_SEARCH_BOOK = "readgroup.search_book";
	/*****************************交易======******************************/
	//提交交易
	public static final String URL_ORDER_SUBMIT = "order.submit";
	//交易确认
	public static final String URL_ORDER_CONFIRM = "order.confirm";
	//交易记录
	public static final String URL_ORDER_ORDER = "order.order_new";
	//订单详情
	public static final String URL_ORDER_DETAIL = "order.detail_new";
	//卖家发货
	public static final String URL_ORDER_DELIVER = "order.deliver";
	//购买记录
	public static final String URL_ORDER_BUY = "order.buy";
	//支付订单
	public static final String URL_ORDER_PAY = "order.pay";
	//查看购物车
	public static final String URL_SHOPPING_CAR_LIST = "cart.cart";
	//添加购物车
	public static final String URL_SHOPPING_CAR_ADD = "cart.add";
	//删除购物车中书籍
	public static final String URL_SHOPPING_CAR_DEL = "cart.delete";
	//编辑购物车书籍
	public static final String URL_SHOPPING_CAR_UPDATE = "cart.update";
	//清空购物车中清空无效商品
	public static final String URL_SHOPPING_CAR_CLEAR = "cart.clear_invalid";
	//设置店铺邮费
	public static final String URL_SHOP_SHIPPING_FEE = "shop.set_shipping_fee";
	//附近店铺
	public static final String URL_SHOP_NEAR = "shop.near";
	//买家取消订单
	public static final String URL_BUY_ORDER_CANCEL = "buy.cancel_order";

	/*****************************社区/全局*******************************/
	//推荐社区
	public static final String URL_GROUP_RECOMMEND = "readgroup.recommend_read_group";
	//社区详情
	public static final String URL_GROUP_INFO = "readgroup.info";
	//搜索社区
	public static final String URL_GROUP_SEARCH = "readgroup.search";
	//编辑社区
	public static final String URL_GROUP_EDIT = "readgroup.edit";
	//活动推荐
	public static final String URL_ACTIVITY_RECOMMEND = "activity.recommend";
	//添加图书系列
	public static final String URL_BOOK_SERIES_ADD = "/book/series/add";
	//查询分校详情
	public static final String URL_GROUP_GET = "/readgroup/get";
	//关注分校
    public static final String URL_GROUP_FOLLOW = "/readgroup/follow";
    //取消关注分校
    public static final String URL_GROUP_UNFOLLOW = "/readgroup/unfollow";
	//分校成员
	public static final String URL_GROUP_MEMBER = "/readgroup/member";
    //分校管理员设置
    public static final String URL_GROUP_ADMIN_SET = "/readgroup/admin/set";
	//分校取消管理员设置
    public static final String URL_GROUP_ADMIN_UNSET = "/readgroup/admin/unset";
    //关注商店
    public static final String URL_SHOP_FOLLOW = "/shop/follow";
    //取消关注商店
    public static final String URL_SHOP_UNFOLLOW = "/shop/unfollow";
    //获取商店详情
    public static final String URL_SHOP_DETAIL = "/shop/detail";
	//获取商店分类列表
	public static final String URL_SHOP_CATEGORY_LIST= "/shop/category/list";
	//获取分类商品
	public static final String URL_SHOP_CATEGORY_GOODS= "/shop/category/goods";

	/***********************************抽书*************************************/
	/**
	 * 添加读者
	 */
	public static final String URL_DRIFT_READER_ADD = "/drift/reader/add";
	//获取读者
	public static final String URL_DRIFT_READER_GET = "/drift/reader/get";
	//检查读者是否有效
	public static final String URL_DRIFT_READER_CHECK = "/drift/reader/check";
	//设置二维码
	public static final String URL_DRIFT_QR_SET = "/drift/qr/set";
	//根据id查询图书
	public static final String URL_DRIFT_BOOK_GET = "/drift/book/get";
	//读者分校
	public static final String URL_DRIFT_USER_READGROUP = "/drift/user/readgroup/get";
	//捐书
	public static final String URL_DRIFT_DONATE = "/drift/donate/get";
	//获取抽书记录
	public static final String URL_DRIFT_LOG_GET = "/drift/drift/log/get";
	//获取热门图书
	public static final String URL_DRIFT_BOOK_GET_HOT = "/drift/book/get/hot";
	//获取推荐图书
	public static final String URL_DRIFT_BOOK_RECOMMEND_GET = "/drift/book/recommend/get";
	//申请图书
	public static final String URL_DRIFT_PUB = "/drift/pub";
	//申请新分校
	public static final String URL_DRIFT_READGROUP_PUB = "/drift/readgroup/pub";
	//借书
	public static final String URL_DRIFT_BORROW = "drift.borrow";
	//图书归还
	public static final String URL_DRIFT_BACK = "drift.give_back";
	//活动列表
	public static final String URL_DRIFT_RECORD_GET = "/drift/record/get";
	//抽书记录
	public static final String URL_DRIFT_RECORD = "drift.drift";
	/****************************兑换积分**************************************/
	//兑换积分
	public static final String URL_DRIFT_BUY_SCROE = "order.submit_qr_order";
	//扫描二维码结果
	public static final String URL_DRIFT_SCORE_SCAN = "/drift/readgroup/qr/scan";
	//积分回调
	public static final String URL_DRIFT_SCORE_CALLBACK = "/drift/score/callback";
	//积分详情
	public static final String URL_DRIFT_SCORE_DETAIL = "/drift/score/detail";
	//兑换读币
	public static final String URL_DRIFT_SCORE_DRAW = "/drift/score/draw";
	//分校二维码扫描
	public static final String URL_DRIFT_SCAN = "/drift/scan";
	//图书详情
	public static final String URL_DRIFT_SCORE_DRIFT_DETAIL = "/drift/book/detail";
	//获取积分所有字段
	public static final String URL_DRIFT_SCORE_GET = "/drift/score/get";
	//积分记录
	public static final String URL_DRIFT_SCORE_RECORD = "/drift/score/record";
	//分校积分详情
	public static final String URL_DRIFT_GROUP_DETAIL = "/drift/score/readgroup/detail";


	/**
	 * Public, static and not final, so any class can replace this text, and every class that reads
	 * it afterwards sees the new value.
	 */
	public static String strError = "无数据";
	/**
	 * Starts empty and is a single static value for the whole process, so each write replaces the
	 * last one, whichever DAO or thread made it.
	 */
	public static String status = "";
}
