// Stand-in for Android-PickerView's OnOptionsSelectListener: the chosen option indexes (only the
// first column is used by the app's pickers; the others are 0) and the view that confirmed them.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
