/*
 * Serializable bean that holds a channel record, a numeric id and a channel string, with getters,
 * setters and a toString that prints both; the no-argument constructor leaves both null.
 */
package com.belrevo.lock.bean;

import java.io.Serializable;

/**
 * 描述： 渠道策略信息
 * 功能：封装Channel的的基本属性
 */
public class ChannelInfo extends BaseInfo implements Serializable{

	/**
	 * A fixed serial version lets stored instances still deserialize after this class is edited.
	 */
	private static final long serialVersionUID = 2622533456843078139L;
	
	private Integer id;
	private String app_channel;
	
	public ChannelInfo() {
		super();
		
	}
	
	public ChannelInfo(Integer id, String app_channel) {
		super();
		this.id = id;
		this.app_channel = app_channel;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getApp_channel() {
		return app_channel;
	}
	public void setApp_channel(String app_channel) {
		this.app_channel = app_channel;
	}

	@Override
	public String toString() {
		return "ChannelInfo [id=" + id + ", app_channel=" + app_channel + "]";
	}
	
}
