/*
 * Robolectric tests for the me tab's account screens: changing the avatar and nickname, changing
 * the password twice, and coming through a cancelled crop. Each test first calls TestApp.user with
 * its own phone number, so the tests use separate accounts, and then opens the me tab with meTab.
 * Child results are passed back to MainActivity with receiveResult.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.example.xueqiao.Activity.ChangeInfoActivity;
import com.example.xueqiao.Activity.ChangePwdActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Fragment.MeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.example.xueqiao.MeTabJobsTest.meTab;
import static com.example.xueqiao.MeTabJobsTest.picture;
import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static com.example.xueqiao.TestApp.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	@Test
	public void changedAvatarReachesTheMeTab() throws Exception {
		user("13500000402", "t4");
		MainActivity main = meTab("13500000402", "123456");
		ImageView head = (ImageView) main.findViewById(R.id.ivHead);
		ChangeInfoActivity info = open(main, R.id.trInfo, ChangeInfoActivity.class);
		info.findViewById(R.id.ibImg).performClick();
		// Item 0 of the avatar dialog starts a pick. Its content Uri result makes the activity
		// start a crop, whose result carries a 200×200 bitmap in the data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		fill(info, R.id.etNickName, "新昵称");
		info.findViewById(R.id.bCommit).performClick();
		assertEquals("修改个人信息成功！", toast());
		assertTrue(info.isFinishing());
		// A device delivers the code of the first finish() (AutoLogin's 1000); Robolectric keeps the later setResult.
		shadowOf(main).receiveResult(info.getIntent(), MeFragment.GoBack_ChangeInfo, null);
		// The head view must now report 200 through picture, the size of the bitmap the crop
		// returned.
		assertEquals(200, picture(head));
		// After returning from ChangeInfoActivity, main is back on the home tab, titled 首页.
		assertEquals("首页", text(main, R.id.barText));
	}

	/**
	 * Opens ChangePwdActivity from the trPwd row, fills in the old, new and repeated passwords,
	 * and submits; callers check the toast and whether the screen finished.
	 */
	static ChangePwdActivity changePwd(MainActivity main, String old, String pwd, String again) {
		ChangePwdActivity change = open(main, R.id.trPwd, ChangePwdActivity.class);
		fill(change, R.id.etOldPwd, old);
		fill(change, R.id.etPwd, pwd);
		fill(change, R.id.etCPwd, again);
		change.findViewById(R.id.bCommit).performClick();
		return change;
	}

	@Test
	public void changePasswordTwice() throws Exception {
		String phone = "13500000403";
		user(phone, "t4");
		MainActivity main = meTab(phone, "123456");
		// A wrong old password and a mismatched repeat each keep the screen open with their own
		// toast.
		assertFalse(changePwd(main, "000000", "654321", "654321").isFinishing());
		assertEquals("密码不对!", toast());
		assertFalse(changePwd(main, "123456", "654321", "654320").isFinishing());
		assertEquals("重复密码不对!", toast());
		ChangePwdActivity change = changePwd(main, "123456", "654321", "654321");
		assertEquals("修改成功", toast());
		// After a successful change, main returns to the home tab, and the me tab must reopen
		// before the second change.
		shadowOf(main).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
		TestApp.idle(0);
		assertEquals("首页", text(main, R.id.barText));
		main.findViewById(R.id.me_layout).performClick();
		TestApp.idle(1);
		assertEquals("我", text(main, R.id.barText));
		// Using the new password as the old one proves the first change was stored, and the saved
		// userPwd preference follows the second.
		changePwd(main, "654321", "abcdef", "abcdef");
		assertEquals("修改成功", toast());
		assertEquals("abcdef", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPwd", null));
	}

	@Test
	public void changeInfoOutlivesCancelledCrop() throws Exception {
		user("13500000404", "t4");
		// Only checks that cancelCrop runs to the end on ChangeInfoActivity's avatar button.
		MapAndApplyTest.cancelCrop(open(meTab("13500000404", "123456"), R.id.trInfo, ChangeInfoActivity.class), R.id.ibImg);
	}
}
