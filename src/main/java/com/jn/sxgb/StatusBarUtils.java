/*
 * Helper that sets the window navigation bar colour for an activity.
 */
package com.jn.sxgb;

import android.app.Activity;

public class StatusBarUtils
{
	//设置底部导航栏颜色
	public static void setNavigationBarColor(Activity activity, int color)
	{
		activity.getWindow().setNavigationBarColor(color);
	}
}
