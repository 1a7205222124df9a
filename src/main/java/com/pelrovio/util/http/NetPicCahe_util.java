/*
 * Returns a bitmap for an image URL, reading it from a file cache under the storage path supplied
 * by Basic_Util when that path is known, and downloading it otherwise. A downloaded image is
 * re-encoded as JPEG at quality 100 and written to the cache, so later calls for the same URL
 * decode the file instead of going to the network. When no storage path is known, every call
 * downloads.
 */
package com.pelrovio.util.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.pelrovio.util.Basic_Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NetPicCahe_util {
	private static NetPicCahe_util NetPicCahe_instant = null;
	private NetPicCahe_util(){};   
	public  static NetPicCahe_util getInstance(){
		synchronized (NetPicCahe_util.class) {
			if(NetPicCahe_instant==null) 
				NetPicCahe_instant =new NetPicCahe_util();
		}
		return NetPicCahe_instant;
	} 
	/**
	 * Appended to the storage path; the cache file for each URL sits directly in this directory.
	 */
	private final String nativePic_path = File.separator+"myclender"+File.separator+"cake";
	private final int bitmapZoom=1;
	
	public Bitmap getPicPriorityByCache(String pic_url){
		 
		 Log.e("===!!========", pic_url);
		 String save_path=Basic_Util.getInstance().getSdcard_path();
		Bitmap bitmap;
		 if(save_path==null||"".equals(save_path)){
			 bitmap=getPicPriorityByInternet(pic_url); 
		 }else{		   
			   // cache file is named after the whole url, encoded, so each url has its own file
			   File filedir = new File(save_path+nativePic_path);			   
			   File picFile = new File(filedir.getPath()+File.separator+Uri.encode(pic_url));
			   File filedir_ = new File(picFile.getParent());
			   if(!filedir_.exists()){
				   filedir_.mkdirs();
			   } 
			   
			   if(picFile.exists()){
				   bitmap = BitmapFactory.decodeFile(picFile.getPath()); 
			   }else{ 
				   bitmap = getPicPriorityByInternet(pic_url);
				   ByteArrayOutputStream os = new ByteArrayOutputStream();
				   // A failed download returns null and writes no file, so the next call for that
				   // URL tries the network again.
				   if(bitmap==null){
					   bitmap=null;
				   }else{
					   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					   try {  
						   picFile.createNewFile();		
						   FileOutputStream fos = new FileOutputStream(picFile);
						   try {
							   fos.write(os.toByteArray());
						   } finally {
							   fos.close();
						   }
					   } catch (IOException e1) {
						   e1.printStackTrace();
						   Log.e("NetPicCahe_util_IOException", e1.toString());
					   }
					   
				   } 
				   
			   }   
		   }
		return bitmap; 
	}
	
	/**
	 * Returns null on a malformed URL, on a failed connection or read, or on data BitmapFactory
	 * cannot decode.
	 */
	private Bitmap getPicPriorityByInternet(String url){
		Bitmap bitmap=null;   
		try { 
			URL image_url = new URL(url); 
			InputStream inputStream = image_url.openStream();
			
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inSampleSize=bitmapZoom;
			try {
				byte[] data = this.readStream(inputStream);	
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (MalformedURLException e) {
			Log.e("NetPicCahe_util_MalformedURLException", e.toString());
		} catch (IOException e) { 
			Log.e("NetPicCahe_util_IOException", e.toString());
		}
		return bitmap;
	}
	
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, and closes the stream even if a
	 * read throws.
	 */
	public byte[] readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while( (len=inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        outStream.close();  
        return outStream.toByteArray();
	}
	
}
