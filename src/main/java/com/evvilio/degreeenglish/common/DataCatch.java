/*
 * A process-wide, in-memory key-value store held in one static map. All callers in the process
 * share it, entries last until they are removed or cleared, and it is lost when the process ends.
 */
package com.evvilio.degreeenglish.common;

import java.util.HashMap;

/**
 * 用于缓存数据,临时数据或不容易保存的数据
 * 
 */
public class DataCatch {
	
	private static HashMap<String, Object> dataCatch = new HashMap<String, Object>();
	
	/**
	 * 添加缓存记录,如已存在最新值覆盖老值
	 * @param keyString
	 * @param model
	 */
	public static <T> void addCatch(String keyString,T model){
		dataCatch.put(keyString, model);
	}
	
	/**
	 * 获取缓存记录
	 * @param keyString
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getCatch(String keyString){
		// The cast is unchecked. A stored value of another type fails with ClassCastException
		// where the caller assigns it, and a missing key returns null.
		return (T) dataCatch.get(keyString);
	}
	
	/**
	 * 清除缓存中的某条记录
	 * @param keyString
	 */
	public static void removeCatch(String keyString){
		if(dataCatch.containsKey(keyString)){
			dataCatch.remove(keyString);
		}
	}
	
	/**
	 * 清除缓存数据
	 */
	public static void clearCatch(){
		dataCatch.clear();
	}
	
}
