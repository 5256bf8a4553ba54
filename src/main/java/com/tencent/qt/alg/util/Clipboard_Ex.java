/*
 * Reads and writes plain clipboard text. It picks the ClipboardManager from android.content on API
 * 11 and above, and the older android.text one below that.
 */
package com.tencent.qt.alg.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

//操作剪切板
public class Clipboard_Ex {

		//设置剪切板
	    @SuppressWarnings("deprecation")
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static void setClipboardText(Context ctx, CharSequence value) {
	        if (AndroidNewApi.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
	            ClipboardManager cbm = (ClipboardManager) (ctx.getSystemService(Context.CLIPBOARD_SERVICE));
	            // The text is stored as a single plain-text item labelled "simple text".
	            cbm.setPrimaryClip(ClipData.newPlainText("simple text", value));
	        } else {
	            android.text.ClipboardManager cbm = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
	            cbm.setText(value);
	        }
	    }
	    
	    //获取剪切板
	    @SuppressWarnings("deprecation")
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	    public static String getClipboardText(Context ctx) {
	        if (AndroidNewApi.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
	            ClipboardManager cbm = (ClipboardManager) (ctx.getSystemService(Context.CLIPBOARD_SERVICE));
	            if (cbm.hasPrimaryClip()) {
	                ClipData clip = cbm.getPrimaryClip();
	                // Only the first item is read. coerceToText turns items that hold a URI or
	                // intent into text, and the method returns an empty string when there is no
	                // clip or the clip has no items.
	                return clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(ctx).toString() : "";
	            } else {
	                return "";
	            }
	        } else {
	            android.text.ClipboardManager cbm = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
	            return cbm.getText().toString();
	        }
	    }
}
