package com.daldalor.cardidroid.ui.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Handler utilisant la reference faible d'un objet
 * L'implementation se fait dans la methode handleMessage(Message message, T t)
 */
public abstract class CardiHandler<T> extends Handler {
	
	/**
	 * Weak so that queued messages do not keep the target alive.
	 */
	private WeakReference<T> weakRef;
	
	public CardiHandler(final T weakRef) {
		this.weakRef = new WeakReference<T>(weakRef);
	}
	
	protected T getRef() {
		return this.weakRef.get();
	}
	
	@Override
	public final void handleMessage(Message message) {
		T t = this.weakRef.get();
		// Drops the message if the target was collected, or if it is a Fragment no longer added.
		if(t != null && (!Fragment.class.isAssignableFrom(t.getClass()) || Fragment.class.isAssignableFrom(t.getClass()) && ((Fragment) t).isAdded())) {
			this.handleMessage(message, t);
		}
	}
	
	public abstract void handleMessage(Message message, T t);
	
}
