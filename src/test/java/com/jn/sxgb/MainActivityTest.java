/*
 * Robolectric tests for MainActivity that run it on the paused main looper and inspect the shadow
 * of the WebView it hosts. The helpers launch an activity and drain its startup tasks, find the
 * WebView, and feed the page's JavaScript replies back one queued task at a time. Each assertion
 * then sees the next script the activity evaluates. The back-key tests rely on this strict order:
 * every reply must go to the callback of the most recently evaluated script.
 */
package com.jn.sxgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity start(Intent intent)
	{
		// setup() drives create, start, resume and visible; idling afterwards runs tasks the
		// activity posted during startup, so scripts evaluated after launch are already recorded.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private ShadowWebView web(MainActivity activity)
	{
		// Assumes the WebView is the first child of the content frame; any other layout makes this
		// cast fail.
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	//页面应答最后一次执行的脚本, 然后执行一个排队的任务
	private String answer(ShadowWebView web, String value)
	{
		web.getLastEvaluatedJavascriptCallback().onReceiveValue(value);
		ShadowLooper.runMainLooperOneTask();
		// The returned script is whatever the activity evaluated in response, e.g. replying "2" to
		// the count query yields the query for index 1.
		return web.getLastEvaluatedJavascript();
	}

	private String back(MainActivity activity, int action)
	{
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		// Runs exactly one task so the first script of the back sequence is captured before any
		// reply is given.
		ShadowLooper.runMainLooperOneTask();
		return web(activity).getLastEvaluatedJavascript();
	}

	@Test
	public void startLoadsPageKeepsScreenOnAndColoursBars()
	{
		MainActivity activity = start(null);
		assertEquals("https://localhost/index.html", web(activity).getLastLoadedUrl());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(Color.parseColor("#de2510"), activity.getWindow().getStatusBarColor());
		assertEquals(Color.parseColor("#de2510"), activity.getWindow().getNavigationBarColor());
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("cdvStartInBackground", true);
		// With the cdvStartInBackground extra set, launch is expected to move the task to the
		// back.
		assertTrue(shadowOf(start(intent)).isTaskMovedToBack());
	}

	@Test
	public void requestsOnlyPermissionsNotYetGranted()
	{
		String[] both = {Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK};
		// Both permissions are requested in this order while neither is granted.
		assertEquals(String.join(",", both),
				String.join(",", shadowOf(start(null)).getLastRequestedPermission().requestedPermissions));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// After INTERNET is granted, only WAKE_LOCK remains in the request.
		assertEquals(Manifest.permission.WAKE_LOCK,
				String.join(",", shadowOf(start(null)).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void writesAndroidIdToLocalStorage()
	{
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The stored id is expected to appear verbatim as the last evaluated script after startup.
		assertEquals("window.localStorage.setItem('mypcinfo','a1b2c3d4');",
				web(start(null)).getLastEvaluatedJavascript());
	}

	@Test
	public void backClosesTheTopVisiblePopupElseExits()
	{
		MainActivity activity = start(null);
		ShadowWebView web = web(activity);
		// Popups are checked from the last index down: count 2 leads to index 1, which is hidden,
		// then index 0, which is visible (empty display), so the arrow-left icon is clicked
		// instead of exiting.
		assertEquals("document.querySelectorAll(\".van-popup\").length", back(activity, KeyEvent.ACTION_DOWN));
		assertEquals("document.querySelectorAll(\".van-popup\")[1].style.display", answer(web, "2"));
		assertEquals("document.querySelectorAll(\".van-popup\")[0].style.display", answer(web, "\"none\""));
		assertEquals("document.querySelectorAll(\".van-icon-arrow-left\")[0].click()", answer(web, "\"\""));
		assertEquals(0, ShadowToast.shownToastCount());

		back(activity, KeyEvent.ACTION_DOWN);
		// One popup that is hidden counts as no visible popup, so the exit toast appears.
		answer(web, "1");
		answer(web, "\"none\"");
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		back(activity, KeyEvent.ACTION_DOWN);
		// Zero popups on the next press, straight after the toast, finishes the activity.
		answer(web, "0");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherKeysAndKeyUpDoNotQueryPopups()
	{
		MainActivity activity = start(null);
		String before = web(activity).getLastEvaluatedJavascript();
		// A key-up back event or a non-back key must evaluate no new script.
		assertEquals(before, back(activity, KeyEvent.ACTION_UP));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		ShadowLooper.idleMainLooper();
		assertEquals(before, web(activity).getLastEvaluatedJavascript());
	}

	@Test
	public void secondExitWithinTwoSecondsFinishes() throws InterruptedException
	{
		MainActivity activity = start(null);
		activity.ExitApp();
		Thread.sleep(2100); //ExitApp 用的是真实时间
		// Outside the two-second window this counts as a first press again, giving a second toast
		// without finishing.
		activity.ExitApp();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// Within the window, the next call finishes.
		activity.ExitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void darkStatusIconSetsAndClearsLightStatusBarFlag()
	{
		MainActivity activity = start(null);
		View decor = activity.getWindow().getDecorView();
		activity.setDarkStatusIcon(true);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
		activity.setDarkStatusIcon(false);
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
