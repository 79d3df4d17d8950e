/*
 * Supplies the list of ads, falling back to two built-in entries when the DAO returns null or an
 * empty list.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.dao.AdsInfoDao;
import com.evvilio.degreeenglish.model.AdsInfoModel;

import java.util.ArrayList;
import java.util.List;

public class AdsInfoBiz
{
	private static AdsInfoDao oDao = new AdsInfoDao();
	public static List<AdsInfoModel> getAdsInfoModels()
	{
		List<AdsInfoModel> dataList = oDao.getAdsInfoModels();
		if(dataList==null||dataList.size()<=0)
		{
			dataList = new ArrayList<AdsInfoModel>();
			AdsInfoModel adsInfoModel = new AdsInfoModel();
			// The fallback stores a drawable resource id as a decimal string in the image URL
			// field, so whatever displays these models sees a numeric value here rather than a
			// URL.
			adsInfoModel.setAdsImageUrl(String.valueOf(R.drawable.index_ads1));
			dataList.add(adsInfoModel);
			adsInfoModel = new AdsInfoModel();
			adsInfoModel.setAdsImageUrl(String.valueOf(R.drawable.index_ads2));
			dataList.add(adsInfoModel);
		}
		return dataList;
	}
}
