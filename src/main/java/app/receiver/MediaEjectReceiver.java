/*
 * Fans out a media-eject broadcast to every added MediaEjectListener, calling each non-null one in
 * the order it was added.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * メディアがEjectされた事を知らせるレシーバー
 * 
 * 
 */
public class MediaEjectReceiver extends BroadcastReceiver {

	public interface MediaEjectListener {
		public void onMediaEject();
	}

	private ArrayList listeners = null;

	public MediaEjectReceiver() {
		listeners = new ArrayList();
	}
	
	/**
	 * There is no duplicate check: a listener added twice is called twice per eject, and one
	 * removeListener call drops only one copy.
	 */
	public void addListener(MediaEjectListener listener) {
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(MediaEjectListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (listeners != null) {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				MediaEjectListener listener = (MediaEjectListener) iterator.next();
				if (listener != null) {
					listener.onMediaEject();
				}
			}
		}
	}
}
