/*
 * Holds application settings. Only id and endGetNotificationTime carry @Column mappings to the
 * SystemConfigInfo table. The other five fields are plain values, read and written through their
 * accessors.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

@Table(name = "SystemConfigInfo")
public class SystemConfigModel {

	@Column(name = "id", type = "INTEGER")
	@Id
	private int id;
	
	@Column(name = "endGetNotificationTime")
	private int endGetNotificationTime;
	
	private String useTime;
	private int errNum;
	private int orderScore;
	private int transLatePostion;
	private int noAnswer;
	
	
	
	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public int getOrderScore() {
		return orderScore;
	}

	public void setOrderScore(int orderScore) {
		this.orderScore = orderScore;
	}

	public int getTransLatePostion() {
		return transLatePostion;
	}

	public void setTransLatePostion(int transLatePostion) {
		this.transLatePostion = transLatePostion;
	}

	public int getNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(int noAnswer) {
		this.noAnswer = noAnswer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEndGetNotificationTime() {
		return endGetNotificationTime;
	}

	public void setEndGetNotificationTime(int endGetNotificationTime) {
		this.endGetNotificationTime = endGetNotificationTime;
	}
}
