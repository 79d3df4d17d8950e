/*
 * Plain holder for order details and payment parameters. It keeps quantity, price and total as
 * numbers, then the order number, descriptive texts, notify address, and the prepay id, nonce,
 * timestamp and sign strings. Values are set by callers, and only some of them can be read back
 * here.
 */
package com.evvilio.degreeenglish.model;

/**
 * 订单信息（支付宝 / 微信支付参数）。
 */
public class OrderInfoModel {
	/**
	 * Item count as an int, separate from the two double price fields below.
	 */
	private int amount;
	/**
	 * Price and total are doubles, while money further down is kept as a string.
	 */
	private double orderPrice;
	private double orderTotal;
	private String orderNo;
	private String orderBody;
	private String orderSubject;
	private String notifyUrl;
	private String payMode;
	private String outTradeNo;
	private String money;
	private String title;
	/**
	 * These four signing fields are the only string fields here that have both a getter and a
	 * setter.
	 */
	private String prepayid;
	private String noncestr;
	/**
	 * The timestamp is a string, not a number, so it is passed on exactly as it was set.
	 */
	private String timestamp;
	private String sign;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderBody(String orderBody) {
		this.orderBody = orderBody;
	}

	public void setOrderSubject(String orderSubject) {
		this.orderSubject = orderSubject;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
