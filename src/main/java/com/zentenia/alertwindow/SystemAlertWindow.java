/*
 * Drives a floating desktop window by starting WindowServiceNew with extras that mark a show, an
 * update or a close, using the last tracked activity as context. Each of these calls does nothing
 * when no activity is tracked. Window clicks come back through invokeCallBack, which runs a
 * handler class named in the params or opens a named activity. When the app is in the background,
 * it first brings the app to the foreground.
 */
package com.zentenia.alertwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zentenia.alertwindow.services.WindowServiceNew;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.ThreadUtil;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SystemAlertWindow {
	private static SystemAlertWindow INST;

	public static SystemAlertWindow getInstance() {
		if (INST == null) {
			INST = new SystemAlertWindow();
		}
		return INST;
	}

	/**
	 * 展示桌面弹窗
	 */
	public void showSystemWindow(HashMap<String, Object> params) {
		Context context = ActivityMgr.getInstance().getLastActivity();
		if (context == null) {
			return;
		}

		Timber.d("Going to show System Alert Window");
		Intent intent = new Intent(context, WindowServiceNew.class);
		// The whole map travels as one serializable extra, so every value must be serializable.
		intent.putExtra("intent_params_map",params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// False here and true in updateSystemWindow is the only difference between the two
		// requests.
		intent.putExtra("IsUpdateWindow",false);
		context.startService(intent);
	}
	/**
	 * 更新桌面弹窗
	 */
	public void updateSystemWindow(HashMap<String, Object> params) {
		Context context = ActivityMgr.getInstance().getLastActivity();
		if (context == null) {
			return;
		}

		Timber.d("Going to update System Alert Window");
		Intent intent = new Intent(context, WindowServiceNew.class);
		intent.putExtra("intent_params_map",params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("IsUpdateWindow",true);
		context.startService(intent);
	}

	/**
	 关闭系统弹窗
	 */
	public void closeSystemWindow(){
		Context context = ActivityMgr.getInstance().getLastActivity();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, WindowServiceNew.class);
		// A close request carries no params map.
		intent.putExtra("IsCloseWindow",true);
		context.startService(intent);
	}

	/**
	 * Only the "onClick" tag acts; the map's own "tag" entry is only logged. A named callback
	 * class needs a public no-arg constructor and must implement ISystemAlertWindowHandler.
	 * Otherwise the "activity" entry is used, and a missing or empty entry ends silently. All
	 * failures, including a null map, are caught and logged.
	 */
	public static void invokeCallBack(Context context, String tag, Map<String, Object> params) {
		try {
			Object _tag = params.get("tag");
			String invoke_callback_class = (String)params.get("invoke_callback_class");
			Timber.d("invoking callback for tag %s",_tag);
			if ("onClick".equals(tag)) {
				if(!StringUtils.isEmpty(invoke_callback_class)){
					Class<?> callback_class = Class.forName(invoke_callback_class);
					ISystemAlertWindowHandler handler = (ISystemAlertWindowHandler) callback_class.newInstance();
					handler.onClick(context, params);
				}else{
					String activity = (String)params.get("activity");
					if (StringUtils.isEmpty(activity)) {
						return ;
					}
					startActivity(context, activity);
				}
			}
		} catch (Exception e) {
			Timber.e(e,"invoking callback for params %s error:%s",params,e.getMessage());
		}
	}
	public static void startActivity(Context context, String activity) throws Exception
	{
		safeStartActivity(context, activity);
	}
	/**
	 * If the app is in the foreground, or no activity was ever created, the class is started
	 * directly from context. Otherwise the last activity is moved forward, then 200 ms later on
	 * the main thread the class is started from it. That start happens only if that activity still
	 * reports being in the background. Every path catches and logs its own exceptions.
	 */
	public static void safeStartActivity(final Context context, final String activityClass) throws Exception {
		if(ActivityUtils.isBackground()){
			Timber.d("SystemAlertWindow startActivity 1");
			if(ActivityMgr.getInstance().hasActivityCreated()){
				Timber.d("SystemAlertWindow startActivity 2");
				final Activity activity = ActivityMgr.getInstance().getLastActivity();
				ActivityUtils.moveForeground(activity, new Runnable() {
					@Override
					public void run() {
						ThreadUtil.excuteInMainThread(new Runnable() {
							@Override
							public void run() {
								Timber.d("SystemAlertWindow startActivity 4");
								if(ActivityUtils.isBackground(activity)){
									try {
										Timber.d("SystemAlertWindow startActivity 5");
										Intent i = new Intent(activity, Class.forName(activityClass));
										// NEW_TASK is added only when this activity class is not
										// already tracked.
										if(!ActivityMgr.getInstance().contains(activityClass))
										{
											Timber.d("SystemAlertWindow startActivity 6");
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										activity.startActivity(i);
									} catch (Exception e) {
										Timber.e(e, "启动Activity异常 4");
									}
								}
							}
						}, 200L);
					}
				});
			}else{
				try {
					Timber.d("SystemAlertWindow startActivity 3");
					Intent i = new Intent(context, Class.forName(activityClass));
					// From Android 9 on, starting an activity from a non-activity context without
					// NEW_TASK throws, so the flag is always set there.
					if(!ActivityMgr.getInstance().contains(activityClass) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} catch (Exception e) {
					Timber.e(e, "启动Activity异常");
				}
			}
		}else{
			try {
				Timber.d("SystemAlertWindow startActivity 4");
				Intent i = new Intent(context, Class.forName(activityClass));
				if(!ActivityMgr.getInstance().contains(activityClass) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e) {
				Timber.e(e, "启动Activity异常");
			}
		}


	}
	/**
	 * Only logs; it starts nothing.
	 */
	public static void startCallBackHandler(Context context) {
		Timber.d("invoking startCallBackHandler");
	}
}
