/*
 * Routes numbered events to registered listeners through a single process-wide instance.
 * getInstance creates that instance once and runs init, which builds five registries, one per
 * listener kind, plus a dispatcher that reports back through handleMessage. Each registry maps an
 * event id to a map keyed by the listener's class name, so an add and its matching remove must use
 * the same id. dispatchMessage wraps an id and a payload into a message for the dispatcher.
 * handleMessage then picks the registry by the id's category and calls each listener stored under
 * that exact id.
 */
package cn.sh.changxing.mobile.mijia;

import android.os.Message;
import android.util.SparseArray;

import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.dispatcher.DispatcherEventEnum;
import cn.sh.changxing.mobile.mijia.dispatcher.DispatcherListener;
import cn.sh.changxing.mobile.mijia.listener.IDownloadEventListener;
import cn.sh.changxing.mobile.mijia.listener.IHttpEventListener;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.listener.IMessageEventListener;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Controller implements DispatcherListener {
	private static MyLogger logger = MyLogger.getLogger("MusicController");
	private static Controller mInstance;
	/**
	 * Static, so getDispathcer and every caller share one dispatcher, and each init call replaces
	 * it.
	 */
	private static Dispatcher mDispatcher;
	/**
	 * The five arrays share one layout: event id to a concurrent map from listener class name to
	 * listener. Concurrent maps let a listener add or remove itself while a handle method is
	 * iterating, without a ConcurrentModificationException.
	 */
	private SparseArray<Map<String, IHttpEventListener>> mHttpEventListeners;
	private SparseArray<Map<String, IDownloadEventListener>> mDLEventListeners;
	private SparseArray<Map<String, ISystemEventListener>> mSystemEventListeners;
	private SparseArray<Map<String, IMessageEventListener>> mMessageListeners;
	private SparseArray<Map<String, ILBSEventListener>> mLBSListeners;

	/**
	 * The first call builds and initialises the instance. Later calls return it unchanged, so
	 * registrations last for the life of the process.
	 */
	public static Controller getInstance() {
		if (mInstance == null) {
			mInstance = new Controller();
			mInstance.init();
		}
		return mInstance;
	}

	/**
	 * Calling init again drops every registration and replaces the shared dispatcher. Until init
	 * runs, the arrays are null and the add and remove methods return without doing anything.
	 */
	public void init() {
		logger.d("------------Controller init-----------------------------");
		mHttpEventListeners = new SparseArray<Map<String, IHttpEventListener>>();
		mDLEventListeners = new SparseArray<Map<String, IDownloadEventListener>>();
		mSystemEventListeners = new SparseArray<Map<String, ISystemEventListener>>();
		mMessageListeners = new SparseArray<Map<String, IMessageEventListener>>();
		mLBSListeners = new SparseArray<Map<String, ILBSEventListener>>();
		mDispatcher = new Dispatcher();
		// Registering this controller as the dispatcher's listener is the route by which
		// dispatched messages reach handleMessage.
		mDispatcher.setListener(this);
	}

	public Dispatcher getDispathcer() {
		return mDispatcher;
	}

	/**
	 * The dispatcher's own obtainMessage builds the message, with what as the event id and data as
	 * its object payload.
	 */
	public void dispatchMessage(int what, Object data) {
		mDispatcher.dispatchMessage(mDispatcher.obtainMessage(what, data));
	}

	@Override
	public void handleMessage(Message msg) {
		// The category checks run in this order and the first match wins, so an id claimed by two
		// categories goes only to the earlier one. An id in no category is dropped.
		int what = msg.what;
		if (DispatcherEventEnum.isHttpEvent(what)) {
			handleHttpEvent(msg);
		} else if (DispatcherEventEnum.isDLEvent(what)) {
			handleDLEvent(msg);
		} else if (DispatcherEventEnum.isSystemEvent(what)) {
			handleSystemEvent(msg);
		} else if (DispatcherEventEnum.isMessageEvent(what)) {
			handleMessageEvent(msg);
		} else if (DispatcherEventEnum.isLBSEvent(what)) {
			handleLBSEvent(msg);
		}
	}

	/**
	 * Listeners are keyed by runtime class name, so each event id holds at most one instance per
	 * class. For example, adding a and then b, both of class X, under id 7 leaves only b under 7.
	 * A null listener throws NullPointerException at getClass().
	 */
	public void addHttpListener(int eventId, IHttpEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mHttpEventListeners == null) {
			return;
		} else {
			Map<String, IHttpEventListener> list = mHttpEventListeners
					.get(eventId);

			if (list == null) {
				list = new ConcurrentHashMap<String, IHttpEventListener>();
				// append acts like put, but it is fastest when the new key is larger than every
				// existing key.
				mHttpEventListeners.append(eventId, list);
			}
			// Dropping the old entry first lets the new instance replace any earlier instance of
			// the same class.
			if (list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			list.put(listenerKey, listener);
		}
	}

	/**
	 * Removal matches by class name, not by identity. Continuing the example, removing a under id
	 * 7 also removes b, the map empties, and id 7 leaves the array.
	 */
	public void removeHttpListener(int eventId, IHttpEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mHttpEventListeners == null) {
			return;
		} else {
			Map<String, IHttpEventListener> list = mHttpEventListeners
					.get(eventId);
			if (list != null && list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			// Empty maps are removed, so dispatch for that id finds null and returns without
			// iterating.
			if (list != null && list.isEmpty()) {
				mHttpEventListeners.remove(eventId);
			}
		}
	}

	/**
	 * Here the null-array check runs before getClass(), so before init a null listener returns
	 * quietly instead of throwing.
	 */
	public void addDLEventListener(int eventId, IDownloadEventListener listener) {
		if (mDLEventListeners == null) {
			return;
		} else {
			String listenerKey = listener.getClass().getName();
			Map<String, IDownloadEventListener> list = mDLEventListeners
					.get(eventId);

			if (list == null) {
				list = new ConcurrentHashMap<String, IDownloadEventListener>();
				mDLEventListeners.append(eventId, list);
			}
			if (list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			list.put(listenerKey, listener);
		}
	}

	public void removeDLEventListener(int eventId, IDownloadEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mDLEventListeners == null) {
			return;
		} else {
			Map<String, IDownloadEventListener> list = mDLEventListeners
					.get(eventId);
			if (list != null && list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			if (list != null && list.isEmpty()) {
				mDLEventListeners.remove(eventId);
			}
		}
	}

	public void addSystemEventListener(int eventId, ISystemEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mSystemEventListeners == null) {
			return;
		} else {
			Map<String, ISystemEventListener> list = mSystemEventListeners
					.get(eventId);

			if (list == null) {
				list = new ConcurrentHashMap<String, ISystemEventListener>();
				mSystemEventListeners.append(eventId, list);
			}
			if (list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			list.put(listenerKey, listener);
		}
	}

	public void removeSystemEventListener(int eventId, ISystemEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mSystemEventListeners == null) {
			return;
		} else {
			Map<String, ISystemEventListener> list = mSystemEventListeners
					.get(eventId);
			if (list != null && list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			if (list != null && list.isEmpty()) {
				mSystemEventListeners.remove(eventId);
			}
		}
	}

	public void addMessageEventListener(int eventId, IMessageEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mMessageListeners == null) {
			return;
		} else {
			Map<String, IMessageEventListener> list = mMessageListeners
					.get(eventId);
			if (list == null) {
				list = new ConcurrentHashMap<String, IMessageEventListener>();
				mMessageListeners.append(eventId, list);
			}
			if (list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			list.put(listenerKey, listener);
		}
	}

	public void removeMessageEventListener(int eventId, IMessageEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mMessageListeners == null) {
			return;
		} else {
			Map<String, IMessageEventListener> list = mMessageListeners
					.get(eventId);
			if (list != null && list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			if (list != null && list.isEmpty()) {
				mMessageListeners.remove(eventId);
			}
		}
	}

	public void addLBSEventListener(int eventId, ILBSEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mLBSListeners == null) {
			return;
		} else {
			Map<String, ILBSEventListener> list = mLBSListeners.get(eventId);
			if (list == null) {
				list = new ConcurrentHashMap<String, ILBSEventListener>();
				mLBSListeners.append(eventId, list);
			}
			if (list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			list.put(listenerKey, listener);
		}
	}

	public void removeLBSEventListener(int eventId, ILBSEventListener listener) {
		String listenerKey = listener.getClass().getName();
		if (mLBSListeners == null) {
			return;
		} else {
			Map<String, ILBSEventListener> list = mLBSListeners.get(eventId);
			if (list != null && list.containsKey(listenerKey)) {
				list.remove(listenerKey);
			}
			if (list != null && list.isEmpty()) {
				mLBSListeners.remove(eventId);
			}
		}
	}

	/**
	 * The lookup uses the message's what, so only listeners added under that exact id are called.
	 * They are called in the map's iteration order, not in registration order. An exception from
	 * one listener ends the loop, and the listeners after it are skipped.
	 */
	private void handleHttpEvent(Message msg) {
		Map<String, IHttpEventListener> list = mHttpEventListeners
				.get(msg.what);
		if (list != null) {
			Iterator<Map.Entry<String, IHttpEventListener>> i = list.entrySet()
					.iterator();
			while (i.hasNext()) {
				IHttpEventListener listener = i.next().getValue();
				// Every listener receives the same Message object, so a change one listener makes
				// to it is seen by the listeners called after it.
				listener.handleHttpEvent(msg);
			}
		} else {
			return;
		}
	}

	private void handleDLEvent(Message msg) {
		Map<String, IDownloadEventListener> list = mDLEventListeners
				.get(msg.what);
		if (list != null) {
			Iterator<Map.Entry<String, IDownloadEventListener>> i = list.entrySet()
					.iterator();
			while (i.hasNext()) {
				IDownloadEventListener listener = i.next().getValue();
				listener.handleDLEvent(msg);
			}
		} else {
			return;
		}
	}

	private void handleSystemEvent(Message msg) {
		Map<String, ISystemEventListener> list = mSystemEventListeners
				.get(msg.what);
		if (list != null) {
			Iterator<Map.Entry<String, ISystemEventListener>> i = list.entrySet()
					.iterator();
			while (i.hasNext()) {
				ISystemEventListener listener = i.next().getValue();
				listener.handleSystemEvent(msg);
			}
		} else {
			return;
		}
	}

	private void handleMessageEvent(Message msg) {
		Map<String, IMessageEventListener> list = mMessageListeners
				.get(msg.what);
		if (list != null) {
			Iterator<Map.Entry<String, IMessageEventListener>> i = list.entrySet()
					.iterator();
			while (i.hasNext()) {
				IMessageEventListener listener = i.next().getValue();
				listener.handleMessageEvent(msg);
			}
		} else {
			return;
		}
	}

	private void handleLBSEvent(Message msg) {
		Map<String, ILBSEventListener> list = mLBSListeners.get(msg.what);
		if (list != null) {
			Iterator<Map.Entry<String, ILBSEventListener>> i = list.entrySet()
					.iterator();
			while (i.hasNext()) {
				ILBSEventListener listener = i.next().getValue();
				listener.handleLBSEvent(msg);
			}
		} else {
			return;
		}
	}

	/**
	 * Register and unregister share the fixed id 1006; both must keep the same number for removal
	 * to match.
	 */
	public void regesterSystemEvent(ISystemEventListener listener) {
		addSystemEventListener(1006, listener);
	}

	public void unRegesterSystemEvent(ISystemEventListener listener) {
		removeSystemEventListener(1006, listener);
	}

	/**
	 * Download registration uses id 1004, and unRegesterDLEvent must pass the same id.
	 */
	public void regesterDLEvent(IDownloadEventListener listener) {
		addDLEventListener(1004, listener);
	}

	public void unRegesterDLEvent(IDownloadEventListener listener) {
		removeDLEventListener(1004,
				listener);
	}

	/**
	 * Registers one listener under six ids, 1031 through 1036. Because keys are class names, a
	 * second instance of the same class replaces the first under all six.
	 */
	public void regesterLBSEvent(ILBSEventListener listener) {
		addLBSEventListener(1031, listener);
		addLBSEventListener(
				1032,
				listener);
		addLBSEventListener(
				1033,
				listener);
		addLBSEventListener(
				1034, listener);
		addLBSEventListener(
				1035,
				listener);
		addLBSEventListener(1036,
				listener);
	}

	/**
	 * Mirrors regesterLBSEvent id for id. An id added there but left out here would keep the
	 * listener registered.
	 */
	public void unRegesterLBSEvent(ILBSEventListener listener) {
		removeLBSEventListener(1031, listener);
		removeLBSEventListener(
				1032,
				listener);
		removeLBSEventListener(
				1033,
				listener);
		removeLBSEventListener(
				1034,
				listener);
		removeLBSEventListener(
				1035,
				listener);
		removeLBSEventListener(1036,
				listener);
	}
}
