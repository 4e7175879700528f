// Stand-in for AppUpdate 3.x's OnButtonClickListener (com.azhon.appupdate.listener): a button of
// the update dialog was tapped.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    void onButtonClick(int id);
}
