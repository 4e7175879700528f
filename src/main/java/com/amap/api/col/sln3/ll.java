/*
 * Delivers search results to listeners on the main thread: one lazily created Handler bound to the
 * main looper picks a branch by arg1 and a result code by what. Category 5 passes the lg.a
 * listener a PoiItem list from the bundle, and category 6 unpacks holder a or b and passes its
 * lp.a listener the stored item and the bundle's errorCode.
 */
package com.amap.api.col.sln3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.navi.services.search.model.PoiItem;

import java.util.ArrayList;

public final class ll extends Handler {

	private static ll a;

	/**
	 * Synchronized so that concurrent first calls create one instance. On the main thread the
	 * no-arg constructor binds to the current looper, which is the main one; elsewhere the main
	 * looper is passed in. Either way handleMessage runs on the main thread.
	 */
	public static synchronized ll a() {
		if (a == null) {
			if (Looper.myLooper() != null
					&& Looper.myLooper() == Looper.getMainLooper()) {
				a = new ll();
			} else {
				a = new ll(Looper.getMainLooper());
			}
		}
		return a;
	}

	ll() {
	}

	private ll(Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			// arg1 picks the category; what carries the result code that is passed on or used to
			// choose a holder.
			switch (message.arg1) {
				case 5:
					lg.a onSearchListener = (lg.a)message.obj;
					if (onSearchListener != null) {
						ArrayList<PoiItem> poiItems = null;
						// Only code 1000 reads the "result" list; any other code reaches the
						// listener with a null list.
						if (message.what == 1000)
							poiItems = message.getData().getParcelableArrayList(
									"result");
						onSearchListener.a(poiItems, message.what);
					}
					break;
				case 6:
					// 602 expects holder a with a PoiItem, 600 expects holder b with an lo result;
					// any other what value does nothing.
					if (message.what == 602) {
						a poiCallbackHolder = (a) message.obj;
						if (poiCallbackHolder != null) {
							lp.a listener = poiCallbackHolder.b;
							Bundle data = message.getData();
							if (data != null) {
								// Bundle.getInt returns 0 when the key is absent.
								int errorCode = data.getInt("errorCode");
								listener.a(poiCallbackHolder.a, errorCode);
							}
						}
					} else if (message.what == 600) {
						b resultCallbackHolder = (b) message.obj;
						if (resultCallbackHolder == null
								|| resultCallbackHolder.b == null) {
							return;
						}
						Bundle data = message.getData();
						if (data == null) {
							return;
						}
						int errorCode = data.getInt("errorCode");
						lo result = resultCallbackHolder.a;
						resultCallbackHolder.b.a(result, errorCode);
					}
					break;
			}

		} catch (Throwable th) {
		}
	}

	/**
	 * Holder carried in message.obj for what 602, pairing a PoiItem with its listener.
	 */
	public static final class a {
		public PoiItem a;
		public lp.a b;
	}

	/**
	 * Holder carried in message.obj for what 600, pairing an lo result with its listener.
	 */
	public static final class b {
		public lo a;
		public lp.a b;
	}

}
