/*
 * Bridges a Unity player activity to Android device services through public methods that each take
 * a JSON object of parameters and return a string, usually "" or JSON text shaped like
 * {"value":...}. The activity is handed in by setActivity, and the lifecycle methods mirror the
 * activity's own. onCreate must run after setActivity because it builds the input dialog helper,
 * the voice recognizer and the orientation listener from that activity. UI and clipboard work is
 * posted to the main thread through Utils.runOnMain, so it finishes after the calling method has
 * returned, and later results (dialogs, file operations, uploads, downloads, crops, orientation
 * changes) reach Unity through KYPlatform.callback or KYPlatform.callbackjson with numeric codes.
 * Picture selection spans several calls: pressCamera or pressAlbum picks the source, customCut
 * stores crop settings and launches it, and onActivityResult consumes the result with those
 * settings.
 */
package com.fenrelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.input.InputDialogHelper;
import com.fenrelia.FileTool.IIkkCallback;
import com.fenrelia.FileTool.IkkAssets;
import com.fenrelia.cutpicture.PictureUtils;
import com.fenrelia.voice.VoiceUtils;
import com.fenrelia.voice.VoiceXFUtils;
import com.ky.crop.ImageUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatform {
	
    /**
     * Activity supplied by setActivity; most methods dereference it without a null check, so it
     * must be set before they run.
     */
    protected UnityPlayerActivity _app;
    
	/**
	 * Label of the positive button in showConfirm.
	 */
	protected String WORD_CONFIRM="确定";
	
	/**
	 * Label of the negative button in showConfirm.
	 */
	protected String WORD_CANCEL="取消";
	
	/**
	 * Fixed reply of confirmUsername.
	 */
	protected String WORD_HASLOGIN="已登录";
	
	/**
	 * Private and never assigned after initialisation, so isDebug always returns true.
	 */
	private Boolean _debug = true;
	
	/**
	 * 需要获取的进程过滤器
	 */
	protected String[] _processFileters;
	
	/**
	 * This and the role and server fields below are overwritten by sendData according to the event
	 * type; registerTime and levelUpTime stay "-1" until an event supplies them.
	 */
	protected String roleId="";
	
	protected String nick="";
	
	protected String level="";
	
	protected String gold="";
	
	protected String serverId="";
	
	protected String serverName="";
	
	protected String uniteName="";
	
	protected String vipLevel="";
	
	protected String userName="";
	
	protected String registerTime="-1";
	
	protected String levelUpTime="-1";
	
	protected String guildName="";
	
	protected String masonryBalance="";

	/**
	 * Created in onCreate only when the activity is set; onResume and showEditBox use it
	 * afterwards.
	 */
	private InputDialogHelper mInputDialogHelper;

	/**
	 * Answers a lookup named by the "valueName" key. For "sh_ver", "dev_name" and "mac_address"
	 * the helpers already return JSON text, so the outer "value" holds that text as a string, e.g.
	 * {"value":"{\"value\":\"1.0\"}"}. An unknown name, a missing key or a JSON error falls
	 * through to {"value":"0"}; a null object gives "".
	 */
	public String getValue(final JSONObject jsonObj){
		if(jsonObj==null) return "";
		JSONObject json  = new JSONObject();
		try{
			String valueName = jsonObj.getString("valueName");
			if( valueName.equals("imei")){
				json.put("value", getImei());
				return json.toString();
			}
			else if( valueName.equals("sh_ver")){
				json.put("value", getVersionName());
				return json.toString();
			}
			else if( valueName.equals("sh_vercode")){
				// getVersionCode returns an int, so it is turned into text before being stored.
				json.put("value", String.valueOf(getVersionCode()));
				return json.toString();
			}
			else if( valueName.equals("dev_name")){
				json.put("value", getDeviceName());
				return json.toString();
			}else if( valueName.equals("mac_address")){
				json.put("value", getMACAddress());
				return json.toString();
			}else if( valueName.equals("app_name")){
				json.put("value", Utils.getAppName());
				return json.toString();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}
	
	/**
	 * Last text passed to setClipBoard.
	 */
	String clipText;
	
	/**
	 * A missing "value" key or an empty value returns "" and posts nothing, so the clipboard keeps
	 * its old content.
	 */
	public String setClipBoard(final JSONObject params){
		
		if(params==null) return "";
		try{
			clipText=params.getString("value");
		}catch(JSONException e){
			e.printStackTrace();
			return "";
		}
		
		// The clipboard is written later on the main thread, and the callback reads the field clipText
		// only when it runs. The value is returned to the caller at once, before the clip is set.
		if(clipText!=null&&!"".equals(clipText)){
			Utils.runOnMain(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					ClipboardManager  clipboard=(ClipboardManager)_app.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("text", clipText));
					print("###setClipBoard:"+clipText);
					return false;
				}
			});
					
			return clipText;
		}else{
			return "";
		}
	}
	
	/**
	 * Reads only the first item of the primary clip and logs its text twice.
	 */
	public String getClipBoard(JSONObject params){
		ClipboardManager  clipboard=(ClipboardManager)_app.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// An empty clipboard or a non-text item gives "".
		ClipData clip=clipboard.getPrimaryClip();
		if(clip==null||clip.getItemAt(0).getText()==null) return "";
		String data=clip.getItemAt(0).getText().toString();
		print(data);
		print("###getClipBoard"+data);
		return data;
	}

	/**
	 * Must be called before onCreate and before any method that reads _app.
	 */
	public void setActivity(UnityPlayerActivity app)
    {
    	_app = app;
    }
    
    /**
     * Puts the package name, not a display label, under "value".
     */
    public String getAppName(){
    	JSONObject json  = new JSONObject();
    	try{
    		json.put("value", getPackageInfo(_app).packageName);
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	return json.toString();
    }
    
    /**
     * Version name from the package info, wrapped as {"value":...}.
     */
    public String getVersionName(){
    	JSONObject json  = new JSONObject();
    	try{
    		json.put("value", getPackageInfo(_app).versionName);
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
        return json.toString();
    }

	/**
	 * Returned as a bare int, unlike the sibling getters, which return JSON text.
	 */
	public int getVersionCode(){
        return getPackageInfo(_app).versionCode;
    }

	/**
	 * Looks up this package with GET_CONFIGURATIONS; any exception is logged and null is returned.
	 */
	private PackageInfo getPackageInfo(Context context){
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        }catch(Exception e){
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * The case-sensitive prefix test keeps the maker from being repeated: with maker "abc" and
     * model "abc X1" the value is "Abc X1"; with maker "abc" and model "X1" the two are joined
     * without a space as "AbcX1".
     */
    public String getDeviceName(){
    	String manufacturer= Build.MANUFACTURER;
    	String model = Build.MODEL;
    	if (model.startsWith(manufacturer)) {
    		JSONObject json  = new JSONObject();
        	try{
        		json.put("value", ""+capitalize(model));
        	}catch(JSONException e){
        		e.printStackTrace();
        	}
        	return json.toString();
        } else {
        	JSONObject json  = new JSONObject();
        	try{
        		json.put("value",  capitalize(manufacturer)+model);
        	}catch(JSONException e){
        		e.printStackTrace();
        	}
        	return json.toString();
        }
    } 
        
    /**
     * Upper-cases only the first character; null or "" gives "", and a string that already starts
     * upper case is returned unchanged.
     */
    public String  capitalize(String s) {
    	if (s == null || s.length() == 0) {
    		return "";
    	}
    	char first = s.charAt(0);
    	if (Character.isUpperCase(first)) {
    		return s;
    	} else {
    		return Character.toUpperCase(first) + s.substring(1);
    	}
    } 
    
    /**
	 * 获取本机的 MAC 地址
	 */
    public String getMACAddress(){
		// Reads the MAC from the current Wi-Fi connection info and wraps it as {"value":...}.
		WifiManager wm = (WifiManager) _app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		JSONObject json  = new JSONObject();
    	try{
    		json.put("value", wi.getMacAddress());
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
		return json.toString();
	}

	public String getTotalMem() {
		return Utils.getTotalMem();
	}

	public String getAvailMem() {
		return Utils.getAvailMem();
	}


    public static void print(String str) {
        Log.d(KYPlatform.TAG,str);
    }
    
    /**
     * Base version returns ""; getValue uses it for the "imei" name.
     */
    public String getImei(){
    	return "";
    }
    
    public Boolean isDebug(){
    	return _debug;
    }

    /**
     * 初始化application
     * @param app
     */
    public void onApplicationCreate(Application app){
        print("#onApplicationCreate");
    }

	private SharedPreferences preferences;
	private TelephonyManager tm;
	    /**
	     * Opens the private preferences file "fenrelia" and, when the activity is present, starts
	     * the input dialog handler and the recognizer. It then builds the orientation listener and
	     * enables it only if the device can report orientation.
	     */
	    public void onCreate(Bundle savedInstanceState) {
		preferences = _app.getSharedPreferences("fenrelia", Context.MODE_PRIVATE);
		print("#onCreate");
		if(_app != null) {
			mInputDialogHelper = new InputDialogHelper();
			mInputDialogHelper.StartInputDialogHandler(_app);
			VoiceXFUtils.initRecognizer(_app, "YOUR_XF_APP_ID");
		}

		// 横屏方向变化时通知Unity：4为正向横屏，3为反向横屏
		mOrientationListener = new OrientationEventListener(_app,SensorManager.SENSOR_DELAY_NORMAL){

			@Override
			public void onOrientationChanged(int rotation) {	
				// ORIENTATION_UNKNOWN is sent when the angle cannot be determined, and it is
				// ignored.
				if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN)
				{
					return;
				}
				// Readings within 10 degrees of 0 keep the default "4". Between 10 and 350 only
				// three windows count: 81–99 and 171–189 give "4", 261–279 gives "3", and any
				// other reading, such as 45, returns without changing anything.
				String flg = "4";
				if (rotation <= 350 && rotation >= 10){
					if (rotation > 80 && rotation < 100) {
						flg = "4";
					} else if (rotation > 170 && rotation < 190) {
						flg = "4";
					} else if (rotation > 260 && rotation < 280) {
						flg = "3";
					} else {
						return;
					}
				}
				// Sends only on a change. Because flg starts as "-1", the first usable reading
				// always sends; a reading of 270 sends {"code":"10021","value":"0,0,0,0,0,0,0,3"},
				// and later readings near 270 send nothing.
				if (!BasePlatform.this.flg.equals(flg)){
					BasePlatform.this.flg = flg;
					try{
						JSONObject json = new JSONObject();
						json.put("code", "10021");
						json.put("value", "0,0,0,0,0,0,0,"+BasePlatform.this.flg);
						KYPlatform.callbackjson(json.toString());
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
			}; 
			// On a device that cannot detect orientation the listener stays disabled and no 10021
			// events come from it; getScreenInfo can still report the rotation on request.
			if (mOrientationListener.canDetectOrientation() == true) 
			{
				mOrientationListener.enable();
			}
			else 
			{
				mOrientationListener.disable();
			}
    }

    /**
     * Last brightness read by getBrightness, on the 0–255 system scale.
     */
    int systemBrightness = 0;
    /**
     * Created in onCreate and disabled in onDestroy.
     */
    OrientationEventListener mOrientationListener;
    /**
     * Last orientation flag sent to Unity; "-1" matches neither "3" nor "4", so the first reading
     * is always reported.
     */
    private String  flg = "-1";
    
    /**
	 * 新的Intent被启动
	 * @param intent
	 */
    public void onNewIntent(Intent intent){
		print("#onNewIntent");
	}

    /**
	 * activity结束完，返回调用它的activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles two request codes from PictureUtils. An album pick resolves the chosen URI to a
        // file path, and a camera shot uses the fixed temporary file under external storage.
        // Either path then goes to changePictureSize when HeadImageCutType is 3, or otherwise to
        // the crop activity with the stored output path, size and type.
        print("#onActivityResult");
        if (requestCode == PictureUtils.FLAG_CHOOSE_IMG) {
            //如果用户在相册中成功选择了图片
            if (resultCode == Activity.RESULT_OK && data != null) {
            	Uri selectedImage = data.getData();
            	// A URI with an authority is a content URI, so the real file path is read from the
            	// MediaStore DATA column; without one, the URI's own path is taken as the file
            	// path.
            	if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
            		Cursor cursor = _app.getContentResolver().query(selectedImage, new String[]{MediaStore.Images.Media.DATA},
            	            null, null, null);
            	    if (cursor == null) {
            	        Toast.makeText(_app.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
            	    } else {
            	    	// Only the first row of the query is read.
            	    	cursor.moveToFirst();
            	    	String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            	    	cursor.close();
            	    	if(HeadImageCutType == 3) {
            	    		changePictureSize(path);
            	    	}else {
            	    		PictureUtils.startCropImageActivity(_app,path, HeadImagePath,HeadImageSize,HeadImageCutType);
            	    	}
            	    }
            	} else  {
    	    		if(HeadImageCutType == 3) {
    	    			changePictureSize(selectedImage.getPath());
            	    }else {
            	    	PictureUtils.startCropImageActivity(_app, selectedImage.getPath(), HeadImagePath,HeadImageSize,HeadImageCutType);
            	    }
            	}
            }
        }
        // A cancelled shot does not return RESULT_OK and is ignored.
        if (requestCode == PictureUtils.CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
        	String shot = Environment.getExternalStorageDirectory()+"/"+PictureUtils.TMP_PATH;
        	if(HeadImageCutType == 3) {
        		changePictureSize(shot);
    	    }else {
    	    	PictureUtils.startCropImageActivity(_app, shot, HeadImagePath,HeadImageSize,HeadImageCutType);
    	    }
        }
    }
    
    
    /**
	 * Activity运行
	 */
    public void onResume(){
		print("#onResume");
		// Relies on onCreate having created the helper.
		this.mInputDialogHelper.hideEditBoxMessage();
	}
    
    /**
	 * Activity销毁前
	 */
    public void onDestroy(){
		print("#onDestroy");
		// Relies on onCreate having created the listener.
		mOrientationListener.disable();
	}
    
    /**
	 * 重新启动
	 */
    public void onRestart(){
		print("#onRestart");
	}
    
    /**
	 * 暂停
	 */
    public void onPause(){
        print("#onPause");
	}
    
    /**
	 * onDestroy()前执行
	 */
    public void onStop(){
		print("#onStop");
	}
    
    /**
	 * onResume()前执行
	 */
    public void onStart(){
		print("#onStart");
	}
    
    /**
	 * 当前窗口获得焦点
	 */
    public void onWindowFocusChanged(boolean hasFocus){
		print("#onWindowFocusChanged");
	}
    
    /**
	 * 手机返回键按下
	 */
    public void onBackPressed(){
		// Only forwards the key press to Unity as code 10011 with an empty payload.
		print("#onBackPressed");
		KYPlatform.callback(10011, "");
	}
    
    /**
	 * 配置发生修改
	 * @param newConfig
	 */
    public void onConfigurationChanged(Configuration newConfig){
		print("#onConfigurationChanged");
	}
    
    public void onRestoreInstanceState(Bundle savedInstanceState){
		print("#onRestoreInstanceState");
	}
    
    /**
	 * 保存一些信息onRestoreInstanceState()onCreate()使用
	 * @param outState
	 */
    public void onSaveInstanceState(Bundle outState){
		print("#onSaveInstanceState");
	}

    public void attachBaseContext(Context base){
		print("#attachBaseContext");
	}
    
    /**
	 * 将主机名转换为IP
	 * @param params
	 */
    public String chgHostToIP(final JSONObject params){
    	// A null object, a missing key or an empty hostname gives "".
    	if(params!=null){
			try
			{
				final String hostname=params.getString("hostname");
				if(hostname!=null&&!"".equals(hostname)){
					return Utils.chgHostToIP(hostname);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
    	return "";
	}
    
    /**
	 * 显示确认框，返回确认信息
	 * @param params
	 */
    public String showConfirm(JSONObject params){
		// Needs both "tips" and "tag"; if either is missing, nothing is shown. The dialog is built
		// on the main thread and the method returns "" at once. The choice arrives later as code
		// 10017 for confirm or 10018 for cancel, each carrying the tag.
		print("#showConfirm");

		if(params != null) {
			try {
				final String scTips = params.getString("tips");
				final String scTag = params.getString("tag");

				if(_app != null) {
					Utils.runOnMain(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							new AlertDialog.Builder(_app)
							.setTitle(scTips)
							.setPositiveButton(WORD_CONFIRM,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									KYPlatform.callback(10017,scTag);
								}
							})
							.setNegativeButton(WORD_CANCEL,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									KYPlatform.callback(10018,scTag);
									dialog.cancel();
								}
							})
							.create().show();
							return false;
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

    /**
	 * 退出
	 */
    public void exit(JSONObject params){
		// The params are ignored; finish closes the activity, then System.exit ends the process.
		print("#exit");
		_app.finish();
		System.exit(0);
	}
    
    /**
	 * 是否是SDK中返回键
	 */
    public void isSdkPressback(JSONObject params){
		print("#isSdkPressback");
	}

    
    /**
	 * 从本地获取内容
	 * @param params 含需要获得内容的文件名 filename
	 */
    public String getFileContent(JSONObject params){
			
		// Reads the named file through Utils.getFiles and wraps its text as {"value":...}; a
		// missing "filename" key gives {"value":"0"}.
		try {
			String name=params.getString("filename");
			String content=Utils.getFiles(name);
			print("#getFileContent:"+content);
			JSONObject json = new JSONObject();
			json.put("value", content);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

    
    /**
	 * 重启游戏
	 */
    public String reStartGame(JSONObject param){

		// Starts KillSelfService with this package name and a 2000 ms delay unless one is already
		// running, then kills the current process.
		if (!isServiceRunning(_app, KillSelfService.class.getName())) {
			Intent intent = new Intent(_app, KillSelfService.class);
			intent.putExtra("PackageName", _app.getPackageName());
			intent.putExtra("Delayed", 2000L);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_app.startService(intent);
		}
		Process.killProcess(Process.myPid());
		return "{\"value\":\"0\"}";
	}

	/**
	 * Scans at most 100 running services for an exact class-name match; an empty name or a null
	 * context gives false.
	 */
	private boolean isServiceRunning(Context context, String serviceName) {
		if (TextUtils.isEmpty(serviceName) || context == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
		for (int i = 0; i < runningServices.size(); i++) {
			if (runningServices.get(i).service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
	
    /**
	 * 将assets中的资源文件拷贝到本地
	 */ 
    public String copyAssetsImageToSD(JSONObject param){
		// Copies the "kkk_res" asset to "logoPath" and then sends 10053; if the key lookup or the
		// copy throws, the callback is skipped. The result is {"value":"0"} either way.
		try {
			String logoPath = param.getString("logoPath");
			Utils.copyAssets("kkk_res", logoPath);
			{
				KYPlatform.callback(10053, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

	/**
	 * Writes the message from Unity to the log with a "###unity:" prefix.
	 */
	public String nativeLog(JSONObject param){
		try {
			String msg = param.getString("value");
			print("###unity:"+msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

		
    /**
	 * 获取SD卡路径
	 */
    public String getSDCardFile(JSONObject param){
    	// Three results: the app's external files directory when storage is mounted, {"value":"1"}
    	// when it is not, and {"value":"0"} on any exception.
    	try {
            String state = Environment.getExternalStorageState();
            if(state.equals(Environment.MEDIA_MOUNTED)) {//Check state of external storage
                String path= _app.getExternalFilesDir(null).getAbsolutePath();
                JSONObject json = new JSONObject();
            	json.put("value", path);
            	return json.toString();
            } else {
                return "{\"value\":\"1\"}";
            }

    	}catch(Exception e) {
    		print("###getSDCardFile");
    		print(e.getMessage());
    		e.printStackTrace();
    	}
    	return "{\"value\":\"0\"}";
    }


	/**
	 * "value" is the text "true" or "false" from IkkAssets.hasAsset.
	 */
	public String hasFile(JSONObject param) {
		try {
			String path = param.getString("assetPath");
			Boolean has = IkkAssets.hasAsset(path);
			print("hasFile:" + path + " has?:" + has);
			JSONObject json = new JSONObject();
			json.put("value", "" + has);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

	/**
	 * This and the two file operations below return {"value":"0"} at once and report later through
	 * callbacks that carry the whole original params JSON. Rename sends 10047 on completion and
	 * 10048 on failure.
	 */
	public String renameFile(JSONObject param) {
		try {
			String assetPath = param.getString("assetPath");
			String saveAssetPath = param.getString("targetPath");
			final String cbstr = param.toString();
			IkkAssets.renameFile(assetPath, saveAssetPath, new IIkkCallback<String>() {
				@Override
				public void OnFail(String cb) {
					KYPlatform.callback(10048, cbstr);
				}

				@Override
				public void OnComplete(String result) {
					KYPlatform.callback(10047, cbstr);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

	/**
	 * Delete sends 10050 on completion and 10049 on failure.
	 */
	public String deleteFile(JSONObject param) {
		try {
			String assetPath = param.getString("assetPath");
			final String cbstr = param.toString();
			IkkAssets.deleteFile(assetPath, new IIkkCallback<String>() {
				@Override
				public void OnComplete(String result) {
					KYPlatform.callback(10050, cbstr);
				}

				@Override
				public void OnFail(String result) {
					KYPlatform.callback(10049, cbstr);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

	/**
	 * Copy sends 10051 on completion and 10052 on failure.
	 */
	public String copyFile(JSONObject param) {
		try {
			String assetPath = param.getString("assetPath");
			String saveAssetPath = param.getString("targetPath");
			final String cbstr = param.toString();
			IkkAssets.copyAssetTo(assetPath, saveAssetPath, new IIkkCallback<String>() {
				@Override
				public void OnFail(String cb) {
					KYPlatform.callback(10052, cbstr);
				}

				@Override
				public void OnComplete(String result) {
					KYPlatform.callback(10051, cbstr);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":\"0\"}";
	}

	
    /**
	 * 返回键来到点击，要求UI操作在UI线程操作 相当于pressback
	 */
    public void pressback(JSONObject params){
    	// The params are ignored; the 11014 callback with "1" is posted to the main thread.
    	print("#pressback");
    	Utils.runOnMain(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				KYPlatform.callback(11014, "1");
				return false;
			}
		});
		return;
	}
    
    /**
	 * 获取当前亮度
	 */
    public String getBrightness(JSONObject params){

		// Side effect: if the system brightness mode is automatic, it is switched to manual. The
		// stored 0–255 value, or 255 if unset, is returned as a fraction; 128 gives "0.5019608".
		print("###getBrightness");
		try {
			if (Settings.System.getInt(_app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(_app.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		//当前系统亮度
		systemBrightness = Settings.System.getInt(_app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		print("###亮度："+String.valueOf(systemBrightness/255.0f));
		return String.valueOf(systemBrightness/255.0f);
	}
    
    /**
	 * 设置当前亮度
	 * @param params
	 */
    public String setBrightness(String[] params){

    	// Only the first array element is used, parsed as a float. On the main thread it sets this
    	// window's brightness to that value and writes the system setting as the value times 255,
    	// truncated, so 0.5 gives 127. A non-numeric first element throws NumberFormatException
    	// before anything is posted.
    	print("###setBrightness");
		final float brt = Float.parseFloat(params[0]);
		Utils.runOnMain(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				WindowManager.LayoutParams lp = _app.getWindow().getAttributes();
				lp.screenBrightness = brt;//设置当前activity的亮度 
				_app.getWindow().setAttributes(lp); 
				Settings.System.putInt(_app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int)(brt*255));
				
				return false;
			}
		});
		return ""; 
    }
    
    /**
	 * 获取当前网络类型
	 */
    public String getNetworkState(JSONObject params){

		// "1" when offline, "2" on Wi-Fi, "3" on any other connection.
		if(Utils.isConnected()){
			if (Utils.isWifi()) {
				return "2";
			} else {
				return "3";
			}
		} else {
			return "1";
		}
	}

    /**
	 * 当前电量
	 */
    public String getBattery(JSONObject params){

		// Reads the sticky battery broadcast by registering a null receiver. Returns
		// {"level":...,"style":...}, where style is "2" charging, "0" discharging or unknown, "1"
		// not charging and "3" full. On any exception the plain level text is returned instead of
		// JSON, which is "1" if the failure came before the level was read.
		int level = 1;
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = _app.registerReceiver(null, ifilter);
			level =  batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			String style = "0";
			switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					style = "2";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					style = "0";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					style = "1";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					style = "3";
					break;
				default:
					break;
			}
			print("###现在的电池电量："+level+"是否在充电："+style);
			JSONObject json = new JSONObject();
			json.put("level", String.valueOf(level));
			json.put("style", style);
			return json.toString();
		}catch (Exception e){
			return String.valueOf(level);
		}
	}


    /**
	 * 屏幕唤醒
	 * @param param
	 */
      public String startLock(JSONObject param){

      	// The params are ignored; Utils.startLock runs on the main thread after this returns.
      	print("#startLock");
		Utils.runOnMain(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Utils.startLock();
				return false;
			}
		});
		return "";
	}
      
      /**
  	 * 解锁屏幕
  	 * @param param
  	 */
      public String releaseLock(JSONObject param){

      	// The params are ignored; Utils.releaseLock runs on the main thread after this returns.
      	print("#releaseLock");
		Utils.runOnMain(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Utils.releaseLock();
				return false;
			}
		});
		return "";
	}

	/**
	 * Does nothing in this class.
	 */
	public void setRestartTime(final JSONObject params){

	}

    /**
	 * 设置需要获取的进程过滤器 android专属
	 * @param params
	 */
	public String setProcessFileters(final JSONObject params){
    	// Splits "value" on commas, so "a,b" gives two filters; a missing key keeps the previous
    	// array.
    	if(params!=null){
    		try{
    			String value=(String) params.get("value");
    			_processFileters=value.split(",");
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    	}
    	return "";
    }

	/**
	 * This and the other entry points that follow it log their name and return a fixed string.
	 */
	public String initSDK(JSONObject params){
		print("#initSDK");
		return "";
	}

	public String showLogin(JSONObject params){
		print("#showLogin");
		return "";
	}

	public String enterUserCenter(JSONObject params){
		print("#enterUserCenter");
		return "";
	}

	public String showPayPage(JSONObject params){
		print("#showPayPage");
		return "";
	}

	public String showMorePayPage(JSONObject params){
		print("#showMorePayPage");
		return "";
	}

	/**
	 * 根据type记录角色信息
	 * @param params
	 */
	public String sendData(JSONObject params){
		// Copies role fields according to "type". Each branch reads its keys in order, so a
		// missing key stops the branch with the earlier fields already updated, and an unknown
		// type changes nothing. Only "enterGameServer" and "createRole" set registerTime along
		// with the rest; "levelChange" updates just the name, the level and the two times.
		print("#sendData");
		if(params != null) {
			try {
				String type = params.getString("type");
				print("#callFunc:" + type);
				if (type.equals("setPlayerInfo")) {
					roleId = params.getString("roleUid");
					nick = params.getString("roleName");
					level = params.getString("level");
					serverId = params.getString("serverId");
					serverName = params.getString("serverName");
					uniteName = params.getString("shortAccount");
					vipLevel = params.getString("vipLevel");
					levelUpTime = params.getString("levelUpTime");
					guildName = params.getString("guildName");
					masonryBalance = params.getString("masonryBalance");
				} else if (type.equals("enterGameServer")) {
					serverId = params.getString("serverId");
					roleId = params.getString("roleUid");
					nick = params.getString("roleName");
					level = params.getString("level");
					serverName = params.getString("serverName");
					uniteName = params.getString("shortAccount");
					vipLevel = params.getString("vipLevel");
					registerTime = params.getString("createRoleTime");
					levelUpTime = params.getString("levelUpTime");
					guildName = params.getString("guildName");
					masonryBalance = params.getString("masonryBalance");
				} else if (type.equals("createRole")) {
					serverId = params.getString("serverId");
					roleId = params.getString("roleUid");
					nick = params.getString("roleName");
					level = params.getString("level");
					serverName = params.getString("serverName");
					uniteName = params.getString("shortAccount");
					vipLevel = params.getString("vipLevel");
					registerTime = params.getString("createRoleTime");
					levelUpTime = params.getString("levelUpTime");
					guildName = params.getString("guildName");
					masonryBalance = params.getString("masonryBalance");
					print(serverId + "," + roleId + "," + nick + "," + level + "," + serverName + "," + uniteName + ","
							+ vipLevel + "," + levelUpTime + "," + guildName + "," + vipLevel + "," + masonryBalance
							+ ",");
				} else if (type.equals("levelChange")) {
					nick = params.getString("roleName");
					level = params.getString("level");
					registerTime = params.getString("createRoleTime");
					levelUpTime = params.getString("levelUpTime");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String loginOut(JSONObject params){
		print("#loginOut");
		return "";
	}

	public String getChildChannel(JSONObject params){
		print("#getChildChannel");
		return "";
	}

	public String confirmUsername(JSONObject params){
		print("#confirmUsername");
		// Returns the fixed WORD_HASLOGIN text whatever the params hold.
		return WORD_HASLOGIN;
	}

	public String getSdkSuffix(JSONObject params){
		print("#getSdkSuffix");
		// Fixed suffix text in this class.
		return "default";
	}

	public String getLoginMessage(JSONObject params){
		print("#getLoginMessage");
		return "";
	}

	public String getChannelId(JSONObject params){
		print("#getchannelid");
		return "";
	}



	/**
	 * Returns the string that Utils.getMetaDataStr finds for the key XG_V2_ACCESS_ID and logs it
	 * under a separate tag.
	 */
	public String notifyAppId(JSONObject params){
		String xgAppid = Utils.getMetaDataStr("XG_V2_ACCESS_ID");
		Log.d("bztx_xg", "###xgAppid:" + xgAppid);
		return xgAppid;
	}



	/**
	 * Same lookup for the key XG_V2_ACCESS_KEY.
	 */
	public String notifyAppKey(JSONObject params){
		String xgAppKey = Utils.getMetaDataStr("XG_V2_ACCESS_KEY");
		Log.d("bztx_xg", "###xgAppKey:" + xgAppKey);
		return xgAppKey;
	}



	/**
	 * 开始录音
	 * @param params
	 */
	public String startVoice(JSONObject params){
		// Starts recording to "path" on the calling thread, not the main thread; a null object
		// only logs.
		if(params != null) {
			try {
				String path = params.getString("path");
				VoiceUtils.startVoice(path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.d(KYPlatform.TAG, "start voice error params.");
		}
		return "";
	}

	/**
	 * 结束录音
	 * @param params
	 */
	public String stopVoice(JSONObject params){
		// The stop is posted to the main thread with the given "type", so it happens after this
		// returns.
		if(params != null) {
			try {
				final String type = params.getString("type");
				Utils.runOnMain(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						VoiceUtils.stopVoice(type);

						return false;
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(KYPlatform.TAG, "stopXunfeiVoice error params.");
		}

		return "";
	}


	public String playVoiceStop(JSONObject params){
		VoiceUtils.playVoiceStop();

		return "";
	}

	/**
	 * If the named file is missing, the same name with ".pcm" replaced by ".wav" is played
	 * instead, so "a.pcm" becomes "a.wav"; that second path is not checked.
	 */
	public String playVoice(JSONObject params){
		if(params != null) {
			try {
				String filepath = params.getString("value");
				File file = new File(filepath);
				if (file.exists()) {
					VoiceUtils.playVoice(filepath);
				} else {
					filepath = filepath.replace(".pcm", ".wav");
					VoiceUtils.playVoice(filepath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.d(KYPlatform.TAG, "play voice error params.");
		}
		return "";
	}

	/**
	 * Hands the "value" path to VoiceUtils.delFile.
	 */
	public String delFile(JSONObject params){
		if(params != null) {
			try {
				VoiceUtils.delFile(params.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.d(KYPlatform.TAG, "delFile error params.");
		}
		return "";
	}

	/**
	 * Sends the ".amr" sibling of "filepath", so "rec.wav" sends "rec.amr", and uploads nothing if
	 * that file does not exist. "msg" is read only in that case and split into pipe-separated
	 * "key,value" form fields: "a,1|b,2" gives a=1 and b=2. A piece without a comma is skipped,
	 * and any third part is ignored. The file goes under the field "ky_file".
	 */
	public String uploadFile(JSONObject params){
		if(params != null) {
			try {
				String filepath = params.getString("filepath");
				String remotepath = params.getString("remotepath");

				String filepath_amr = filepath.replace(".wav", ".amr");

				File file=new File(filepath_amr);
				if (file.exists()){
					String msg = params.getString("msg");

					Map<String, String> m = new HashMap<String, String>();
					Map<String, File> f = new HashMap<String, File>();

					String[] value = msg.split("\\|");

					if (value.length > 0) {
						for (String str:value) {
							String[] item = str.split(",");
							if (item.length > 1) {
								m.put(item[0], item[1]);
							}
						}
					}

					f.put("ky_file", file);
					VoiceUtils.upload(remotepath, f, m);
				} else {
					Log.e(KYPlatform.TAG, "uploadFile, the local file is not exits.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(KYPlatform.TAG, "uploadFile error params.");
		}
		return "";
	}

	/**
	 * Saves to "filepath" with ".pcm" replaced by ".wav", the same name playVoice falls back to.
	 */
	public String downloadFile(JSONObject params) {
		if(params != null) {
			try {
				String remotepath = params.getString("remotepath");
				String filepath = params.getString("filepath");
				filepath = filepath.replace(".pcm", ".wav");
				VoiceUtils.download(remotepath, filepath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(KYPlatform.TAG, "downloadFile error params.");
		}
		return "";
	}


	/**
	 * Always returns ""; the start is posted to the main thread by the helper.
	 */
	public String startXunfeiVoice(JSONObject params){
		startHasPerXunfeiVoice(params);
		return "";
	}

	/**
	 * Uses the "value" key as the recording path; a null object only logs.
	 */
	private void startHasPerXunfeiVoice(JSONObject params) {
		print("startXunfeiVoice:" + params);
		if(params != null) {
			try {
				final String path = params.getString("value");
				Utils.runOnMain(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						VoiceXFUtils.StartXFVoiceWithPath(path);

						return false;
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(KYPlatform.TAG, "startXunfeiVoice error params.");
		}
	}

	/**
	 * The stop is posted to the main thread with the given "type".
	 */
	public String stopXunfeiVoice(JSONObject params){
		print("stopXunfeiVoice:" + params);
		if(params != null) {
			try {
				final String type = params.getString("type");
				Utils.runOnMain(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						VoiceXFUtils.StopXFVoice(type);

						return false;
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(KYPlatform.TAG, "stopXunfeiVoice error params.");
		}

		return "";
	}

    /**
     * Passes the "value" text to VoiceUtils unchanged.
     */
    public  String setVoiceVolume(JSONObject params) {
		if(params != null) {
			try {
				String value = params.getString("value");
				VoiceUtils.setVoiceVolume(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	return "";
	}

	/**
	 * These fields are reused by getWifi; msg keeps the last formatted text.
	 */
	private WifiManager wifiManager = null;
	private WifiInfo wifiInfo       = null;
	private String msg= "";
	/**
	 * Joins nine connection fields with commas: signal level on a 0–9 scale from the RSSI, raw
	 * RSSI, BSSID, hidden flag, IPv4 address as an int, link speed, MAC, network id and SSID. A
	 * null params object or a swallowed exception returns msg as it stood, which starts as "".
	 */
	public String getWifi(JSONObject params) {
		if(params != null) {
			try{
			wifiManager = (WifiManager) _app.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			msg = String.format("%d,%d,%s,%b,%d,%d,%s,%d,%s", WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10),wifiInfo.getRssi(),wifiInfo.getBSSID(),wifiInfo.getHiddenSSID(),wifiInfo.getIpAddress()
					,wifiInfo.getLinkSpeed(),wifiInfo.getMacAddress(),wifiInfo.getNetworkId(),wifiInfo.getSSID());
			} catch(Exception e){
			}
		}
		return msg;
	}

	/**
	 * Each "a,b" pair in "msg" is both sent as a form field and passed as two integers to
	 * PictureUtils.createBitmap. The resulting bitmap is saved back over the local file, so later
	 * pairs start from the already rewritten file. A non-numeric pair throws
	 * NumberFormatException, which the JSONException handler does not catch.
	 */
	public String uploadPictureFile(JSONObject params){
		if(params != null) {
			try {
				String remotepath = params.getString("remotePath");
				String filepath = params.getString("loaclPath");

				File file=new File(filepath);
				if (file.exists()){
					String msg = params.getString("msg");

					Map<String, String> m = new HashMap<String, String>();
					Map<String, File> f = new HashMap<String, File>();

					String[] value = msg.split("\\|");

					if (value.length > 0) {
						for (String str:value) {
							String[] item = str.split(",");
							if (item.length > 1) {
								m.put(item[0],item[1]);
								Bitmap resized = PictureUtils.createBitmap(filepath,Integer.parseInt(item[0]),Integer.parseInt(item[1]));
								PictureUtils.saveBitmapForPath(resized,filepath);
							}
						}
					}

					f.put("ky_file", file);
					VoiceUtils.upload(remotepath, f, m);
				} else {
					Log.e(KYPlatform.TAG, "uploadFile, the local file is not exits.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(KYPlatform.TAG, "uploadFile error params.");
		}
		return "";
	}

	/**
	 * Saves "remotePath" to "localPath" with no renaming, unlike downloadFile.
	 */
	public String downloadPictureFile(JSONObject params) {
		if(params != null) {
			try {
				String remotepath = params.getString("remotePath");
				String filepath = params.getString("localPath");
				VoiceUtils.download(remotepath, filepath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(KYPlatform.TAG, "downloadFile error params.");
		}
		return "";
	}

	/**
	 * "value" is in whole seconds, so "2" vibrates for 2000 ms; a non-integer throws
	 * NumberFormatException.
	 */
	public String vibrate(JSONObject params) {
		Vibrator vibrator = (Vibrator)_app.getSystemService(Context.VIBRATOR_SERVICE);
		if(params != null) {
			try {
				String seconds = params.getString("value");
				int millis = Integer.parseInt(seconds) * 1000;
				vibrator.vibrate(millis);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Joins entries as "key=value" with "&". {a=1,b=2} can come out as "a=1&b=2" or "b=2&a=1",
	 * since HashMap order is not fixed; values are not URL-encoded.
	 */
	protected String mapToString(HashMap<String, Object> keyVal) {
		StringBuilder sb = new StringBuilder();
		for (Entry<String, Object> entry : keyVal.entrySet()) {
			String key = entry.getKey();
			String val = String.valueOf(entry.getValue());
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(val);
		}
		return sb.toString();
	}

	/**
	 * Joins values with the separator "#@$": ("a", 1, null) gives "a#@$1#@$null", and no arguments
	 * give "".
	 */
	protected String arrayToString(Object... arrValue) {
	StringBuilder sb = new StringBuilder();
	for(Object val : arrValue) {
	if(sb.length() != 0) {
	sb.append("#@$");
	}
	sb.append(val);
	}
	return sb.toString();
}

	/**
	 * A null map gives ""; the result is logged at error level under its own tag.
	 */
	protected String mapToJsonString(HashMap<String, Object> keyVal) {
		if (keyVal == null){
			return "";
		}
		JSONObject jsonObject = new JSONObject(keyVal);
		String str = jsonObject.toString();
		Log.e("KUYOULOG", "mapToJsonString:"+str);
		return str;
	}

	/**
	 * Echoes "value" only for 50, 55, 512 and 1041, and gives "" for any other number; a
	 * non-numeric value throws NumberFormatException.
	 */
	public String isSupport(JSONObject params) {
		if(params != null) {
			try {
				String support = params.getString("value");
				int supportnumber = Integer.parseInt(support);
				print("###Supportnumber:"+supportnumber);
				if (supportnumber == 50 || supportnumber == 55 || supportnumber == 512 || supportnumber == 1041){
					return support;
				}else {
					return "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			return "";
		}
		return "";
	}

	/**
	 * Records the camera as the source for the next customCut and forwards "value" to Unity as
	 * code 10101.
	 */
	public String pressCamera(JSONObject params){
    	selectCamera = true;
		if(params != null) {
			try {
				String value = params.getString("value");
				KYPlatform.callback(10101,value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Same as pressCamera, but records the album as the source.
	 */
	public String pressAlbum(JSONObject params){
    	selectCamera = false;
		if(params != null) {
			try {
				String value = params.getString("value");
				KYPlatform.callback(10101,value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * False until pressCamera runs, so customCut opens the album by default.
	 */
	boolean selectCamera;

	/**
	 * Crop output path, side length in pixels kept as text and parsed where used, and cut type;
	 * cut type 3 makes onActivityResult resize with changePictureSize instead of opening the crop
	 * activity.
	 */
	String HeadImagePath = Environment.getExternalStorageDirectory().getPath()+"/clip.png";
	String HeadImageSize = "300";
	int HeadImageCutType = 1;

	/**
	 * A missing key stops the reads and leaves the later settings as they were, yet the camera or
	 * album is still opened. "HeadImageCutType" must be an integer string, or
	 * NumberFormatException escapes.
	 */
	public String customCut(JSONObject params){
		if(params != null) {
			try {
				HeadImagePath = params.getString("HeadImagePath");
		    	HeadImageSize = params.getString("HeadImageSize");
		    	HeadImageCutType = Integer.parseInt(params.getString("HeadImageCutType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (selectCamera) {
			PictureUtils.startCamera(_app);
		}else {
			PictureUtils.startAlbum(_app);
		}
		
		return "";
	}
	
	/**
	 * Decodes the whole image and scales each axis to HeadImageSize independently, so the aspect
	 * ratio is not kept. A 1200×800 picture with size "300" gets scales 0.25 and 0.375 and becomes
	 * 300×300, written to HeadImagePath.
	 */
	public void changePictureSize(String picturePath) {
		int newWidth=Integer.parseInt(HeadImageSize);
		int newHeight=Integer.parseInt(HeadImageSize);
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = false;
	    Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
	    int width = options.outWidth;
	    int height = options.outHeight;
	    Matrix matrix = new Matrix();
	    float scaleWidth = ((float) newWidth / width);
	    float scaleHeight = ((float) newHeight / height);
	    matrix.setScale(scaleWidth,scaleHeight);
	    Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
	              matrix, true);
	    PictureUtils.saveBitmapForPath(newBitmap,HeadImagePath);
	}
	
	/**
	 * Passes HeadImageSize as both scale arguments to PictureUtils.ratio and saves the result at
	 * the new path. Returns that path only when saving reports success, otherwise "".
	 */
	public String changePictureName(JSONObject params) {
		try {
			String oldPicPath = params.getString("oldPicPath");
			String newPicPath = params.getString("newPicPath");
			float scale = Integer.parseInt(HeadImageSize);
			if(PictureUtils.saveBitmapForPath(PictureUtils.ratio(oldPicPath,scale,scale),newPicPath)) {
				return newPicPath;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Utils.getMemory result turned into text.
	 */
	public String getMemory(){
		return Utils.getMemory()+"";
	}

	/**
	 * Sends the current display rotation to Unity as code 10021, in the same shape the orientation
	 * listener uses, and also returns that JSON; a JSON error returns a fixed fallback ending in
	 * 1.
	 */
	public String getScreenInfo() {
		try{
			String rotation = Utils.getDisplayRotation(_app)+"";
			JSONObject json  = new JSONObject();
			json.put("code", "10021");
			json.put("value", "0,0,0,0,0,0,0,"+rotation);
			String str=json.toString();
			KYPlatform.callbackjson(str);
			return str;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return "{\"value\":\"0,0,0,0,0,0,0,1\"}";

	}
	
	/**
	 * The "value" text and the six fixed numeric strings are passed straight to the helper.
	 */
	public String showEditBox(JSONObject params) {
		if(params != null) {
			try {
				String value = params.getString("value");
				mInputDialogHelper.showInputDialog(_app,value,"120","80","150","60","60","60"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ""; 
	}

	/**
	 * "0" locks landscape, "1" locks reverse landscape, and any other value lets the sensor choose
	 * between the two.
	 */
	public String setScreenOrientation(JSONObject params) {
		if (null != _app){
			if(params != null) {
				try {
					String value = params.getString("value");
					if(value.equals("0")) {
							_app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else if (value.equals("1")) {
							_app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}else {
							_app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Opens the "value" URL with ACTION_VIEW from the main thread; a missing key does nothing.
	 */
	public String showBrowser(JSONObject params){
		if(params!=null){
			try{
				final String url=params.getString("value");
				Utils.runOnMain(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						_app.startActivity(intent);
						return false;
					}
				});
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Hands the "value" path to Utils.saveImageToGallery with the activity.
	 */
	public String saveImageToAlbum(JSONObject params){
		if(params!=null){
			try{
				String path=params.getString("value");
				Utils.saveImageToGallery(_app, path);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Returns {"value":"1"} at once; the outcome arrives later as code 16001 with "1", and only
	 * when checkPer reports success.
	 */
	public String initPermission(JSONObject params) {

		PermissionUtil.currentPermissionIndex = 0;
		PermissionUtil.checkPer(_app, new PermissionUtil.RequestPermissionSuccess() {

			@Override
			public void onSuccess() {
				KYPlatform.callback(16001, "1");
			}
		});
		return "{\"value\":\"1\"}";
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    //VALUE type,
	//String url,上传网络路径
	//String path,本地保存路径
	//String size,裁剪的图片大小
	//String fileSize,上传压缩图片大小 默认100
	//String fileType,上传文件类型 默认jpg
	//String timeStamp,时间戳
	//String ext上传扩展参数 没有传空字符串""
	public String icon(JSONObject params){
		// Missing keys take the defaults below, and params must be non-null because getJValue
		// calls has on it. "size" is "W*H", so "300*200" crops to 300 by 200, while a single
		// number or non-numbers fall back to 400 by 400. A non-numeric "fileSize" falls back to
		// 50, not the default "100". A type other than "camera" or "photo" registers the listener
		// but opens nothing.
		String defaultUrl = "";
		String defaultSize = "400*400";
		String defaultFileSize = "100";
		String defaultFileType = "jpg";
		String defaultPath = "";
		String defaultTimeStamp = System.currentTimeMillis()+"";
		String defaultExt = "";
		String defaultType = "camera";//camera 调用系统相机 photo 调用系统相册
		String type = getJValue(params, "type", defaultType);
		final String url = getJValue(params, "url",defaultUrl);
		String path = getJValue(params, "path",defaultPath );
		String size = getJValue(params, "size",defaultSize );
		String fileType = getJValue(params, "fileType",defaultFileType );
		String fileSize = getJValue(params, "fileSize",defaultFileSize );
		final String timeStamp = getJValue(params, "timeStamp",defaultTimeStamp );
		final String ext = getJValue(params, "ext",defaultExt );

		Integer compressSize;
		try{
			compressSize = Integer.valueOf(fileSize);//上传压缩大小
		}catch (NumberFormatException e){
			e.printStackTrace();
			compressSize = 50;
		}

		int[] cropSizeArr = new int[2];
		String sizeArr[] = size.split("\\*");
		try{
			if(sizeArr.length<2){
				throw new NumberFormatException("");
			}
			cropSizeArr[0] = Integer.valueOf(sizeArr[0]);
			cropSizeArr[1] = Integer.valueOf(sizeArr[1]);
		}catch (NumberFormatException e){
			e.printStackTrace();
			cropSizeArr[0] = 400;
			cropSizeArr[1] = 400;
		}

		ImageUtil.getInstance().init(this._app,cropSizeArr,path,fileType,compressSize);
		ImageUtil.getInstance().addCropListener(new ImageUtil.CropListener() {
			@Override
			public void onSuccess(String savePath) {
				// With no url there is nowhere to upload, so code 2 is reported with the saved
				// path.
				if("".equals(url)){
					iconCall(2,savePath,url,"url为空",timeStamp);
					return;
				}
				// The timestamp is added to the query, and "ext" becomes the pipe-separated form
				// fields of the upload.
				uploadImage(savePath,url+"?timeStamp="+timeStamp,ext,timeStamp);
			}

			@Override
			public void onError(int code,String msg) {
				// Crop errors pass on their own code and message as uploadcode and ext.
				iconCall(code,"",url,msg,timeStamp);
			}
		});

		if("camera".equalsIgnoreCase(type)){
			ImageUtil.getInstance().choiceCamera(this._app);
		}else
		if("photo".equalsIgnoreCase(type)){
			ImageUtil.getInstance().choicePhoto(this._app);
		}
		return "";
	}

	/**
	 * Sends one JSON object with code 536. uploadcode is "1" for a finished upload, "-1" for a
	 * failed one, "2" for an empty url, or the crop error code; the message goes under "ext".
	 */
	private void iconCall(int uploadcode,String path,String url,String ext,String timeStamp){
		HashMap map = new HashMap();
		map.put("code",536);
		map.put("uploadcode",uploadcode+"");
		map.put("path",path);
		map.put("url",url);
		map.put("ext",ext);
		map.put("timeStamp",timeStamp);
		KYPlatform.callbackjson(mapToJsonString(map));
	}


	/**
	 * A missing file returns without any callback, so Unity hears nothing for that crop. Upload
	 * completion code 0 maps to uploadcode 1 and any other code to -1, with the response text as
	 * ext.
	 */
	public void uploadImage(final String filepath, String remotepath,String msg,final String timeStamp){
		File file=new File(filepath);
		if (file.exists()){
			final String serverPath = remotepath;

			Map<String, String> m = new HashMap<String, String>();
			Map<String, File> f = new HashMap<String, File>();

			String[] value = msg.split("\\|");

			if (value.length > 0) {
				for (String str:value) {
					String[] item = str.split(",");
					if (item.length > 1) {
						m.put(item[0], item[1]);
					}
				}
			}

			f.put("ky_file", file);
			Utils.postAsyn(serverPath, m, f, new IHttpHandler() {
					@Override
					public void onComplete(int code, Object data) {
						if(code==0){
								iconCall(1,filepath,serverPath,data.toString(),timeStamp);
						}else{
								iconCall(-1,filepath,serverPath,data.toString(),timeStamp);
						}
					}
			});
    	}
    }
	/**
	 * Returns def when the key is absent or its value cannot be read as a string; params must be
	 * non-null.
	 */
	public String getJValue(JSONObject params,String key,String def){
		String value = def;
		if(params.has(key)){
			try{
				value = params.getString(key);
			}catch (JSONException e){
				e.printStackTrace();
				value = def;
			}
		}
		return value;
	}

	private void download(String path, String filepath, IHttpHandler httpHandler) {
		Utils.downloadAsyn(path, filepath, httpHandler);
	}

	/**
	 * An empty url or path answers "500" at once. On completion, code 0 means the data is a map
	 * holding "remotePath" and "localPath", and "1" is sent. Code 1 sends "-1" with the data text,
	 * and any other code sends "500" with empty fields.
	 */
	public String downLoadImageFile(JSONObject params) {
		String url = getJValue(params, "url","");
		String path = getJValue(params, "path","");
		if("".equals(url)||"".equals(path)){
			downLoadImageFileCallback("500",path,url,"");
			return "";
		}

		download(url, path, new IHttpHandler() {
					@Override
					public void onComplete(int code, Object data) {
						if(code == 0){
							Map paths = (Map)data;
							String remotePath = (String)paths.get("remotePath");
							String localPath = (String)paths.get("localPath");
							downLoadImageFileCallback("1",localPath,remotePath,"");
						}else if(1==code){
							downLoadImageFileCallback("-1","","",data.toString());
						}else{
							downLoadImageFileCallback("500","","","");
						}
					}
				}
		);

		return "";
	}

	/**
	 * Sends code 72 with downloadCode, path, url and ext; a JSON error still sends whatever was
	 * put before it.
	 */
	private void downLoadImageFileCallback(String downloadcode,String path,String url,String ext){
		JSONObject json = new JSONObject();
		try{
			json.put("code",72);
            json.put("downloadCode",downloadcode);
            json.put("path",path);
            json.put("url",url);
			json.put("ext",ext);
		}catch (JSONException e){
			e.printStackTrace();
		}
		KYPlatform.callbackjson(json.toString());
	}

	/**
	 * This and the entry points that follow it return fixed values in this class.
	 */
	public String notifyReg(JSONObject params) {
		return  "";
	}

	public String notifyUnreg(JSONObject params) {
		return "";
	}

	public String notifySet(JSONObject params) {
		return "";
	}

	public String notifyClean(JSONObject params) {
		return "";
	}

	public String notifySetTag(JSONObject params) {
		return "";
	}

	public String notifyDelTag(JSONObject params) {
		return "";
	}

	public String notifyToken(JSONObject params) {
		return "";
	}

	public String chkServerlist(JSONObject params) {
		return "";
	}

	public String authorize(JSONObject params) {
		return "";
	}

	public String isAuthorize(JSONObject params) {
		return "";
	}

	public String isSupportAuthorize(JSONObject params) {
		return "";
	}

	public String removeAuthorize(JSONObject params) {
		return "";
	}

	public String getUserInfo(JSONObject params) {
		return "";
	}

	public String share(JSONObject params) {
		return "";
	}

	/**
	 * Fixed {"value":"0"} here.
	 */
	public String getSDKId() {
		return "{\"value\":\"0\"}";
	}

	public int getFenreliaId() {
		return 0;
	}

	public String checkPermission(JSONObject params) {
		return "";
	}

	public String userPayLimitFunc(JSONObject params) {
		return "";
	}

	/**
	 * Returns the text "false", not JSON.
	 */
	public String hasUserCenter(JSONObject params) {
		print("#hasUserCenter");
		return "false";
	}

	/**
	 * Returns the text "false", not JSON.
	 */
	public String hasLoginOut(JSONObject params) {
		print("#hasLoginOut");
		return "false";
	}

	public String getPlatformList(JSONObject params) {
		return "";
	}

	public String serverBindPhone(JSONObject params) {
		return "";
	}

	public String chkPhoneBinding(JSONObject params) {
		return "";
	}

	public String showPhoneBinding(JSONObject params) {
		return "";
	}

	public String webAccount(JSONObject params) {
		return "";
	}

	public String isClientValid(JSONObject params) {
		return "";
	}

	public String chkANTI(JSONObject params) {
		return "";
	}

	public String showFaceBookGift(JSONObject params) {
		return "";
	}

	public String checkSVIP(JSONObject params) {
		return "";
	}

	public String pressSVIP(JSONObject params) {
		return "";
	}

	public String showFiveStart(JSONObject params) {
		return "";
	}

	public String showRrevent(JSONObject params) {
		return "";
	}

	public String pressGMMsg(JSONObject params) {
		return "";
	}

	public String showTWService(JSONObject params) {
		return "";
	}

	public String showTWVIP(JSONObject params) {
		return "";
	}

	public String isTwCurrency(JSONObject params) {
		return "";
	}

	public String isshowSDKBtn(JSONObject params) {
		return "";
	}

	public String showKRGift(JSONObject params) {
		return "";
	}

	public String openGmPage(JSONObject params) {
		return "";
	}

	public String pressOppoUrl(JSONObject params) {
		return "";
	}

	public String bindAccount(JSONObject params) {
		return "";
	}

	public String showTVDialog(JSONObject params) {
		return "";
	}

	public String show3kKefu(JSONObject params) {
		return "";
	}

	public String showCustomerService(JSONObject params) {
		return "";
	}

	public String pressCustomerService(JSONObject params) {
		return "";
	}

	public String showYYBBtn(JSONObject params) {
		return "";
	}

	public String pressRealName(JSONObject params) {
		return "";
	}

	public String showTWFiveStart(JSONObject params) {
		return"";
	}

	public String transferAccount(JSONObject params) {
		return"";
	}
}
