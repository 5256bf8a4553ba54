/*
 * Has a private constructor and a log tag, so it cannot be created from outside.
 */
package com.tencent.qt.qtl.ui.gif;

@SuppressWarnings("unused")
public class GifImageViewLoader {

	 private static String TAG = "GifImageViewLoader";


	 private GifImageViewLoader(){
  		
   }

}
