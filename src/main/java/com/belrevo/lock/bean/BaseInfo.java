package com.belrevo.lock.bean;

/**
 * 描述： 基本信息JavaBean的基类
 */
public class BaseInfo {
	
}
