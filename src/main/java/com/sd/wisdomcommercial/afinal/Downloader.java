/*
 * Declares one method that downloads a URL's content as bytes.
 */
package com.sd.wisdomcommercial.afinal;

/**
 * 该组件主要完成数据流到byte[]的下载
 * 
 */
public interface Downloader {
	
	public byte[] download(String urlString);

}
