// Stand-in for vcedittext's VerificationCodeEditText (com.jkb.vcedittext), which the registry does
// not serve: a plain text field holding at most "figures" characters (4 unless set).
package com.jkb.vcedittext;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class VerificationCodeEditText extends AppCompatEditText {

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFigures(4);
    }

    public void setFigures(int figures) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
    }
}
