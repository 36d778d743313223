/*
 * Handler that holds its owner only through a weak reference, so pending messages do not keep the
 * owner alive; once the owner is collected, incoming messages are dropped.
 */
package com.cymevo.echovoice.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> mParentRef;

	public WeakReferenceHandler(T parent) {
		mParentRef = new WeakReference<>(parent);
	}
	
	public WeakReferenceHandler(T parent, Looper looper) {
		super(looper);
		mParentRef = new WeakReference<>(parent);
	}

	protected T getParent() {
		return mParentRef.get();
	}

	protected abstract void handleMessage(Message msg, T parent);

	/**
	 * Final so subclasses cannot skip the null check; they handle messages only through the
	 * two-argument form.
	 */
	@Override
	public final void handleMessage(Message msg) {
		T parent = getParent();
		if (parent == null)
			return;
		handleMessage(msg, parent);
	}
}
