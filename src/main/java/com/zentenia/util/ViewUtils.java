/*
 * Fills TextViews with plain or HTML-formatted text taken from any object. The setText and
 * setHtmlText helpers look up a child view by id and skip silently when it is missing or not a
 * TextView. They turn non-string values into text by concatenation, and the HTML variants parse
 * through stringToSpan.
 */
package com.zentenia.util;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class ViewUtils {

    public static void setText(View v, int resId, Object text) {
        View vv = (v.findViewById(resId));
        if (vv instanceof TextView) {
            // For a non-CharSequence, concatenation turns null into the text "null" rather than
            // throwing.
            if (text instanceof CharSequence) {
                ((TextView) vv).setText((CharSequence)text);
            } else {
                ((TextView) vv).setText(text + "");
            }
        }
    }

    public static void setHtmlText(View v, int resId, Object text) {
        View vv = (v.findViewById(resId));
        if (vv instanceof TextView) {
            if (text instanceof String) {
                ((TextView) vv).setText(stringToSpan((String)text));
            } else {
                ((TextView) vv).setText(stringToSpan(text + ""));
            }
        }
    }

    public static void setHtmlText(TextView textView, Object text) {
        if (text instanceof String) {
            textView.setText(stringToSpan((String) text));
        } else {
            textView.setText( stringToSpan("" + text) );
        }
    }

    public static Spanned stringToSpan(String src) {
        // Newlines become <br /> first because HTML parsing would otherwise collapse them; null
        // input gives null.
        return src == null ? null : HtmlCompat.fromHtml(src.replace("\n", "<br />"), HtmlCompat.FROM_HTML_MODE_COMPACT);
    }
}
