/*
 * Runs on the thread started by HttpConnector.Connect. It reads the whole response body at mAddr
 * into a string, then posts an HttpCallbackRunnable to the main looper so the callback runs on the
 * UI thread.
 */
package ElviTro;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问http服务器并把结果回调到主线程
 *
 */ 
class VerifyRunnable implements Runnable
{
	private String mAddr;
	private IHttpConnectorCallback mCallback;
	
	public VerifyRunnable(String addr, IHttpConnectorCallback callback)
	{
		mAddr = addr;
		mCallback = callback;
	}
	
	public void run() 
	{
		URL url = null;
		HttpURLConnection conn = null;
		// If any step throws, result stays empty and the callback is still posted with the empty
		// string.
		String result = "";
		try 
		{
			url = new URL(mAddr);
			conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			// available() is only an estimate, so 0, negatives and values above 4096 fall back to
			// 4096. For example, an estimate of 0 gives a 4096-byte buffer.
			int pageSize = is.available();
			if( pageSize > 4096 || pageSize <= 0 )
			{
				pageSize = 4096;
			}
			byte[] data = new byte[pageSize];
			ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
			int readLen;
			while((readLen = is.read(data, 0, pageSize))!=-1)
			{
				byte_stream.write(data, 0, readLen);
			}

			// The bytes are decoded with the platform default charset.
			result = byte_stream.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if ( null != conn )
			{
				conn.disconnect();
			}
		}
		
		if ( null != mCallback )
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new HttpCallbackRunnable(mCallback, result));
		}
	}
}
