/*
 * Collects an applicant's name, ID card number, phone, contact and contact phone, plus three
 * pictures (head, ID card front and back), and posts them to the server. Tapping a picture button
 * stores it as the target in iv and bgv, then a dialog starts either the gallery or the camera.
 * The picked image is passed to crop, and onActivityResult puts the cropped bitmap on the target.
 * The upload button checks the five text fields, builds a UserBean sent as JSON, reads the
 * pictures back from the buttons through Connect.transform, sends both, and then closes the
 * activity.
 */
package com.example.xueqiao.Activity;

import BaseBean.ErrorBean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.PictureLoadTool;
import com.example.xueqiao.Util.SdCardTool;
import com.example.xueqiao.Util.StringTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApplyActivity extends Activity {
	/**
	 * Application object that supplies the logged-in user bean and the server base URL.
	 */
	private GlobalVarApp global;
	private ViewControl vc;
	
	/**
	 * Button that shows the next cropped bitmap. IbImgOnClick sets it before each pick, and
	 * onActivityResult reads it under code 3.
	 */
	private ImageView iv;
	/**
	 * View whose background takes an ID card photo. It is null for the head picture, so the head
	 * button simply shows the bitmap.
	 */
	private View bgv;
	
	private Bitmap bitmap;
	/**
	 * Fixed camera output file. It is rebuilt from the same name that Camera passes as
	 * EXTRA_OUTPUT.
	 */
	private File tempFile;
	
	/**
	 * Upload endpoint, built from the global base URL on each upload click.
	 */
	private String strUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		init();
	}

	public void init() {
		global = (GlobalVarApp) getApplicationContext();
		vc = new ViewControl();

		vc.ibtnHead = (ImageButton) findViewById(R.id.ibtnHead);
		vc.ibtnHead.setOnClickListener(new IbImgOnClick());
		
		vc.etName = (EditText) findViewById(R.id.etName);
		vc.etIdCardNo = (EditText) findViewById(R.id.etIdCardNo);
		vc.etTel = (EditText) findViewById(R.id.etTel);
		vc.etContact = (EditText) findViewById(R.id.etContact);
		vc.etContactTel = (EditText) findViewById(R.id.etContactTel);

		vc.ibtnIdCardFront = (ImageButton) findViewById(R.id.ibtnIdCardFront);
		vc.ibtnIdCardFront.setOnClickListener(new IbImgOnClick());
		
		vc.ibtnIdCardBack = (ImageButton) findViewById(R.id.ibtnIdCardBack);
		vc.ibtnIdCardBack.setOnClickListener(new IbImgOnClick());

		vc.btnUpLoad = (Button) findViewById(R.id.btnUpLoad);
		vc.btnUpLoad.setOnClickListener(new BtnUpLoadOnClick());
		
		vc.llIdCardFront = findViewById(R.id.llIdCardFront);
		vc.llIdCardBack = findViewById(R.id.llIdCardBack);
		
		// The saved head image is loaded only when the user bean has one. The white background is
		// set first, so the button face is plain while the picture loads.
		if (global.getuBean().getHeadImg()!=null){
			vc.ibtnHead.setBackgroundResource(R.color.white);
			new PictureLoadTool().getPicture(global.getuBean().getHeadImg(), vc.ibtnHead);
		}
		
	}
	
	/**
	 * 从相册中选择图片
	 */
	public void Gallery(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 2 brings the picked URI back to onActivityResult, which passes it to crop.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 调用照相机拍下一张图片
	 */
	public void Camera(){
	// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可以选择SDCard进行存储
		if (SdCardTool.HasSdcard()) {
			// The camera writes to temp_photo.jpg only when a card is present. Without a card no
			// output file is requested, and the result handler then shows a toast instead of
			// cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp_photo.jpg")));
		}
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for the camera, 2 for the gallery and 3 for the crop. Both pickers
		// feed into crop, whose result comes back as code 3. A cancelled picker or crop is ignored.
		if (requestCode == 2){
			// 从相册获得图片，进行裁剪
			if (data != null) {
				 Uri uri = data.getData();
	             crop(uri);
			}
		}
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (SdCardTool.HasSdcard()){
				tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
				crop(Uri.fromFile(tempFile));
			}else{
				Toast.makeText(ApplyActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
		} 
		else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			// The cropped bitmap goes to iv as last chosen in IbImgOnClick; an ID card photo also
			// becomes the background of bgv, which then shows in place of its button. Any exception
			// here closes the activity.
			try {
				bitmap = data.getParcelableExtra("data");
				Drawable drawable = new BitmapDrawable(bitmap);
				
				iv.setImageBitmap(bitmap);
				if (bgv != null) {
					bgv.setBackground(drawable);
					iv.setVisibility(View.GONE);
				}
			} catch (Exception e) { 
				finish();
	            e.printStackTrace(); 
	        } 
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void crop(Uri uri){
		
		 // Asks the system crop screen for a square 1:1 crop scaled to 270 by 270 pixels.
		 Intent intent = new Intent("com.android.camera.action.CROP"); 
         intent.setDataAndType(uri, "image/*"); 
         intent.putExtra("crop", "true"); 
         // aspectX aspectY 是宽高的比例 
         intent.putExtra("aspectX", 1); 
         intent.putExtra("aspectY", 1); 
         // outputX outputY 是裁剪图片宽高 
         intent.putExtra("outputX", 270); 
         intent.putExtra("outputY", 270); 
         intent.putExtra("outputFormat","JPEG");// 返回格式 
         intent.putExtra("noFaceDetection", true); 
         // return-data asks for the cropped bitmap in the data extra, which onActivityResult reads
         // back under request code 3.
         intent.putExtra("return-data", true); 
         startActivityForResult(intent, 3);
	}

	public void BackOnClick(View v){
		finish();
	}

	class ViewControl {
		ImageButton ibtnHead;
		
		EditText etName;
		EditText etIdCardNo;
		EditText etTel;
		EditText etContact;
		EditText etContactTel;
		
		View llIdCardFront;
		ImageButton ibtnIdCardFront;
		View llIdCardBack;
		ImageButton ibtnIdCardBack;
		
		Button btnUpLoad;
	}
	
	class ItemOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index into the items array built in IbImgOnClick: 0 opens the gallery
			// and 1 opens the camera. Any other value does nothing.
			switch (which) {
			case 0:
				Gallery();
				break;
			case 1:
				Camera();
			}
		}
	}
	
	class IbImgOnClick implements OnClickListener{

		@Override
		public void onClick(View view) {
			// This picks the target for the picture. The head button shows it itself, while the ID
			// card buttons also set the surrounding view used as background.
			if (view.getId()==R.id.ibtnHead){
				iv = vc.ibtnHead;
				bgv = null;
			}else if (view.getId()==R.id.ibtnIdCardFront){
				iv = vc.ibtnIdCardFront;
				bgv = vc.llIdCardFront;
			}else if (view.getId()==R.id.ibtnIdCardBack){
				iv = vc.ibtnIdCardBack;
				bgv = vc.llIdCardBack;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ApplyActivity.this);
			builder.setTitle("获取图片");
			String[] items = {"从相册里获取","直接拍照"};
			builder.setItems(items,new ItemOnClickListener());
			builder.show();
		}
		
	}
	
	class BtnUpLoadOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				global = (GlobalVarApp) getApplicationContext();
				// The server action name is appended to the global base URL.
				strUrl = global.getUrl() +"/AndroidSend_AndroidAppleCourier.action";
				Map<String, String> temp = new HashMap<String, String>();
				
				UserBean bean = new UserBean();

				bean.setId(global.getuBean().getId());
				
				// The fields are checked in order. The first empty one shows its toast and returns
				// before finish, so the form stays open with the user's entries kept.
				if (StringTool.IfNull(vc.etName.getText().toString())){
					Toast.makeText(ApplyActivity.this, "姓名不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					bean.setName(vc.etName.getText().toString());
				}
				
				if (StringTool.IfNull(vc.etIdCardNo.getText().toString())){
					Toast.makeText(ApplyActivity.this, "身份证不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					bean.setIdCardNo(vc.etIdCardNo.getText().toString());
				}
				
				if (StringTool.IfNull(vc.etTel.getText().toString())){
					Toast.makeText(ApplyActivity.this, "手机不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					bean.setTel(vc.etTel.getText().toString());
				}
				
				if (StringTool.IfNull(vc.etContact.getText().toString())){
					Toast.makeText(ApplyActivity.this, "联络人不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					bean.setContact(vc.etContact.getText().toString());
				}
				
				if (StringTool.IfNull(vc.etContactTel.getText().toString())){
					Toast.makeText(ApplyActivity.this, "联络人电话不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					bean.setContactTel(vc.etContactTel.getText().toString());
				}
				
				// These fixed status and identity values are sent with every application.
				bean.setStatus("2");
				bean.setIdentity("0");
				
				Gson gson = new Gson();
				
				byte[] tempByte;
				String image1;

				// Each picture is read back from its button. A null or empty result leaves its key
				// out, so the server gets only the pictures that are present, under img1, img3 and
				// img4.
				tempByte = Connect.transform(vc.ibtnHead);
				if (tempByte!=null && tempByte.length>0){
					image1 = new String(tempByte);
					temp.put("img1",		image1);
				}
				
				tempByte = Connect.transform(vc.ibtnIdCardFront);
				if (tempByte!=null && tempByte.length>0){
					image1 = new String(tempByte);
					temp.put("img3",		image1);
				}

				tempByte = Connect.transform(vc.ibtnIdCardBack);
				if (tempByte!=null && tempByte.length>0){
					image1 = new String(tempByte);
					temp.put("img4",		image1);
				}
				
				// The user bean goes as JSON in a single REG form parameter, while the pictures
				// travel separately in temp.
				String Parameter = "REG="+gson.toJson(bean);
				
				String data = Connect.GetServerData(strUrl, Parameter, temp);
		        
		        Type type = new TypeToken<ErrorBean>(){}.getType();
				ErrorBean eBean = gson.fromJson(data, type);
				// Only the reply code OK counts as success. Any other code, or an exception from
				// the request or the parsing, shows the failure toast.
				if ("OK".equals(eBean.getCode())==true){
					Toast.makeText( ApplyActivity.this, "您的申请已提交，客服将在24小时内帮您处理!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText( ApplyActivity.this, "申请失败，请重试", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText( ApplyActivity.this, "申请失败，请重试", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			// finish runs after success, failure or an exception, but not after a validation
			// return.
			finish();
		}
	}
	
}
