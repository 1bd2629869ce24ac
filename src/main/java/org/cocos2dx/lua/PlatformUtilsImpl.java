/*
 * Connects Lua game scripts to Facebook login, Google+ sign-in and in-app billing on Android. Lua
 * passes integer function handles into sdk_init, sdk_login and sdk_pay. The class stores them in
 * fields and starts the platform flow on the UI thread. Later it calls back into Lua on the GL
 * thread and releases each handle. A purchase is consumed, and then a signed notify body is POSTed
 * from a background thread; m_inPay blocks a second sdk_pay until the first purchase ends.
 * Activity results reach Google sign-in, billing and the Facebook callback manager only through
 * onActivityResult.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.wegames.aow.and.util.IabHelper;
import com.wegames.aow.and.util.IabResult;
import com.wegames.aow.and.util.Inventory;
import com.wegames.aow.and.util.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtilsImpl extends PlatformUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Lua handle stored by sdk_init; userCenter calls it once and resets it to 0, and 0 means no
	 * handler.
	 */
	public int m_loginoffHandler  = 0;
	
	/**
	 * Request code for the Google sign-in resolution activity; onActivityResult matches on it to
	 * retry connect.
	 */
	private static final int RC_SIGN_IN = 1000;
	public static final int RC_LINE = 1002;
	
	/**
	 * True while a resolution activity is open, so onConnectionFailed does not launch a second
	 * one; cleared in onActivityResult or when the intent cannot be sent.
	 */
	private boolean mIntentInProgress;
	private ConnectionResult mConnectionResult;
	private boolean mSignInClicked;
	/**
	 * Not assigned here; onActivityResult passes every activity result to it, whatever the request
	 * code.
	 */
	public CallbackManager m_fbCb;
	public GoogleApiClient mGoogleApiClient;
	
	/**
	 * Each handle is released after its one call, so every sdk_login must pass fresh success and
	 * failure handles.
	 */
	public int m_luaLoginSuccCb;
	public int m_luaLoginFailedCb;
	/**
	 * "facebook" selects the Facebook path and any other value selects Google; it is also returned
	 * to Lua as wg_source.
	 */
	public String m_sourceStr = "google";
	
	/**
	 * Set by sdk_pay and cleared when the purchase fails or the consume finishes, so only one
	 * purchase flow runs at a time.
	 */
	private boolean m_inPay = false;
	public IabHelper mHelper;
	public String m_basePublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmPFqg8tpcEoF0ZzVrhSShgfhIps4RsRmdKqcbFobKv6xKuiAjQNMRfZOTvyNxQgiF/Z7HmVJYb/wr6TDETTtTMAZGTJJuugJYcvjj689tkAmxNrtMm2MyYyxw8FrtZC4NBmEcupUsKwOVmzlelpz6OoHvybhBrqfh55BfoGFHm6lNwvKM37qkoajpSQDckYJLKEhBFzVgpNBGRzDQCMqvZYEKDSF2N1ocA5sugRo7QmMalr3+qwSVbk7YmLhlRDqh6Kn2kd/6Xwv37YyoNqVGz6C7YXSvHnEHB0iCXETozQLlFDmsVY1dbG6kSR+XF9ugU/7EdQ/OLUiCI2LvIzucwIDAQAB";
	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands results with this code to mHelper.
	 */
	public final int RC_REQUEST = 10001;
	

	// 支付完成后会在这个回调里执行
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure reports an empty string to Lua and ends the payment. A success does not report
		// yet: it consumes the purchase first, and m_inPay stays set until the consume callback
		// runs.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				System.err.println(String.format("onIabPurchaseFinished Failure errcode %d", result.getResponse()));
				
				if(m_payCb != 0)
				{
					// Lua functions must run on the GL thread, so the call and the release are
					// posted there.
					mActivity.runOnGLThread(new Runnable() {
	
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									m_payCb, "");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(m_payCb);
						}
					});
				}
				m_inPay = false;
			} else {
				System.err.println("onIabPurchaseFinished");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	// 通知购买成功结束后在这个回调里执行
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Ends the payment and reports to Lua before it checks the consume result. The notify POST
		// is sent only when the consume succeeded.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			m_inPay = false;
			if(m_payCb != 0)
			{
				mActivity.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								m_payCb, "");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(m_payCb);
					}
				});
			}

			if (mHelper != null){
				if (result.isSuccess()) {
					System.err.println("onConsumeFinished notify start");
					Toast.makeText(
							mActivity,
							"google pay iab notify start " + result, Toast.LENGTH_LONG);
					try {
						// Builds a form body of the shape billno=<developer
						// payload>&purchasedesc=<JSON>&sign=<MD5 hex>. The payload is the bill_id
						// that sdk_pay passed in.
						String urlStr = "http://passport.studio.example/notify/zzgame/gooAndroidPayNotify";
						String urlStrParam = "";
						
						urlStrParam += "billno="+purchase.getDeveloperPayload()+"&";

						JSONObject jo = new JSONObject();
						jo.put("data", purchase.getOriginalJson());
						jo.put("datasign", purchase.getSignature());

						// The hash covers the JSON holding the raw signature, but the body sends a
						// JSON whose datasign is URL-encoded. The two strings differ whenever the
						// signature holds characters such as '+' or '/'.
						String inStr = "YOUR_SIGN_PREFIX" + purchase.getDeveloperPayload() + jo.toString() + "YOUR_SIGN_SUFFIX";
						final String outStr = MD5(inStr);

						JSONObject joNew = new JSONObject();
						joNew.put("data", purchase.getOriginalJson());
						joNew.put("datasign",
								URLEncoder.encode(purchase.getSignature(),"UTF-8"));
						
						urlStrParam += "purchasedesc="+joNew.toString();
						urlStrParam += "&sign="+outStr;
						
						final String strUrl = urlStr;
						final String strUrlParam = urlStrParam;
						// sendPost blocks until the whole response is read, so it runs on its own
						// thread.
						new Thread() {
							public void run() {
								sendPost(strUrl, strUrlParam);
							}
						}.start();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							mActivity,
							"Error while consuming: " + result, Toast.LENGTH_LONG);
				}
			}
		}
	};
	/**
	 * Consumes every owned product it finds. Each consume goes through mConsumeFinishedListener,
	 * so each one also calls m_payCb when that is nonzero and sends a notify POST.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper != null) {
				if (result.isFailure()) {
					System.err.println("Failed to query inventory: " + result);
				}else{
					List<String> listPurchase = inventory.getAllOwnedSkus();
					System.err.println(String.format(
							"onQueryInventoryFinished %d",listPurchase.size()));
					Iterator<String> ite =listPurchase.iterator();
					while(ite.hasNext())
					{
						String strPurchase = ite.next();
						System.err.println(
								"onQueryInventoryFinished " + strPurchase);
						Purchase ownedPurchase = inventory.getPurchase(strPurchase);
						if(ownedPurchase != null)
							mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
					}
				}

			}
		}
	};

    /**
     * clientType 1 selects Facebook and 2 selects Google. Any other value keeps the previous
     * source, which starts as "google".
     */
    public void sdk_login(int login_callback,int other_callback,int clientType)
    {
		System.err.println(String.format("sdk_login login_cb %d login_fcb %d ", login_callback,other_callback));
		m_luaLoginSuccCb = login_callback;
		m_luaLoginFailedCb = other_callback;
		if(clientType == 1)
			m_sourceStr = "facebook";
		if(clientType == 2)
			m_sourceStr = "google";
    	mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // 需要在主UI线程中执行代码
				if(m_sourceStr.equals("facebook"))
				{
					// Logging out an existing token first makes the login dialog ask for an
					// account again instead of reusing the current one.
					if(AccessToken.getCurrentAccessToken() != null)
					{
						System.err.println("sdk_login switch other account");
						LoginManager.getInstance().logOut();
					}
					System.err.println("sdk_login logInWithReadPermissions");
					// 进行facebook的登录
					LoginManager.getInstance().logInWithReadPermissions(
							mActivity,
							Arrays.asList("public_profile", "email"));
				}else{
					// A connected client is signed out and disconnected before connect(), so each
					// call starts a fresh sign-in. The outcome arrives in onConnected or
					// onConnectionFailed.
					if (mGoogleApiClient.isConnected()) {
						System.err.println("sdk_login isConnected");
						signOutFromGplus();
					}
					mGoogleApiClient.connect();
				}
            }
        });

    }
    
    public int m_payCb = 0;
    
    /**
     * Always returns 0. While a payment is running it returns without replacing m_payCb.
     * jsonParams needs productId and bill_id, and bill_id becomes the developer payload that is
     * later sent as billno.
     */
    public int sdk_pay(String jsonParams,int pay_callback)
    {
		if(m_inPay)
		{
			System.err.println("sdk_pay in pay");
			return 0;
		}
		m_payCb = pay_callback;
    	
		m_inPay = true;
        try {
			final JSONObject jo = new JSONObject(jsonParams);
			mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                // 需要在主UI线程中执行代码
	                try {
						System.err.println("sdk_pay "+jo.toString());
		       			mHelper.launchPurchaseFlow(mActivity, jo.getString("productId"),
		    					RC_REQUEST, mPurchaseFinishedListener, jo.getString("bill_id"));
	                } catch (JSONException e) {
	        			e.printStackTrace();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    	return 0;
    }
	
    /**
     * Reports "succed" synchronously on the calling thread and keeps loginoffHandler for
     * userCenter.
     */
    @Override 
    public void sdk_init(int initCallBack,int loginoffHandler)
    {    	
    	System.err.println(String.format("sdk_init %d %d", initCallBack,loginoffHandler));
    	m_loginoffHandler = loginoffHandler;
    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack, "succed");
	    Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
    }
    
    /**
     * The logout is only posted to the UI thread, and Lua is notified right away, so the Lua
     * handler can run before the logout has happened.
     */
    @Override 
    public void userCenter()
    {
    	mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	
        		if(m_sourceStr.equals("facebook"))
        		{
        			LoginManager.getInstance().logOut();
        		}else{
        			signOutFromGplus();
        		}
            }
        });
    	
    	System.err.println(String.format("userCenter %d",m_loginoffHandler));
    	// Because the handle is reset to 0, only the first userCenter after sdk_init notifies Lua.
    	if(m_loginoffHandler != 0)
    	{
    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginoffHandler, "");
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginoffHandler);
    		m_loginoffHandler = 0;
    	}
    }
    
    /**
     * On success it fetches the user's Graph "me" fields asynchronously and then reports the built
     * JSON to the Lua success handle. Cancel and error both report an empty string to the failure
     * handle.
     */
    public FacebookCallback<LoginResult> m_fbLoginCb = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			GraphRequest request = GraphRequest.newMeRequest(
					loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							System.err.println("onCompleted begin--------");
							System.err.println("onCompleted "
									+ object.toString());
							System.err.println("onCompleted end--------");
							
							final JSONObject jo = new JSONObject();
							try {
								jo.put("wg_source",m_sourceStr);
								// id and token_for_business are required: if either is missing, a
								// JSONException is raised and the login is routed to onError, so
								// the failure handle runs. email is optional and defaults to "".
								jo.put("wg_unique_id", object.getString("token_for_business"));
								jo.put("wg_open_id", object.getString("id"));
								if(object.has("email"))
									jo.put("wg_email", object.getString("email"));
								else
									jo.put("wg_email", "");
								
							} catch (JSONException  e1) {
								e1.printStackTrace();
								onError(new FacebookException(e1.getMessage()));
								return;
							}
							mActivity.runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									System.err.println("onCompleted runOnGLThread");
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, jo.toString());
									Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
								}
							});
						}
					});
			// Lists the fields the Graph request returns; the callback above reads id, email and
			// token_for_business from them.
			Bundle parameters = new Bundle();
			parameters.putString("fields",
					"id,name,email,token_for_business");
			request.setParameters(parameters);
			request.executeAsync();
		}

		@Override
		public void onCancel() {
			System.err.println("sdk_login onCancel");
			mActivity.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge
							.callLuaFunctionWithString(m_luaLoginFailedCb, "");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginFailedCb);
				}
			});
		}

		@Override
		public void onError(FacebookException exception) {
			System.err.println("sdk_login onError");
			mActivity.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge
							.callLuaFunctionWithString(m_luaLoginFailedCb, "");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginFailedCb);
				}
			});
		}
	};
	
    @Override
    public void logEvent(int eventId)
    {
    }
    
	@Override
	public void sdk_exit() {
		System.err.println("sdk_exit");
		super.sdk_exit();
	}

	/**
	 * 登录失败是回调
	 * */
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution it shows the Play services error dialog and never calls Lua. With
		// one, and no intent already open, it stores the result and starts the resolution.
		System.err.println(String.format(
				"Gp onConnectionFailed %d ",result.getErrorCode()));
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					mActivity, 0).show();
			return;
		}

		if (!mIntentInProgress) {
			mConnectionResult = result;

			resolveSignInError();
		}

	}

	/**
	 * 登录成功后的回调
	 */
	public void onConnected(Bundle connectionHint) {
		// Both wg_unique_id and wg_email are filled with the account name, and wg_open_id with the
		// Plus person id.
		mSignInClicked = false;

		System.err.println("Gp onConnected ");
		try {
			
			// When the person is null, only a toast is shown, and neither Lua login handle is
			// called.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				
				String strEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

				JSONObject jo = new JSONObject();
				try {
					jo.put("wg_source",m_sourceStr);
					jo.put("wg_unique_id", strEmail);
					jo.put("wg_open_id", currentPerson.getId());
					jo.put("wg_email", strEmail);
					System.err.println("gp login "+jo.toString());
					mActivity.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_luaLoginSuccCb, jo.toString());
							Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaLoginSuccCb);
						}
					});
				} catch (JSONException  e1) {
					e1.printStackTrace();
				}


			} else {
				Toast.makeText(mActivity,
						"Person information is null", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 连接中断后重新连接
	 */
	public void onConnectionSuspended(int cause) {
		System.err.println("Gp onConnectionSuspended ");
		// Reconnecting after a suspension delivers onConnected again, which calls and releases
		// m_luaLoginSuccCb a second time.
		mGoogleApiClient.connect();
	}

	/**
	 * 登录错误
	 */
	private void resolveSignInError() {
		// The flag is set before launching so that a failure reported meanwhile does not launch a
		// second resolution. If the intent cannot be sent, the flag is cleared and connect is
		// retried.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(mActivity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
     * Sign-out from google
     * */
    private void signOutFromGplus() {
        // Does nothing unless the client is connected, because clearDefaultAccount needs a
        // connected client.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Reconnects only if not already connecting, so the resolved account is picked up without
		// starting a duplicate connect.
		if (requestCode == RC_SIGN_IN) {
			System.err.println("Gp onActivityResult ");
			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
		
		if (requestCode == RC_REQUEST) {
			mHelper.handleActivityResult(requestCode, responseCode, intent);
		}

		m_fbCb.onActivityResult(requestCode, responseCode, intent);
	}
	
    /**
     * Returns 32 lowercase hex characters, or null if hashing throws. The bytes come from the
     * platform default charset.
     */
    public final static String MD5(String input) {   //对字符串md5加密
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = input.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// byte0 is sign-extended to int, and the mask keeps only the wanted nibble. For
				// 0xA5 (-91): 0xFFFFFFA5 >>> 4 = 0x0FFFFFFA, which masks to 0xA, giving 'a'; the
				// low nibble gives '5', so the pair is "a5".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Sends param as the raw request body and returns the response lines joined without
	 * separators. On any exception it logs the error and returns whatever was read before it,
	 * possibly "".
	 */
	public static String sendPost(String url, String param) {
        Log.i("UnipayPlugAPI_sendPost","start");
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接  
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性  
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            
            // 发送POST请求必须设置如下两行  
            conn.setDoOutput(true);
            // With output enabled, an HTTP URLConnection sends the request as POST instead of GET.
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流  
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数  
            out.print(param);
            // flush输出流的缓冲  
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应  
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine drops line terminators, so a multi-line response comes back as one unbroken
            // string.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流  
        finally {
            // Closing both streams here releases them on success and on failure. A close error is
            // only logged, so the result is still returned.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.i("UnipayPlugAPI_sendPost","end");
        return result;
    }
}
