/*
 * Holds a callback and a result so that whichever thread runs it delivers that result.
 */
package ElviTro;

/**
 * HTTP请求得到结果后个线程中回调主线程的回调
 *
 */ 
class HttpCallbackRunnable implements Runnable
{
	private IHttpConnectorCallback mCallback;
	private String mResult;
	public HttpCallbackRunnable(IHttpConnectorCallback callback, String result)
	{
		mCallback = callback;
		mResult = result;
	}
	
	public void run()
	{
		// A null callback fails only here, at run time.
		mCallback.OnResult(mResult);
	}
}
