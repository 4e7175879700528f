// Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview.listener): gets the
// app's own layout (given to setLayoutRes) once the picker has inflated it.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
