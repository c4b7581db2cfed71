/*
 * Hosts the Unity player inside a NativeActivity and forwards lifecycle and input events to it. It
 * also sets up the login, payment, push, analytics and social SDKs in onCreate. Unity sends
 * requests through GetUnityMessage as a type code plus a payload, and the unityEvent handler
 * dispatches each one to the matching SDK method. Results go back to Unity through
 * SendUnityMessage, which targets the GameControl object. The fields isBind, isLogOut and
 * savedPlayerKey are shared by the login callbacks, the bind listener and the player updates.
 */
package com.galralia.lorbevio;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.lorbevio.sdk.BindListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.customservice.huanxin.util.HuanXinPromptListener;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.gpush.Gpush;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public class UnityPlayerNativeActivity extends NativeActivity {

	//Google Start 谷歌支付
	private static final String googlePublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	//gameId
	private static int gameId = 2127;
	/**
	 * These SKUs are passed to GooglePayApi.init in onCreate.
	 */
	private static final String[] google_skus = {"com.galralia.lorbevio.mygame.01","com.galralia.lorbevio.mygame.02","com.galralia.lorbevio.mygame.03","com.galralia.lorbevio.mygame.04","com.galralia.lorbevio.mygame.05","com.galralia.lorbevio.mygame.06","com.galralia.lorbevio.mygame.07","com.galralia.lorbevio.mygame.08"};
	
	//渠道定义
	private static final String TYPE = "ALB_ANDROID";

	//PayPal
	private static final String currencyCode = "USD";

	/**
	 * Set to true only when AccountSession.getIsBound() returns 1, either in the bind listener or
	 * in a login callback. SDKPlayer reads it to resend SDKBindSuccess to Unity.
	 */
	private boolean isBind;
	
	/**
	 * SDKLogin reads this flag to choose between the full initLogin flow (when true) and autoLogin
	 * (when false).
	 */
	boolean isLogOut;

	protected UnityPlayer mUnityPlayer; //UnityPlayer 实例
		
	/**
	 * These codes match msg.what in unityEvent. A type with no case, such as 5, 8 or 9, passes
	 * through the switch and does nothing.
	 */
	private final int MSG_INIT = 0;
	private final int MSG_LOGIN = 1;
	private final int MSG_LOGINOUT = 2;
	private final int MSG_PLAYER = 3;
	private final int MSG_PAY = 4;
	private final int MSG_FB = 6;
	private final int MSG_HELP = 7;
	private final int MSG_BIND = 10;
	
	// key of the last player whose SDK services were initialized
	private String savedPlayerKey = "";

	@SuppressLint("HandlerLeak")
	private Handler unityEvent = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_INIT:
				SDKInit();
				break;
			case MSG_LOGIN:   //登录
				SDKLogin();
				break;
			case MSG_LOGINOUT: //登出
				SDKLoginOut();
				break;
			case MSG_PLAYER:
				SDKPlayer(msg.obj);
				break;
			case MSG_PAY:
				SDKPay(msg.obj);
				break;
			case MSG_FB:
				SDKFB();
				break;
			case MSG_HELP:
				SDKHelp();
				break;
			case MSG_BIND:
				SDKBind(msg.obj);
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState){
		// This must run before super.onCreate and setContentView, because a window feature cannot
		// be requested after content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题

		super.onCreate(savedInstanceState); //调用父类ONCREATE
				
		// Passing null releases the window surface that NativeActivity would otherwise own, so the
		// UnityPlayer view set below can render to it.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		//获得id
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs phone-state permission and may return null. The value is passed
		// unchanged into PopApi.init.
		String deviceId = tm.getDeviceId();
					
		//lorbevio　初始化
		PopApi.sharedInstance().setTestflag(false);
		// This runs before Facebook.init, which takes its app package from PopApi.getFbAppPack().
		PopApi.sharedInstance().init(this, getString(R.string.fbapp_pack), deviceId, gameId, "en");

		//Google Pay
		GooglePayApi.init(this,"com.android.vending",googlePublicKey,google_skus,new GooglePayListener(){
			// The SKU detail list callback is left empty, so the details it delivers are ignored.
			@Override
			public void getGoogleSkuDetailList(ArrayList<String> googleSkuDetailList) {
				
			}});
		
		//Facebook
		 FontAndLangSetUtil.setFont("fonts/ITCAVANTGARDESTD-DEMI.OTF");
		 Facebook.init(this, PopApi.getFbAppPack());
		
		 //Facebook　计费日志初始化
		 FacebookLog.initParams("pop", "USD");
		 	 
		//等待登陆之后，帐号验证
		PopApi.sharedInstance().setBindListener(new BindListener(){

			@Override
			public void onBindFinished(AccountSession result) {

				// Any value other than 1 clears isBind. SDKBindSuccess is sent to Unity only when
				// the account is bound.
				isBind = result.getIsBound()==1?true:false;
				if(isBind){
					Log.e("AAAAA", "Bind");
					SendUnityMessage("SDKBindSuccess", "");
				}
			
			}
		});

		//LocalPush
		LocalPush.init(this, UnityPlayerActivity.class, R.drawable.app_icon);

		//Kochava
		Kochava.openDeug(true, true);
		Kochava.init(this, "YOUR_KOCHAVA_APP_ID", "USD");

		// Gpush 
		Gpush.init(this);

	}

	//APP关闭前
	protected void onDestroy (){
		// Unity is shut down first, then the payment SDKs release their resources, and
		// super.onDestroy runs last.
		mUnityPlayer.quit();
		// google pay clear memory
		GooglePayApi.onDestroy();
		// destroy PayPal
		PayPal.destroy();
		super.onDestroy();
	}
	
	// 暂停APP
	protected void onPause()
	{	
		super.onPause();
		FacebookLog.onPause();
		mUnityPlayer.pause();
	}	
	
	// 恢复APP
	protected void onResume()
	{	
		super.onResume();
		FacebookLog.onResume();
		mUnityPlayer.resume();
	}
	
	public void onConfigurationChanged(Configuration newConfig)	{
			super.onConfigurationChanged(newConfig);
			mUnityPlayer.configurationChanged(newConfig);
		}

    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
	
	// multiple-key events go straight to Unity
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go to Unity. Every other key event follows the normal dispatch,
		// which reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	// input events are forwarded to Unity
	public boolean onKeyUp(int keyCode, KeyEvent event){ return mUnityPlayer.injectEvent(event); }
	public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); };
	/**
	 * When the Google Pay flag is set but getIabHelper() is null, the method returns early, so
	 * Facebook and PayPal do not receive the result either. super.onActivityResult runs only when
	 * GooglePayApi.handleActivityResult returns true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(GooglePayApi.isGooglePayFlag())
			{
				// not handling activity result if the IabHelper does not exist
				if (GooglePayApi.getIabHelper() == null) return;
			
				if(GooglePayApi.handleActivityResult(requestCode, resultCode, data)) 
				{
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
			Facebook.onActivityResult(requestCode, resultCode, data);
		
			if(PayPal.isPaypalFlag())
			{
					PayPal.onActivityResult(requestCode, resultCode, data);
			}
			}

	// 渠道接口
	// FB分享
	private void SDKFB(){
		// Opens the Facebook tab screen.
		Intent intent=new Intent(this,FacebookTabActivity.class);
		startActivity(intent);
	}

	//Bind
	private void SDKBind(Object obj){
		// The outcome arrives through the BindListener set in onCreate, not through this method.
		PopApi.sharedInstance().initBind(this);
	}

	//login out
	private void SDKLoginOut(){
		// Only the flag changes here; the next SDKLogin call uses initLogin instead of autoLogin.
		isLogOut = true;
	}
	// 拿到Player 信息
	private void SDKPlayer(Object obj){
		// The payload is comma-separated and needs at least 10 fields, or indexing throws. For
		// example, "a,b,c,d,10,e,f,g,h,3" gives playerKey "a_c", level "10" and city "3".
		String[] info = obj.toString().split(",");
		String playerKey = info[0] + "_" + info[2];
		String level = info[4];
		String city = info[9];
		Log.i("SDKPlayer", "SDKPlayer");
		Log.i("SDKPlayer", level);
		// The Kochava event fires only for city "3" at levels exactly "10", "17" or "25". The
		// matching is by string, so "010" does not match. A hit sends an event named, for example,
		// "level 10".
		if( city.equals("3") && (level.equals("10") || level.equals("17") || level.equals("25"))){
				Kochava.CustomEvents("level " + level, "");
				Log.i("SDKPlayer2", "SDKPlayer2");
	    }
		// The customer-service and Facebook social setup runs only when the player key changes.
		// playerKey always contains "_", so it never equals the starting empty string, and the
		// first call always runs this block.
		if(!savedPlayerKey.equals(playerKey)){
			// customer service
			CustomServiceActivity.init(getApplicationContext(),"YOUR_HUANXIN_APPKEY","lorbevio","104_200007","fc2_en","LH", new HuanXinPromptListener() {
				@Override
				public void onPrompt(boolean isOpen) {
					Log.d("SDK", "onPrompt:"+isOpen);
					if(isOpen)
					{
						// The listener asks Unity to run CallWithFeedback only when the prompt
						// reports true.
						SendUnityMessage("CallWithFeedback", "");
					}
				}
			});
   		    Facebook.facebookSocailInit(this, info[2] ,info[0]);
	    }
		
       savedPlayerKey = playerKey;
   					
       // While bound, every player update resends SDKBindSuccess to Unity.
       if(isBind)
    	   SendUnityMessage("SDKBindSuccess", "");
        
	}
	
	// called from Unity
    public void GetUnityMessage(int type, Object message){
    	// obtainMessage puts type in msg.what and the payload in msg.obj, then the message is
    	// queued on unityEvent.
    	unityEvent.obtainMessage(type, message).sendToTarget();
    }
    
    // send a message to Unity's GameControl
    private void SendUnityMessage(String methName,String message){
    	
    	// UnitySendMessage calls the method named methName on the Unity object "GameControl",
    	// passing the string as its argument.
    	UnityPlayer.UnitySendMessage("GameControl", methName, message);
    	
    }
	
	//SDK初始化
	private void SDKInit(){
		
	}
	
	//Login
	private void SDKLogin(){
                //全帐号登录
		if(isLogOut){
			PopApi.sharedInstance().initLogin(this, new PopApi.LoginListener(){

					@Override
					public void onLoginFinished(final AccountSession result) {						
						ShowToast("Login Success!");
						Log.d(PopApi.SDK_TAG, "result:"+result);
				
						try {
							// The user name is URL-encoded as UTF-8 for both uin and code, while
							// TYPE is appended as it is. For user "a b" this gives
							// "uin=a+b&code=a+b&type=ALB_ANDROID&ext1=…&channel=ALB_ANDROID". If
							// encoding throws, for example on a null name, LoginSuccess is not
							// sent.
							String pm = "uin=" + URLEncoder.encode(result.getUserName(), "UTF-8") + 
							"&code=" + URLEncoder.encode(result.getUserName(), "UTF-8") +
							"&type=" + TYPE + "&ext1=" + URLEncoder.encode(result.getAndroidId(), "UTF-8") + "&channel=" + TYPE;
					 // In this branch isBind is updated before LoginSuccess is sent. In the
					 // autoLogin branch the order is reversed.
					 isBind = result.getIsBound()==1?true:false;
					 ShowToast("Login Success!");
					 SendUnityMessage("LoginSuccess", pm);
						} catch (Exception e) {
						Log.e("What Fuck", e.toString());
						}
					}
                                    });
		
		}else{

			// Runs when the user has not logged out and calls autoLogin with the argument 1.
			PopApi.sharedInstance().autoLogin(this ,1, new PopApi.LoginListener(){
				
					@Override
					public void onLoginFinished(AccountSession result) {
						
						ShowToast("Login Success!");
						Log.d(PopApi.SDK_TAG, "result:"+result);
						
					try {
						String pm = "uin=" + URLEncoder.encode(result.getUserName(), "UTF-8") + 
						"&code=" + URLEncoder.encode(result.getUserName(), "UTF-8") +
						"&type=" + TYPE + "&ext1=" + URLEncoder.encode(result.getAndroidId(), "UTF-8") + "&channel=" + TYPE;
						       SendUnityMessage("LoginSuccess", pm);
						              isBind = result.getIsBound()==1?true:false;
					} catch (Exception e) {
						
					}							
					}
				});
		
		}
	}


	// customer service
	private void SDKHelp(){
		// Opens the customer-service screen that SDKPlayer initialized.
		Intent intent = new Intent(this , CustomServiceActivity.class);
			startActivity(intent);
	}
	
    private void ShowToast(String inString){
    	Toast.makeText(getApplicationContext(), inString, Toast.LENGTH_SHORT).show();
    }
       
    //ParsingToSDKPay
    private void SDKPay(Object obj){
        // The payload is type|orderId|price|productid|serverid|roleid. The pipe is escaped because
        // split takes a regex, in which | means alternation. Type "0" means Google, "1" PayPal,
        // "2" MolPay and "3" sdkPayZhongDong; any other type does nothing.
        String[] info = obj.toString().split("\\|");
        String type= info[0];
        String orderId=info[1];
        String price=info[2];
        String productid=info[3];
        String serverid=info[4];
        String roleid=info[5];

        if(type.equals("0")){
            Log.e(PopApi.SDK_TAG, "Google");
            // serverid and roleid must be numeric, or parseInt throws. A UUID string is 36
            // characters long, so substring(0, 32) keeps its hyphens and drops the last 4 hex
            // digits. For example, "123e4567-e89b-12d3-a456-426614174000" becomes
            // "123e4567-e89b-12d3-a456-42661417".
            GooglePayApi.showGameCoin(this,orderId,price,Integer.parseInt(serverid),Integer.parseInt(roleid) ,UUID.randomUUID().toString().substring(0, 32));
        }else if(type.equals("1")){

        	if(orderId.equals("com.finalclash.lorbevio.mygame.01") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.02") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.15") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.16") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.17") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.18") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.19") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.20") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.21") ||
        	        orderId.equals("com.finalclash.lorbevio.mygame.22")){
            }else{
            	
            }
        	Log.e(PopApi.SDK_TAG, "PayPal");
        	// Unlike the Google path, PayPal receives serverid and roleid as strings and also gets
        	// the currency code USD.
        	PayPal.onBuyPressed(this,"YOUR_PAYPAL_KEY_1","YOUR_PAYPAL_KEY_2",gameId,serverid,UUID.randomUUID().toString().substring(0, 32),price,currencyCode,productid,roleid,orderId);

        }else if(type.equals("2")){
            	//MolPay
            MolPay.onBuyPressed(this,"YOUR_MOLPAY_KEY_1","YOUR_MOLPAY_KEY_2","YOUR_MOLPAY_KEY_3","YOUR_MOLPAY_KEY_4",serverid,UUID.randomUUID().toString().substring(0, 32),price,currencyCode,productid,roleid,orderId);
            }// 중동지역결제(Mid)
        else if(type.equals("3")){
            	// The regional payment call receives serverid, roleid and orderId, plus a fixed
            	// last argument of 1.
            	PopSDKApi.sdkPayZhongDong(this, serverid, roleid, orderId, 1);
            }
        }
    }
