package com.example.yidongfa.config;

/**
 * 默认用到的一些变量
 */

public class Constant {
    /** 存头像图片的Key值*/
    public static final String KEY_HEAD_IMG_BITMAP="KEY_HEAD_IMG_BITMAP";
    /** 存用户信息的Key值*/
    public static final String KEY_USERINFO_JSON="KEY_USERINFO_JSON";
    /** 存用户信息的Key值*/
    public static final String KEY_USER_JSON="KEY_USER_JSON";
    /** 设置别名*/
    public static final int LOGIN_SET_ALIAS_KEY = 9564;

    /** 删除别名*/
    public static final int DEL_ALIAS_KEY = 5641;
}
