/*
 * Reads the private mComponentCallbacks list of the current Application by reflection, using the
 * quiet reflector on the Application from ActivityThreadCompat.
 */
package com.dallerio.component.internal.compat;

import android.content.ComponentCallbacks;

import com.dallerio.component.utils.Reflector;

import java.util.List;

public class ApplicationCompat {
    public static List<ComponentCallbacks> getComponentCallbacks() {
        return Reflector.QuietReflector.with(ActivityThreadCompat.currentApplication()).field("mComponentCallbacks").get();
    }
}
