package com.draratra.driver95128.check_version;

import java.io.File;

/**
 * Download lifecycle callbacks. Implementers here marshal each one to the UI thread themselves.
 */
public interface UpdateListener {
	/**
	 * 下载开始时回调
	 */
	void start();
	
	/**
	 * 下载进度回调
	 * @param max 下载文件总长度
	 * @param progress 已下载长度
	 * */
	void downloading(int max, int progress);
	
	/**
	 * 下载完成时回调
	 * @param apk 下载完成时，已下载到本地的apk
	 * */
	void done(File apk);
	
	/**
	 * 下载取消时回调
	 * */
	void cancel();
	
	/**
	 * 下载错误时回调
	 * */
	void error();

}
