package com.alvirel.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	ExecutorService service;
	/**
	 * Created with no Looper argument, so posted work runs on the thread that first built the
	 * singleton, and that thread must have a Looper.
	 */
	Handler mHandler;
	public Context mContext;
	public static ImageLoader mImageLoader;
	// Context  为ImageLoader 的上下文 
	ImageLoader(Context _context)
	{
		this.mContext = _context;
		mHandler = new Handler();
		// 两个线程干活
		service = Executors.newFixedThreadPool(2);
	}
	
	/**
	 * Only the first caller's Context is kept; later calls get the same instance and their
	 * argument is ignored.
	 */
	public static ImageLoader getImageLoader(Context _context)
	{
		if (mImageLoader == null)
		{
			mImageLoader = new ImageLoader(_context);
		}
		return mImageLoader;
	}
	//调用这个函数，文件夹为APPPIC 
	public void DisplayImage(final ImageView view,final String path)
	{
		// 判断图片是否已经下载
		final String fileName = path.toUpperCase().replace("/", "").replace(":", "") + ".dat";
		String filePath = CommunUrl.ROOT+"/"+"APPPIC"+"/"+fileName;
		File _file = new File(filePath);
		if(_file.exists())
		{
			view.setBackgroundDrawable(new BitmapDrawable(filePath));
		}
		else
		{
			service.submit(new Runnable(){
				public void run()
				{
					CommunUrl.DownlaodFile(path, "APPPIC", fileName, false);
					mHandler.post(new Runnable(){
						public void run()
						{
							String filePath = CommunUrl.ROOT+"/"+"APPPIC"+"/"+fileName;
							if(view != null)
							{
								view.setBackgroundDrawable(new BitmapDrawable(filePath));
							}
						}
					});
				}
			});
		}
	}
	
	public void DisplayImage(final ViewGroup parent,final ImageView view,final String path)
	{
		// 判断图片是否已经下载
		final String fileName = path.toUpperCase().replace("/", "").replace(":", "") + ".dat";
		String filePath = CommunUrl.ROOT+"/"+"APPPIC"+"/"+fileName;
		File _file = new File(filePath);
		if(_file.exists())
		{
			view.setBackgroundDrawable(new BitmapDrawable(filePath));
		}
		else
		{
			// 用文件路径标记视图，下载完成后按标记查找
			view.setBackgroundColor(Color.WHITE);
			// The tag lets the finished download find the view by its path. If the view has been
			// reused and tagged for another image, findViewWithTag misses it, so the old image is
			// not drawn over the new one.
			view.setTag(filePath);
			service.submit(new Runnable(){
				public void run()
				{
					CommunUrl.DownlaodFile(path, "APPPIC", fileName, false);
					mHandler.post(new Runnable(){
						public void run()
						{
							String filePath = CommunUrl.ROOT+"/"+"APPPIC"+"/"+fileName;
							View _view = parent.findViewWithTag(filePath);
							if(_view != null)
							{
								_view.setBackgroundDrawable(new BitmapDrawable(filePath));
							}
						}
					});
				}
			});
		}
	}
	// 总是重新下载图片，然后设置为图片内容
	public void setImage(final ImageView view,final String path)
	{
		// Skips the saved-file check, so the image is downloaded on every call. It also sets the
		// image content rather than the background.
		service.submit(new Runnable(){
			public void run()
			{
				String fileName = path.toUpperCase().replace("/", "").replace(":", "") + ".dat";
				CommunUrl.DownlaodFile(path, "APPPIC", fileName, false);
				final String filePath2 = CommunUrl.ROOT+"/"+"APPPIC"+"/"+fileName;
				mHandler.post(new Runnable(){
					public void run()
					{
						if(view != null)
						{
							view.setImageDrawable(new BitmapDrawable(filePath2));
						}
					}
				});
			}
		});
	}
}
