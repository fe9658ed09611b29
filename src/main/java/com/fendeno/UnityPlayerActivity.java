/*
 * Hosts the Unity game view and connects it to the YMSDK payment, user and platform-setting
 * plugins and to a game analytics agent. onCreate builds the Unity player, registers two SDK
 * listeners, initialises the SDK, and then applies the stored platform parameters. Unity calls the
 * public methods such as Pay, SendEvent and the level or pay events. SDK results return on the
 * main thread through the listener and go back to Unity as UnitySendMessage calls. Static fields
 * hold the shared state: the purchase target set by Pay, the platform parameters written by the
 * setting callback, and the gate flag and fallback flag used around a purchase.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.fendeno.other.Drop;
import com.fendeno.other.LcControl;
import com.fendeno.other.Middle;
import com.fendeno.other.SpecialPay;
import com.fendeno.other.SpecialSetparams;
import com.fendeno.other.TelephoneUtils;
import com.fendeno.other.fendenoControl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.ym.sdk.YMSDK;
import com.ym.sdk.lcn.R;
import com.ym.sdk.plugins.YMPay;
import com.ym.sdk.plugins.YMUser;
import com.ym.sdk.utils.Constants;
import com.ym.sdk.utils.IPay;
import com.ym.sdk.utils.IPlatformSettingListener;
import com.ym.sdk.utils.IYMSDKListener;
import com.ym.sdk.utils.SDKTools;

import java.util.HashMap;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity{
	private static final String TAG = "edlog_UnityPlayer";
	protected UnityPlayer mUnityPlayer;
	/**
	 * Together with unityRecallNameString below, names the GameObject and method that receive
	 * "Success" or "Fail". Every Pay call overwrites them, so a result is reported to the target
	 * of the most recent Pay.
	 */
	private static String UnityGameObjectName = "";
	private static String unityRecallNameString = "";
	
	/**
	 * Set to the live activity in onCreate and used by the static-style helpers and by
	 * GetPhoneInfoJsonData.
	 */
	public static Activity mContext;
	public static int card_type = 0;
	/**
	 * Read once in onCreate, so buyFaidHandle sees the SIM state from launch time.
	 */
	private static boolean isHaveSIMCard;
	
	/**
	 * Set by each Pay and cleared by the first fallback attempt in buyFaidHandle, which limits the
	 * fallback to one try per Pay.
	 */
	public static boolean M_thirdPay_flag;
	public static int M_payCode;
	
	/**
	 * This field, UnityPlayerActivity_isjidi and the M_ ints from M_isView through M_cardtype are
	 * overwritten by LCCallback_Parameter. Until the platform callback fires, they hold these
	 * declared defaults.
	 */
	public static int isnothei=1;
	public static int UnityPlayerActivity_isjidi=0;
	public static int jinshanpaycode=0;
	
	public static int M_isView=0;
	public static int M_dropA=0;
	public static int M_dropB=0;
	public static int M_dropC=0;
	public static int M_isGoumai=2;
	public static int M_doCancel=0;
	public static int M_useract=0;
	public static int M_autoFee=0;
	public static int M_hsms=0;
	public static int M_umeng=0;
	public static int M_showKefu=0;
	public static int M_cardtype=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		// Window features must be requested before any content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		

		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The Unity player is the entire content view, and it takes focus so that key input
		// reaches it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		mContext = this; 
		mContext.getString(R.string.app_name);
		card_type=TelephoneUtils.getProvidersType(mContext);//获得运营商信息
		isHaveSIMCard = SDKTools.getSimUsable(mContext); //获取当前手机卡信息
		
		// Both listeners are registered before init, so any result that init reports already has a
		// handler.
		YMCallback();
		LCCallback();
		
		fendenoControl.InitPayCode();
		
		YMSDK.getInstance().init(UnityPlayerActivity.this);
		YMSDK.getInstance().onCreate();
		
		fendenoControl.ExitGameSettings();//屏蔽系统退出框
		
		// The ints are passed by value, so this call sees only the values the fields hold at this
		// moment. Later platform callbacks do not reach it.
		SpecialSetparams.SpecialGame(this,M_isView,M_dropA,M_dropB,M_dropC,M_isGoumai,UnityPlayerActivity_isjidi,isnothei,M_doCancel,M_useract,M_autoFee,M_hsms,M_umeng,M_showKefu,M_cardtype);//读取sdk里special配置
		LcControl.noCarSet();//无卡检测		
		
		UMGameAgent.init(this);//初始化友盟分析
		
	}
	
	
	
	
	
	//SDK回调
	public void YMCallback()
	{
		// The SDK reports every event through one code and message pair. The switch below maps
		// each code to a log line, a purchase handler, or a message to Unity.
		YMSDK.getInstance().setListenerCallback(new IYMSDKListener() {

			@Override
			public void onResult(final int code, final String msg) {
				// The handlers show Toasts and call into Unity, so the work is moved onto the main
				// thread first.
				YMSDK.getInstance().runOnMainThread(new Runnable() {


					@Override
					public void run() {
	
							switch (code) {
							case 0:
								Log.d("YMMID", "no network available");
								break;
							case 1:
								Log.d("YMMID", "init success");
								break;
							case 2:

								Log.d("YMMID", "init failed");
								break;
							case 3:
								//处理登录成功逻辑
								Log.d("YMMID", "login success");
								break;
							case 4:
								//处理登录失败逻辑
								Log.d("YMMID", "login failed");
								break;
							case 5:
								//游戏验证接口请求超时的逻辑
								Log.d("YMMID", "login timeout");
								break;
							case 6:
								Log.d("YMMID", "pay success");
								//购买成功后回调函数
								buySuccess(msg);
								break;
							case 7:
								Log.d("YMMID", "pay failed");
								//购买失败后回调函数
								buyFaid(msg);
								break;
							case 8:
								Log.d("YMMID", "pay canceled");
								//购买取消后回调函数
								buyCancel(msg);
								break;
								
							case 10:
								Log.d("YMMID", "yijie settingdata");
								//参数回调
								yijieSettings(msg);
								break;
								
							// The message is forwarded as the index of an item to reissue.
							case 11:
								payBackCheck(msg);
								
								break;
								
							case 12:
								//广告播放完成的回调
								UnityPlayer.UnitySendMessage("AdvertisementControl", "FinishAdvertisement", "");
								break;
							case 13:
								//广告播放失败的回调
								UnityPlayer.UnitySendMessage("AdvertisementControl", "FailAdvertisement", "");
								break;
								
							// Any code not listed, including 9, shows the raw message as a toast.
							default:
								Toast.makeText(UnityPlayerActivity.this, msg,Toast.LENGTH_SHORT).show();
								break;
							}									
				
					}
				});

			}});
	}
	


	
	//零差支付 回调
	//平台参数 以及回调
	//LC支付相关（部分也包含这里来进行赋值）
		public void LCCallback()
		{
			// Only the integer overload does any work; the JSON overload ignores its input.
			YMSDK.getInstance().setPlatformSettingCallback(new IPlatformSettingListener() {			

				@Override
				public void setparams(int isView, int dropA, int dropB, int dropC, int isGoumai,int isjidi,int isnothei,int doCancel,int useract,int autoFee,int hsms ,int umeng, int showKefu,int cardtype){
					 // The values are stored first, so later reads of the static fields see the
					 // new values. Then they are passed on to LcControl and Drop.
					 LCCallback_Parameter( isView,  dropA,  dropB,  dropC,  isGoumai, isjidi, isnothei,  doCancel, useract,autoFee,hsms,umeng,showKefu,cardtype);	
					
					 LcControl.setPlatformVersion(cardtype);//设置平台参数版本号
			     	 LcControl.setGiftVersion(cardtype,isGoumai);//设置购买参数版本号
			     	 
			     	 Drop.setIsDrop(dropA);//设置普通道具掉落配置版本号
			     	 Drop.setIsDropB(dropB);//设置普通道具掉落升级配置
			     	 Drop.setIsDropC(dropC);//设置vip掉落配置版本号

				}

				@Override
				public void setparams(JSONObject json) {
					
				}

				
			});
		}
		/**
		 * Copies all fourteen platform values into the matching static fields, one to one.
		 */
		public void LCCallback_Parameter(int isView,int dropA,int dropB,int dropC,int isGoumai,int isjidi,int isnothei,int doCancel,int useract,int autoFee,int hsms ,int umeng, int showKefu,int cardtype)
		{
			UnityPlayerActivity.M_isView = isView;
			UnityPlayerActivity.M_dropA = dropA;
			UnityPlayerActivity.M_dropB = dropB;
			UnityPlayerActivity.M_dropC = dropC;
			UnityPlayerActivity.M_isGoumai = isGoumai;
			UnityPlayerActivity.UnityPlayerActivity_isjidi = isjidi;
			UnityPlayerActivity.isnothei = isnothei;
			UnityPlayerActivity.M_doCancel = doCancel;
			UnityPlayerActivity.M_useract = useract;
			UnityPlayerActivity.M_autoFee = autoFee;
			UnityPlayerActivity.M_hsms = hsms;
			UnityPlayerActivity.M_umeng = umeng;
			UnityPlayerActivity.M_showKefu = showKefu;
			UnityPlayerActivity.M_cardtype = cardtype;
		}


	public void Pay(final int paycode_index,final String gameobj_name,final String recall_name) {		
		
			Log.e(TAG,"调用Pay，paycode_index="+paycode_index+",gameobj_name="+gameobj_name+",recall_name="+recall_name);
		// These are recorded before the gate check, so a call dropped by the gate still replaces
		// the code used by a later fallback.
		M_payCode=paycode_index;
		M_thirdPay_flag=true;		
		YMSDK.getInstance().runOnMainThread(new Runnable() {

			public void run() {
				UnityGameObjectName = gameobj_name;
				unityRecallNameString = recall_name;
					
						// Constants.payover works as a purchase gate. Only one Pay runs while it
						// is true, and any other Pay call that arrives while it is false does
						// nothing. It becomes true again after two seconds or when a success,
						// failure or cancel result arrives, whichever happens first. For example,
						// two taps 0.5 s apart start only one purchase.
						if (Constants.payover == true) {
							Constants.payover = false;
							// 2秒后允许再次发起支付
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Constants.payover = true;
								}
							}, 2 * 1000);
							// If SpecialPay returns false, no purchase starts, but the gate still
							// stays closed until the two-second reset.
							boolean result=SpecialPay.SpecialGame(mContext,paycode_index);
							if(result)
							{	
								YMPay.getInstance().pay(""+paycode_index);
							}
						}
					
			}
		});
		
		
	}

	
	public void buySuccess(String msg)
	{
		Constants.payover = true;
		UnityPlayer.UnitySendMessage(UnityGameObjectName, unityRecallNameString, "Success");
		Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
	}
		
	
	/**
	 * A failed purchase reports "Fail" and may then retry through another payer.
	 */
	public void buyFaid(String msg)
	{
		Constants.payover = true;
		UnityPlayer.UnitySendMessage(UnityGameObjectName, unityRecallNameString, "Fail");
		Toast.makeText(this, "购买失败", Toast.LENGTH_SHORT).show();
		buyFaidHandle();
	}
	
	
	public void buyCancel(String msg)
	{
		Constants.payover = true;
		// A cancel also reports "Fail", so Unity cannot tell a cancel from a failure. The toast
		// shows the SDK's own message, and the fallback may still run.
		UnityPlayer.UnitySendMessage(UnityGameObjectName, unityRecallNameString, "Fail");
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		buyFaidHandle();
	}

	/**
	 * Asks the PlatformSetting GameObject to reissue the item at the given index.
	 */
	public void payBackCheck(String index)//支付重新校验
	{
		UnityPlayer.UnitySendMessage("PlatformSetting", "SetOrderReissuePayIndex", index);
		Log.e("edlog_hms", "paybackcheck index:"+index);
		Toast.makeText(this, "补发道具", Toast.LENGTH_LONG).show();
	}
		
	//购买失败支付方式处理
	public void buyFaidHandle()
	{
		// Retries the purchase once through the payer registered as "TheLastOne". All of the
		// following must hold: a payer other than LCPay and JinShanPay exists, the current Pay has
		// not been retried yet, a SIM was usable at launch, UnityPlayerActivity_isjidi is not 2,
		// and LCPay or JinShanPay is present.
		boolean findconfiton = false;
		
		boolean isFilterVerson = false;
		
		// The count excludes LCPay and JinShanPay. For example, three payers including LCPay give
		// 2, while only LCPay and JinShanPay give 0, which means no retry.
		int paynumber = Middle.HowMuchPayer();
		
		if(Middle.isPayerHave("LCPay"))
		{
			paynumber--;
		}
		
		if(Middle.isPayerHave("JinShanPay"))
		{
			paynumber--;
		}
		
		if(Middle.isPayerHave("LCPay")||Middle.isPayerHave("JinShanPay"))
		{
			isFilterVerson = true;
		}
		else
		{
			isFilterVerson = false;
		}
		
		if(isHaveSIMCard==true&&UnityPlayerActivity_isjidi!=2)
		{	
				findconfiton = true;	
		}
		
		if(paynumber > 0&&M_thirdPay_flag==true&&findconfiton == true&&isFilterVerson)
			{

			// The flag is cleared before paying, so if the retry also fails and buyFaid runs
			// again, no further retry follows.
			M_thirdPay_flag = false;
			((IPay)YMPay.getInstance().getympayPluginlist().get(Middle.getPayerNum("TheLastOne"))).pay(""+M_payCode);
			}
		

	}
		
	
	
	public void SendEvent(String event, String key_value){
		Log.d("edlog", "SendEvent="+event);		
		String type;
		// "Advertisement" events skip the analytics agent. Every event, whatever its type, still
		// goes to YMUser.
		if(event.equals("Advertisement"))//广告事件
		{
			type="Advertisement";
		}
		else
		{
			type="countly";//其他为countly
			// key_value must be in the "key-value|key-value" form that StrToHash parses, or this
			// line throws.
			MobclickAgent.onEvent(mContext, event, StrToHash(key_value));//友盟

		}
		
		YMUser.getInstance().SendEvent(type,event,key_value);
	}
	



	public void OnExitGame() {
		// Exit runs on the main thread. OnMoreGame and OnAboutInfo, by contrast, run on the
		// calling thread.
		YMSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG,"执行第三方退出");
				YMUser.getInstance().exit();
			}
		});
     
	}
	
	
	public void OnMoreGame() {
		Log.v("Unity", "OnMoreGame");
				 YMUser.getInstance().moreGame();

	}



	public void OnAboutInfo() {
		Log.v("Unity", "OnAboutInfo");
		YMUser.getInstance().aboutInfo();
	}


	@Override
	protected void onStop() {
		// The SDK is stopped before the superclass in onStop, and started after the superclass in
		// onStart.
		YMSDK.getInstance().onStop();
        super.onStop();
		}

    @Override
    protected void onStart() {
        super.onStart();
        YMSDK.getInstance().onStart();
        
    }



	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unity pauses first, then the SDK, then the analytics agent. onResume resumes them in the
		// same order.
		mUnityPlayer.pause();
        YMSDK.getInstance().onPause();
        UMGameAgent.onPause(this);
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
        YMSDK.getInstance().onResume();
        UMGameAgent.onResume(this);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		YMSDK.getInstance().onBackPress();
	}
	
	
	public void JustInit() {
		Log.v("Unity", "JustInit");
	}
	
	public String GetPhoneInfoJsonData() {
		// "404" is returned if any step below throws, for example when the application has no
		// meta-data bundle.
		String result = "404";

		try {
			JSONObject json = new JSONObject();
			String IMEI;
			String IMSI;
			String versionCode;
			String MAC;
			int channelid;

			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
			IMSI = tm.getSubscriberId();

			WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
			// The raw MAC is stored before the fallbacks, so the MAC key keeps it even when it is
			// empty.
			MAC = wifi.getConnectionInfo().getMacAddress(); 
			json.put("MAC", MAC);
			
			// The identifier falls back from device ID to MAC and then to ANDROID_ID, stopping at
			// the first non-empty value.
			if (TextUtils.isEmpty(IMEI)) {
				IMEI = MAC;
			}
			if (TextUtils.isEmpty(IMEI)) {
				IMEI = Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("IMEI", IMEI);
			json.put("IMSI", IMSI);

			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
			PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode + "";

			json.put("versionCode", versionCode);
	    	
			ApplicationInfo info = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
          

			// Bundle.getInt returns 0 when "channelId" is absent or is not an int.
			channelid = info.metaData.getInt("channelId");
			json.put("channelid", channelid);

			Log.v("YMMID", json.toString());
			Log.v("YMMID", "IMEI  " + IMEI + "\n" + "IMSI  " + IMSI + "\n"
					+ "versionCode  " + versionCode + "\n" + "channelid  "
					+ channelid+ "\n" + "MAC  " + MAC+"\n");
			// The result holds the keys MAC, IMEI, IMSI, versionCode (as a string) and channelid
			// (as a number).
			result = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.v("YMMID", "end");
		}

		return result;
	}
	
	
	private void yijieSettings(String dataStr) {
		// Expects "method|argument"; the argument may be empty. Input without '|' has no dataArr[1],
		// so indexing it throws.
		String[] dataArr = dataStr.split("\\|", -1);
		// For "SetX|5", this calls SetX on the PlatformSetting GameObject with "5". Any part after
		// a second '|' is ignored.
		Log.d("YMMID", dataArr[0] + " : " + dataArr[1]);
		//to unity script
		UnityPlayer.UnitySendMessage("PlatformSetting", dataArr[0], dataArr[1]);
	}	
	
	

	    //开始关卡统计，参数为关卡名字（string）
		public void StartLevel(String level)
		{
			// Each level method reports to the game analytics agent and to YMUser.CountlyLevel,
			// using the method's name as the event name.
			Log.e("EDLOG", "startlev log" + level);
			UMGameAgent.startLevel(level);			
		    YMUser.getInstance().CountlyLevel("StartLevel",level);
			
		}
		//关卡统计完成 ，参数为关卡名字（string）	
		public void FinishLevel(String level)
		{
			Log.e("EDLOG", "Finishlev log" + level);
			UMGameAgent.finishLevel(level);			
		    YMUser.getInstance().CountlyLevel("FinishLevel",level);
		}
		//关卡统计失败，参数为关卡名字（string）
		public void FailLevel(String level)
		{
			Log.e("EDLOG", "Faillev log" + level);
			UMGameAgent.failLevel(level);			
		    YMUser.getInstance().CountlyLevel("FailLevel",level);
		}
		//购买事件 Pay(花费真实货币，花费虚拟货币，游戏币支付方式)
		public void PayEvent(float cash, float coin, int source)
		{
			Log.e("Unity", "PayEvent " + cash);
			UMGameAgent.pay(cash, coin, source);
			
			// For cash 6.0, coin 60.0 and source 1, data is "6.0|60.0|1".
			String data = cash + "|" + coin + "|" + source;
			Log.v("edlog", "PayEvent_data: " + data);
		    YMUser.getInstance().CountlyLevel("PayEvent",data);
		}

		//购买事件 pay(金额，道具，个数，单价，支付方式)
		public void pay(double cash, String currencyType, int coin, double price, int source)
		{
			Log.e("Unity", "PayEvent " + price);
			UMGameAgent.pay(cash, currencyType,coin, price, source);
			
			// For cash 6.0, "gem", 60, price 0.1 and source 1, data is "6.0|gem|60|0.1|1".
			String data = cash + "|" + currencyType + "|" + coin+ "|" + price+ "|" + source;
			Log.v("edlog", "PayEvent_data: " + data);
		    YMUser.getInstance().CountlyLevel("pay",data);
		}
		

	/**
	 * Turns "a-1|b-2" into {a=1, b=2}; "a-" gives a="". Empty items, such as one after a trailing
	 * '|', are skipped. An item without '-' throws, parts after the second '-' are dropped, and a
	 * repeated key keeps its last value.
	 */
	private HashMap<String, String> StrToHash(String temp_str)
	{
		
		//key-value|key-value 转为 HashMap

		HashMap<String,String> temp_hash = new HashMap<>();
	
		// A split without a limit drops trailing empty items itself. The isEmpty check handles
		// empty items in the middle, such as the one in "a-1||b-2".
		String[] key_value_items = temp_str.split("\\|");//半角
		
		for(int i=0;i<key_value_items.length;i++){
			if(key_value_items[i]!=null&&!key_value_items[i].isEmpty()){
				String items[] = key_value_items[i].split("-", -1);
				temp_hash.put(items[0], items[1]);
			}
		}
		
		return temp_hash;
	}
	 


	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unity is told about configuration and focus changes after the Activity's own handling.
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Multiple-key events go straight to Unity, and all other key events take the normal
		// dispatch path to onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key and motion handlers below return Unity's result and do not call the Activity's default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	
	

	

}
