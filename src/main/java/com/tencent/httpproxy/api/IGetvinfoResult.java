/*
 * Describes a video info result: its success flag, error code, XML documents, play URL, size,
 * duration and format fields, plus logo and format data. PlayManager uses getDownloadType to pick
 * MP4 handling for types 1, 4 and 5 and HLS handling for type 3.
 */
package com.tencent.httpproxy.api;

import com.tencent.qqlive.mediaplayer.f.f;

import java.util.ArrayList;

public interface IGetvinfoResult {
	public boolean isSuccess();

	public int getErrorCode();

	public String getCDNID();

	public String getXml();

	public String getPlayClipXml();

	public String getClipMp4Xml();

	public String getPlayClipXmlOnline();

	public String getPlayURL();

	public int getDownloadType();

	public long getFileSize();

	public int getDuration();

	public int getPaych();
	
	public int getProgType();

	public int getVideoFormat();

	public int getFragmentCount();
	
	public f.e getLogoInfo();
	
	public ArrayList<f.b> getFormatList(); 
}
