/*
 * Shows one shared progress dialog at a time through static methods, remembering the context it
 * was built for.
 */
package com.pelrovio.util.view;

import android.content.Context;

import com.pelrovio.pubview.CustomProgressDialog;

public class ProgressBar_util {
	
	/**
	 * The static field holds the last context and its dialog until the dialog is stopped or another
	 * context replaces them.
	 */
	private static CustomProgressDialog progressDialog = null;
	private static Context contextthis = null;
	 
	/**
	 * A new dialog is built only when the context differs by reference, and show is skipped while
	 * the dialog is already showing, so repeated calls do not stack dialogs.
	 */
	public static void startProgressDialog(Context context){
		if(contextthis!=context){
			progressDialog = CustomProgressDialog.createDialog(context);
	        progressDialog.setCancelable(true);
	        progressDialog.setCanceledOnTouchOutside(false);
	        contextthis=context;
		}
        if(progressDialog!=null&&!progressDialog.isShowing()){
        	progressDialog.setMessage("");
        	progressDialog.show();
        }		
	}
	
	/**
	 * Same as the other overload, but sets the given message.
	 */
	public static void startProgressDialog(Context context,String message){
		if(contextthis!=context){
			progressDialog = CustomProgressDialog.createDialog(context);
	        progressDialog.setCancelable(true);
	        progressDialog.setCanceledOnTouchOutside(false);
	        contextthis=context;
		}
        if(progressDialog!=null&&!progressDialog.isShowing()){
        	progressDialog.setMessage(message);
        	progressDialog.show();
        }		
	}
	
	/**
	 * Clearing contextthis as well forces the next start to build a fresh dialog, even for the
	 * same context.
	 */
	public static void stopProgressDialog(){
		if(progressDialog!=null){
        	progressDialog.cancel();
        	progressDialog = null;
        	contextthis = null;
        } 
		
	} 
}
