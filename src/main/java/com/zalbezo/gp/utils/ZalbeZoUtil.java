/*
 * Holds SDK-wide settings in static fields and bundles network, preference, validation and
 * store-launch helpers around them. The private constructor, reached only through getInstance,
 * reads the game id, secret and base URL from manifest meta-data, falls back to string resources
 * when the game id is missing, starts the payment-key request and derives the endpoint URLs from
 * the base URL. Helpers that read GAME_ID, the endpoint fields or mycontext depend on getInstance
 * having run first. init must register its listener before the key request answers, because both
 * callbacks of getGoogleKey call it. Several helpers share the "MyCount" preferences file for
 * counters and flags.
 */
package com.zalbezo.gp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.OnFBListener;
import com.zalbezo.gp.OnInitListener;
import com.zalbezo.gp.OnUpGradeListener;
import com.zalbezo.gp.okhttp.OkHttpClientManager;
import com.zalbezo.gp.okhttp.OkHttpRequest;
import com.zalbezo.gp.okhttp.ResultCallback;
import com.nostra13.universalimageloader.utils.L;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the SimpleDateFormat in getPayTime, which is built without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class ZalbeZoUtil {
	public static String gkey;
    public static String LOGINURL;
    public static String REGURL;
    public static String SECOND_REQUEST;
    public static String TELPHONE_INFO;
    public static String KOC_APPKEY;
    public static String EYOU_FACEBOOK_BINDING_VERIFY;
    public static String EYOU_FACEBOOK_BINDING;
    public static String EYOU_FACEBOOK_STORE;
    public static String FACEBOOK_LIKE;
    public static String FACEBOOK_SHARE;
    public static String FACEBOOK_INVITE;
    public static String FACEBOOK_SAVE_INVITED_FRIENDS;
    public static String FACEBOOK_ACTIVITE_QUANTITY;
    public static String FACEBOOK_SEND_GIFT;
    public static String LOSS_BILL_URL;
	/**
	 * Created once; later getInstance calls return it unchanged and only replace mycontext.
	 */
	private static ZalbeZoUtil instance = null;
    /**
     * Replaced on every getInstance call, so the most recent caller's context is the one that
     * setAutoLoginStauts, isOpenMorePay and isTWDCurrency use.
     */
    public static Context mycontext;
    public static String CLIENT_SECRET ;
    public static String EYOUGAMURL ;
    public static String GAME_ID ;
    public static String CURRENCY_CODE ;
    public static String GOOGLE_ORDER_CHECK ;
	public static int FBCOUNT;
	private static OnInitListener onInitListener;
	/**
	 * These three endpoints are fixed rather than built from EYOUGAMURL, so GET_GOOGLE_KEY is
	 * already usable when the constructor calls getGoogleKey.
	 */
	public static String GET_USER_PAY="http://log.gamesdk.example/getuserpaydata.php";
	public static String GET_GOOGLE_KEY="https://api.gamesdk.example/googlekey.php";
	public static String GET_UPGRADEWINDOS="https://api.gamesdk.example/upgrade.php";
	/**
	 * The "googlekey" file, opened in the constructor, caches the last chosen payment key under
	 * "key" for the getGoogleKey callbacks.
	 */
	private static SharedPreferences preferences;
	public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
	/**
	 * Set from a string resource only on the fallback path; getGoogleKey's callbacks overwrite it
	 * before each EyouGmPay is created.
	 */
	public static String base64EncodedPublicKey;
    public static String VERTIFY_IP;
    public static String CHECK_ORDER;
	public static String ERROR_LOG;
	public static Boolean ISGMPAY;
	public static final int ClOSE_RESULTCODE = 402;

	public static ZalbeZoUtil getInstance(Context context){
		mycontext = context;
		if (instance == null) {
			instance = new ZalbeZoUtil(context);
		}
		return instance;
	}
	private ZalbeZoUtil(){}
	private ZalbeZoUtil(Context context){
		// This must be assigned before getGoogleKey is called, because both of its callbacks read
		// it.
		preferences=context.getSharedPreferences("googlekey", Context.MODE_PRIVATE);
		LogUtil.d("ZalbeZoUtil init＝＝＝＝＝＝＝＝＝＝＝");
		
		OkHttpClient client = OkHttpClientManager.getInstance().getOkHttpClient();  
		// Sets a 10000 ms connect timeout on the client returned by OkHttpClientManager.
		client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
		EYOUGAMURL = getDatainfo(context, "ZALBEZO_URL");
		GAME_ID = getDatainfo(context, "ZALBEZO_GAME_ID");
        CLIENT_SECRET = getDatainfo(context, "ZALBEZO_CLIENT_SECRET");
        KOC_APPKEY = getDatainfo(context, "ZALBEZO_KOC_APPID");
        String code = context.getResources().getString(
    			MResource.getIdByName(context, "string", "currency_code"));
        // If the resource lookup yields null, the currency falls back to USD.
        if (code == null) {
			code = "USD";
		}
        CURRENCY_CODE = code;
        // Only a missing game id triggers this branch, and it replaces all five values, including
        // any that were found in meta-data.
        if (GAME_ID == null) {
        	EYOUGAMURL = context.getResources().getString(
        			MResource.getIdByName(context, "string", "zalbezo_url"));
        	GAME_ID = context.getResources().getString(
            		MResource.getIdByName(context, "string", "zalbezo_id"));
        	 CLIENT_SECRET = context.getResources().getString(
             		MResource.getIdByName(context, "string", "zalbezo_client_secret"));
        	 base64EncodedPublicKey = context.getResources().getString(
            		 MResource.getIdByName(context, "string", "zalbezo_gm_key"));
            KOC_APPKEY = context.getResources().getString(
            		MResource.getIdByName(context, "string", "zalbezo_koc_appid"));
		}
        
        LogUtil.d("ZalbeZoUtil end＝＝＝＝＝＝＝＝＝＝＝ ");
        // The request is asynchronous and uses only GET_GOOGLE_KEY, so its callbacks run later,
        // after the endpoint fields below have been set.
        getGoogleKey(context,GAME_ID);
        // Each endpoint is the base URL plus a script name with no separator added, so a base of
        // "X/" gives "X/authorize.php"; the base must end with its own slash.
        LOGINURL = EYOUGAMURL + "authorize.php";
        REGURL = EYOUGAMURL + "reg.php";
        SECOND_REQUEST =  EYOUGAMURL + "android_paycallback.php";
        TELPHONE_INFO =  EYOUGAMURL + "pushHdInfo.php";
        ERROR_LOG = EYOUGAMURL + "pushlogs.php";
        EYOU_FACEBOOK_BINDING_VERIFY =  EYOUGAMURL + "checkfacebook.php";
        EYOU_FACEBOOK_BINDING =  EYOUGAMURL + "bindfacebook.php";
        EYOU_FACEBOOK_STORE =  EYOUGAMURL + "storefacebook.php";
        FACEBOOK_LIKE = EYOUGAMURL + "fblike.php";
        FACEBOOK_SHARE = EYOUGAMURL + "fbshare.php";
        FACEBOOK_INVITE = EYOUGAMURL + "fbinvite.php";
        FACEBOOK_SAVE_INVITED_FRIENDS = EYOUGAMURL + "fbinvite.php";
        FACEBOOK_ACTIVITE_QUANTITY = EYOUGAMURL + "fbactiveinfo.php";
        LOSS_BILL_URL =EYOUGAMURL + "android_paymentfix.php";
        VERTIFY_IP = EYOUGAMURL + "getlocallist.php";
        GOOGLE_ORDER_CHECK = EYOUGAMURL + "googleverification.php";
        CHECK_ORDER = EYOUGAMURL + "checkgooglepay.php";
        FACEBOOK_SEND_GIFT = EYOUGAMURL + "fbshare.php";
        GET_LOCALCURRENCY = EYOUGAMURL + "getlocalcurrency.php";
        new LanucherMonitor(context);
	}

	public static String GET_LOCALCURRENCY;
	
	//版本跟新方法
	public static void getUpGradeGame(final Context context,final OnUpGradeListener onUpGradeListener){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gameid", GAME_ID);
		map.put("version",getVersionName(context));
		map.put("currentbuildid",context.getPackageName());
		map.put("isios", "0");
		new OkHttpRequest.Builder().params(map).url(GET_UPGRADEWINDOS).post( new ResultCallback<String>() {
			
			// A failed request leaves the listener uncalled.
			@Override
			public void onError(Request request, Exception e) {
			
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					String status = jo.optString("Status");
					if ("1".equals(status)) {
						String downlod_url = jo.optString("downlod_url");
						String upgrade_type = jo.optString("upgrade_type");
						String newversion = jo.optString("newversion");
						onUpGradeListener.onUpGradeListener( Integer.parseInt(upgrade_type), downlod_url);
						LogUtil.d("ZalbeZoUtil ET=="+downlod_url+": upgrade_type="+upgrade_type+": newversion="+newversion+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
	    String currentVersionName = "";
	    PackageManager pckMan = context.getPackageManager();
	    PackageInfo packageInfo;
		try {
			packageInfo = pckMan.getPackageInfo(context.getPackageName(), 0);
			currentVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return currentVersionName;
	}
	
	//查询Facebook活动完成数量
	public static void getFacebookQuantity(final Context context,String serverid ,String roleid,String sdkuid,final OnFBListener onFBListener){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Client_id", GAME_ID);
		map.put("Client_secret", CLIENT_SECRET);
		map.put("uid", sdkuid);
		map.put("serverid", serverid);
		map.put("roleid", roleid);
		new OkHttpRequest.Builder().params(map).url(FACEBOOK_ACTIVITE_QUANTITY).post(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("FACEBOOK_STORE error"+e);
                
                // The error value 404 is sent through the same callback that reports normal
                // counts.
                onFBListener.FbCountCallBack(404);
            }

            @Override
            public void onResponse(String response) {
            	parseObj(response, context, onFBListener);
            }
        });

	}
	/**
	 * An empty response, a parse error or a Status other than "0" or "1" produces no callback.
	 * Status "0" toasts the server Code. Status "1" counts the Share, Invite and Like flags that
	 * equal "1", reports the count and then stores it as "quantity" in "MyCount".
	 */
	private static void parseObj(String obj,Context context, OnFBListener onFBListener) {
		if (!TextUtils.isEmpty(obj)) {
			try {
				JSONObject jo = new JSONObject(obj);
				String status = jo.optString("Status");
				if(status.equals("0")){
					String code = jo.optString("Code");
					switchCode(code, context);
				}else if(status.equals("1")){
					String share = jo.optString("Share");
					String invite = jo.optString("Invite");
					String like = jo.optString("Like");
					 SharedPreferences preferences = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
					int quantity =0;
					if (share.equals("1")) {
						quantity+=1;
					}
					if (invite.equals("1")) {
						quantity+=1;
					}
					if (like.equals("1")) {
						quantity+=1;
					}
					// A stored isLiked lowers the count by one: Share=1, Invite=0, Like=1 with
					// isLiked true gives 2−1=1; all flags 0 with isLiked true gives −1.
					if (preferences.getBoolean("isLiked", false)) {
						quantity-=1;
					}
					onFBListener.FbCountCallBack(quantity);
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putInt("quantity", quantity);
					 editor.commit(); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the raw server code text; an empty code shows nothing.
	 */
	private static void switchCode(String code,Context context){
		if (!TextUtils.isEmpty(code)) {
			Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
		}
	}
	/** 判断手机号*/
	public static boolean isMoble(String moble) {
		// Accepts exactly 11 digits, e.g. "13800000000"; a null argument throws
		// NullPointerException from matcher.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(moble);
		return m.matches();
	}

	/** 判断空值*/
	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return (str == null) || ("".equals(str.trim()));
	}
	/** 判断是数字*/
	public static boolean isNumeric(String str) {
		// Because of the * quantifier, "" returns true; only ASCII digits match, with no sign or
		// decimal point.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	/**判断邮箱*/
	public static boolean isEmail(String strEmail) {
		Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}
	/**拼接参数*/
	public static String encodeUrl(Map<String, String> param) {
		if (param != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String key : param.keySet()) {
				if (first) {
					first = false;
					sb.append("?" + key + "=" + param.get(key) + "&");
				} else {
					sb.append(key + "=" + param.get(key) + "&");
				}
			}
			String paramStr = sb.toString();
			return paramStr.substring(0, paramStr.length() - 1);// 去掉最后一个&
		} else {
			return "";
		}
	}
	/**
	 * Joins the pairs like encodeUrl but without the leading "?", then encrypts the result with
	 * AESEncode. An encryption failure returns "", and an empty map throws from substring as in
	 * encodeUrl.
	 */
	public static String spliceParam(Map<String, String> param) {
		if (param != null) {
			StringBuilder sb = new StringBuilder();
			for (String key : param.keySet()) {
				sb.append(key + "=" + param.get(key) + "&");
			}
			String paramStr = sb.toString();
			String substring = paramStr.substring(0, paramStr.length() - 1);// 去掉最后一个&
			String aesData = "";
			try {
				AESEncode aesEncode = new AESEncode();
				aesData = aesEncode.encrypt(substring);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return aesData;
		} else {
			return "";
		}
	}
	
	/**
	 * Returns "" when AESEncode throws, so callers cannot tell a failure from an empty result.
	 */
	public static String aesData(String str) {
			String aesData = "";
			try {
				AESEncode aesEncode = new AESEncode();
				aesData = aesEncode.encrypt(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return aesData;
	}
	
	/**时间格式*/
	public static String getPayTime(long timestamp){
		// Uses the default time zone, so timestamp 0 formats as "1970-01-01 00:00:00" only in a
		// UTC zone; a new formatter is built on each call.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(timestamp);
	}
	/**
	 * Stores the listener that getGoogleKey's callbacks call to hand over the payment object.
	 */
	public static void init(OnInitListener onInitListeners) {
		onInitListener = onInitListeners;
	}
	
	//获取Google支付公钥并初始化支付
	 public static void getGoogleKey(final Context c,final String gameid ){
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("gameid", gameid);
		 map.put("buildid", c.getPackageName());
		 new OkHttpRequest.Builder().params(map).url(GET_GOOGLE_KEY).post(new ResultCallback<String>() {

			 @Override
			 public void onError(Request request, Exception e) {
				 LogUtil.d("FACEBOOK_STORE error11"+e);
				 // getDatainfo is evaluated as the default even when a cached key exists.
				 base64EncodedPublicKey = preferences.getString("key", getDatainfo(c, "ZALBEZO_GM_KEY"));
				 EyouGmPay pay = new EyouGmPay(c); 
				 onInitListener.initGooglePay(pay);
			 }
			 @Override
			 public void onResponse(String response) {
				 try {
					 JSONObject jo = new JSONObject(response);
					 String status = jo.optString("Status");
					 if ("1".equals(status)) {
						 String googlekey = jo.optString("googlekey");
						 if(TextUtils.isEmpty(googlekey)){
							 googlekey = preferences.getString("key", getDatainfo(c, "ZALBEZO_GM_KEY"));
						 }
						 // The chosen key is written back, so a later failed request reuses it.
						 preferences.edit().putString("key", googlekey).commit();
						 base64EncodedPublicKey = googlekey;
					 }else {
						 base64EncodedPublicKey = getDatainfo(c, "ZALBEZO_GM_KEY");
					 }
					 EyouGmPay pay = new EyouGmPay(c); 
					 onInitListener.initGooglePay(pay);
					 LogUtil.d("FACEBOOK_STORE11"+gkey);
				} catch (JSONException e) {
					// A JSON parse failure takes the same fallback as a network error, with a null
					// request.
					onError(null, e);
				}
			 }
		 });
	 }
	 
	  /**
	   * Reads app.properties from assets and returns null if the file or the key is missing;
	   * try-with-resources closes the stream.
	   */
	  public static String getPropertiesURL(Context c,String URLname) {
	    	String result = null;
	    	Properties props= new Properties();
	    	try (InputStream in = c.getAssets().open("app.properties")) {
	    	  props.load(in);
	    	  result = props.getProperty(URLname); 
	        }catch (Exception e) {
	    	    e.printStackTrace();
	          }
	    	return result;
	    } 
	  public static final String Log = "EYOU_LOG";
	  public static final String PROPER_NAME = "app.properties";
	  public static int PAY_STATE=0;
	  /**
	   * Reads a manifest meta-data string. It returns null when the key is absent or no meta-data
	   * exists, because the exception from a null metaData bundle is caught.
	   */
	  public static String getDatainfo(Context c,String keyname) {
	    	String msg = null;
	    	try {
	    	 PackageManager pm = c.getPackageManager();
	    	 ApplicationInfo appInfo = pm.getApplicationInfo(c.getPackageName(),
	    	   PackageManager.GET_META_DATA);
	    	 msg = appInfo.metaData.getString(keyname);
	    	} catch (Exception e) {
	    	 e.printStackTrace();
	    	}
	    	return msg;
	    }
	  
	  /**
	   * Writes "flag2" into "MyCount" through mycontext, so getInstance must have run first.
	   */
	  public static void setAutoLoginStauts(boolean flag) {
			SharedPreferences preferences = mycontext.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("flag2", flag);
			edit.commit();
		}
	  public static final String EVENT_NAME_COMPLETED_LOGIN = "fb_mobile_complete_login";
		/**
		 * The rating flag is set before the launch is attempted, so it stays set even if the store
		 * cannot be opened.
		 */
		public static boolean goGooglePlay(Context context ) {
			setMarkStatus(context);
			return goGooglePlay(context, context.getPackageName());
		}
		private static void setMarkStatus(Context context) {
			SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context); 
			sp .edit().putBoolean(getPinfenSharedPreferencesKey(context), true).commit();
		}
		public static boolean getMarkStatus(Activity context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getPinfenSharedPreferencesKey(context), false);
		}
		/**
		 * For a package "a.b" the key is "pin_fen_a.b", stored in the default shared preferences.
		 */
		public static String getPinfenSharedPreferencesKey(Context context) {
			return "pin_fen_" + context.getPackageName();
		}
		public static boolean goGooglePlay(Context context , String pkgname ) {
			Uri uri = Uri.parse("market://details?id=" + pkgname);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			boolean openMarket = true;
			i.setPackage(GOOGLE_PLAY_PACKAGE);
			try {
				context.startActivity(i);
			} catch (Exception e) {
				L.w(e.getMessage(), e);
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgname)));
				openMarket = false;
			}
			return openMarket;
		}
		public static Intent getGooglePlayIntent(Context context ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="));
			try {
				List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
				if (list != null && list.size() > 0) {
					int count = list.size();
					for (int i = 0; i < count; ++i) {
						ResolveInfo ri = list.get(i);
						if (GOOGLE_PLAY_PACKAGE.equals(ri.activityInfo.packageName)) {
							Intent result = new Intent();
							result.setPackage(ri.activityInfo.packageName);
							return result;
						}
					}
					return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				L.w("", e);
			}
			return null;
		}

		/**
		 * True only when "ip" in "MyCount" is "1"; the value is written outside this class.
		 */
		public static Boolean isOpenMorePay() {   
		    SharedPreferences preferences =mycontext.getSharedPreferences( "MyCount", Context.MODE_PRIVATE);
			String ipType = preferences.getString("ip", "");
			LogUtil.d("ipType＝＝＝＝＝＝＝"+ipType);
			return "1".equals(ipType);   
		}
		
		/**
		 * True only when "localc" in "MyCount" is "1".
		 */
		public static Boolean isTWDCurrency() {
			SharedPreferences preferences =mycontext.getSharedPreferences( "MyCount", Context.MODE_PRIVATE);
			String CurrencyType = preferences.getString("localc", "");
			LogUtil.d("CurrencyType＝＝＝＝＝＝＝"+ CurrencyType);
			return "1".equals(CurrencyType);
		}
		
		 /**
		  * Temporarily enables the drawing cache with a transparent background, copies the cached
		  * bitmap, then restores both settings. It returns null when no cache could be built.
		  */
		 public static Bitmap getViewBitmap(View v) {    
			  v.clearFocus();    
			  v.setPressed(false);        
			  // 能够生成bitmap的前提是这个view已经调用了layout方法    
			  // 能不能生成cache跟你这个View是否在不在渲染队列中有关    
			  boolean willNotCache = v.willNotCacheDrawing();    
			  v.setWillNotCacheDrawing(false);          
			  // Reset the drawing cache background color to fully transparent    
			  // for the duration of this operation    
			  int color = v.getDrawingCacheBackgroundColor();    
			  v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);           
			  // An old cache built on another background colour is discarded so that the rebuild
			  // uses the transparent background.
			  if (color != Color.TRANSPARENT) {    
			   v.destroyDrawingCache();    
			  }    
			  v.buildDrawingCache();    
			  Bitmap cacheBitmap = v.getDrawingCache();    
			  if (cacheBitmap == null) {    
			   return null;    
			  }           
			  // The cached bitmap is copied because the cache is destroyed on the next line.
			  Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);           
			  v.destroyDrawingCache();    
			  v.setWillNotCacheDrawing(willNotCache);    
			  v.setDrawingCacheBackgroundColor(color);          
			  return bitmap;    
	     }    
		 /**
		  * Writes a quality-100 JPEG named after the current milliseconds into an "EyouPic" folder
		  * at the external storage root. It returns early if writing fails, then registers the
		  * file with MediaStore and broadcasts a media scan for it.
		  */
		 public static void saveImageToGallery(Context context, Bitmap bmp) {  
			  File appDir = new File(Environment.getExternalStorageDirectory(), "EyouPic");  
			  if (!appDir.exists()) {  
			   appDir.mkdir();  
			  }  
			  String fileName = System.currentTimeMillis() + ".jpg";  
			  File file = new File(appDir, fileName); 
			  try (FileOutputStream fos = new FileOutputStream(file)) {  
			   //通过io流的方式来压缩保存图片  
			   bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
			   fos.flush();  
			  } catch (FileNotFoundException e) {  
			   e.printStackTrace();  
			   return;
			  } catch (IOException e) {  
			   e.printStackTrace();  
			   return;
			  }  
			   
			  //把文件插入到系统图库  
			  try {  
			      MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);  
			  } catch (FileNotFoundException e) {  
			      e.printStackTrace();  
			  }  
				   
			  //保存图片后发送广播通知更新数据库  
			  Uri uri = Uri.parse("file://" + file.getAbsolutePath());  
			  context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

		 } 

}
