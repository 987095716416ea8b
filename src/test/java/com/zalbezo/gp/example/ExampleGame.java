/*
 * Drives the library the way a game would, against a local server. It sets the endpoint URLs,
 * starts the library, asks for an upgrade and for Facebook counts, then tries the helper methods.
 * Server answers arrive on the main looper, so waitForServer follows each call before results are
 * read. This class is the listener for every callback.
 */
package com.zalbezo.gp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.OnFBListener;
import com.zalbezo.gp.OnInitListener;
import com.zalbezo.gp.OnUpGradeListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, played against stubs/GameServer.java under Robolectric:
 * mvn -q test -Dtest=ExampleGame [-DgameServer=http://localhost:8080/]
 * It prints what the library answers, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame implements OnInitListener, OnFBListener, OnUpGradeListener {

	@Test
	public void play() throws Exception {
		String server = System.getProperty("gameServer", "http://localhost:8080/");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The two endpoint fields are assigned before init and getInstance, as the unit tests do,
		// so the key and upgrade requests reach this server.
		ZalbeZoUtil.GET_GOOGLE_KEY = server + "googlekey.php";
		ZalbeZoUtil.GET_UPGRADEWINDOS = server + "upgrade.php";
		ZalbeZoUtil.init(this);
		ZalbeZoUtil.getInstance(screen);
		ZalbeZoUtil.getUpGradeGame(screen, this);
		// The first call uses a uid the server knows. The second uses one it refuses, and that
		// refusal shows up as a Toast rather than a callback.
		ZalbeZoUtil.getFacebookQuantity(screen, "1", "r1", "u1", this);
		waitForServer();
		ZalbeZoUtil.getFacebookQuantity(screen, "1", "r1", "nobody", this);
		waitForServer();
		System.out.println("unknown uid, Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("isOpenMorePay: " + ZalbeZoUtil.isOpenMorePay() + ", isTWDCurrency: " + ZalbeZoUtil.isTWDCurrency());
		System.out.println("spliceParam: " + ZalbeZoUtil.spliceParam(Map.of("uid", "u1")));
		// Under Robolectric the started store intent is only recorded, and the shadow hands it
		// back here.
		System.out.println("goGooglePlay: " + ZalbeZoUtil.goGooglePlay(screen) + ", " + shadowOf(screen).getNextStartedActivity());
		ZalbeZoUtil.saveImageToGallery(screen, ZalbeZoUtil.getViewBitmap(screen.getWindow().getDecorView()));
		System.out.println("saved: " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "EyouPic").listFiles()));
	}

	/** the server's answers come back on the main looper */
	private static void waitForServer() throws InterruptedException {
		// About a second in all: 100 rounds of 10 ms, each one running the tasks posted to the
		// main looper.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public void initGooglePay(EyouGmPay pay) {
		System.out.println("initGooglePay, key: " + pay.publicKey);
	}

	@Override
	public void FbCountCallBack(int count) {
		System.out.println("FbCountCallBack: " + count);
	}

	@Override
	public void onUpGradeListener(int upgradeType, String downloadUrl) {
		System.out.println("onUpGradeListener: type " + upgradeType + ", " + downloadUrl);
	}
}
