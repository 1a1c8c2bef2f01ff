package com.miritra.event;

/**
 * Function:退出登录事件
 */
public class LoginOutEvent {

}
