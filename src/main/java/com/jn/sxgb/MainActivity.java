/*
 * Hosts a Cordova web app: on creation it keeps the screen on, colors the status and navigation
 * bars, loads the launch page, asks for missing permissions and writes the device's Android ID
 * into the page's localStorage under 'mypcinfo'. The back key is routed through the page:
 * onKeyDown asks how many .van-popup elements exist, get_back checks their inline display, and the
 * first callback that reports one visible clicks the .van-icon-arrow-left at the same index. When
 * none is visible, ExitApp needs a second press within two seconds to finish. All page calls are
 * posted to the WebView and their results arrive later in callbacks.
 */
package com.jn.sxgb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
	//设置按下返回键标志
	boolean isPopupClosed=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setStatusBarColor(Color.parseColor("#de2510"));
        // 设置底部导航栏颜色
        StatusBarUtils.setNavigationBarColor(this, Color.parseColor("#de2510"));

        // enable Cordova apps to be started in the background
        Bundle option_bundle=getIntent().getExtras();
        if (option_bundle!=null && option_bundle.getBoolean("cdvStartInBackground", false))
        {
            // Only the task is sent behind others; the page load and the setup steps below still
            // run.
            moveTaskToBack(true);
        }
        // Runs before get_pcinfo, which uses appView's engine; Cordova's loadUrl creates appView
        // when it is still null.
        loadUrl(launchUrl);

		//动态请求权限
        requestPermission();

		//检测更新
		check_version();

		//获取设备信息并写入web存储
		get_pcinfo();
    }

	/**
	 * True sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, asking for dark status-bar icons; false clears
	 * only that bit, keeping the other visibility flags as read.
	 */
	protected void setDarkStatusIcon(boolean bDark)
	{
		View decorView = getWindow().getDecorView();
		if (decorView != null)
		{
			int vis = decorView.getSystemUiVisibility();
			if (bDark)
			{
				vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

			} else {
				vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}

			decorView.setSystemUiVisibility(vis);
		}
	}

	private void  initWindow() {
	}

	//动态申请权限
	private boolean isPermissionRequested;
	private void requestPermission()
	{

		// The flag makes every later call do nothing, whatever the user answered.
		if(!isPermissionRequested)
		{
			isPermissionRequested = true;

			ArrayList<String> permissionsList = new ArrayList<>();

			String[] permissions = {
					Manifest.permission.INTERNET,
					Manifest.permission.WAKE_LOCK
			};

			for(String perm : permissions)
			{
				if(checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				{
					permissionsList.add(perm);
					// 进入到这里代表没有权限.

				}
			}

			// Only permissions not yet granted are asked for, all in one call with request code 0;
			// if all are granted, no dialog appears.
			if(!permissionsList.isEmpty())
			{
				String[] strings = new String[permissionsList.size()];
				requestPermissions(permissionsList.toArray(strings), 0);
			}
		}

	}


	//获取设备信息
	private void get_pcinfo()
	{
		// 获取Android ID
		String ID = Settings.System.getString(super.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("jsj000000000000 uid=" +ID);

		//存储静态web对象信息===============

		set_web_pcinfo(ID);




	}

		//设置静态对象信息
	private void set_web_pcinfo(String pcinfo)
	{
		// The ID is spliced into a single-quoted JS literal, giving
		// window.localStorage.setItem('mypcinfo','<id>');.
		String js_s1="window.localStorage.setItem('mypcinfo','"+pcinfo+"');";
		View wv=appView.getEngine().getView(); //获得webview
		// Posting to the WebView's view runs the script on that view's thread; the result callback
		// ignores the value.
		wv.post(() ->
		{
			appView.getEngine().evaluateJavascript(js_s1, new ValueCallback<String>()
			{
				@Override
				public void onReceiveValue(String s)
				{
				}
			});
		});



	}

	//检测更新
	private void check_version()
	{
	}

	//处理返回按钮
	private void get_back(int count)
	{
		// Reset on each press so a popup closed on an earlier press does not block this one.
		isPopupClosed=false;

		//----------------
		if(count==0) {ExitApp();return;}
		// Each iteration queues its own display query and callbacks run later, so isPopupClosed, not the
		// loop, ensures at most one popup is closed per back press. Popups are tested from the
		// last index down to 0.
		for(int i=0;i<count;i++){
			System.out.println("     get_back jsj000000 "+i);
			System.out.println("     get_back jsj000000 isok="+isPopupClosed);
			int index=count-1-i;
			// evaluateJavascript returns the value JSON-encoded, so "none" arrives with quotes,
			// which the callback trims and strips to none; an unset inline display becomes an
			// empty string.
			String js_s1="document.querySelectorAll(\".van-popup\")["+index+"].style.display";

			View wv=appView.getEngine().getView(); //获得webview
			wv.post(() ->
			{
				appView.getEngine().evaluateJavascript(js_s1, new ValueCallback<String>()
				{
					@Override
					public void onReceiveValue(String s)
					{
						//处理返回值
						if(s!=null)
						{
						s=s.trim();
							s=s.replace("\"", "");
						}

						//---------
						System.out.println("     get_back jsj000000 display value = "+s);
						System.out.println("     get_back jsj000000 判断1 ="+(s!=null));
						System.out.println("     get_back jsj000000 判断2 ="+s.length());
						System.out.println("     get_back jsj000000 判断22 ="+s.isEmpty());
						System.out.println("     get_back jsj000000 判断3 ="+(!isPopupClosed));

						// An empty inline display is taken as a visible popup; its back arrow at
						// the same index is clicked. Once isPopupClosed is set, later callbacks for the
						// same press do nothing.
						if(s!=null && s.isEmpty() && !isPopupClosed)
						{
							isPopupClosed=true;
							System.out.println("     get_back jsj000000 isok 设置="+isPopupClosed);

							get_back_click(index);
						}
						else{
							//如果是最后一个
							if(index==0 && !isPopupClosed) {ExitApp();}
						}
						//-------
					}
				});
			});
		}


	}

	//模拟点击事件
	private void get_back_click(int index)
	{
		System.out.println("  get_back_click jsj000000 start = "+index);
		// Pairs arrow and popup by index, e.g. popup 1 clicks the second .van-icon-arrow-left in
		// document order.
		String js_s1="document.querySelectorAll(\".van-icon-arrow-left\")["+index+"].click()";

		View wv=appView.getEngine().getView(); //获得webview
		wv.post(() ->
		{
			appView.getEngine().evaluateJavascript(js_s1, new ValueCallback<String>()
			{
				@Override
				public void onReceiveValue(String s)
				{
					System.out.println("  get_back_click jsj000000 click value = "+s);
				}
			});
		});

	}

	//处理返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println(".............onKeyDown keyCode="+keyCode);
		System.out.println(".............onKeyDown event="+event.getKeyCode());
		System.out.println(".............onKeyDown KeyEvent.KEYCODE_BACK="+KeyEvent.KEYCODE_BACK);
		System.out.println(".............onKeyDown KeyEvent.ACTION_DOWN="+event.ACTION_DOWN);

		//判断动作是否为按下
		if (event.getAction() == event.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				System.out.println(".............onKeyDown check");

				// The count comes back as a decimal string, e.g. 2, which get_back receives as the
				// number of indices to test.
				String js_s1="document.querySelectorAll(\".van-popup\").length";
				View wv=appView.getEngine().getView(); //获得webview
				wv.post(() ->
				{
					appView.getEngine().evaluateJavascript(js_s1, new ValueCallback<String>()
					{
						@Override
						public void onReceiveValue(String s)
						{
							System.out.println("jsj000000000001 onKeyDown value = "+s);

							if(s!=null && s!="")
							{

								get_back(Integer.parseInt(s));
							}

						}
					});
				});


				// Consumes the back key so Cordova's default back handling does not run; the
				// outcome is decided later in the callbacks.
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	//两秒内再按一次返回键退出
	private long exitTime = 0;
	public void ExitApp()
	{
		// exitTime starts at 0, so the first call always shows the toast; a second call within
		// 2000 ms finishes the activity, and a later one restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}



}
