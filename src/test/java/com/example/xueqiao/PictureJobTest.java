/*
 * Posts a send order that carries a picture and lets the courier open it from the send list. The
 * test then checks that the confirm screen's image button opens the picture full size and that a
 * tap on it closes it.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.widget.ImageView;

import com.example.xueqiao.Activity.ShowBigPictureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Collections;

import static com.example.xueqiao.OrdersTabTest.tap;
import static com.example.xueqiao.TestApp.COURIER;
import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.raw;
import static com.example.xueqiao.TestApp.taken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureJobTest {
	@BeforeClass
	public static void up() throws Exception {
		// Reuses OrdersTabTest.up() so that OrdersTabTest.poster is set for the order posted
		// below.
		OrdersTabTest.up();
	}

	@Test
	public void tapOnOrderPictureShowsItFullSizeAndATapClosesIt() throws Exception {
		String tag = "T3图" + System.nanoTime();
		// The picture is read from the test server's banner path and sent base64-encoded as the
		// img1 field.
		String url = System.getProperty("xueqiao.url");
		InputStream in = new URL(url + "/banner/1.png").openStream();
		String picture = Base64.getEncoder().encodeToString(in.readAllBytes());
		in.close();
		String reg = "{\"userId\":\"" + OrdersTabTest.poster + "\",\"name\":\"" + tag + "\",\"city\":\"南京市\","
				+ "\"souAddress\":\"南京大学\",\"tarAddress\":\"南京站\",\"guaranteeCost\":\"15\",\"reciceveTel\":\"13600000302\"}";
		// raw takes the JSON and the extra img1 field separately; the reply's desc is the order
		// number.
		String number = raw("AddSend", reg, Collections.singletonMap("img1", picture)).getAsJsonObject().get("desc")
				.getAsString();
		taken("AddConfirm", number);
		Activity info = OrderInfoJobsTest.open(OrderInfoJobsTest.myList(COURIER, R.id.trRec), R.id.btnSend, R.id.mySendList, tag);
		Activity confirm = OrderInfoJobsTest.confirm(info);
		// tap asserts that the image button is shown before it clicks.
		tap(confirm.findViewById(R.id.ibtnImg1));
		Activity big = next(confirm);
		assertEquals(ShowBigPictureActivity.class, big.getClass());
		assertNotNull(((ImageView) big.findViewById(R.id.ivBigPicture)).getDrawable());
		tap(big.findViewById(R.id.ivBigPicture));
		// A tap on the big picture finishes its screen.
		assertTrue(big.isFinishing());
	}
}
