/*
 * Returns a bitmap for an image URL from a map of soft references, else from a copy kept on
 * external storage in an "environmental" folder, else downloads it on a new thread. The download
 * path returns null at once. The downloaded bitmap is then put in the map and handed to the
 * ImageCallBack on the thread that called loadBitmap, through a Handler, and is then saved to the
 * folder as a JPEG. A cached entry whose bitmap was collected skips the folder check and downloads
 * again.
 */
package com.pelrovio.pubview.asyncbitmaploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelrovio.util.Basic_Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对象图片的异步加载类
 */
public class AsyncBitmapLoader {
	// 图片缓存器
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;
	/**
	 * Read once per loader; when null, both the folder lookup and the folder save are skipped.
	 */
	String sdcard_path = Basic_Util.getInstance().getSdcard_path();
	public AsyncBitmapLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {

		System.out.println("所带图片的URL:" + imageURL);

		if (imageCache.containsKey(imageURL)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageURL);

			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}else{
			// The text after the last slash, e.g. ".../img/a12.jpg" gives "a12.jpg", names the
			// local copy both when looking it up and when saving it.
			String bitmap_name=imageURL.substring(imageURL.lastIndexOf("/")+1);
			//加载本地图片
			if(sdcard_path!=null){
				//如果不存在就创建
				File ds=new File(sdcard_path+"/environmental/");
				if(ds.exists()==false){
					ds.mkdirs();
				}
				File f=new File(sdcard_path+"/environmental/");
				File[] files=f.listFiles();
				int i;
				for(i=0;i<files.length;i++){
					if(bitmap_name.equals(files[i].getName())){
						break;
					}
				}
				//如果匹配的上
				if(i<files.length){
				
					BitmapFactory.Options options = new BitmapFactory.Options();    
					//长宽缩小2倍
					options.inSampleSize = 2;    
					// inSampleSize 2 decodes at half width and half height; this bitmap is
					// returned without being put in imageCache.
					return BitmapFactory.decodeFile(sdcard_path+"environmental/"+bitmap_name, options);
				}
			}
			
			
		
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must run on
		// a thread that has one, and imageLoad runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallBack.imageLoad(imageView, (Bitmap) message.obj);

			}
		};
		// 根据imageURL下载图片Bitmap
		new Thread() {
			public void run() {

				Bitmap bitmap = null;
				
					try {
						bitmap = Basic_Util.getInstance().revitionImageSize(imageURL,
								300);
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				// Stored even when bitmap is null; the next call then finds the key, gets null and
				// downloads again.
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				
				Message message = handler.obtainMessage(0, bitmap);

				// Sent before the disk write, so the callback does not wait for the save.
				handler.sendMessage(message);
				if(sdcard_path!=null && bitmap!=null){
					//如果不存在就创建
					File ds=new File(sdcard_path+"environmental/");
					if(ds.exists()==false){
						ds.mkdirs();
					}
					//创建相应的名字
					File f=new File(sdcard_path+"environmental/"+imageURL.substring(imageURL.lastIndexOf("/")+1));
					if(f.exists()==false){
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					 FileOutputStream out;
					try {
						out = new FileOutputStream(f);
					
							 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 
					        out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				       
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
