/*
 * A non-cancellable dialog whose text links open in-app web pages and whose two buttons report a
 * decline or accept result. create() configures a new instance: it stores the layout id and then
 * builds the dialog. The overridden create() inflates that layout before super.create(). The
 * inflation swaps each URLSpan in content_tv for a URLClickableSpan that routes clicks to
 * onWebUrlLinkClick, and it wires both buttons. Each button click goes to the optional Callback,
 * or closes the activity or dialog when no callback is set.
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

public class PrivacyDialog extends Dialog {

    private int mLayoutId;
    private View view;
     AppCompatActivity activity;
    /**
     * Fixed pages opened by onWebUrlLinkClick; the URL inside the text only selects which of the
     * two is opened.
     */
    public static final String AGREEMENT_URL ="https://help.driver-app.example/help/driver_user_zh.html";
    public static final String PRIVACY_URL ="https://help.driver-app.example/help/privacy_zh.html";
    public interface Callback{
        void onResult(PrivacyDialog dialog,boolean isConfirm);
    }
    public PrivacyDialog(AppCompatActivity activity) {
        super(activity);
        this.activity=activity;
    }

    /**
     * The button listeners read this field when clicked, so it can be set after create().
     */
    private Callback callback;
    public  PrivacyDialog callback(Callback callback){
        this.callback=callback;
        return this;
    }
    /**
     * setLayout must run before create(), because create() inflates mLayoutId.
     */
    public static PrivacyDialog create(AppCompatActivity activity){
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setLayout(R.layout.fragment_dialog_privacy);
        dialog.setCanceledOnTouchOutside(false);
        dialog.create();
        return dialog;
    }
    @Override
    public void create() {
        // The activity's content view is used only to size the inflated layout; attachToRoot is
        // false, so nothing is added to it.
        ViewGroup contentView= activity.findViewById(android.R.id.content);
        onCreateContent(this,contentView,activity);
        super.create();
    }

    public PrivacyDialog setLayout(int layout) {
         mLayoutId = layout;
         return this;
    }
    protected void onCreateContent(Dialog dialog, ViewGroup parent, Context context){
        view = LayoutInflater.from(context).inflate(mLayoutId,parent, false);
        TextView textView= view.findViewById(R.id.content_tv);
        textView.setLinksClickable(true);
        // content_tv's text must already carry URLSpans, for example from an HTML-styled string
        // resource, or the loop below has nothing to replace.
        CharSequence charSequence = textView.getText();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        //循环所有的span
        for (URLSpan url : spannableStringBuilder.getSpans(0, charSequence.length(), URLSpan.class)){
            //根据目前的span获取始末位置
            int start = spannableStringBuilder.getSpanStart(url);
            int end = spannableStringBuilder.getSpanEnd(url);
            //移除旧的span，添加新的
            spannableStringBuilder.removeSpan(url);
            URLClickableSpan urlClickableSpan = new URLClickableSpan(url.getURL());
            spannableStringBuilder.setSpan(urlClickableSpan,start,end,0);
        }
        // Without LinkMovementMethod the TextView does not send taps to the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
          setActionListener(R.id.tv_go_on_calling, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Decline button: reports false, or finishes the host activity when no callback
                 // is set.
                 if(callback!=null){
                     callback.onResult(PrivacyDialog.this,false);
                 }else {
                     activity.finish();
                 }
            }
        });
        setActionListener(R.id.tv_manual_scheduling, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Accept button: reports true, or just dismisses the dialog when no callback
                    // is set.
                    if(callback!=null){
                        callback.onResult(PrivacyDialog.this,true);
                    }else {
                        dialog.dismiss();
                    }
            }
        });
        this.setContentView(view);
    }
    class URLClickableSpan extends URLSpan{

        public URLClickableSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFFD8700);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            onWebUrlLinkClick(getURL());
        }
    }
    public void onWebUrlLinkClick(String s){
         // "agreement" is checked first, so a URL containing both words opens the agreement page;
         // a URL containing neither does nothing.
         if(s.contains("agreement")){
             Intent intent = new Intent(activity, MyWebActivity.class);
             intent.putExtra("webview_url", AGREEMENT_URL);
             activity.startActivity(intent);
         }else if(s.contains("privacy")){
             Intent intent = new Intent(activity, MyWebActivity.class);
             intent.putExtra("webview_url", PRIVACY_URL);
             activity.startActivity(intent);
         }
    }
    private void setActionListener(int id, View.OnClickListener listener){
         // Looks up views in the inflated layout, so it only works after view is set in
         // onCreateContent.
         View close = view.findViewById(id);
         close.setEnabled(true);
         close.setClickable(true);
         close.setOnClickListener(listener);
    }
}
