/*
 * Baby profile stored through LitePal's DataSupport; name and head start as null and birth starts
 * at 0 until they are set.
 */
package com.ralbetec.babybus.nursingplan.bean;

import org.litepal.crud.DataSupport;

/**
 * 宝宝信息
 */
public class UserInfoData extends DataSupport {

	private String name;// 宝宝名字
	private long birth;// 生日（毫秒）
	private String head;// 头像文件路径

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBirth() {
		return birth;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
