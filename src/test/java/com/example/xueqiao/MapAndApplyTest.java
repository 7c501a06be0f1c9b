/*
 * Covers the map picker and the courier application form. Places are chosen by tapping the Baidu
 * map or by search, then handed back to the send form. The form test uploads a cropped head photo,
 * and another test cancels a crop. Screens are reached through PostOrderJobsTest.open and TestApp
 * helpers. The application test reads the test server's private applications list by reflection to
 * fetch the uploaded image back.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.mapapi.model.LatLng;
import com.example.xueqiao.Activity.ApplyActivity;
import com.example.xueqiao.Activity.MapActivity;
import com.example.xueqiao.Activity.SendOrderActivity;
import com.example.xueqiao.Util.Connect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static com.example.xueqiao.PostOrderJobsTest.open;
import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.tap;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapAndApplyTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	@Test
	public void pickPlaceOnMap() {
		SendOrderActivity send = open("13900000002", R.id.btnSend, SendOrderActivity.class);
		MapActivity map = TestApp.open(send, R.id.tvSouAddress, MapActivity.class);
		TestApp.idle(0);
		// A tap is reverse-geocoded: the address goes into the search box and the city appears as
		// a toast.
		map.mBaiduMap.performMapClick(new LatLng(32.1150, 118.9309));
		TestApp.idle(0);
		assertEquals("南京市栖霞区大学城学林路88号", text(map, R.id.actvSearchKey));
		assertEquals("南京市", toast());
		fill(map, R.id.actvSearchKey, "体育馆");
		tap(map, "搜索");
		TestApp.idle(0);
		// A search result is written into the same box as name|address.
		assertEquals("大学城体育馆|南京市栖霞区大学城学海路20号", text(map, R.id.actvSearchKey));
		tap(map, "确定");
		assertTrue(map.isFinishing());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The returned coordinates are the search result's, not the earlier tap's, since the
		// search came last.
		assertEquals("32.112", result.getStringExtra("dLatitude"));
		assertEquals("118.9342", result.getStringExtra("dLongitude"));
		// Feeding the result to the send form by hand fills its address and city fields.
		shadowOf(send).receiveResult(map.getIntent(), Activity.RESULT_OK, result);
		assertEquals("大学城体育馆|南京市栖霞区大学城学海路20号", text(send, R.id.tvSouAddress));
		assertEquals("南京市", text(send, R.id.tvSourceCity));
	}

	@Test
	public void applyForCourierWithHeadPhoto() throws Exception {
		ApplyActivity apply = open("13900000002", R.id.btnApply, ApplyActivity.class);
		apply.findViewById(R.id.btnUpLoad).performClick();
		// An empty form is refused with the name-required toast and stays open.
		assertEquals("姓名不能为空!", toast());
		assertFalse(apply.isFinishing());

		apply.findViewById(R.id.ibtnHead).performClick();
		// Item 0 of the photo dialog starts a gallery pick with ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(apply).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The picked image leads to a crop request; its result carries the bitmap in the data
		// extra, and the head button shows that same bitmap object.
		Intent crop = shadowOf(apply).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(270, 270, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xFF3366CC);
		shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		assertFalse(apply.isFinishing());
		ImageButton ibtnHead = (ImageButton) apply.findViewById(R.id.ibtnHead);
		assertEquals(View.VISIBLE, ibtnHead.getVisibility());
		assertSame(head, ((BitmapDrawable) ibtnHead.getDrawable()).getBitmap());

		fill(apply, R.id.etName, "李同学");
		fill(apply, R.id.etIdCardNo, "320101200001010201");
		fill(apply, R.id.etTel, "13900000002");
		fill(apply, R.id.etContact, "李妈妈");
		fill(apply, R.id.etContactTel, "13900000003");
		apply.findViewById(R.id.btnUpLoad).performClick();
		assertEquals("您的申请已提交，客服将在24小时内帮您处理!", toast());
		assertTrue(apply.isFinishing());
		// applications is private on the server, so reflection reads it; the entry is found by the
		// ID card number typed above.
		Field field = StandInServer.class.getDeclaredField("applications");
		field.setAccessible(true);
		String img1 = null;
		for (Map<String, String> a : (List<Map<String, String>>) field.get(TestApp.server)) {
			if ("320101200001010201".equals(a.get("idCardNo"))) {
				img1 = a.get("img1");
			}
		}
		// img1 holds the stored image; loading it back must give the 270-pixel width, proving the
		// whole crop was uploaded.
		assertEquals(270, Connect.getBitmapFromServer(img1).getWidth());
	}

	@Test
	public void tapAfterSearchNamesTheTappedPlace() {
		SendOrderActivity send = open("13900000002", R.id.btnSend, SendOrderActivity.class);
		MapActivity map = TestApp.open(send, R.id.tvSouAddress, MapActivity.class);
		TestApp.idle(0);
		fill(map, R.id.actvSearchKey, "体育馆");
		tap(map, "搜索");
		TestApp.idle(0);
		// Here the tap follows the search, so the tapped address replaces the search result and
		// becomes the location extra.
		map.mBaiduMap.performMapClick(new LatLng(32.1150, 118.9309));
		TestApp.idle(0);
		assertEquals("南京市栖霞区大学城学林路88号", text(map, R.id.actvSearchKey));
		tap(map, "确定");
		assertEquals("南京市栖霞区大学城学林路88号", shadowOf(map).getResultIntent().getStringExtra("location"));
	}

	/** Picks a gallery picture and cancels its crop: the form stays open. */
	static void cancelCrop(Activity form, int button) {
		form.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A cancelled crop returns RESULT_CANCELED with null data; the form must cope with that
		// and stay open.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(form.isFinishing());
	}

	@Test
	public void applyFormOutlivesCancelledCrop() {
		cancelCrop(open("13900000002", R.id.btnApply, ApplyActivity.class), R.id.ibtnHead);
	}
}
