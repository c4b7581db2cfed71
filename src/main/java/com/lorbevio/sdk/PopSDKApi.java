package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.customservice.huanxin.util.HuanXinPromptListener;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.gpush.Gpush;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.webversionpayment.WebVersionPayActivity;

import java.util.ArrayList;

/**
 * 对外提供统一接口类
 */
public class PopSDKApi {
	/**
	 * Holds whatever was last passed to setGoogleSkuDetailList and stays null until then. Nothing
	 * in this class fills it.
	 */
	private static ArrayList<String> googleSkuDetailList = null;
	
	/**
	 * SDK初始化
	 * @param _context
	 * @param fbapp_pack
	 * @param gameId 游戏唯一ID值
	 * @param popLanguage 语言
	 * @param googlePublicKey  
	 * @param google_skus
	 * @param font
	 * @param mykochavaappguid
	 * @param currencyCode
	 * @param gameCurrencyName
	 * @param googlePayListener
	 */
	public static void sdkInit(Context _context,String fbapp_pack,int gameId,String popLanguage,String googlePublicKey,String [] google_skus,String font,String mykochavaappguid,String currencyCode,String gameCurrencyName,GooglePayListener googlePayListener){
		Log.e("SDK", "popapi initSDK");
		//IMEI 
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission or it throws a SecurityException. It
		// can also return null, and that null is passed on to PopApi.init.
		String imei = tm.getDeviceId();
		//初始化
		PopApi.sharedInstance().init(_context,fbapp_pack,imei,gameId,popLanguage);
		// "com.android.vending" is the Google Play Store package.
		GooglePayApi.init(_context,"com.android.vending",googlePublicKey,google_skus,googlePayListener);
		//初始化字体支持
		FontAndLangSetUtil.setFont(font);
		//推送
		Gpush.init(_context);
		//数据统计
		Kochava.init(_context, mykochavaappguid, currencyCode);
		// Facebook gets the same fbapp_pack that PopApi.init received.
		Facebook.init(_context, fbapp_pack);
		// The currencyCode given to Kochava is also used here, so both report in one currency.
		FacebookLog.initParams(gameCurrencyName, currencyCode);
	}
	
	/**
	 * 测试环境
	 * @param sdkSandboxFlag,true 沙盒环境,false 正式环境
	 */
	public static void sdkEnvironment(boolean sdkSandboxFlag) {
		Log.e("SDK", "popapi sdkEnvironment:"+sdkSandboxFlag);
		// The one sandbox flag drives both the PopApi test flag and both Kochava debug switches.
		PopApi.setTestflag(sdkSandboxFlag);
	    Kochava.openDeug(sdkSandboxFlag, sdkSandboxFlag);
	}
	
	/**
	 * facebook,客服初始化相关信息
	 * @param context
	 * @param serverId
	 * @param roleId
	 * @param defaultCostomerAppkey
	 * @param defaultCostomerAccount
	 * @param group
	 * @param gameNameAbbreviation
	 * @param huanXinPromptListener
	 */
	public static void sdkGetServerAndRoleIdInit(Context context, String serverId, String roleId,String defaultCostomerAppkey, String defaultCostomerAccount,String group,String gameNameAbbreviation,HuanXinPromptListener huanXinPromptListener){
		//初始化Facebook，需要serverId,roleId
		Facebook.facebookSocailInit(context, serverId, roleId);
		//客服初始化,提交服务器id_玩家id
        CustomServiceActivity.init(context, defaultCostomerAppkey, defaultCostomerAccount, serverId+"_"+roleId, group,gameNameAbbreviation,huanXinPromptListener); 
	}
	
	/**
	 * Returns the stored list itself rather than a copy, or null if nothing was set.
	 */
	public static ArrayList<String> getGoogleSkuDetailList() {
		return googleSkuDetailList;
	}

	public static void setGoogleSkuDetailList(ArrayList<String> googleSkuDetailList) {
		PopSDKApi.googleSkuDetailList = googleSkuDetailList;
	}

	
	/**
	 * 登陆接口
	 * @param context
	 * @param loginFlag  0、不展示首页的自动登陆  1、登陆
	 */
	public static void sdkLogin(Context context, int loginFlag,PopApi.LoginListener loginListener) {
		// A loginFlag of 0 calls autoLogin with a fixed 1. Any value other than 0 or 1 does
		// nothing and never calls the listener.
		if (loginFlag==0) {
			//不显示首页自动登陆得方法
			PopApi.sharedInstance().autoLogin(context,1,loginListener);
		}
		else if (loginFlag==1) {
			//显示首页登陆的方法
			PopApi.sharedInstance().initLogin(context,loginListener);
		}
	}
	
	/**
	 * 绑定接口
	 * @param context
	 */
	public static void sdkBindAccount(Context context,BindListener bindListener) {
		// The listener is registered before initBind starts, so it is in place once binding
		// begins.
		PopApi.sharedInstance().setBindListener(bindListener);
		PopApi.sharedInstance().initBind(context);
	}
	
