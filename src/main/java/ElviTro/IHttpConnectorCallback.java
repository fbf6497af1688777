package ElviTro;

/**
 * 该回调函数用来接收HttpConnector的结果回调
 *
 */ 
public interface IHttpConnectorCallback
{
	/**
	 * 当接收到http服务器返回结果时调用
	 * @param result http请求结果字符串
	 */ 
	void OnResult (String result);
}
