/*
 * Connects the game's platform layer to the Eyou SDK for startup, login, payment, customer service
 * and event reporting. Most public methods post their SDK work to the main thread through
 * Utils.runOnMain and return the base-class result at once, so the real outcome reaches the game
 * later through KYPlatform.callback codes. onCreate must run first: it reads the channel, SDK id
 * and version values, starts the SDK and creates the login listener that showLogin passes on.
 * GameUID, which is set on login success, is later attached to payment, gift and customer-service
 * calls.
 */
package com.fenrelia.union;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eyougame.gp.EyouSDK;
import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.listener.OnPermissionListener;
import com.eyougame.gp.model.PayParam;
import com.eyougame.gp.ui.SplashView;
import com.eyougame.permission.EyouPermission;
import com.eyougame.tool.LogUtil;
import com.fenrelia.BasePlatform;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XQSDKPlatform extends BasePlatform {
	/**
	 * Created only inside onCreate's main-thread block, so it is null until that block has run.
	 */
	private OnLoginListener loginListener;
	/**
	 * Reused across logins; each success overwrites the same keys and serializes the whole map
	 * into loginRet.
	 */
	private HashMap<String, Object> loginParams;
	private String loginRet;
	private static final String TAG = "SEND_DATA";
	private Bundle parameters;
	private String GamePayUrl = "";
	private String GameToken;
	private String GameUID;
	private boolean isGooglePlayBinding;
	private boolean isLogin;
	private String sdk_channelId;
	private String sdk_idConfig = "";
	private String versionName = "";
	private String sdk_gcid = "";
	private String login_key = "YOUR_LOGIN_KEY";
	/**
	 * Set to true by callInit and by the permission success callback; chkComplete sends 11000 only
	 * when it is already true.
	 */
	private Boolean _initComplete = false;
	private Boolean _initPending = false;
	private Boolean _needInited = false;
	private boolean isShowLogin = true;
	/**
	 * Shared by every getValue call, which clears it before filling it.
	 */
	private HashMap<String, Object> mGetValueParams=new HashMap<>();

	public XQSDKPlatform() {
		loginListener = null;
		loginParams = new HashMap<String, Object>();
	}

	public String getChannelId(JSONObject params) {
		print("#getChannelId");
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("value", "0");
		return mapToJsonString(result);
	}

	@Override
	public String getSDKId() {
		print("#sdkid"+sdk_idConfig);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("value", sdk_idConfig);
		return mapToJsonString(result);
	}

	@Override
	public Boolean isDebug() {
		return true;
	}

	public String getSdkSuffix(JSONObject params) {
		print("#getSdkSuffix");
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("value", "trans");
		return mapToJsonString(result);
	}

	public void onApplicationCreate(Application application) {
		print("###onApplicationCreate");
		super.onApplicationCreate(application);
	}

	/**
	 * chkComplete runs before callInit is posted, so 11000 is sent here only if onCreate's
	 * main-thread block has already marked init complete. The posted callInit then clears the
	 * pending flag.
	 */
	public String initSDK(JSONObject params) {
		this._needInited = true;
		this._initPending = true;
		chkComplete();
		if (this._initPending == true) {
			Handler.Callback cb = new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					XQSDKPlatform.this.callInit();
					return false;
				}
			};
			Utils.runOnMain(cb);
		}
		return super.initSDK(params);
	}

	private void callInit() {
		this._initPending = false;
		this._initComplete = true;
	}

	private void chkComplete() {
		// Both SDK-version branches send the same 11000 callback with an empty payload. The pre-M
		// branch only adds a log line.
		print("#chkComplete" + this._initComplete.toString() + "," + this._needInited.toString());
		if (this._initComplete == true) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				KYPlatform.callback(11000, "");
			} else {
				print("#chkComplete:::success");
				KYPlatform.callback(11000, "");
			}

		}
	}

	private void chkLoginComplete() {
		// Resends the stored login string only while both flags are true; bindAccount clears both,
		// which stops this resend.
		if(this.isLogin==true&& this.isShowLogin==true) {
			print("###chkLoginComplete" + loginRet);
			KYPlatform.callback(11002, loginRet);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		EyouSDK.getInstance().onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The channel id also becomes sdk_gcid below, so the login parameters gcid and kcid always
		// carry the same value.
		sdk_channelId = Utils.getTxt("sdkchannelId.txt");
		sdk_idConfig = Utils.getTxt("sdkidConfig.txt");
		try {
			// Utils.getVersionName is parsed as JSON with a "value" key. If parsing fails,
			// versionName keeps its initial empty string and login still proceeds.
			JSONObject versionJson = new JSONObject(Utils.getVersionName());
			versionName = versionJson.getString("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sdk_gcid = sdk_channelId;
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The permission result arrives asynchronously, and success also sets
				// _initComplete. callInit at the end of this block sets it regardless of the
				// permission outcome.
				EyouPermission.init(_app, new OnPermissionListener() {
					@Override
					public void onSuccess() {
						LogUtil.d("onSuccess2");
						_initComplete = true;
					}

					@Override
					public void onFail() {
						LogUtil.d("onFail2");
					}
				});

				SplashView.show(_app);
				EyouSDK.sdkInitialize(_app);
				XQSDKPlatform.this.loginListener = new OnLoginListener() {
					@Override
					public void onLoginSuccessful(String uid) {
						// The signature is the MD5 of the timestamp, the uid and login_key joined
						// in that order. For example, uid "42" and timestamp "100" hash "10042"
						// followed by the key.
						String timestamp = dateToStamp();
						GameUID = uid;
						String sign = md5(timestamp + uid + login_key);
						loginParams.put("userId", GameUID);
						loginParams.put("timestamp", timestamp);
						loginParams.put("sign", sign);
						loginParams.put("sdk_id", sdk_idConfig);
						loginParams.put("gcid", sdk_gcid);
						loginParams.put("kcid", sdk_channelId);
						loginParams.put("sh_ver", versionName);
						loginParams.put("ky_id", getFenreliaId() + "");
						loginParams.put("ky_code", getImei());
						// The string form of the map is sent with code 11002 and kept in loginRet
						// so chkLoginComplete can send it again.
						loginRet = mapToString(loginParams);
						print("###login:"+ loginRet);
						KYPlatform.callback(11002, loginRet);
					}

					@Override
					public void onLoginFailed(String errorMsg) {
						KYPlatform.callback(11004, "");
					}
				};
				XQSDKPlatform.this.callInit();
				return false;
			}
		};
		Utils.runOnMain(callback);
	}

	@Override
	public String showLogin(JSONObject params) {
		print("###showLogin");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Passes the listener built in onCreate. If onCreate's main-thread block has not
				// run yet, the listener is still null.
				EyouSDK.getInstance().login(_app, loginListener);
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showLogin(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String loginOut(final JSONObject params) {
		print("###loginOut");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Turns off auto-login before sending 11008 and reopening the login screen, so the
				// user signs in again instead of being logged back in silently.
				EyouSDK.getInstance().setAutoLoginStauts(_app,false);
				KYPlatform.callback(11008, "");
				XQSDKPlatform.this.showLogin(params);
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.loginOut(params);
	}

	public String bindAccount(JSONObject params) {
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BasePlatform.print("###bindAccount");
				XQSDKPlatform.this.isLogin = false;
				XQSDKPlatform.this.isShowLogin = false;
				return false;
			}
		};
		Utils.runOnMain(callback);
		// Returns an empty string instead of the base-class result.
		return "";
	}

	public String showTWService(JSONObject params) {
		print("###showTWService");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showTWService(params);
	}

	public String transferAccount(final JSONObject params) {
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// getString throws when either key is missing. The exception is caught and
					// only printed, so the base result is still returned.
					print("transferAccount roleName:" + params.getString("roleName") + "level:" + params.getString("level"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.transferAccount(params);
	}

	public String webAccount(JSONObject params) {
		return super.webAccount(params);
	}

	public String showTWVIP(JSONObject params) {
		print("###showTWVIP");
		return super.showTWVIP(params);
	}

	public String showTWFiveStart(JSONObject params) {
		return super.showTWFiveStart(params);
	}

	public String isTwCurrency(JSONObject params) {
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Reports the currency check as code 551 with "1" for true and "0" for false.
				if (EyouSDK.getInstance().isTWDCurrency(_app)) {
					KYPlatform.callback(551, "1");
				} else {
					KYPlatform.callback(551, "0");
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.isTwCurrency(params);
	}

	@Override
	public String showCustomerService(final JSONObject jsonParams) {
		print("#showCustomerService");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// Both keys are required; if either is missing, the service is not opened.
					// GameUID is null until a login has succeeded.
					String serverId = jsonParams.getString("serverId");
					String roleUid = jsonParams.getString("roleUid");
					print("#showCustomerService serverId:" + serverId);
					EyouSDK.getInstance().openCustomerService(serverId, roleUid, GameUID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showCustomerService(jsonParams);
	}

	public String showFiveStart(JSONObject params) {
		print("#showFiveStart");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				EyouSDK.getInstance().goGooglePlay(_app, _app.getPackageName());
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showFiveStart(params);
	}
	/**
	 * faceBook专属礼包接口
	 */
	@Override
	public String showFaceBookGift(final JSONObject jsonParams) {
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					String serverId = jsonParams.getString("serverId");
					String roleUid = jsonParams.getString("roleUid");
					print("#showFaceBookGift serverId:" + serverId);
					// Uses the same serverId, roleUid and GameUID triple as showCustomerService.
					EyouSDK.getInstance().startForGift(_app,serverId,roleUid,GameUID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showFaceBookGift(jsonParams);
	}

	public String showPayPage(final JSONObject jsonParams) {
		print("#showPayPage");
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// Every key read here must be present. A single missing key throws before
					// eyouPay runs, so no payment starts and only a stack trace is printed.
					String serverId = jsonParams.getString("serverId");
					String serverName = jsonParams.getString("serverName");
					String roleUid = jsonParams.getString("roleUid");
					String roleName = jsonParams.getString("roleName");
					String productId = jsonParams.getString("productId");
					String productName = jsonParams.getString("productName");
					String productNum = jsonParams.getString("productNum");
					String exchange = jsonParams.getString("exchange");
					String payInfo = jsonParams.getString("payInfo");
					String payMoney = jsonParams.getString("payMoney");
					String orderId = jsonParams.getString("orderId");
					// The notify URL is also kept in GamePayUrl, so the field holds the most
					// recent payment's URL.
					GamePayUrl = jsonParams.getString("payUrl");
					String level = jsonParams.getString("level");
					String vipLevel = jsonParams.getString("vipLevel");
					String shortAccount = jsonParams.getString("shortAccount");
					print("#showPayPage productId:" + productId);
					print("#showPayPage productMoney:" + payMoney);
					PayParam payparam = new PayParam();
					payparam.serverId = serverId;
					payparam.roleid = roleUid;
					payparam.sdkuid = GameUID;
					// Field mapping: payInfo becomes product, payMoney becomes amount, productId
					// fills both googleSku and ctext, and orderId becomes cpOrderId.
					payparam.product = payInfo;
					payparam.amount = payMoney;
					payparam.googleSku = productId;
					payparam.cpOrderId = orderId;
					payparam.cpNotifyUrl = GamePayUrl;
					payparam.ctext = productId;
					EyouSDK.getInstance().eyouPay(_app, payparam);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showPayPage(jsonParams);
	}

	@Override
	public String showMorePayPage(final JSONObject jsonParams) {
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// The keys here are capitalized as "Serverid" and "Roleid", unlike the
					// "serverId" and "roleUid" read by the other methods.
					String serverId = jsonParams.getString("Serverid");
					String roleId = jsonParams.getString("Roleid");
					String ctext = jsonParams.getString("ctext");
					print("#showMorePayPage:" + serverId + "," + roleId + "," + ctext);
					EyouSDK.getInstance().morePay(_app,serverId,roleId,GameUID,ctext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		Utils.runOnMain(callback);
		return super.showMorePayPage(jsonParams);
	}

	public String sendData(JSONObject jsonParams) {
		// The base class handles the data first; its result is returned unchanged whatever happens
		// below.
		String ret = super.sendData(jsonParams);

		if (jsonParams != null) {
			try {
				// Writes the inherited serverId field that the enterGameServer call reads. A
				// missing key is logged and the event is still handled.
				serverId = jsonParams.getString("serverId");
			} catch (JSONException e) {
				Log.i(TAG, "sendData: error serverId");
			}
			try {
				// A missing "type" throws to the outer catch, so nothing is posted to the main
				// thread.
				final String eventType = jsonParams.getString("type");
				Handler.Callback callback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (eventType) {
							case "enterGameServer":
								// Only this event type reaches the SDK; every other listed type
								// falls through to a break with no action.
								EyouSDK.getInstance().initEyouServiceInfo(_app, XQSDKPlatform.this.serverId, XQSDKPlatform.this.roleId, GameUID,
										new OnActiveListener() {
											@Override
											public void onSuccess(boolean isFacebookLive, boolean isMorePayShow, boolean isFacebookNative, boolean isShowComment) {
												LogUtil.d("isFBshow :" + isFacebookLive + "＋" + " isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFacebookNative + " isEvalShow :" + isShowComment);
												JSONObject returnJson;
												try {
													returnJson = new JSONObject();
													// The reply JSON carries code 552 with facebook and
													// payshow taken from the SDK flags. gamelive is
													// fixed at "0" and fivestart at "1"; the other two
													// flags are only logged.
													returnJson.put("code", 552);
													returnJson.put("facebook", isFacebookLive+"");
													returnJson.put("gamelive", "0");
													returnJson.put("fivestart", "1");
													returnJson.put("payshow", isMorePayShow+"");
													KYPlatform.callbackjson(returnJson.toString());
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}

										});
								break;
							case "createRoleBegin":

								break;
							case "createRole":
							case "createRoleFirst":

								break;
							case "levelChange":

								break;
							case "rechargeReturn":

								break;
							case "dailyCheck":
							case "firstRechargeReturn":


								break;
							case "finishNewbieTask":
							case "receiveNewbieTask":
							case "finishCommonlyTask":
							case "receiveCommonlyTask":
								break;
						}
						return false;
					}
				};
				Utils.runOnMain(callback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;

	}

	public String getValue(JSONObject params) {
		// A null request returns an empty string without calling the base class.
		if (params == null) {
			return "";
		}
		print("#getValue");
		try {
			// A name that sets no value answers without the previous request's value.
			mGetValueParams.clear();
			String valueName = params.getString("valueName");

			// game_id, gcid and pcid put nothing in the map, so they answer with a JSON object
			// that has no value key. They do not fall back to the base class.
			if ("game_id".equals(valueName)){

			} else if ("sdk_id".equals(valueName)){
				mGetValueParams.put("value",sdk_idConfig);
			} else if ("gcid".equals(valueName)){
			} else if ("kcid".equals(valueName)) {
				mGetValueParams.put("value", sdk_channelId);
			} else if ("sh_ver".equals(valueName)) {
				mGetValueParams.put("value",versionName);
			} else if ("ky_id".equals(valueName)) {
				mGetValueParams.put("value",String.valueOf(getFenreliaId()));
			} else if ("ky_code".equals(valueName)) {
				// ky_code and imei both answer with getImei.
				mGetValueParams.put("value",getImei());
			} else if ("imei".equals(valueName)) {
				mGetValueParams.put("value",getImei());
			} else if ("pcid".equals(valueName)) {
			}
			else {
				// An unknown name is thrown on purpose so the catch below hands the request to
				// super.getValue.
				throw (new JSONException("don't have value"));
			}
			return mapToJsonString(mGetValueParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return super.getValue(params);
	}

	public String hasLoginOut(JSONObject params) {
		// Always reports "true", whatever the parameters.
		return "true";
	}

	public String copyAssetsImageToSD(final JSONObject params) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String logoPath = "";
				try {
					logoPath = params.getString("logoPath");
					// Copies the kkk_res asset to logoPath and sends 10053 only when the copy call
					// returns. A missing logoPath skips both steps.
					Utils.copyAssets("kkk_res", logoPath);
					KYPlatform.callback(10053, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		_app.runOnUiThread(runnable);
		// Returned before the posted copy runs, so this value does not mean the copy succeeded.
		return "{\"value\":\"0\"}";
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static String md5(String text) {
		// The empty array is only a placeholder, because both catch branches rethrow as
		// RuntimeException.
		byte[] hash = new byte[0];
		try {
			hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// b & 0xFF turns the signed byte into 0 to 255, and values below 16 get a leading zero
			// so every byte is two hex digits. For example, -1 becomes "ff" and 10 becomes "0a",
			// giving 32 characters in total.
			if ((b & 0xFF) < 0x10) hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String dateToStamp() {
		long time = System.currentTimeMillis();
		// Whole seconds since the epoch, with milliseconds truncated. For example, 12345 ms
		// becomes "12".
		return String.valueOf(time / 1000);
	}


}
