/*
 * Notification row mapped to the Notification table by ORM annotations. It holds a local integer
 * key, the server's notification id, a title, a link, a read flag and the time it was added. The
 * key is the only field without a getter or setter.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;
import java.util.Date;

/**
 * 通知。
 */
@Table(name = "Notification")
public class NotificationModel {
	/**
	 * Local integer primary key in column _id, kept apart from the server id stored in
	 * NotificationID.
	 */
	@Column(name = "_id", type = "INTEGER")
	@Id
	private int key;

	@Column(name = "NotificationID")
	private String id; // 服务器的通知 id

	@Column(name = "Title")
	private String title;

	@Column(name = "Link")
	private String link;

	/**
	 * Stored as an INTEGER column. A new object starts at 0, meaning not read.
	 */
	@Column(name = "Readed", type = "INTEGER")
	private int readed; // 1 已读

	@Column(name = "AddTime")
	private Date addTime;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
