/*
 * Static helpers that hand control to MainActivity: one starts it with extras and finishes the
 * caller, and two post messages to MainActivity.sHandlerMain. The static handler must already be
 * set before OnLogin or RegistUserCenter is called, or sendMessage fails on a null handler.
 */
package ElviTro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quarotec.operators.IUserCenter;
import com.quarotec.sanguo.MainActivity;

import java.util.TreeMap;

/**
 * 实用函数静态类，其中定义了一些通用函数
 *
 */ 
public class UtilFuncs
{
	/**
	 * 启动游戏界面.
	 * @param context 从该Activity启动，因此finish该Activity
	 * @param intentArg 附加的启动参数，用于区分启动后要执行的操作
	 * @param activity_name 启动器Activity类名字，作为LauncherClass传给MainActivity
	 */ 
	public static void startMainActivity(Activity context, int intentArg, String activity_name)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("intent", intentArg);
		bundle.putString("LauncherClass", activity_name);
		Intent intent = new Intent(context, MainActivity.class);
    	intent.putExtras(bundle);
		context.startActivity(intent);			
		// The caller is finished right after starting MainActivity, so it does not stay open
		// beneath the game.
		context.finish();
	}
	
	/**
	 * 登录函数 只是拼装数据 并送去处理
	 */ 
	public static void OnLogin(Activity context, String username, String gameuserid_prefix, String userid, String nickname, String token) {		
    	TreeMap<String, String> data = new TreeMap<String, String>();
    	data.put("accessToken", token);
    	data.put("userName", username);
    	data.put("userId", userid);
    	data.put("nickName", nickname);
    	// Plain concatenation: for example, prefix "qq_" and user id "123" give "qq_123", and a
    	// null prefix gives "null123".
    	String gameUserId = gameuserid_prefix + userid;
    	data.put("gameUserId", gameUserId);			    
		Log.i("SANGUO", "DummyActivity. loginGame: "
		+ "userName=" + username
		+ ", userId=" + userid
		+ ", nickName=" + nickname
		+ ", gameUserId=" + gameUserId);
	    
	    // sendMessage only queues the map for the main handler, so the game start runs later on
	    // that handler's thread, after this method has asked the caller to finish.
	    Message msg = new Message();
	    msg.what = MainActivity.SDKMSG_STARTGAME;
        msg.obj = data;
	    MainActivity.sHandlerMain.sendMessage(msg);			    
	    context.finish();
	}
	
	/**
	 * 注册用户系统
	 * @param user_center 需要注册到Main中
	 */ 
	public static void RegistUserCenter(IUserCenter user_center)
	{
		// The user center is handed over through the handler queue, so registration takes effect
		// only when the handler processes this message.
		Message msg = new Message();
		msg.what = MainActivity.SDKMSG_REG_USERCENTER;
	    msg.obj= user_center;
	    MainActivity.sHandlerMain.sendMessage(msg);		
	}
}