	/**
	 * 统一支付接口
	 * @param context        上下文
	 * @param cpOrderId      订单号
	 * @param serverId       服务器id
	 * @param roleId         角色id
	 * @param productId      商品id
	 * @param productPrice   商品价格
	 * @param description    商品描述
	 * @param currency       货币符号USD
	 * @param payFlag        支付方式：1、谷歌支付  2、Paypal支付  3、马币支付
	 * @param paypalSandboxInitConfigClientId      Paypal沙盒
	 * @param paypalProductInitConfigClientId      Paypal正式
	 * @param molSanboxSecretKey 马币沙盒支付
	 * @param molSanboxApplicationCode 马币沙盒支付
	 * @param molProductSecretKey 马币正式支付
	 * @param molProductApplicationCode 马币正式支付
	 */
	public static void sdkPay(Context context,String cpOrderId,String serverId,String roleId,String productId,String productPrice,
			String description,String currency, int payFlag,String paypalSandboxInitConfigClientId,String paypalProductInitConfigClientId,
			String molSanboxSecretKey,String molSanboxApplicationCode,String molProductSecretKey,String molProductApplicationCode) {
		// Mapping is 1 Google, 2 PayPal, 3 MOL; any other payFlag does nothing. Google needs
		// serverId and roleId as decimal integers, or parseInt throws NumberFormatException.
		// PayPal and MOL cast context to Activity, so they throw ClassCastException for any other
		// Context.
		if (payFlag==1) {
			//谷歌支付
			GooglePayApi.showGameCoin(context, productId, productPrice, Integer.parseInt(serverId),  Integer.parseInt(roleId), cpOrderId);
		}else if (payFlag==2) {
			//Paypal支付
			PayPal.onBuyPressed((Activity) context, paypalSandboxInitConfigClientId, 
					paypalProductInitConfigClientId, 0, 
							serverId, cpOrderId, productPrice, 
								currency, description, roleId, productId);
			
		}else if (payFlag==3) {
			//马币支付
			MolPay.onBuyPressed((Activity) context, molSanboxSecretKey, molSanboxApplicationCode, molProductSecretKey, molProductApplicationCode, serverId,  cpOrderId,productPrice, currency, description,roleId, productId);
		}
	}
	
	/**
	 *用于全球游戏（去掉马币支付） 
	 */
	public static void sdkGlobalPay(Context context,String cpOrderId,String serverId,String roleId,String productId,String productPrice,
			String description,String currency, int payFlag,String paypalSandboxInitConfigClientId,String paypalProductInitConfigClientId) {
		// Same as sdkPay without MOL: a payFlag of 3 here does nothing.
		if (payFlag==1) {
			//谷歌支付
			GooglePayApi.showGameCoin(context, productId, productPrice, Integer.parseInt(serverId),  Integer.parseInt(roleId), cpOrderId);
		}else if (payFlag==2) {
			//Paypal支付
			PayPal.onBuyPressed((Activity) context, paypalSandboxInitConfigClientId, 
					paypalProductInitConfigClientId, 0, 
							serverId, cpOrderId, productPrice, 
								currency, description, roleId, productId);
		}
	}
	
	//东南亚支付 
	public static void sdkSoutheastAsiaPay(Context context, String cpOrderId,
			String serverId, String roleId, String productId,
			String productPrice, String description, String currency,
			int payFlag, String molSanboxSecretKey,
			String molSanboxApplicationCode, String molProductSecretKey,
			String molProductApplicationCode) {
		//马币支付
		if (payFlag==1) {
			// In this method MOL is payFlag 1, while in sdkPay it is 3.
			MolPay.onBuyPressed((Activity) context, molSanboxSecretKey, molSanboxApplicationCode, molProductSecretKey, molProductApplicationCode, serverId,  cpOrderId,productPrice, currency, description,roleId, productId);
		}
	}
	
	
	
