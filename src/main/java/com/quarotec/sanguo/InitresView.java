/*
 * Runs the startup screen that puts game data in place before the game starts. It moves through
 * the stages by passing messages between background threads and one shared static Handler. The
 * constructor lays out the views, finds the external resource directory and starts copying the
 * packaged asset. Each worker then posts a message, and the handler starts the next stage: asset
 * copy, then the app version check (which may download a new APK), then the resource update
 * through ModMudEngine, then launch. Workers report progress or error codes in arg1, and the
 * handler turns them into text or dialogs.
 */
package com.quarotec.sanguo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class InitresView {
	
	ImageView mImageView;
	TextView mTexProgress, mTexVersion;
	Button mBtn;

	MainActivity mContext;
	
	/**
	 * Static, so workers can reach it without holding the view. Each construction replaces it,
	 * which means messages go to the newest InitresView.
	 */
	static Handler sHandler;
	View mInitView;
	
	/**
	 * Lays out an AbsoluteLayout in portrait coordinates, scaling a 720x1280 design frame by one
	 * uniform factor so the background keeps its aspect ratio.
	 */
	private void InitCtrls()
	{
		int width, height, tmp;
		float xscale, yscale, scale;
		
		
		Display display = mContext.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		// Swaps the sides so that width is always the short side, even when the display reports
		// landscape.
		if(width > height) 
		{
			tmp = width;
			width = height;
			height = tmp;
		}
		
		// Uses the smaller of the two scales so the image fits both ways. For example, 720x1440
		// gives xscale 1.0 and yscale 1.125, so scale is 1.0 and the image stays 720x1280.
		xscale = (float)width / 720.0f;
		yscale = (float)height / 1280.0f;
		scale = Math.min(xscale, yscale);
		
		float img_width = 720 * scale, img_height = 1280 * scale;
		
		
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mImageView.getLayoutParams();
		// Centres the image. With 720x1440 this gives x = 360 - 360 = 0 and y = 720 - 640 = 80,
		// leaving 80 px bands above and below.
		params.x = (int)((float)width * 0.5f - img_width * 0.5f);
		params.y = (int)((float)height * 0.5f - img_height * 0.5f);
		params.width = (int)(img_width);
		params.height = (int)(img_height);
		mImageView.setLayoutParams(params);
		
		params = (AbsoluteLayout.LayoutParams)mTexProgress.getLayoutParams();
		params.x = (int)((float)width * 0.05f);
		// The progress text fills the bottom 20% of the height but is at least 128 px. On a 1280
		// px height it is 256 px tall at y = 1024, and y is clamped to 0 on screens shorter than
		// 128 px.
		float tmp_height = Math.max((float)height * 0.2f, 128.0f);
		params.y =  (int)Math.max((float)height - tmp_height, 0.0f);
		params.width = (int)((float)width * 0.90f );
		params.height = (int)(tmp_height);
		mTexProgress.setLayoutParams(params);

		params = (AbsoluteLayout.LayoutParams)mTexVersion.getLayoutParams();
		params.x = 5;
		tmp_height = Math.max((float)height * 0.2f, 128.0f);
		params.y =  5;
		params.width = width - 5;
		params.height = (int)(tmp_height);
		mTexVersion.setLayoutParams(params);
		
		// Builds the version line from the package info and the inner version. Any failure is
		// swallowed and leaves the text as the layout set it.
		try {
			PackageInfo pki = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

			String version = "  Version " + pki.versionName + "_" + pki.versionCode
					+ "(" + GlobalSettings.mInnerVersion + ")"
					+ " Model: " + Build.MODEL
					+ " OS: " + Build.VERSION.RELEASE;
			mTexVersion.setText(version);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * The context must be a MainActivity, since the cast fails otherwise. The handler has to exist
	 * before copyAssetToStorage starts its worker, because that worker posts to sHandler.
	 */
	public InitresView(Context context)
	{
		mContext = (MainActivity)context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		mInitView = inflater.inflate(R.layout.initres, null);
		
		mInitView.setKeepScreenOn(true);

		mTexProgress = (TextView)mInitView.findViewById(R.id.progress);
		mTexVersion = (TextView)mInitView.findViewById(R.id.version_info);
		mImageView = (ImageView)mInitView.findViewById(R.id.background);
		
		InitCtrls();
		
		sHandler = new InitresHandler(this);
		
		String rootDir;
		rootDir = getResDir();
		// Without a resource directory no worker is started, so the screen stops on the error text
		// and the stage chain never begins.
		if(rootDir == null) {
			mTexProgress.setText("错误：外置存储卡不存在. 请关闭应用，检查存储卡是否正常连接。");
			return;
		}
		Log.i(GameView.TAG, "Copy config file to sdcard ...\n");
		copyAssetToStorage();
	}

	/**
	 * Runs each stage message on the looper of the thread that constructed the view. This is where
	 * the UI is touched and where the next stage is started.
	 */
	static class InitresHandler extends Handler
	{
		InitresView m_Parent;
		
		public InitresHandler(InitresView view)
		{
			m_Parent = view;
		}

		@Override
        public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MSG_COPYASSET:
				{
					int percent = msg.arg1;
					String info;
					
					// A value of -1 is the copy worker's failure signal. Any other value is a
					// percentage from 0 to 100.
					if(percent == -1)
						info = "资源初始化失败。请按返回键退出，重新安装游戏。";
					else
						info = "正在为第一次运行准备资源..." + percent + "%";
					
					Log.i(GameView.TAG, info);
					
					m_Parent.mTexProgress.setText(info);
				}
				break;
				
				case MSG_CHECKRES:
					{
						m_Parent.checkRes();	
					}
					break;
					
				case MSG_CHECKUPDATE:
					m_Parent.checkUpdate();
					break;
					
				case MSG_LAUNCH:
					m_Parent.launchGame();
					break;
				
				case MSG_UPDATE_APP:
					{
						int percent = msg.arg1;
						// Only 100 means the APK download finished and leads to installUpdate. Any
						// other value is shown as progress.
						if(percent == 100)
						{
							m_Parent.mTexProgress.setText("下载完毕，正在准备安装新应用。");
							m_Parent.installUpdate();
						}
						else
						{
							m_Parent.mTexProgress.setText("正在下载更新..." + percent + "%");
						}
					}
					break;
					
				case MSG_DOWNLOAD_RES:
					{
						int percent = msg.arg1;
						String info;
						// Resource progress from checkRes is in tenths of a percent: 1000 means
						// done, 950 means final local processing, and a negative value is an
						// engine error. For example, 437 is shown as 43.7%.
						if(percent == 1000) {
							info = "游戏数据更新完毕。";
							m_Parent.mTexProgress.setText(info);
						} else if (percent == 950) {
							info = "游戏数据下载完毕，正在做最后的本地数据优化，请稍后。";
							m_Parent.mTexProgress.setText(info);
						} else if(percent < 0) {
							String strerr = "网络连接错误.(" + percent + ")";
							AlertDialog.Builder alert = new AlertDialog.Builder(m_Parent.mContext);
							alert.setTitle("更新失败")
							.setMessage(strerr)
							.setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_Parent.checkRes();
								}
							})
							.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_Parent.mContext.finish();
								}
							});
							AlertDialog dialog = alert.create(); 
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							info = String.format("正在更新游戏数据...%.1f%%", 0.1f * percent);
							m_Parent.mTexProgress.setText(info);
						}
					}
					break;
					
				case MSG_ERROR:
				{
					int errcode = msg.arg1;
					switch(errcode)
					{
						case ERR_NO_EXTERNAL_STORAGE:
						{
							m_Parent.mTexProgress.setText("错误：外置存储卡不存在");
						}
						break;
						
						case ERR_CREATE_DOWNLOAD:
						{
							m_Parent.mTexProgress.setText("错误：创建download目录失败.");
						}
						break;

						// Retry reruns the whole version check. Skip goes straight to the resource
						// check with the local version.
						case ERR_GET_APP_VER:
						{
							m_Parent.mTexProgress.setText("错误：连接更新服务器失败，未能获取最新版本信息。请关闭程序，稍后再试。");
							AlertDialog.Builder alert = new AlertDialog.Builder(m_Parent.mContext);
							alert.setTitle("网络连接不畅")
							.setMessage("未能获取最新版本信息。请重试。或者跳过更新，但可能会导致程序工作异常。")
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_Parent.checkUpdate();
								}
							})
							.setNegativeButton("跳过", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_Parent.sendCheckRes();
								}
							});
							AlertDialog dialog = alert.create();  
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();					
						}
						break;

						case ERR_DOWNLOAD_APP:
						{
							m_Parent.mTexProgress.setText("错误：下载更新失败。请关闭程序，稍后再试。");
						}
						break;
					}
				}
				break;
				
			}
        }
	};

	public View getView()
	{
		return mInitView;
	}
	
	
	/**
	 * Blocks the calling thread. In this class it is called only from the worker runnables, never
	 * on the handler's thread.
	 */
	private void waitWhile(long ms)
	{
		try {
            Thread.sleep(ms);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }   
	}
	
	/**
	 * Hands the downloaded APK to the system installer through a file URI and then finishes the
	 * activity. If checkUpdate never set a filename, it does nothing.
	 */
	private void installUpdate()
	{
		if(m_UpdateFilename == null)
			return;
		
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(m_UpdateFilename)), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		mContext.finish();
	}
	
	/**
	 * Shows a status text and then runs the resource update on a new thread. The worker polls
	 * ModMudEngine every 500 ms and forwards each progress value to the handler.
	 */
	final void checkRes()
	{
		mTexProgress.setText("正在检查是否需要更新游戏数据");
		
		Runnable run = new Runnable() {
        	public void run() 
        	{
        		int retryTime = 0;
        		String resURL = GlobalSettings.mHttpKdistDir;
        		try
        		{
        			String versionInner = String.valueOf(GlobalSettings.mInnerVersion);
        			// The resource URL is the kdist directory plus the inner version and a slash.
        			// If building it throws, the base directory is used alone.
        			resURL += versionInner + "/";
        		}
        		catch(Exception ex) {
        			
        		}
        		waitWhile(1000);
        		Log.i(GameView.TAG, "StartUpdateRes from " +  GlobalSettings.mHttpServer);
        		ModMudEngine.startUpdateRes(GlobalSettings.mHttpServer, GlobalSettings.mHttpPort, resURL,	getResDir());
        		int prog;
        		while(true)
        		{
        			waitWhile(500);
        			prog = ModMudEngine.checkUpdateProgress();
        			// A result of -1 is retried up to three times with a 2 s pause. A fourth -1,
        			// or any other negative value, is forwarded so the handler can show the retry
        			// dialog, and the loop ends.
        			if(prog < 0) {
        				if(prog == -1 && retryTime < 3) {
        					waitWhile(2000);
        					Log.i(GameView.TAG, "StartUpdateRes from " +  GlobalSettings.mHttpServer + " retry time " + retryTime);
        					// Retry again.
        					ModMudEngine.startUpdateRes(GlobalSettings.mHttpServer, GlobalSettings.mHttpPort, resURL,	getResDir());
        					++retryTime;
        					continue;
        				} else {
	        				sendDownloadResProg(prog);
	        				break;
        				}
        			} else {
	        			sendDownloadResProg(prog);
	        			if(prog == 1000)
	        				break;
        			}
        		}
        		// Only a completed update starts the launch. On error the thread ends and the next
        		// step waits for the dialog choice.
        		if(prog == 1000) {
        			waitWhile(1000); // Wait a second, let user see the message.
        			sendLaunch();
        		}
        	}
        };
        
        new Thread(run).start();
	}
	
	/**
	 * On a worker thread, fetches the server list, stores the game server address in
	 * GlobalSettings, prepares the download directory, and then either downloads a newer APK or
	 * moves on to the resource check.
	 */
	final void checkUpdate()
	{
		mTexProgress.setText("正在检查是否有更新");
		
		Runnable run = new Runnable() {
			private String m_VersionInner = null, m_VersionName = null;
			private String m_server_ip = null, m_server_port = null;
			private ServerList m_serverList = new ServerList();
			
			
        	public void run() 
        	{
        		waitWhile(1000);
        		
        		// If the list cannot be fetched, ERR_GET_APP_VER is posted, and the handler offers
        		// to retry or skip.
        		if(getServerList() == false)
				{
					// We can't get the server version, prompt user with warning.
        			sendErr(ERR_GET_APP_VER);
        			return;
				}
        		
        		// Got latest version and server address.
        		GlobalSettings.mGameServer = m_server_ip;
        		GlobalSettings.mGameServerPort = Integer.valueOf(m_server_port);
        		Log.i(GameView.TAG, "GameServer Address " + m_server_ip + ":" + m_server_port);
        		String dstFile = getResDir();
        		String updateFile = GlobalSettings.mAppFilename + "_" + m_VersionInner + ".apk";
        		
        		if(dstFile == null)
        		{
        			sendError(ERR_NO_EXTERNAL_STORAGE);
        			return;
        		}
        		if(!makedir(dstFile + "/download/"))
        		{
        			sendError(ERR_CREATE_DOWNLOAD);
        			return;
        		}
        		// Set before the version comparison, so installUpdate can find the APK once a
        		// download reports 100.
        		m_UpdateFilename = dstFile + "/download/" + updateFile;
        		dstFile += "/download/";
        		
        		try
        		{
        			String versionInner = String.valueOf(GlobalSettings.mInnerVersion);
        			
        			// Compares the local inner version, as a string, with the server's. A
        			// difference removes every file in the download directory except one with the
        			// expected update name, then starts TaskDownload.
        			if(versionInner.compareTo(m_VersionInner) != 0)
        			{
        				// May need update.
        				// Let's delete the obsolete download files
        				File downloadDir = new File(dstFile);
        				String [] files = downloadDir.list();
        				for(String f : files)
        				{
        					if(f.compareTo(updateFile) != 0)
        					{
        						File oldFile = new File(dstFile + f);
        						oldFile.delete();
        					}
        				}
        				// Need to update, download it.
        				String url = GlobalSettings.GetHttpPath() + m_VersionInner + "/";
        				new Thread(new TaskDownload(url + updateFile, m_UpdateFilename)).start();
        			}
        			else
        			{
        				// Same version: clear the download directory, then check resources
        				File downloadDir = new File(dstFile);
        				String [] files = downloadDir.list();
        				for(String f : files)
        				{
        					File oldFile = new File(dstFile + f);
        					oldFile.delete();
        				}
        				sendCheckRes();
        			}
        		}
        		catch(Exception ex)
        		{
                   Log.e(GameView.TAG, "Update app failed. " + ex.toString());
        		}
        	}

			// Reads the list file in 4 KB chunks and parses it only when the bytes read equal the
			// reported Content-Length. A response that reports no length gives -1, which never
			// matches, so the method returns false.
			private boolean getServerList() {
				InputStream is = null;
				HttpURLConnection conn = null;
				
				try
				{
					String srcFile = GlobalSettings.GetHttpPath() + GlobalSettings.mServerListFile;
					
					Log.i(GameView.TAG, "ServerList file " + srcFile);
					
					URL url = new URL(srcFile);
    				conn = (HttpURLConnection)url.openConnection();
    				conn.setRequestProperty("User-Agent", "PacificHttpClient");
    				conn.setRequestProperty("RANGE", "bytes=0-");
    				conn.setRequestProperty("Accept-Encoding", "identity");
    				conn.setConnectTimeout(10000);
    				conn.setReadTimeout(20000);
    				
    				int totalSize = conn.getContentLength();
    				int curSize = 0;
    				
    				if(conn.getResponseCode() == 404)
    					throw new Exception("404 Error!");
    				is = conn.getInputStream();
    				
    				byte [] data = new byte[4096];
    				ByteArrayOutputStream os = new ByteArrayOutputStream();
    				while(true)
    				{
    					int readnum = is.read(data, 0, data.length);
    					if(readnum == 0 || readnum == -1)
    						break;
    					os.write(data, 0, readnum);
    					curSize += readnum;
    					if(curSize == totalSize)
    						break;
    				}
    				
    				if(curSize == totalSize)
    				{
    					boolean result;
    					result = m_serverList.parse(new String(os.toByteArray()));
    					if (result == false) {
    						return false;
    					}
    					// Takes the version strings and the first entry of the server list, then
    					// publishes the parsed list to MainActivity for later use.
    					m_VersionName = m_serverList.versionMajor;
    					m_VersionInner = m_serverList.versionInner;
    					m_server_ip = m_serverList.serverList.get(0).m_ip;
    					m_server_port = m_serverList.serverList.get(0).m_port;
    					m_serverList.dump();
    					MainActivity.sServerList = m_serverList;
    					return result;
    				}
    				return false;
				} catch(Exception ex){
					Log.i(GameView.TAG, "getServerList failed. " + ex.toString());
					return false;
				} finally {
					try {
						if(is != null)
							is.close();
						if(conn != null)
							conn.disconnect();
					} catch(Exception ex) {
						
					}
				}
			}
        	
			
			// Reads the same way as getServerList but parses a Config. It fills the four fields
			// from the android section and returns false if any of them is missing.
			private boolean getServerAppVersion() {

				InputStream is = null;
				HttpURLConnection conn = null;
				
				try
				{
					String srcFile = GlobalSettings.GetHttpPath() + GlobalSettings.mAppVersionFile;
					Log.i(GameView.TAG, "AppVersion file " + srcFile);
					
					URL url = new URL(srcFile);
    				conn = (HttpURLConnection)url.openConnection();
    				conn.setRequestProperty("User-Agent", "PacificHttpClient");
    				conn.setRequestProperty("RANGE", "bytes=0-");
    				conn.setRequestProperty("Accept-Encoding", "identity");
    				conn.setConnectTimeout(10000);
    				conn.setReadTimeout(20000);
    				
    				int totalSize = conn.getContentLength();
    				int curSize = 0;
    				
    				if(conn.getResponseCode() == 404)
    					throw new Exception("404 Error!");
    				is = conn.getInputStream();
    				
    				byte [] data = new byte[4096];
    				ByteArrayOutputStream os = new ByteArrayOutputStream();
    				while(true)
    				{
    					int readnum = is.read(data, 0, data.length);
    					if(readnum == 0 || readnum == -1)
    						break;
    					os.write(data, 0, readnum);
    					curSize += readnum;
    					if(curSize == totalSize)
    						break;
    				}
    				
    				if(curSize == totalSize)
    				{
    					boolean result;
    					Config cfg = new Config();
    					cfg.Parse(new String(os.toByteArray()));
    					m_VersionName = cfg.GetValue("android", "version_name");
    					m_VersionInner = cfg.GetValue("android", "version_code");
    					m_server_ip = cfg.GetValue("android", "server_ip");
    					m_server_port = cfg.GetValue("android", "server_port");
    					
    					result = true;
    					if(m_VersionInner == null || m_VersionName == null || m_server_ip == null || m_server_port == null)
    						result = false;
    					
    					return result;
    				}
    				return false;
				} catch(Exception ex){
					Log.i(GameView.TAG, "getServerAppVersion failed. " + ex.toString());
					return false;
				} finally {
					try {
						if(is != null)
							is.close();
						if(conn != null)
							conn.disconnect();
					} catch(Exception ex) {
						
					}
				}
			}
        	
        	
        	// Posts MSG_ERROR with the code in arg1, so the handler turns it into text or a
        	// dialog.
        	private void sendError(int err)
        	{
        		Message msg = new Message();
        		msg.what = MSG_ERROR;
        		msg.arg1 = err;
        		sHandler.sendMessage(msg);
        	}
        };
        
        new Thread(run).start();
	}

	
	/**
	 * Tells the engine the client version, passing the inner version for both arguments. After one
	 * second on a worker thread, it asks MainActivity to switch to the game view.
	 */
	final void launchGame()
	{
		Log.i(GameView.TAG, "Launch game.");
		
		mTexProgress.setText("正在启动游戏....");
		
		try {
			mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			int version_code = GlobalSettings.mInnerVersion;
			
			ModMudEngine.setClientVersion(version_code, version_code);
		} catch (Exception ex) {
		}
		
		Runnable run = new Runnable() {
        	public void run() 
        	{
        		waitWhile(1000);
        		// Ask the main activity to switch to the game view.
        		MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_SHOW_GAMEVIEW);
        	}
        };
        
        new Thread(run).start();
	}

	
	/**
	 * Runs the mount command and skips lines mentioning secure or asec. It takes the second
	 * space-separated column of fat or fuse lines under /mnt/ that differ from the default path.
	 * The last matching line wins. A line such as "dev /mnt/sdcard2 vfat rw" gives "/mnt/sdcard2".
	 * The result is an empty string if nothing matches or the command fails.
	 */
	public static String getSDCardPath(String sd_default)
	{
		String sdcard_path = new String();
		try
		{
			// run mount command and get the result
			Process proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while((line = br.readLine()) != null)
			{
				if(line.contains("secure"))
				{
					continue;
				}
				if(line.contains("asec"))
				{
					continue;
				}
				
				// the file system types
				if(line.contains("fat") && line.contains("/mnt/"))
				{
					String columns[] = line.split(" ");
					if(columns!=null && columns.length>1)
					{
						if(!sd_default.trim().equals(columns[1].trim()))
						{
							sdcard_path = columns[1];
						}
					}
				}
				else if (line.contains("fuse") && line.contains("/mnt/")) {
					
					String columns[] = line.split(" ");
					if(columns!=null && columns.length>1){
						if(!sd_default.trim().equals(columns[1].trim()))
						{
							sdcard_path = columns[1];
						}
					}
				}
			}
			br.close();
			proc.destroy();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return sdcard_path;
	}
	
	/**
	 * Uses primary external storage when it is mounted, and otherwise searches the mount table.
	 * Inside it, an evmeren directory is created if needed, and its absolute path is returned. The
	 * result is null when no storage is found, when mkdir fails, or when evmeren exists as a plain
	 * file.
	 */
	public static String getResDir()
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		File sdDir = null;
		String resPath = null;
		
		if(!sdCardExist) {
			File default_sdcard = Environment.getExternalStorageDirectory();
			if(default_sdcard == null) {
				return resPath;
			}
			String default_sdcard_dir = default_sdcard.getAbsolutePath();
			// Remove a trailing '/' from the default sdcard dir
			if(default_sdcard_dir.endsWith("/")) {
				default_sdcard_dir = default_sdcard_dir.substring(0, default_sdcard_dir.length() - 1);
			}
			String sdcard_path = getSDCardPath(default_sdcard_dir);
			Log.i(GameView.TAG, "Find sdcard dir: " + sdcard_path);
			if(!sdcard_path.isEmpty()) {
				sdDir = new File(sdcard_path);
			}
		} else {
			sdDir = Environment.getExternalStorageDirectory();
		}

		if(sdDir != null)
		{
			File resDir = new File(sdDir, "evmeren");
			if(!resDir.exists())
			{
				if(resDir.mkdir())
				{
					resPath = resDir.getAbsolutePath();
				}
			}
			else
			{
				if(resDir.isDirectory())
				{
					resPath = resDir.getAbsolutePath();
				}
			}
		}
		
		return resPath;
	}
	
	/**
	 * These helpers post stage messages to sHandler so the next step runs on the handler's thread,
	 * not on the calling worker.
	 */
	private void sendDownloadResProg(int progress)
	{
		Message msg = new Message();
		msg.what = MSG_DOWNLOAD_RES;
		msg.arg1 = progress;
		sHandler.sendMessage(msg);
	}

	
	private void sendCheckRes()
	{
		Log.i(GameView.TAG, "Send check res");
		Message msg = new Message();
		msg.what = MSG_CHECKRES;
		sHandler.sendMessage(msg);
	}

	private void sendUpdate()
	{
		Message msg = new Message();
		msg.what = MSG_CHECKUPDATE;
		sHandler.sendMessage(msg);
	}
	
	private void sendLaunch()
	{
		Log.i(GameView.TAG, "Send launch game");
		Message msg = new Message();
		msg.what = MSG_LAUNCH;
		sHandler.sendMessage(msg);
	}
	
	private void sendErr(int errCode)
	{
		Message msg = new Message();
		msg.what = MSG_ERROR;
		msg.arg1 = errCode;
		sHandler.sendMessage(msg);
	}
	
	/**
	 * Returns true when the path already exists, even as a file, or when it and its missing
	 * parents are created. Returns false on failure or exception.
	 */
	private boolean makedir(String sDir)
	{
		boolean result = false;
		try
		{
			File path = new File(sDir);
			if(!path.exists())
			{
				result = path.mkdirs();
			}
			else
				result = true;
		}
		catch(Exception ex)
		{
			Log.e("SANGUO", ex.toString());
		}
		
		return result;
	}
	// Copy the configs to sdcard.
	private void copyAssetToStorage() {
		
		// Copies the packaged distribute.kpk into the resource directory unless a res_version
		// stamp shows it is current. It always ends by posting either a failure percent or the
		// version-check stage.
		Runnable runnable = new Runnable()
		{
			private void sendPercent(int percent)
			{
				Message msg = new Message();
				msg.what = MSG_COPYASSET;
				msg.arg1 = percent;
				sHandler.sendMessage(msg);
			}
			
			private boolean hasFileInAsset(AssetManager am, String file)
			{
				boolean result = false;
				InputStream is = null;
				try
				{
					// Check whether we have the asset file in the package.
					is = am.open(file);
					is.close();
					result = true;
				} catch(Exception ex) {
				}
				return result;
			};
			
			public void run()
			{
				// Uses the worker's own sendPercent, which posts MSG_COPYASSET.
				waitWhile(1000);
				
				AssetManager am = mContext.getAssets();
				
				Vector<String> files = new Vector<String>();
				files.add("distribute.kpk");
				
				long totalSize = 0, curSize = 0;
				boolean bNeedCopyPack = false;
				
				boolean bHasKPK = hasFileInAsset(am, "distribute.kpk");
				
				String resDir = getResDir();
				if(resDir == null) {
					Log.e(GameView.TAG, "find sdcard path failed.");
					sendPercent(-1);
					return;
				}
				
				String rootDir = resDir;
				resDir += "/gamedata/config/";
				File cfgDir = new File(resDir);
				if(!cfgDir.exists())
					cfgDir.mkdirs();
				
				File resVersionFile = new File(rootDir + "/res_version");
				if(resVersionFile.exists()) {
					int len = (int)resVersionFile.length();
					byte [] buf = new byte[len];
					// Starts as true so that a failed read of the stamp forces a fresh copy.
					bNeedCopyPack = true;
					try {
						FileInputStream is = new FileInputStream(resVersionFile);
						is.read(buf, 0, len);
						is.close();
						String ver = new String(buf);
						String innerVer = String.valueOf(GlobalSettings.mInnerVersion);
						// The file contents are compared exactly with the inner version string, so
						// any extra byte, such as a newline, counts as a mismatch and deletes the
						// stamp.
						if(ver.compareTo(innerVer) != 0) {
							bNeedCopyPack = true;
						} else {
							bNeedCopyPack = false;
						}
					} catch(Exception ex) {
					}
					
					if(bNeedCopyPack) {
						resVersionFile.delete();						
					}
				} else {
					bNeedCopyPack = true;
				}
				
				File kpkFile = new File(rootDir + "/distribute.kpk"); 
				// An existing pack with a matching stamp skips copying. On a mismatch, if the APK
				// carries no pack, the existing one is kept and only the stamp is rewritten.
				// Otherwise the stale pack is deleted and copied again.
				if(kpkFile.exists())
				{
					if(!bNeedCopyPack) {
						//Copy finished.
						sendUpdate();
						return;
					}
					else {
						if(!bHasKPK) {
							WriteVersionFile(resVersionFile);
							sendUpdate();
							return;
						} else {
							kpkFile.delete();
						}
					}
				}

				// Get the total bytes in assets
				for( String file : files)
				{
					try
					{
						InputStream is = am.open(file);
						totalSize += is.available();
						is.close();
					}
					catch(Exception ex)
					{
						Log.i(GameView.TAG, "No asset " + file + " exists. update directly." + ex.toString());
						// Update directly
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resVersionFile)); 
							String ver = String.valueOf(GlobalSettings.mInnerVersion);
							bos.write(ver.getBytes(), 0, ver.getBytes().length);
							bos.flush();
							bos.close();
						} catch(Exception ex1) {
							ex1.printStackTrace();
						}
						sendUpdate();
						return;
					}
				}
				
				for( String file : files)
				{
					Log.i(GameView.TAG, "Copy file " + file);
					String srcFile = file;
					String dstFile = rootDir + "/" + file;
					// A return of -1 means the failure was already reported with sendPercent(-1),
					// so the worker stops without posting the next stage.
					curSize = copyAssetFile(srcFile, dstFile, curSize, totalSize);
					if(curSize == -1)
						return;
				}
				// Only a copy whose byte count reaches the total writes the stamp, so an
				// incomplete copy is redone on the next start.
				if(curSize == totalSize) {
					sendPercent(100);
					WriteVersionFile(resVersionFile);
				}
				sendUpdate();
			}

			private void WriteVersionFile(File resVersionFile) {
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resVersionFile)); 
					String ver = String.valueOf(GlobalSettings.mInnerVersion);
					bos.write(ver.getBytes(), 0, ver.getBytes().length);
					bos.flush();
					bos.close();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			};
			
			// Returns the running byte count after this file, or -1 on any exception. A
			// destination that already has the asset's size is not rewritten but is still added to
			// the count.
			private long copyAssetFile(String srcFile, String dstFile, long curSize, long totalSize)
			{
				try
				{
					File destFile = new File(dstFile);
					InputStream is = mContext.getAssets().open(srcFile);
					
					if(destFile.exists() && destFile.length() == is.available())	{							 
						int percent = (int)((((double)(destFile.length() + curSize) / (double)totalSize) * 100.0));
						sendPercent(percent);
						is.close();
						curSize += destFile.length();
					}
					else {						
						int pageSize = 16 * 1024;
						byte [] data = new byte[pageSize];
						int percent;
						
						// Percent is the overall share of totalSize. For example, 50 MB copied of
						// 200 MB gives 25. A message is sent only when the integer changes, so
						// there are at most about 101 updates.
						percent = (int)((((double)curSize / (double)totalSize) * 100.0));
						int oldPercent = percent;
						
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
						BufferedInputStream bis = new BufferedInputStream(is);

						try
						{
							while(true)
							{
								int readnum = bis.read(data, 0, data.length);
								if(readnum == -1)
									break;
								bos.write(data, 0, readnum);
								
								curSize += readnum;
								percent = (int)((((double)curSize / (double)totalSize) * 100.0));
								if(percent != oldPercent)
								{
									sendPercent(percent);
									oldPercent = percent;
								}
								
								// The loop also ends after the first read that returns fewer bytes
								// than the 16 KB buffer.
								if(readnum != pageSize)
									break;
							}
							
							bos.flush();
						}
						finally
						{
							bis.close();
							bos.close();
						}
					}
					
				}
				catch(Exception ex)
				{
					Log.e(GameView.TAG, "Copy asset " + srcFile + " to file " + dstFile + " failed." + ex.toString());
					sendPercent(-1);
					curSize = -1;
				}
				
				return curSize;
			}
		};
		
		new Thread(runnable).start();
	}
	/**
	 * Written by the checkUpdate worker and read by installUpdate on the handler's thread.
	 */
	private	String m_UpdateFilename;

	/**
	 * Values of Message.what that the handler dispatches on. arg1 carries a percent or an error
	 * code where the message uses one.
	 */
	final static int MSG_COPYASSET		= 0;
	final static int MSG_CHECKUPDATE	= 1;
	final static int MSG_LAUNCH			= 2;
	final static int MSG_ERROR			= 3;
	final static int MSG_UPDATE_APP		= 4;
	final static int MSG_CHECKRES		= 5;
	final static int MSG_DOWNLOAD_RES	= 6;

	/**
	 * Error codes sent in arg1 of MSG_ERROR. The handler has a case for four of them.
	 */
	final static int ERR_NO_EXTERNAL_STORAGE	= 1;
	final static int ERR_CREATE_DOWNLOAD		= 2;
	final static int ERR_DOWNLOAD_APP			= 3;
	final static int ERR_UPDATE_RES				= 4;
	final static int ERR_GET_APP_VER			= 5;	
}
