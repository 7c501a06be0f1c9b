/*
 * Lets the logged-in user edit profile fields and optionally replace the avatar, then sends the
 * changes to the server and refreshes the session. Tapping the avatar offers gallery or camera,
 * and either path ends in a crop request. The returned bitmap is shown in the image view and sets
 * a flag so that commit includes the image. Commit copies non-blank fields onto a copy of the
 * global user bean and posts it. On success it stores the copy globally and calls AutoLogin, which
 * saves the credentials to shared preferences and reloads the user from the login endpoint.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.Fragment.MeFragment;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.SdCardTool;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ChangeInfoActivity extends Activity {

	private ViewControl vc;
	private GlobalVarApp gv;
	private Gson gson;
	private ImageView iv;
	/**
	 * Holds the endpoint of whichever request ran last; both the commit and AutoLogin overwrite it
	 * before use.
	 */
	private String strUrl;
	private String data;
	private Bitmap bitmap;
	/**
	 * Becomes true only after a cropped image has been displayed; commit attaches image bytes only
	 * while it is true, so an untouched avatar is not uploaded.
	 */
	private Boolean flag;
	// 用户设置登陆信息
	private SharedPreferences myShared;

	/**
	 * Points at the fixed camera output file that is handed to the crop step.
	 */
	private File tempFile;

	// 提示消息
	private ToastUtil toastUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeinfo);
		init();
	}

	// 初始化数据
	public void init() {
		// Starts false so a freshly opened screen sends no image until a crop result arrives.
		flag = false;
		gv = (GlobalVarApp) getApplicationContext();
		vc = new ViewControl();
		vc.ibImg = (ImageView) findViewById(R.id.ibImg);
		vc.etNickName = (EditText) findViewById(R.id.etNickName);
		vc.etName = (EditText) findViewById(R.id.etName);
		vc.etPhone = (EditText) findViewById(R.id.etPhone);
		vc.etContact = (EditText) findViewById(R.id.etContact);
		vc.etContactTel = (EditText) findViewById(R.id.etContactTel);
		vc.bCommit = (Button) findViewById(R.id.bCommit);
		toastUtil = new ToastUtil(this);
	}

	// 提交修改

	public void bCommitOnClick() {
		try {

			// 在副本上修改，保存成功后才替换全局用户信息
			UserBean bean = new Gson().fromJson(new Gson().toJson(gv.getuBean()), UserBean.class);
			// Each field is copied only when StringTool.IfNull rejects its text, so a box it
			// treats as empty keeps the copy's existing value; typing just a new phone leaves
			// nickname and name unchanged.
			if (!StringTool.IfNull(vc.etNickName.getText().toString())) {
				bean.setNickName(vc.etNickName.getText().toString());
			}
			if (!StringTool.IfNull(vc.etName.getText().toString())) {
				bean.setName(vc.etName.getText().toString());
			}
			if (!StringTool.IfNull(vc.etPhone.getText().toString())) {
				bean.setTel(vc.etPhone.getText().toString());
			}
			if (!StringTool.IfNull(vc.etContact.getText().toString())) {
				bean.setContact(vc.etContact.getText().toString());
			}
			if (!StringTool.IfNull(vc.etContactTel.getText().toString())) {
				bean.setContactTel(vc.etContactTel.getText().toString());
			}
			HashMap<String, String> temp = new HashMap<String, String>();
			// The image view is converted on every commit, but the bytes are added as img1 only
			// when flag is set and the array is non-empty.
			byte[] tempByte = Connect.transform(vc.ibImg);
			if (flag) {
				if (tempByte != null && tempByte.length > 0) {
					// The byte array is turned into a String with the platform default charset
					// before it goes into the request map.
					String img1 = new String(tempByte);
					temp.put("img1", img1);
				}
			}
			gson = new Gson();
			strUrl = gv.getUrl() + "/AndroidSend_AndroidEditPwd.action";
			// The whole bean goes into the REG parameter as JSON, together with the optional image
			// map.
			data = Connect.GetServerData(strUrl, "REG=" + gson.toJson(bean),
					temp);
			// 反解析回来
			Type type = new TypeToken<ErrorBean>() {
			}.getType();
			// 解析JSON对象
			ErrorBean eBean = gson.fromJson(data, type);
			// Only the code FAIL counts as rejection, and any other code replaces the global bean
			// with the copy. If the reply parses to null, getCode throws and the catch shows the
			// failure toast.
			if ("FAIL".equals(eBean.getCode())) {
				Toast.makeText(this, eBean.getDesc(), Toast.LENGTH_LONG).show();
			} else {
				gv.setuBean(bean);
				Toast.makeText(this, "修改个人信息成功！", Toast.LENGTH_LONG).show();
				// Logs in again with the stored user name and password so the global bean is
				// rebuilt from the server's copy.
				AutoLogin(gv.getuBean().getUserName(), gv.getuBean()
						.getUserPwd());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "修改个人信息失败!", Toast.LENGTH_LONG).show();
		}
		// Runs whatever the outcome, so the screen closes with RESULT_OK even after a failure
		// toast.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 自动登陆
	 * 
	 * @param userName
	 *            用户名
	 * @param userPwd
	 *            密码
	 */
	public void AutoLogin(String userName, String userPwd) {
		Log.d("TAG_RegistActivity", "start");
		// 显示转盘
		ProgressDialog dialog = ProgressDialog.show(this, "请稍等...", "获取数据中...",
				true);

		Gson gson;
		gson = new Gson();

		strUrl = gv.getUrl() + "/AndroidSend_AndroidGetLogin.action";
		myShared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE); // 指定操作的文件名称

		// 将信息写入文件中
		Editor editor = myShared.edit(); // 准备编辑
		// Both remember flags and the credentials are committed before the request, so they stay
		// saved even if this login then fails.
		editor.putBoolean("mima", true);
		editor.putBoolean("auto", true);
		editor.putString("userName", userName);
		editor.putString("userPwd", userPwd);
		editor.commit(); // 提交修改

		String result = "";
		// 实例化登陆传入信息
		UserBean bean = new UserBean();
		bean.setUserName(userName);
		bean.setUserPwd(userPwd);
		bean.setTypeLogin("0");
		try {
			// Unlike the commit request, this call sends no extra parameter map.
			result = Connect.GetServerData(strUrl, "REG=" + gson.toJson(bean));
		} catch (Exception e) {
			dialog.dismiss();
			toastUtil.toast_long("连接失败");
			e.printStackTrace();
			return;
		}
		// 反解析回来
		Type type = new TypeToken<Map<String, Object>>() {
		}.getType();
		// 解析JSON对象
		Map<String, Object> temp = gson.fromJson(result, type);
		// A null parse, such as from an empty reply, ends with a failure toast.
		if (temp == null) { // 解析JSON未返回结果
			dialog.dismiss();
			toastUtil.toast_long("登陆失败");
		} else if (temp.containsKey("info")) {// 含有参数
			// The info value is turned back into a string and parsed a second time as an
			// ErrorBean; only the code OK counts as a successful login.
			result = temp.get("info").toString();
			type = new TypeToken<ErrorBean>() {
			}.getType();
			if ("OK".equals(((ErrorBean) gson.fromJson(result, type)).getCode())) { // 成功登陆
				// Only id, nickName, userName, name, userPwd, tel, identity and headImg are copied
				// from the nested user map onto the request bean; contact and contactTel are not
				// set on it.
				if (temp.containsKey("user")) {
					// Gson parses nested JSON objects inside a Map<String, Object> as maps, which
					// is what makes this cast succeed.
					temp = (Map<String, Object>) temp.get("user");
					bean.setId(StringTool.ObjToString(temp.get("id")));
					bean.setNickName(StringTool
							.ObjToString(temp.get("nickName")));
					bean.setUserName(StringTool
							.ObjToString(temp.get("userName")));

					bean.setName(StringTool.ObjToString(temp.get("name")));
					bean.setUserPwd(StringTool
							.ObjToString(temp.get("userPwd")));

					bean.setTel(StringTool.ObjToString(temp.get("tel")));
					bean.setIdentity(StringTool
							.ObjToString(temp.get("identity")));
					bean.setHeadImg(StringTool.ObjToString(temp.get("headImg")));
					
					gv.setuBean(bean);
					dialog.dismiss();
					// Reports MeFragment.GoBack_ChangeInfo to the caller instead of RESULT_OK.
					setResult(MeFragment.GoBack_ChangeInfo);
					Log.d("TAG_RegistActivity", "end");
					finish();
				}
			} else {// 登陆错误
				dialog.dismiss();
				toastUtil.toast_long("登陆失败");
			}
		} else {// 解析JSON未返回结果
			if (dialog != null) {
				dialog.dismiss();
			}
			toastUtil.toast_long("登陆失败");
		}
	}

	/**
	 * 按钮监听事件
	 */
	public void BtnCommitOnClick(View v) {
		// Handles clicks by view id: the avatar opens a source chooser and the commit button
		// submits the form.
		switch (v.getId()) {
		case R.id.ibImg:
			// onActivityResult draws the crop result into iv, so iv must be set here before any
			// crop result arrives.
			iv = vc.ibImg;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("获取图片");
			String[] cities = { "从相册里获取", "直接拍照" };
			// Item index 0 picks the gallery and 1 the camera, as dispatched in
			// ItemOnClickListener.
			builder.setItems(cities, new ItemOnClickListener());
			builder.show();
			break;
		case R.id.bCommit:
			bCommitOnClick();
			break;
		}
	}

	class ItemOnClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// 从库取
				Gallery();
				break;
			case 1:
				// 直接拍照
				Camera();
				break;
			default:
				break;
			}
		}
	}

	/** 相册 */
	public void Gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2 routes the picked image to crop in onActivityResult.
		startActivityForResult(intent, 2);
	}

	/** 拍照 */
	public void Camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The full-size photo goes to temp_photo.jpg on external storage only when a card is
		// present; request code 1 later reads the same path.
		if (SdCardTool.HasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp_photo.jpg")));
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 重载后获取事件
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 2 for gallery, 1 for camera and 3 for crop. The gallery branch checks
		// only that data came back, not resultCode.
		if (requestCode == 2) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (SdCardTool.HasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						"temp_photo.jpg");
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			// 从操作图片界面返回
			try {
				// Because the crop asked for return-data, the 200 by 200 bitmap arrives inline in
				// the data extra.
				bitmap = data.getParcelableExtra("data");
				iv.setImageBitmap(bitmap);
				iv.setBackgroundResource(0);
				// 向服务器传递图片标志
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while showing the cropped image closes the screen.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 开始裁剪图片
	private void crop(Uri uri) {
		// Requests a square 1:1 crop with 200 by 200 output, returned inline as a bitmap rather
		// than a file, under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 裁剪框的输出图片的宽度
		intent.putExtra("outputY", 200);// 裁剪框的输出图片的高度
		intent.putExtra("outputFormat", "JPEG");// 输出的图片格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true); // 直接返回裁剪后的图片
		startActivityForResult(intent, 3); // 启动操作图片的Acitvity
	}

	/**
	 * 返回键
	 */
	public void BackOnClick(View v) {
		finish();
	}

	/**
	 * 私类 定义界面控件
	 */
	private class ViewControl {
		ImageView ibImg;
		Button bCommit;
		EditText etNickName;
		EditText etName;
		EditText etPhone;
		EditText etContact;
		EditText etContactTel;
	}
}
