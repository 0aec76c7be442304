/*
 * Holds the server base address and the relative paths of its API endpoints as static strings.
 * Callers build a full request URL by joining http with one path, as the fragments do with http +
 * getAppointmentOrder. The fields are not final, so assigning one at runtime changes the URL for
 * every later request that reads it.
 */
package com.example.yidongfa.config;

/**
 * 服务器初始地址
 * */
public class URLConfig {
    /**
     * Base that every path below is appended to. Each path starts with a slash, so the base must
     * not end with one or the joined URL gets a double slash.
     */
    public static String http="http://www.movers.example";//服务器地址
    public static String info="/info/info/info";

    public static String getCodePwd="/api/User/password";//密码获取验证码
    public static String getCode="/api/User/getCode";//获取验证码
    public static String verifyPhoneCode="/api/User/verifyPhoneCode";//验证更改密码验证码是否正确
    public static String addPassword="/api/User/addPassword";//设置新密码
    public static String register="/api/User/register";//注册用户
    public static String login="/api/User/login";//登录
    public static String upIdCardNo="/api/User/upIdCardNo";//认证
    public static String upHead="/api/User/upHead";//个人中心上传头像
    public static String getUser2="/api/User/getUser";//获取用户信息
    public static String getWorkerStatus="/api/User/getWorkerStatus";//获取司机审证状态
    public static String setUserLocation="/api/order/user_loca";//提交地理位置

    /**
     * A second user-info path, kept apart from getUser2 above. Each caller picks one of the two by
     * field name.
     */
    public static String getUser="/api/user/getuserinfo";//获取用户信息
    public static String modifyPassword="/api/user/modifyPassword";//修改密码
    public static String updateBail="/api/user/updateBail";//更新保证金状态
    public static String getBail="/api/user/getBail";//获取保证金状态
    public static String saveOnLineTime="/api/user/saveonlinetime";//保存司机上线时间
    public static String getOnlineTime="/api/user/getOnlineTime";//获取司机的在线时间
    public static String selecrWorkStatus="/api/user/selecrWorkStatus";//查询工作状况

    /**
     * The dispatch paths sit under /api/order, while the order lists that follow are under
     * /api/user.
     */
    public static String getDispatchOrder="/api/order/getDispatchOrder";//拉取派单
    public static String grabOrder="/api/order/getOrder";//抢派单
    public static String getAutoOrder="/api/order/autoOrder";//手动获取就派单

    public static String getAppointmentOrder="/api/user/getappointmentorder";//获取预约订单
    public static String getRealTimeOrder="/api/user/getrealtimeorder";//获取即时订单

    public static String getFinishOrder="/api/user/getFinishOrder";//获取已完成订单
    public static String getCancelOrder="/api/user/getCancelOrder";//获取已取消订单
    public static String getTopOrder="/api/user/getTopOrder";//获取已超时订单

    public static String saveWithdraw="/api/user/savewithdraw";//提交提现申请
    public static String applyWithdraw="/api/user/applyWithdraw";//获取提现申请中的记录

    public static String getBalance="/api/user/getbalance";//获取余额信息
    public static String getBalanceInfo="/api/user/getbalanceinfo";//获取余额明细

    public static String saveAddress="/api/user/saveaddress";//上传我司地址
    public static String getAddress="/api/user/getaddress";//获取我司地址
}
