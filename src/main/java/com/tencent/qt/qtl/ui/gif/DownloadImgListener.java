/*
 * An abstract base that stores a URL passed to its constructor.
 */
package com.tencent.qt.qtl.ui.gif;

public abstract class  DownloadImgListener {
	
	public DownloadImgListener(String  url)
	{
		this.url = url;
	}
	private String url;
}
