/*
 * Passes order operations straight to OrderInfoDao, handing each call's MessageModel through with
 * the order data; no caching or checks are added here.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.dao.OrderInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.OrderInfoModel;

public class OrderInfoBiz
{
	private static OrderInfoDao oDao = new OrderInfoDao();

	public static OrderInfoModel addOrderInfo(OrderInfoModel orderInfoModel, MessageModel messageModel)
	{
		return oDao.addOrderInfo(orderInfoModel, messageModel);
	}

	public static OrderInfoModel addWeiXinOrderInfo(OrderInfoModel orderInfoModel, MessageModel messageModel)
	{
		return oDao.addWeiXinOrderInfo(orderInfoModel,messageModel);
	}

	public static boolean doOrder(String orderNo, MessageModel messageModel)
	{
		return oDao.doOrder(orderNo,messageModel);
	}
}
