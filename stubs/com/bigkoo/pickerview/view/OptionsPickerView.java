// Stand-in for Android-PickerView's OptionsPickerView: one wheel over a list of options (each shown
// by its toString()); confirming reports the chosen index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private int count;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, boolean outSideCancelable,
                             int layoutRes, CustomListener customListener) {
        super(context, title, outSideCancelable, layoutRes, customListener);
        this.listener = listener;
        wheel = addWheel();
    }

    public void setPicker(List<T> options) {
        count = options == null ? 0 : options.size();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, count - 1));
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
    }

    @Override
    public void returnData() {
        if (listener != null && count > 0) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, confirmView);
        }
    }
}
