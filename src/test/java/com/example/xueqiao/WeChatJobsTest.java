/*
 * Robolectric tests of the WeChat entry screens: sharing from the me tab's share screen, and the
 * pay result screen. pay builds the pay screen with a prepay_id extra, expects it to finish with
 * result code 1000 and returns the code extra it sent back. The second test changes IWXAPI's
 * static pay error code between two pay calls.
 */
package com.example.xueqiao;

import android.content.Intent;

import com.example.xueqiao.wxapi.WXEntryActivity;
import com.example.xueqiao.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.example.xueqiao.MeTabJobsTest.ME;
import static com.example.xueqiao.MeTabJobsTest.meTab;
import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
	@BeforeClass
	public static void up() throws Exception {
		MeTabJobsTest.up();
	}

	@Test
	public void shareToAChatSaysSharedAndCloses() {
		WXEntryActivity share = open(meTab(ME, "123456"), R.id.trShare, WXEntryActivity.class);
		share.findViewById(R.id.ivFriend).performClick();
		TestApp.idle(0);
		assertEquals("分享成功!", toast());
		assertTrue(share.isFinishing());
	}

	static String pay() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("prepay_id", "wx20261215000001");
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		// Lets the screen's posted work run, so it has answered and finished before its result is
		// read.
		TestApp.idle(0);
		assertTrue(pay.isFinishing());
		assertEquals(1000, shadowOf(pay).getResultCode());
		return shadowOf(pay).getResultIntent().getStringExtra("code");
	}

	@Test
	public void payAnsweredUnpaidFailsAndPaidIsOk() {
		assertEquals("FAIL", pay());
		IWXAPI.setPayErrCode(BaseResp.ErrCode.ERR_OK);
		try {
			assertEquals("OK", pay());
		} finally {
			// Restored even if the assertion throws, so the static setting does not leak into
			// later tests.
			IWXAPI.setPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
		}
	}
}
