/*
 * Shows a non-cancelable-by-outside-touch dialog whose text links open an in-app web page, with
 * one button that finishes the host activity and one that just closes the dialog. The static
 * create() sets the layout, then create() builds the content before the base dialog is created, so
 * setLayout must run first. Link spans in the text are swapped for a subclass that routes clicks
 * to onWebUrlLinkClick, which maps the link target to one of two fixed page addresses.
 */
package com.draratra.driver95128.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draratra.driver95128.R;
import com.draratra.driver95128.webview.MyWebActivity;

public class PrivacyDialogFragment extends Dialog {
    AppCompatActivity activity;
    public static final String AGREEMENT_URL = "https://docs.example/help/driver_user_zh.html";
    public static final String PRIVACY_URL = "https://docs.example/help/privacy_zh.html";

    private int mLayoutId;
    private View view;

    public PrivacyDialogFragment(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static PrivacyDialogFragment create(AppCompatActivity activity) {
        final PrivacyDialogFragment fragment = new PrivacyDialogFragment(activity);
        // Must precede create(), because onCreateContent inflates whatever id mLayoutId holds at
        // that moment.
        fragment.setLayout(R.layout.fragment_dialog_privacy);
        fragment.setCanceledOnTouchOutside(false);
        fragment.create();
        return fragment;
    }

    @Override
    public void create() {
        // The content root is passed only as a parent for layout parameters, since inflation uses
        // attachToRoot false; the view is set before super.create() runs.
        onCreateContent(this, (ViewGroup) activity.findViewById(android.R.id.content), activity);
        super.create();
    }

    public PrivacyDialogFragment setLayout(int layout) {
        mLayoutId = layout;
        return this;
    }

    protected void onCreateContent(final Dialog dialog, ViewGroup parent, Context context) {
        view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        TextView tv = view.findViewById(R.id.content_tv);
        tv.setLinksClickable(true);

        // 解决点击失效的问题
        CharSequence text = tv.getText();
        // Copying into a builder lets the spans be replaced; the original URLSpans would handle
        // clicks themselves.
        SpannableStringBuilder builder = new SpannableStringBuilder( text );
        for (URLSpan span : builder.getSpans( 0 , text.length (), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // 移除旧的Span
            builder.removeSpan(span);
            //新建自定义的ClickableSpan
            builder.setSpan(new URLClickableSpan(span.getURL()), start, end, 0);

        }

        // Without a movement method, clickable spans in the TextView receive no taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);

        setActionListener(R.id.tv_go_on_calling, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not only the dialog.
                activity.finish();
            }
        });
        setActionListener(R.id.tv_manual_scheduling, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        setContentView(view);
    }

    class URLClickableSpan extends URLSpan {
        public URLClickableSpan(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xfffd8700);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Replaces URLSpan's own handling of the link target with the routing below.
            onWebUrlLinkClick( this.getURL() );
        }
    }

    /**
     * 点击Web界面链接的回调
     */
    public void onWebUrlLinkClick(String url) {
        // Matching is by substring and checked in order: "terms/agreement.html" opens
        // AGREEMENT_URL, a target containing both words still picks agreement, and one containing
        // neither does nothing.
        if (url.contains("agreement")) {
            final Intent intent = new Intent(activity, MyWebActivity.class);
            intent.putExtra("webview_url", AGREEMENT_URL);
            activity.startActivity(intent);
        } else if (url.contains("privacy")){
            final Intent intent = new Intent(activity, MyWebActivity.class);
            intent.putExtra("webview_url", PRIVACY_URL);
            activity.startActivity(intent);
        }
    }

    private void setActionListener(int id, View.OnClickListener listener) {
        // Needs view to be inflated already; an id absent from the layout yields null here and a
        // crash on the next line.
        View clickView = view.findViewById(id);
        clickView.setEnabled(true);
        clickView.setClickable(true);
        clickView.setOnClickListener(listener);
    }
}