	/**
	 * 中东支付
	 * @param context
	 * @param serverId
	 * @param roleId
	 * @param productId
	 * @param payFlag
	 */
	public static void sdkPayZhongDong(Context context,String serverId,String roleId,String productId,int payFlag) {
		// Flag 1 sends payId "17" and flag 2 sends "18"; other flags start nothing. This is the
		// same as sdkWebPay with "17" or "18".
		if (payFlag==1) {
			Intent intent = new Intent(context, WebVersionPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("payId", "17");
            bundle.putString("serverId", serverId);
            bundle.putString("roleId", roleId);
            bundle.putString("productId", productId);
            intent.putExtras(bundle);
            // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
            context.startActivity(intent);
		}else if (payFlag ==2) {
			Intent intent = new Intent(context, WebVersionPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("payId", "18");
            bundle.putString("serverId", serverId);
            bundle.putString("roleId", roleId);
            bundle.putString("productId", productId);
            intent.putExtras(bundle);
            context.startActivity(intent);
		}
	}
	
	/**
	 * 谷歌支付
	 * @param context
	 * @param cpOrderId
	 * @param serverId
	 * @param roleId
	 * @param productId
	 * @param productPrice
	 */
	public static void sdkGooglePay(Context context,String cpOrderId,String serverId,String roleId,String productId,String productPrice){
		// serverId and roleId must parse as int. A value like "s1" throws before any purchase
		// starts.
		GooglePayApi.showGameCoin(context, productId,productPrice, Integer.parseInt(serverId),  Integer.parseInt(roleId), cpOrderId);
	}
	
	/**
	 * PayPal支付
	 * @param context
	 * @param cpOrderId
	 * @param serverId
	 * @param roleId
	 * @param productId
	 * @param productPrice
	 * @param description
	 * @param currency
	 * @param paypalSandboxInitConfigClientId
	 * @param paypalProductInitConfigClientId
	 */
	public static void sdkPayPalPay(Context context,String cpOrderId,String serverId,String roleId,String productId,String productPrice,
			String description,String currency,String paypalSandboxInitConfigClientId,String paypalProductInitConfigClientId){
		// context must be an Activity because of the cast.
		PayPal.onBuyPressed((Activity) context,paypalSandboxInitConfigClientId,
				paypalProductInitConfigClientId, 0, 
						serverId, cpOrderId, productPrice, 
							currency, description, roleId, productId);
	}
	
	/**
	 * MOL支付
	 * @param context
	 * @param cpOrderId
	 * @param serverId
	 * @param roleId
	 * @param productId
	 * @param productPrice
	 * @param description
	 * @param currency
	 * @param molSanboxSecretKey
	 * @param molSanboxApplicationCode
	 * @param molProductSecretKey
	 * @param molProductApplicationCode
	 */
	public static void sdkMOLPay(Context context,String cpOrderId,String serverId,String roleId,String productId,String productPrice,
			String description,String currency,String molSanboxSecretKey,String molSanboxApplicationCode,String molProductSecretKey,String molProductApplicationCode){
		// context must be an Activity because of the cast.
		MolPay.onBuyPressed((Activity) context, molSanboxSecretKey, molSanboxApplicationCode, molProductSecretKey, molProductApplicationCode, serverId,  cpOrderId,productPrice, currency, description,roleId, productId);
	}
	
	/**
	 * webView支付
	 * @param context
	 * @param serverId
	 * @param roleId
	 * @param productId
	 * @param payFlag
	 */
	public static void sdkWebPay(Context context,String serverId,String roleId,String productId,String payFlag){
		// The payFlag string is passed through unchecked as payId, under the same keys that
		// sdkPayZhongDong uses.
		Intent intent = new Intent(context, WebVersionPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("payId", payFlag);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("productId", productId);
        intent.putExtras(bundle);
        context.startActivity(intent);
	}
	
	/**
	 * 打开facebook,客服界面
	 * @param activity
	 * @param flag  1:facebook  2:客服
	 */
	public static void sdkOpenSDKSocail(Activity activity,int flag){
		// Flags other than 1 and 2 open nothing.
		if (flag==1) {
			Intent intent = new Intent(activity, FacebookTabActivity.class);
			activity.startActivity(intent);
		}else if (flag==2) {
			Intent intent =new Intent(activity,CustomServiceActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 数据统计接口,玩家升级
	 * @param level
	 */
	public static void sdkDataAnalysisLevelComplete(String level){
		//IAE事件得统计
		Kochava.levelComplete(level);
		//facebook玩家升级统计
		FacebookLog.showAchievedLevel(level);
	}
	
	/**
	 * 数据统计接口
	 */
	public static void sdkDataAnalysisView(){
		// A single call records the view with both Kochava and Facebook.
		Kochava.view();
		FacebookLog.showViewedContent();
	}
	
	/**
	 * IAE自定义事件得统计，随便CP用，
	 */
	public static void sdkDataAnalysisCustomEvents(String eventName,String eventValue){
		 // Custom events go only to Kochava, not to Facebook.
		 Kochava.CustomEvents(eventName, eventValue);
	}
	
	/**
	 * facebook生命周期onResume
	 */
	public static void onResume(){
		// Call this from the host Activity's onResume.
		FacebookLog.onResume();
	}
	
	/**
	 * facebook生命周期onPause
	 */
	public static void onPause(){
		// Call this from the host Activity's onPause.
		FacebookLog.onPause();
	}
	
	/**
	 * facebook,PayPal生命周期onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("SDK", "onActivityResult..>"+requestCode+","+resultCode+","+data);
		Log.d("SDK", "GooglePayApi.getIabHelper():"+GooglePayApi.isGooglePayFlag());
		Log.d("SDK", "PayPal.isPaypalFlag():"+PayPal.isPaypalFlag());
		//facebook生命周期
		Facebook.onActivityResult(requestCode,resultCode,data);
		// Facebook always receives the result. PayPal receives it only while its own flag is set.
		if (PayPal.isPaypalFlag()) {
			PayPal.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * onDestroy释放支付相关资源
	 */
	public static void onDestroy(){
		// Call this from the host Activity's onDestroy to release both payment clients.
		PayPal.destroy();
		GooglePayApi.onDestroy();
	}
	
	public static void setCloseListener(CloseListener closeListener) {
		PopApi.setCloseListener(closeListener);
	}
}
