package ElviTro;

/**
 * 该类封装了访问http服务器的操作
 *
 */ 
public class HttpConnector
{
	private String mAddr = "";
	
	/**
	 * 构造函数
	 * @param addr 服务器地址
	 */ 
	public HttpConnector(String addr)
	{
		mAddr = addr;
	}
	
	/**
	 * 开始连接服务器
	 * @param callback 结果回调函数
	 */ 
	public void Connect( IHttpConnectorCallback callback )
	{
	    new Thread(new VerifyRunnable(mAddr, callback)).start();
	}
}
