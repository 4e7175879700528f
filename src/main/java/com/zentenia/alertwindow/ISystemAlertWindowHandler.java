/*
 * Callback that invokeCallBack creates by class name and runs for the onClick tag.
 */
package com.zentenia.alertwindow;

import android.content.Context;

import java.util.Map;

public interface ISystemAlertWindowHandler
{
	public void onClick(Context context, Map<String, Object> params);
}
