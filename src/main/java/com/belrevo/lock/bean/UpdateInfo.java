package com.belrevo.lock.bean;

import java.io.Serializable;

/**
 * 检测更新数据的JavaBean类
 */
public class UpdateInfo extends BaseInfo implements Serializable {

	/**
	 * Instances are read back from disk by AutoLockService, so changing this id makes an already
	 * saved update record unreadable.
	 */
	private static final long serialVersionUID = -1547347074851716097L;
	
	private Integer id;
	private String soft_id;
	private String soft_title;// ! < 软件标题 
	/**
	 * Appended to the new-version notification title by AutoLockService.
	 */
	private String soft_bate;// ! < 软件版本 
	private String soft_content;// ! < 更新内容
	private String soft_type;
	private String soft_file;// ! < 安装包下载地址
	private String soft_uptime;// ! < 软件更新添加时间
	/**
	 * AutoLockService shows the update notification for any value except "0", including null.
	 */
	private String soft_tsup;// ! < 是否发现更新
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return the soft_id
	 */
	public String getSoft_id() {
		return soft_id;
	}
	/**
	 * @param soft_id the soft_id to set
	 */
	public void setSoft_id(String soft_id) {
		this.soft_id = soft_id;
	}
	/**
	 * @return the soft_title
	 */
	public String getSoft_title() {
		return soft_title;
	}
	/**
	 * @param soft_title the soft_title to set
	 */
	public void setSoft_title(String soft_title) {
		this.soft_title = soft_title;
	}
	/**
	 * @return the soft_bate
	 */
	public String getSoft_bate() {
		return soft_bate;
	}
	/**
	 * @param soft_bate the soft_bate to set
	 */
	public void setSoft_bate(String soft_bate) {
		this.soft_bate = soft_bate;
	}
	/**
	 * @return the soft_content
	 */
	public String getSoft_content() {
		return soft_content;
	}
	/**
	 * @param soft_content the soft_content to set
	 */
	public void setSoft_content(String soft_content) {
		this.soft_content = soft_content;
	}
	
	/**
	 * @return the soft_type
	 */
	public String getSoft_type() {
		return soft_type;
	}
	/**
	 * @param soft_type the soft_type to set
	 */
	public void setSoft_type(String soft_type) {
		this.soft_type = soft_type;
	}
	/**
	 * @return the soft_file
	 */
	public String getSoft_file() {
		return soft_file;
	}
	/**
	 * @param soft_file the soft_file to set
	 */
	public void setSoft_file(String soft_file) {
		this.soft_file = soft_file;
	}
	/**
	 * @return the soft_uptime
	 */
	public String getSoft_uptime() {
		return soft_uptime;
	}
	/**
	 * @param soft_uptime the soft_uptime to set
	 */
	public void setSoft_uptime(String soft_uptime) {
		this.soft_uptime = soft_uptime;
	}
	
	@Override
	public String toString() {
		// soft_tsup is not included in this output.
		return "UpdateInfo [id=" + id + ", soft_id=" + soft_id + ", soft_title=" + soft_title
				+ ", soft_bate=" + soft_bate + ", soft_content=" + soft_content + ", soft_type="
				+ soft_type + ", soft_file=" + soft_file + ", soft_uptime=" + soft_uptime + "]";
	}
	/**
	 * @return the soft_tsup
	 */
	public String getSoft_tsup() {
		return soft_tsup;
	}
	/**
	 * @param soft_tsup the soft_tsup to set
	 */
	public void setSoft_tsup(String soft_tsup) {
		this.soft_tsup = soft_tsup;
	}
	
}
