/*
 * Hosts the three bottom tabs (home, orders, me) in the R.id.content container and does the app's
 * start-up work in onCreate. That work covers the GPS and network checks, the picture folder,
 * fetching server settings and, when the "auto" preference is set, a silent login with the saved
 * credentials. Server calls are synchronous on the UI thread, which the relaxed StrictMode policy
 * allows. Every tab change goes through setChioceItem, which swaps the fragment, resets the icons
 * through FragmentReplace and tracks currentItem; the "me" tab opens LoginActivity instead when no
 * user name and password are stored. onActivityResult reacts to the result codes from login, from
 * the order screen and to RESULT_OK.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.Fragment.HomeFragment;
import com.example.xueqiao.Fragment.MeFragment;
import com.example.xueqiao.Fragment.SendListFragment;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.Login;
import com.example.xueqiao.Util.PictureTailorTool;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

//首页
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout home_layout, receive_layout, me_layout;
	private TextView barText,home_text,receive_text,me_text;
	private ImageView home_image, receive_image, me_image;
	FragmentManager fManager;

	private SharedPreferences myShared;
	private GlobalVarApp global;
	private LocationManager lm;
	/**
	 * Time of the last unconfirmed back press in ms; starting at 0 means the first press always
	 * shows the exit hint, since now minus 0 is far above 2000.
	 */
	private long exitTime = 0;

	private HomeFragment home;

	private SendListFragment sendList;

	private MeFragment me;

	/**
	 * Index of the shown tab (0 home, 1 orders, 2 me); onClick compares against it to skip
	 * reselecting the current tab.
	 */
	private int currentItem = 0;

	private Button bLogin;
	
	/**
	 * Result codes read in onActivityResult; LoginActivity returns 1000 both after a login and
	 * after registration.
	 */
	public static final int GoBack_Login  = 1000;
	public static final int GoBack_SendList = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 去掉android.os.NetworkOnMainThreadException异常
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().penaltyLog().build();
		// Replaces the default thread policy with one that only logs network use, so the
		// synchronous Connect calls here and in LoginActivity don't throw
		// NetworkOnMainThreadException. It must be set before the first call.
		StrictMode.setThreadPolicy(policy);

		// Only shows a hint and opens the location settings screen when GPS is off; start-up
		// continues either way.
		initGps();
		// 判断网络连接情况
		boolean IFConnect = isNetworkAvailable(MainActivity.this);
		// This is only a warning: start-up carries on, and the server calls below may still throw.
		if (!IFConnect) {
			Toast.makeText(getApplicationContext(), "当前网络不给力！", Toast.LENGTH_LONG)
					.show();
		}

		global = (GlobalVarApp) getApplicationContext();

		String strPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getPath();
		// The picture path is stored on the shared application object before the temp subfolder
		// under it is created.
		global.setAppPicPath(strPath);

		String tempSavePath = strPath + "/temp/";

		try {
			PictureTailorTool.IFFilePath(tempSavePath);
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "图片路径创建失败!",
					Toast.LENGTH_LONG).show();
		}

		// 获取服务器的一些参数
		String url = global.getUrl() + "/AndroidSend_AndroidGetServerSetData.action";
		String strRead = "";

		try {
			// A null second argument sends no parameters. The reply must be a JSON map whose
			// "code" is "OK"; its "desc" value is itself a JSON string, decoded into a second map
			// for the interval and the service phone. Any failure keeps the earlier values and
			// only shows a toast.
			strRead = Connect.GetServerData(url, null);
			if (!StringTool.IfNull(strRead)) {
				Gson gson = new Gson();
				Type listType = new TypeToken<HashMap<String, String>>() {
				}.getType();
				HashMap<String, String> temp = gson.fromJson(strRead, listType);
				String isSucceed = temp.get("code");
				if ("OK".equals(isSucceed)) {
					strRead = temp.get("desc");
					HashMap<String, String> temp1 = gson.fromJson(strRead,listType);
					global.setTimeInterval(temp1.get("Interval"));
					global.setServicePhone(temp1.get("ServicePhone"));
				}
			}
		} catch (Exception e1) {
			Toast.makeText(MainActivity.this, "当前网络不给力,无法连接到服务器！",
					Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}

		initViews();
		
		// 获取SharedPreferences对象
		myShared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// 是否自动登录
		Boolean IFAutoLogin = myShared.getBoolean("auto", false);
		
		if (IFAutoLogin) {
			// 获取可编辑对象
			SharedPreferences.Editor editor = myShared.edit();
			String userName = myShared.getString("userName", "");
			String userPwd = myShared.getString("userPwd", "");
			url = global.getUrl()
					+ "/AndroidSend_AndroidGetLogin.action";
			try {
				Gson gson = new Gson();
				UserBean bean = new UserBean();
				bean.setUserName(userName);
				bean.setUserPwd(userPwd);
				bean.setTypeLogin("0");
				// 向服务端验证用户名和密码是否正确
				strRead = Connect.GetServerData(url, "REG=" + gson.toJson(bean));

				Type listType = new TypeToken<HashMap<String, Object>>() {
				}.getType();
				// 将Json数据解析
				HashMap<String, Object> tempMap = gson.fromJson(strRead, listType);
				if (tempMap.containsKey("info")) {
					// 解析info数据
					strRead = tempMap.get("info").toString();
					listType = new TypeToken<ErrorBean>() {}.getType();
					ErrorBean errorMap = gson.fromJson(strRead, listType);
					// 判断用户名和密码是否正确
					if ("OK".equals(errorMap.getCode())) {

						if (tempMap.containsKey("user")) {
							// 解析user数据
							strRead = gson.toJson(tempMap.get("user"));
							listType = new TypeToken<UserBean>() {
							}.getType();
							UserBean userBean = gson.fromJson(strRead, listType);
							global.setuBean(userBean);
							// bLogin is assigned in initViews, so initViews must run before this
							// block.
							bLogin.setVisibility(View.GONE);
						} else {
							// 将自动登录的标志设为false
							editor.putBoolean("auto", false);
						}
					} else {
						// 将自动登录的标志设为false
						editor.putBoolean("auto", false);
					}
				} else {
					// 将自动登录的标志设为false
					editor.putBoolean("auto", false);
				}
			} catch (Exception e) {
				// 将自动登录的标志设为false
				editor.putBoolean("auto", false);
			}
			editor.commit();
		}
		
		// fManager must be set before setChioceItem(0) begins a transaction on it.
		fManager = getSupportFragmentManager();

		//极光推送
		JPushInterface.setDebugMode(true); 
        JPushInterface.init(this); 
		
		// 第一次启动时选中第0个tab
		setChioceItem(0);
		// setChioceItem updates currentItem only for tab 2, so callers set it for tabs 0 and 1
		// themselves.
		currentItem = 0;

	}

	/**
	 * 初始化页面组件
	 */
	public void initViews() {

		//初始化图标
		home_image = (ImageView) findViewById(R.id.home_image);
		receive_image = (ImageView) findViewById(R.id.receive_image);
		me_image = (ImageView) findViewById(R.id.me_image);

		//初始化文字
		barText = (TextView) findViewById(R.id.barText);
		
		//初始化layout
		home_layout = (RelativeLayout) findViewById(R.id.home_layout);
		receive_layout = (RelativeLayout) findViewById(R.id.receive_layout);
		me_layout = (RelativeLayout) findViewById(R.id.me_layout);
		
		// 按钮
		bLogin = (Button) findViewById(R.id.bLogin);

		home_layout.setOnClickListener(this);
		receive_layout.setOnClickListener(this);
		me_layout.setOnClickListener(this);

		bLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登录界面
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,LoginActivity.class);
				// The result comes back through onActivityResult, where the result code
				// GoBack_Login is handled.
				startActivityForResult(intent, GoBack_Login);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on the result code alone, so any screen started from here that returns
		// RESULT_OK (-1) resets the view to a new home fragment.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			FragmentTransaction transaction = fManager
					.beginTransaction();
			FragmentReplace(0);
			barText.setText("首页");
			currentItem = 0;
			home = new HomeFragment();
			transaction.replace(R.id.content, home);
			transaction.addToBackStack(null);
			// commitAllowingStateLoss lets the replace go through even if the activity state was
			// already saved when the result arrived.
			transaction.commitAllowingStateLoss();
			
			break;
		}
		//登录界面返回
		case GoBack_Login: {
			// The login button is hidden and home shown only if Login.IFLogin accepts the stored
			// bean; a return from registration carries the same code 1000 and takes this path too.
			if (Login.IFLogin(global.getuBean())) {
				bLogin.setVisibility(View.GONE);
				setChioceItem(0);
				currentItem = 0;
			}
			break;
		}
		//发单界面返回
		case GoBack_SendList:{
			// sendList is assigned only in setChioceItem(1), so the orders tab must have been
			// shown before this result arrives.
			sendList.RemoveListViewItem(0);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 点击事件响应
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 首页
		case R.id.home_layout:
			if (currentItem != 0) {
				setChioceItem(0);
				currentItem = 0;
				Log.d("TAG_MainActivity", currentItem+"");
			}
			break;

		// 订单
		case R.id.receive_layout:
			if (currentItem != 1) {
				setChioceItem(1);
				currentItem = 1;
				Log.d("TAG_MainActivity", currentItem+"");
			}
			break;
			
		// 我
		case R.id.me_layout:
			// currentItem is not set here; setChioceItem sets it to 2 only when a name and
			// password are stored, so after a tap with no user the old tab index stays.
			if (currentItem != 2) {
				setChioceItem(2);
				Log.d("TAG_MainActivity", currentItem+"");
			}
			break;
		}

	}

	/**
	 * 实现fragment的切换
	 */
	public void setChioceItem(int index) {
		// On the tab 2 path with no user, the method returns before the commit, so no fragment is
		// replaced and the icons stay as they were.
		FragmentTransaction transaction = fManager.beginTransaction();

		// Both values are dereferenced from getuBean(), so a bean must be present even before any
		// login. A user counts as present when both are non-null, and tab 1 shows the orders
		// fragment either way.
		String name = global.getuBean().getUserName();
		String passwd = global.getuBean().getUserPwd();

		switch (index) {
		// 首页
		case 0:
			FragmentReplace(0);
			home = new HomeFragment();
			transaction.replace(R.id.content, home);
			barText.setText("首页");
			break;
		
		// 订单
		case 1:
			// 如果用户名和密码不为空
			if (name != null && passwd != null) {
				FragmentReplace(1);
				// 极光设置
				JPushInterface.setAlias(MainActivity.this, global.getuBean()
						.getUserName(), null);
				// 订单Fragment
				sendList = new SendListFragment();
				transaction.replace(R.id.content, sendList);
				barText.setText("订单");
			} else {
				FragmentReplace(1);
				// 订单Fragment
				sendList = new SendListFragment();
				transaction.replace(R.id.content, sendList);
				barText.setText("订单");
			}
			break;

		// 我
		case 2:
			// 如果用户名和密码不为空
			if (name != null && passwd != null) {
				FragmentReplace(2);
				// 极光设置
				JPushInterface.setAlias(MainActivity.this, global.getuBean()
						.getUserName(), null);
				me = new MeFragment();
				transaction.replace(R.id.content, me);
				barText.setText("我");
				currentItem = 2;
			} else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,LoginActivity.class);
				startActivityForResult(intent, GoBack_Login);
				return;
			}
			break;

		}
		// Every tab switch is pushed onto the back stack.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 重置图片
	 */
	private void FragmentReplace(int order) {
		// All three icons are reset to the unselected image first, then the one for order is
		// selected; any other order leaves all three unselected.
		home_image.setImageResource(R.drawable.main_unhome);
		receive_image.setImageResource(R.drawable.main_unorder);
		me_image.setImageResource(R.drawable.main_unmy);
		// 按照下标order重设图标
		switch (order) {
		case 0:
			home_image.setImageResource(R.drawable.main_home);
			break;
		case 1:
			receive_image.setImageResource(R.drawable.main_order);
			break;
		case 2:
			me_image.setImageResource(R.drawable.main_my);
			break;
		default:
			break;
		}

	}

	/**
	 * 判断返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses more than 2000 ms apart only show the hint. A second press within 2000 ms
		// finishes the activity, opens the home screen and ends the process. This branch returns
		// false, while repeated back events and other keys go to super.
		boolean isDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 两次按下的间隔
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				System.exit(0);
			}
		} else {
			isDown =  super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	/**
	 * 判断是否联网
	 */
	public boolean isNetworkAvailable(Activity context) {
		Context context1 = context.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context1
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			// Returns true at the first network in CONNECTED state; a null manager or a null or
			// empty list gives false.
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断GPS是否开启，没有开启弹出提示框
	 */
	public void initGps() {
		// 判断gps是否打开
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; other location providers are ignored.
		boolean open = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!open) {
			Toast.makeText(MainActivity.this, "请开启GPS导航...",
					Toast.LENGTH_SHORT).show();
			// 跳转到系统设置界面
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Started with request code 0, which onActivityResult never reads, since it switches
			// on the result code.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume to JPush, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Re-enables the orders tab layout; nothing in this class disables it.
	 */
	public void SetReceive() {
		receive_layout.setEnabled(true);

	}

	/**
	 * Shows the login button again, undoing the GONE set after a successful login.
	 */
	public void SetBtnLogin() {
		bLogin.setVisibility(View.VISIBLE);
	}

}
