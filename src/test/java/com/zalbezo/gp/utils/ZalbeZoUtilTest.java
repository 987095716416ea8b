/*
 * Tests ZalbeZoUtil under Robolectric against a MockWebServer. Its dispatcher records each form
 * body by path and answers with the string a test put in answers, or with 500 when there is none.
 * setUp points the endpoints at that server and starts the library from manifest meta-data. start
 * may be called again to restart with a cleared singleton. waitFor idles the main looper until
 * async callbacks have run.
 */
package com.zalbezo.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zalbezo.gp.EyouGmPay;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZalbeZoUtilTest {
	private final MockWebServer server = new MockWebServer();
	/** the server's answer and the form posted to it, by path */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * Concurrent maps, because the dispatcher writes on server threads while the test reads on its
	 * own.
	 */
	private final Map<String, String> posted = new ConcurrentHashMap<String, String>();
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences myCount = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
	private EyouGmPay pay;

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest r) {
				posted.put(r.getPath(), r.getBody().readUtf8());
				String answer = answers.get(r.getPath());
				// A path with no answer gets 500, which OkHttpRequest turns into onError; several
				// tests rely on this failure case.
				return answer == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(answer);
			}
		});
		server.start();
		// Only these two URLs are set by hand. The login, region and currency URLs are expected to
		// follow from ZALBEZO_URL in the meta-data.
		ZalbeZoUtil.GET_GOOGLE_KEY = server.url("/googlekey.php").toString();
		ZalbeZoUtil.GET_UPGRADEWINDOS = server.url("/upgrade.php").toString();
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM; // a game for the current platform
		start(metaData());
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** init then getInstance, as a game starts the library, with this meta-data in the manifest */
	private void start(Bundle metaData) throws Exception {
		// The singleton is cleared through reflection, so the next getInstance builds anew instead
		// of reusing the object from an earlier start.
		Field instance = ZalbeZoUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Meta-data goes into the package manager's mutable package info, where getDatainfo reads
		// it; null models a manifest with none.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
		pay = null;
		// pay is reset first, so the wait only ends on this start's pay object, which arrives even
		// when the key call fails.
		ZalbeZoUtil.init(p -> pay = p);
		ZalbeZoUtil.getInstance(context);
		assertTrue(waitFor(() -> pay != null, 5000));
	}

	/**
	 * The client secret here must match the one decrypt hashes for its key.
	 */
	private Bundle metaData() {
		Bundle b = new Bundle();
		b.putString("ZALBEZO_URL", server.url("/").toString());
		b.putString("ZALBEZO_GAME_ID", "7");
		b.putString("ZALBEZO_CLIENT_SECRET", "s3");
		b.putString("ZALBEZO_GM_KEY", "metakey");
		return b;
	}

	/** runs the main looper until done or the time is out */
	private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		// Polls every 10 ms and returns the final check, so false means the time ran out.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	@Test
	public void startReadsMetaDataAndHandsPayWithFetchedKey() throws Exception {
		// setUp's start had no googlekey answer, so the resulting 500 leaves the meta-data key.
		assertEquals("no key saved yet on a failed call", "metakey", pay.publicKey);
		answers.put("/googlekey.php", "{\"Status\":\"1\",\"googlekey\":\"K1\"}");
		start(metaData());
		assertEquals(server.url("/authorize.php").toString(), ZalbeZoUtil.LOGINURL);
		// The key request posts the meta-data game id and the app's package name as buildid.
		assertEquals("gameid=7&buildid=com.zalbezo.gp", posted.get("/googlekey.php"));
		assertEquals("K1", pay.publicKey);
		assertEquals("K1", context.getSharedPreferences("googlekey", Context.MODE_PRIVATE).getString("key", null));

		// Each restart below checks the fallback order. A saved key beats the meta-data key after
		// a failure, a missing googlekey or bad JSON, while Status 0 gives the meta-data key.
		answers.remove("/googlekey.php");
		start(metaData());
		assertEquals("saved key on a failed call", "K1", pay.publicKey);
		answers.put("/googlekey.php", "{\"Status\":\"1\"}");
		start(metaData());
		assertEquals("saved key when none is sent", "K1", pay.publicKey);
		answers.put("/googlekey.php", "<html>");
		start(metaData());
		assertEquals("saved key on a malformed answer", "K1", pay.publicKey);
		answers.put("/googlekey.php", "{\"Status\":\"0\"}");
		start(metaData());
		assertEquals("metakey", pay.publicKey);
	}

	@Test
	public void startWithoutMetaDataReadsStrings() throws Exception {
		// With null meta-data the defaults asserted below are used. With no googlekey answer and
		// no meta key, publicKey is null.
		start(null);
		assertEquals("1", ZalbeZoUtil.GAME_ID);
		assertEquals("secret", ZalbeZoUtil.CLIENT_SECRET);
		assertEquals("USD", ZalbeZoUtil.CURRENCY_CODE);
		assertEquals("http://localhost:8080/reg.php", ZalbeZoUtil.REGURL);
		assertNull(pay.publicKey);
	}

	@Test
	public void regionAndCurrencyFlagsAreFetchedAtStart() throws Exception {
		answers.put("/getlocallist.php", "{\"Status\":\"1\"}");
		answers.put("/getlocalcurrency.php", "{\"Status\":\"0\"}");
		start(metaData());
		// Both flags are awaited because the requests finish in either order. Status 1 for "ip"
		// makes isOpenMorePay true, and 0 for "localc" makes isTWDCurrency false.
		assertTrue(waitFor(() -> myCount.contains("ip") && myCount.contains("localc"), 5000));
		assertEquals("gameid=7", posted.get("/getlocallist.php"));
		assertTrue(ZalbeZoUtil.isOpenMorePay());
		assertFalse(ZalbeZoUtil.isTWDCurrency());
	}

	@Test
	public void upgradeIsToldOnlyOnStatusOne() throws Exception {
		List<String> told = new ArrayList<String>();
		answers.put("/upgrade.php", "{\"Status\":\"0\"}");
		ZalbeZoUtil.getUpGradeGame(context, (type, url) -> told.add(type + " " + url));
		assertTrue(waitFor(() -> posted.containsKey("/upgrade.php"), 5000));
		// Waits 500 ms and expects nothing, because Status 0 must not call the listener.
		assertFalse(waitFor(() -> !told.isEmpty(), 500));
		assertTrue(posted.get("/upgrade.php").contains("version=1.0"));

		answers.put("/upgrade.php", "{\"Status\":\"1\",\"downlod_url\":\"http://d/g.apk\",\"upgrade_type\":\"2\",\"newversion\":\"2.0\"}");
		ZalbeZoUtil.getUpGradeGame(context, (type, url) -> told.add(type + " " + url));
		assertTrue(waitFor(() -> !told.isEmpty(), 5000));
		assertEquals("2 http://d/g.apk", told.get(0));
	}

	@Test
	public void facebookCountIsDoneActivitiesLessLiked() throws Exception {
		List<Integer> counts = new ArrayList<Integer>();
		// Share 1, Invite 0 and Like 1 count as 2. Once isLiked is true in MyCount, Like is
		// dropped, so the second count is 1, which is also stored as quantity.
		answers.put("/fbactiveinfo.php", "{\"Status\":\"1\",\"Share\":\"1\",\"Invite\":\"0\",\"Like\":\"1\"}");
		ZalbeZoUtil.getFacebookQuantity(context, "s1", "r1", "u1", counts::add);
		assertTrue(waitFor(() -> counts.size() == 1, 5000));
		myCount.edit().putBoolean("isLiked", true).commit();
		ZalbeZoUtil.getFacebookQuantity(context, "s1", "r1", "u1", counts::add);
		assertTrue(waitFor(() -> counts.size() == 2, 5000));
		assertEquals(List.of(2, 1), counts);
		assertEquals(1, myCount.getInt("quantity", -1));
		assertTrue(posted.get("/fbactiveinfo.php").contains("uid=u1"));
	}

	@Test
	public void facebookCountShowsCodeOrGives404() throws Exception {
		List<Integer> counts = new ArrayList<Integer>();
		// Status 0 shows its Code as a Toast and calls back nothing. A missing answer, served as
		// 500, gives FbCountCallBack 404.
		answers.put("/fbactiveinfo.php", "{\"Status\":\"0\",\"Code\":\"E42\"}");
		ZalbeZoUtil.getFacebookQuantity(context, "s1", "r1", "u9", counts::add);
		assertTrue(waitFor(() -> "E42".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(counts.isEmpty());
		answers.remove("/fbactiveinfo.php");
		ZalbeZoUtil.getFacebookQuantity(context, "s1", "r1", "u9", counts::add);
		assertTrue(waitFor(() -> counts.contains(404), 5000));
	}

	@Test
	public void inputChecks() {
		// Eleven digits pass and ten fail. Whitespace alone counts as empty, and an address with
		// no dot after @ fails.
		assertTrue(ZalbeZoUtil.isMoble("13800138000"));
		assertFalse(ZalbeZoUtil.isMoble("1380013800"));
		assertTrue(ZalbeZoUtil.isNullOrEmpty(null));
		assertTrue(ZalbeZoUtil.isNullOrEmpty(" "));
		assertFalse(ZalbeZoUtil.isNullOrEmpty("a"));
		assertTrue(ZalbeZoUtil.isNumeric("123"));
		assertFalse(ZalbeZoUtil.isNumeric("12a"));
		assertTrue(ZalbeZoUtil.isEmail("a.b@c-d.com"));
		assertFalse(ZalbeZoUtil.isEmail("a@b"));
	}

	@Test
	public void parametersAreJoinedAndEncrypted() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		// A LinkedHashMap fixes the order. encodeUrl prefixes ? and maps null to nothing.
		// spliceParam joins without ? and encrypts, so its result is checked by decrypting.
		assertEquals("?a=1&b=2", ZalbeZoUtil.encodeUrl(map));
		assertEquals("", ZalbeZoUtil.encodeUrl(null));
		assertEquals("a=1&b=2", decrypt(ZalbeZoUtil.spliceParam(map)));
		assertEquals("x", decrypt(ZalbeZoUtil.aesData("x")));
	}

	/**
	 * Undoes AESEncode: it Base64-decodes the input, then applies AES/ECB/PKCS5 with the MD5 of
	 * the meta-data secret as the key.
	 */
	private static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("s3".getBytes("UTF-8")), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
	}

	@Test
	public void timeVersionSettingsAndLoginFlag() throws Exception {
		// Calendar months are zero-based, so 11 is the twelfth month. The format zero-pads every
		// field, in the local time zone on both sides.
		assertEquals("2026-12-16 08:05:09", ZalbeZoUtil.getPayTime(new GregorianCalendar(2026, 11, 16, 8, 5, 9).getTimeInMillis()));
		assertEquals("1.0", ZalbeZoUtil.getVersionName(context));
		// getPropertiesURL gives the default base rather than the meta-data URL. getDatainfo does
		// read the meta-data, and gives null once it is removed.
		assertEquals("http://localhost:8080/", ZalbeZoUtil.getPropertiesURL(context, "ZALBEZO_URL"));
		assertEquals("7", ZalbeZoUtil.getDatainfo(context, "ZALBEZO_GAME_ID"));
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
		assertNull(ZalbeZoUtil.getDatainfo(context, "ZALBEZO_GAME_ID"));
		ZalbeZoUtil.setAutoLoginStauts(true);
		assertTrue(myCount.getBoolean("flag2", false));
	}

	@Test
	public void ratingOpensGooglePlay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The rating mark is false until goGooglePlay runs, and true afterwards.
		assertFalse(ZalbeZoUtil.getMarkStatus(activity));
		assertTrue(ZalbeZoUtil.goGooglePlay(activity));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.zalbezo.gp", market.getDataString());
		assertEquals(ZalbeZoUtil.GOOGLE_PLAY_PACKAGE, market.getPackage());
		assertTrue(ZalbeZoUtil.getMarkStatus(activity));

		// getGooglePlayIntent gives null until a market view intent resolves to the Play Store
		// package, which the ResolveInfo below registers.
		assertNull(ZalbeZoUtil.getGooglePlayIntent(activity));
		ResolveInfo play = new ResolveInfo();
		play.activityInfo = new ActivityInfo();
		play.activityInfo.packageName = ZalbeZoUtil.GOOGLE_PLAY_PACKAGE;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")), play);
		assertEquals(ZalbeZoUtil.GOOGLE_PLAY_PACKAGE, ZalbeZoUtil.getGooglePlayIntent(activity).getPackage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotIsSavedToGallery() {
		View view = new View(context);
		view.setBackgroundColor(Color.RED);
		// An exact 20 by 10 measure and layout give the view a size, and native graphics actually
		// renders the red background.
		view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 20, 10);
		Bitmap bitmap = ZalbeZoUtil.getViewBitmap(view);
		assertEquals(Color.RED, bitmap.getPixel(5, 5));

		ZalbeZoUtil.saveImageToGallery(context, bitmap);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "EyouPic").listFiles();
		// One file lands in EyouPic and decodes at 20 px wide. The last broadcast is a media scan
		// of its file URI.
		assertEquals(1, saved.length);
		assertEquals(20, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
	}
}
