/*
 * Static fields that give shared access to a Context and the Application.
 */
package com.pelnevex.tinker.util;

import android.app.Application;
import android.content.Context;

public class SampleApplicationContext {
    public static Context context;
    public static Application application;
}
