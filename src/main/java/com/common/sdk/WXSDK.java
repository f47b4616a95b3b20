/*
 * Wraps the WeChat open SDK for login, payment and sharing, and keeps the API object and the
 * logged-in user's tokens and profile in static fields. onCreate must run first, because it
 * creates and registers the m_wxApi that every other method calls. Pay reads JSON fields into a
 * PayReq and signs it with an upper-case MD5 of the sorted parameters plus a key. onLogin either
 * starts a fresh authorization request or, given saved tokens, starts a chain through
 * WXAutoHandler: check the token, refresh it if it is rejected, fetch user info, then report a
 * JSON string or an empty string to Manager. ShareUrl and ShareImage turn JSON into share
 * messages, with an optional thumbnail read from a file.
 */
package com.common.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.manager.Manager;
import com.common.util.NetworkUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXSDK extends SDKBase
{
	private static String TAG = "JJJ_WXSDK";
	/**
	 * Returned by getAppId and getAppSecret; m_appId is used for registration, payment and
	 * refresh, and m_merchantId becomes the PayReq partnerId.
	 */
	private	static String m_appId = "YOUR_WX_APP_ID";
	private	static String m_appSecret = "YOUR_WX_APP_SECRET";
	public static	String m_merchantId = "YOUR_WX_MERCHANT_ID";

	/**
	 * Null until onCreate runs, so Pay, onLogin and both share methods depend on onCreate having
	 * been called.
	 */
	private static IWXAPI m_wxApi;
	private	static	WXAutoHandler m_wXAutoHandler;
	/**
	 * These statics are shared by every instance and by the handler chain: onLogin sets the three
	 * token fields, code 3 overwrites them on refresh, and code 4 fills the profile fields.
	 */
	private static	String m_openId = "";
	private static	String m_accessToken = "";	
	private	static	String m_refreshToken = "";
	private	static	String m_scope = "";
	private	static	String m_nickname = "";	
	private	static	String m_sex = "";			
	private	static	String m_province = "";	
	private	static	String m_city = "";		
	private	static	String m_country = "";	
	private	static	String m_headimgurl = "";
	
	
	public static String getAppId() {
		return m_appId;
	}

	public static String getAppSecret() {
		return m_appSecret;
	}
	
	public static IWXAPI getWxApi() {
		return m_wxApi;
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, String.format("appId: %s", m_appId));		
		m_wxApi = WXAPIFactory.createWXAPI(Manager.getActivity(), m_appId, true);
		m_wxApi.registerApp(m_appId);
		
		// The no-argument Handler constructor binds to the calling thread's Looper, so
		// handleMessage runs on the thread that ran onCreate.
		m_wXAutoHandler = new WXAutoHandler();
	}

	public	void	Pay(String data_str)
	{
      String prepayId = "";
      String nonceStr = "";
      String timestamp = "";
		try {
			m_wxApi.registerApp(m_appId);	

			JSONObject data_js = new JSONObject(data_str);	
            // Missing keys leave empty strings, so the request is still signed and sent with blank
            // fields.
            if (data_js.has("prepayId")){ prepayId = data_js.getString("prepayId"); }
            if (data_js.has("nonceStr")){ nonceStr = data_js.getString("nonceStr"); }
            if (data_js.has("timestamp")){ timestamp = data_js.getString("timestamp"); }            

			PayReq req = new PayReq();
			req.appId = m_appId;
			req.partnerId = m_merchantId;
			req.prepayId = prepayId;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = nonceStr;
			req.timeStamp = timestamp;
			
			// TreeMap iterates keys in ascending order, so the string is built as appid, noncestr,
			// package, partnerid, prepayid, timestamp. The signature depends on that order and on
			// these lowercase key names, not on the PayReq field names.
			Map<String,String> paraMap = new TreeMap<String,String>();
			paraMap.put("appid",req.appId);
			paraMap.put("partnerid",req.partnerId);
			paraMap.put("prepayid",req.prepayId);
			paraMap.put("package",req.packageValue);
			paraMap.put("noncestr",req.nonceStr);
			paraMap.put("timestamp",req.timeStamp);	
			req.sign = getSign(paraMap);
						
			m_wxApi.sendReq(req);	
			
		} catch (JSONException e) {
			Log.e(TAG, String.format("Pay: %s", e));
		}
	}

	/**
	 * Builds, for example,
	 * appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=Q&timestamp=T&key= followed by
	 * the pay key, then upper-cases the MD5 hex, giving 32 uppercase hex characters.
	 */
	private String getSign(Map<String,String> paraMap) {
		StringBuilder signStr = new StringBuilder();
		signStr.append(paramToStr(paraMap)).append("&key=").append("YOUR_WX_PAY_API_KEY");			
				
		return md5(signStr.toString()).toUpperCase();
	}	
		
	/**
	 * Hashes the platform-default bytes and writes each byte as two lowercase hex digits;
	 * Formatter treats a Byte as unsigned for %x, so byte -1 becomes ff. If MD5 is unavailable, it
	 * logs and returns an empty string.
	 */
	private static String md5(String string) {
		try {	
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(string.getBytes());	
			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				sb.append(String.format("%02x", b));
			}	
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, String.format("md5: %s", e.toString()));
        }	
        return "";  
	}

	/**
	 * n counts entries so that & goes before every entry except the first; {a=1, b=2} gives
	 * a=1&b=2, and an empty map gives an empty string.
	 */
	private String paramToStr(Map<String,String> paraMap) {
		StringBuilder result = new StringBuilder();
		int n = 0; 
		for ( Map.Entry<String,String> entry : paraMap.entrySet()) {
				n++;
			if (n > 1) result.append("&");
			result.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return result.toString();      
	}


	/**
	 * A non-empty data_str must hold openId, accessToken and refreshToken. If any is missing,
	 * getString throws, the error is only logged and no callback reaches Manager. A null or empty
	 * data_str starts a new SendAuth request instead.
	 */
	public	void	onLogin(String data_str) {
		if (data_str != null && data_str.length() != 0) {
			try {
				Log.i(TAG, "AutoLogin");
				JSONObject jsObj = new JSONObject(data_str);
				m_openId = jsObj.getString("openId");
				m_accessToken = jsObj.getString("accessToken");
				m_refreshToken = jsObj.getString("refreshToken");

				// Starts the auto-login chain; the response is handled as case 2 of WXAutoHandler.
				String url = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", m_accessToken, m_openId);
				// 2: check token
				NetworkUtil.sendWxAPI(m_wXAutoHandler, url, 2);						
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}			
		} else {
			if (m_wxApi.isWXAppInstalled()) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = String.valueOf(System.currentTimeMillis());
				m_wxApi.sendReq(req);
			} else {
				// When WeChat is not installed, only a short toast appears and no login result is
				// sent to Manager.
				Toast.makeText(Manager.getActivity(), "用户未安装微信", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public	void	onLoginSuccess(JSONObject data_js){}

	public	void	onLogout(){}

	public	void	onExit(){}


	/**
	 * Each case parses the result string from the message bundle as JSON, then either issues the
	 * next request with this same handler or ends by calling SendWXLoginBack; unknown what values
	 * are ignored.
	 */
	private class WXAutoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {			
				case 2:	{ // check token
					try {
						JSONObject data_js = new JSONObject(b.getString("result"));
						// getInt requires errcode, so a response without it throws; the error is
						// logged and the chain stops with no callback.
						int errCode = data_js.getInt("errcode");
						Log.i(TAG, String.format("CHECK_TOKEN: errcode: %s", errCode));
						// errcode 0 means the saved access token is still accepted, so the chain
						// goes straight to user info (code 4); any other value tries a refresh
						// (code 3).
						if (errCode == 0) {
							String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", m_accessToken, m_openId);
							NetworkUtil.sendWxAPI(m_wXAutoHandler, url, 4);							
						} else {
							String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", m_appId, m_refreshToken);
							NetworkUtil.sendWxAPI(m_wXAutoHandler, url, 3);							
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}						
					break;
				}
				case 3: { // refresh token
					try {
						JSONObject data_js = new JSONObject(b.getString("result"));
						// Unlike case 2, optInt yields 0 when errcode is absent, so a response
						// with no errcode takes the success branch.
						int errCode = data_js.optInt("errcode");
						Log.i(TAG, String.format("REFRESH_TOKEN: errcode: %s", errCode));
						if (errCode == 0) {
							// The new tokens replace the saved ones, so the userinfo call and the
							// final callback use them.
							m_openId = data_js.getString("openid");
							m_accessToken = data_js.getString("access_token");
							m_refreshToken = data_js.getString("refresh_token");
							m_scope = data_js.getString("scope");
							Log.i(TAG, String.format("REFRESH_TOKEN: openId: %s, scope: %s", 
								m_openId, m_scope));
							String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", m_accessToken, m_openId);
							NetworkUtil.sendWxAPI(m_wXAutoHandler, url, 4);								
						} else {
							// A failed refresh reports an empty string, the same failure signal
							// case 4 uses.
							Manager.getInstance().SendWXLoginBack("");
						}						
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}						
					break;
				}
				case 4: { // get user info
					try {
						Log.i(TAG, String.format("GET_INFO: result: %s", b.getString("result")));	

						JSONObject data_js = new JSONObject(b.getString("result"));
						// The nickname's bytes in the first charset that round-trips it are
						// decoded as UTF-8. For an ASCII name such as Tom, GB2312 matches first
						// and yields the same ASCII bytes, so the result is Tom again.
						String encoding = WXSDK.getEncoding(data_js.getString("nickname"));
						m_nickname = new String(data_js.getString("nickname").getBytes(encoding), "utf-8");	
						m_sex = data_js.getString("sex");			
						m_province = data_js.getString("province");	
						m_city = data_js.getString("city");		
						m_country = data_js.getString("country");	
						m_headimgurl = data_js.getString("headimgurl");
						Log.i(TAG, String.format("GET_INFO: nickname: %s, sex: %s, province: %s, city: %s, country: %s, headimgurl: %s",
							m_nickname, m_sex, m_province, m_city, m_country, m_headimgurl));	

						// Only these five values go back to Manager; sex, province, city and
						// country stay in the statics.
						JSONObject wxInfo = new JSONObject();
						wxInfo.put("openId", m_openId);
						wxInfo.put("accessToken", m_accessToken);
						wxInfo.put("refreshToken", m_refreshToken);
						wxInfo.put("nickname", m_nickname);
						wxInfo.put("headimgurl", m_headimgurl);
						Manager.getInstance().SendWXLoginBack(wxInfo.toString());
					} catch (JSONException e) {
						// Unlike cases 2 and 3, both exception paths here still report an empty
						// string to Manager.
						Log.e(TAG, e.getMessage());
						Manager.getInstance().SendWXLoginBack("");
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, e.getMessage());
						Manager.getInstance().SendWXLoginBack("");
					}	
					break;
				}						

			}
		}
	}

	//判断中文字符编码
    //GB2312 ISO-8859-1 UTF-8 GBK Big5 UTF-16LE Shift_JIS EUC-JP
	public	static String getEncoding(String s){
		// Tries each charset in this order and returns the first for which encoding then decoding
		// gives back the same string, so GB2312 is preferred over UTF-8 whenever both match. A
		// charset that throws is logged and skipped. If none round-trips, the method returns an
		// empty string.
		String[] arrStr = {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5","UTF-16LE", "Shift_JIS", "EUC-JP"};//所有可能的编码
	    for (int i = 0; i < arrStr.length; i++) { 	
			try {
        		String st = new String(s.getBytes(arrStr[i]),arrStr[i]);
				if (s.equals(st)) {
					return arrStr[i];
				}
			} catch (Exception e) {
       			Log.e(TAG, e.getMessage());
			}
		}  
		return "";	
	}
    
	/**
	 * Missing keys keep their defaults: scene 0 and empty url, title and description. A JSON or
	 * file error is logged, but the share is still sent with whatever was read before the failure.
	 */
	public	void	ShareUrl(String data_str) {
		int scene = 0;
		String url = "";
		String title = "";	
		String description = "";	
		boolean hasThumb = false;
		byte[] thumb = null;
		try {
			JSONObject data_js = new JSONObject(data_str);
			if (data_js.has("scene")) scene = data_js.getInt("scene");        
			if (data_js.has("url")) url = data_js.getString("url");
			if (data_js.has("title")) title = data_js.getString("title");
			if (data_js.has("description")) description = data_js.getString("description");
			// The thumbnail is read only when the key is present, non-null and non-empty. The
			// buffer is sized from file.length(), and hasThumb is set only after the stream closes
			// without an exception.
			if (data_js.has("thumb") && !data_js.isNull("thumb")) {
				String thumb_path = data_js.getString("thumb");
				if (thumb_path.length() > 0) {
					File file = new File(thumb_path);
					InputStream inputStream = new FileInputStream(file);
					thumb = new byte[(int) file.length()];
					inputStream.read(thumb);  
					inputStream.close(); 
					hasThumb = true;
				}
			} 

		} catch (JSONException e) {
			Log.e(TAG, String.format("WeChatShareUrl: %s", e.toString()));
		} catch (IOException e) {
			Log.e(TAG, String.format("WeChatShareUrl: %s", e.toString()));	
		}

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);

		msg.title = title;
		msg.description =description;
		if (hasThumb) {
			msg.thumbData = thumb;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The scene number is passed through unchanged from the JSON, or 0 when absent.
		req.scene = scene;
		m_wxApi.sendReq(req);		
	}

	/**
	 * Follows the same steps as ShareUrl, but sends a WXImageObject that points at a file path;
	 * the path is empty when the key is missing.
	 */
	public	void	ShareImage(String data_str) {
		int scene = 0;
		String path = "";
		boolean hasThumb = false;

		byte[] thumb = null;
		try {
			JSONObject data_js = new JSONObject(data_str);
			if (data_js.has("scene")) scene = data_js.getInt("scene");        
			if (data_js.has("path")) path = data_js.getString("path");
			if (data_js.has("thumb") && !data_js.isNull("thumb")) {
				String thumb_path = data_js.getString("thumb");
				if (thumb_path.length() > 0) {
					File file = new File(thumb_path);
					InputStream inputStream = new FileInputStream(file);
					thumb = new byte[(int) file.length()];
					inputStream.read(thumb);  
					inputStream.close(); 
					hasThumb = true;
				}
			} 

		} catch (JSONException e) {
			Log.e(TAG, String.format("WeChatShareImage: %s", e.toString()));
		} catch (IOException e) {
			Log.e(TAG, String.format("WeChatShareImage: %s", e.toString()));	
		}
		
		WXImageObject imageObject = new WXImageObject();
		// The image is referenced by path rather than loaded here; only the thumbnail bytes are
		// read by this method.
		imageObject.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		if (hasThumb) {
			msg.thumbData = thumb;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		m_wxApi.sendReq(req);		
	}

	/**
	 * Encodes as PNG, for which the quality argument is ignored because PNG is lossless. When
	 * needRecycle is true the bitmap is recycled after compressing, so the caller must not draw it
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {  
		ByteArrayOutputStream output = new ByteArrayOutputStream();  
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
		if (needRecycle) {  
			bmp.recycle();  
		}  
		byte[] result = output.toByteArray();  
		try {  
			output.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}   
		return result;  
	}
}
