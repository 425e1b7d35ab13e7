/*
 * Relays transfer events from a worker thread to listeners that run on this handler's looper
 * thread. The worker calls send with an event code, a session id, an int value and an optional
 * object, and send packs them into a Message with the session id in arg1 and the value in arg2.
 * handleMessage unpacks the message and calls whichever listener is set for that code. Listeners
 * are plain fields set through setters. An event with no listener is dropped, except a cancel,
 * which falls back to the error listener. Codes outside 1 to 8 go to the base Handler.
 */
package com.obterix.move.net.netengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InterruptedIOException;

/**
 * 网络传输回调: CNetHttpTransfer 的工作线程把各事件发到本 Handler，
 * 监听器都在本 Handler 的 looper 线程上被调用
 */
public class MessageHandler extends Handler {

	/**
	 * Event codes carried in Message.what. send and handleMessage must agree on them, and each
	 * code decides how arg2 and obj are read.
	 */
	static final int MSG_BUILD_CONNECT = 1;
	static final int MSG_HTTP_STATUS = 2;
	static final int MSG_REDIRECT = 3;
	static final int MSG_PROCESS_UPDATE = 4;
	static final int MSG_PROCESS_COMPLETE = 5;
	static final int MSG_PROCESS_ERROR = 6;
	static final int MSG_PROCESS_CANCEL = 7;
	static final int MSG_SPEED = 8;

	public interface OnBuildConnectListener {
		/** connectStatus 为 0 时表示连接建立 */
		public void onBuildConnect(int sessionId, int connectStatus);
	}

	public interface OnHTTPStatusListener {
		public void onHTTPStatus(int sessionId, int httpStatus);
	}

	public interface OnReDirectListener {
		public void onReDirectListener(int sessionId, String url);
	}

	public interface OnProcessUpdateListener {
		public void onProcessUpdate(int sessionId, int process);
	}

	public interface OnProcessCompleteListener {
		/** code 为 0 时表示成功 */
		public void onProcessComplete(int sessionId, int code);
	}

	public interface OnProcessErrorListener {
		public void onProcessError(int sessionId, int errorCode, Exception e);
	}

	public interface OnProcessCancelListener {
		public void onProcessCancel(int sessionId);
	}

	public interface OnSpeedListener {
		/** currentSize 已传输字节数, allSize 总字节数 */
		public void onSpeedListener(int sessionId, long currentSize, long allSize);
	}

	/**
	 * Each field holds at most one listener. A later setter call replaces the earlier listener,
	 * and setting null stops that event from being delivered.
	 */
	private OnBuildConnectListener onBuildConnectListener;
	private OnHTTPStatusListener onHTTPStatusListener;
	private OnReDirectListener onReDirectListener;
	private OnProcessUpdateListener onProcessUpdateListener;
	private OnProcessCompleteListener onProcessCompleteListener;
	private OnProcessErrorListener onProcessErrorListener;
	private OnProcessCancelListener onProcessCancelListener;
	private OnSpeedListener onSpeedListener;

	/**
	 * Without a looper argument the Handler binds to the looper of the constructing thread, and
	 * construction fails if that thread has none. The other constructor names the looper, and so
	 * the thread the listeners run on.
	 */
	public MessageHandler() {
		super();
	}

	public MessageHandler(Looper looper) {
		super(looper);
	}

	public void setOnBuildConnectListener(OnBuildConnectListener l) {
		onBuildConnectListener = l;
	}

	public void setOnHTTPStatusListener(OnHTTPStatusListener l) {
		onHTTPStatusListener = l;
	}

	public void setOnReDirectListener(OnReDirectListener l) {
		onReDirectListener = l;
	}

	public void setOnProcessUpdateListener(OnProcessUpdateListener l) {
		onProcessUpdateListener = l;
	}

	public void setOnProcessCompleteListener(OnProcessCompleteListener l) {
		onProcessCompleteListener = l;
	}

	public void setOnProcessErrorListener(OnProcessErrorListener l) {
		onProcessErrorListener = l;
	}

	public void setOnProcessCancelListener(OnProcessCancelListener l) {
		onProcessCancelListener = l;
	}

	public void setOnSpeedListener(OnSpeedListener l) {
		onSpeedListener = l;
	}

	/** 工作线程调用: 发送一个事件到本 Handler 的 looper */
	void send(int what, int sessionId, int value, Object obj) {
		// obtainMessage takes a pooled Message and sendToTarget queues it on this handler. The
		// call returns at once, and the listener runs later on the looper thread.
		obtainMessage(what, sessionId, value, obj).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 holds the session id for every event code, because send always puts it there.
		int sessionId = msg.arg1;
		switch (msg.what) {
		case MSG_BUILD_CONNECT:
			if (onBuildConnectListener != null)
				onBuildConnectListener.onBuildConnect(sessionId, msg.arg2);
			break;
		case MSG_HTTP_STATUS:
			if (onHTTPStatusListener != null)
				onHTTPStatusListener.onHTTPStatus(sessionId, msg.arg2);
			break;
		case MSG_REDIRECT:
			// Redirect events must carry the new URL as a String in obj, or this cast throws.
			if (onReDirectListener != null)
				onReDirectListener.onReDirectListener(sessionId, (String) msg.obj);
			break;
		case MSG_PROCESS_UPDATE:
			if (onProcessUpdateListener != null)
				onProcessUpdateListener.onProcessUpdate(sessionId, msg.arg2);
			break;
		case MSG_PROCESS_COMPLETE:
			if (onProcessCompleteListener != null)
				onProcessCompleteListener.onProcessComplete(sessionId, msg.arg2);
			break;
		case MSG_PROCESS_ERROR:
			// For errors, arg2 is the error code and obj the Exception. A null obj reaches the
			// listener as a null exception.
			if (onProcessErrorListener != null)
				onProcessErrorListener.onProcessError(sessionId, msg.arg2, (Exception) msg.obj);
			break;
		case MSG_PROCESS_CANCEL:
			// 没有监听取消的调用方(同步等待结果的下载工具)把取消当作错误收到，等待才会结束
			if (onProcessCancelListener != null)
				onProcessCancelListener.onProcessCancel(sessionId);
			else if (onProcessErrorListener != null)
				onProcessErrorListener.onProcessError(sessionId, Constant.ERROR, new InterruptedIOException("transfer cancelled"));
			break;
		case MSG_SPEED:
			if (onSpeedListener != null) {
				// Speed events must carry a long array with at least two entries: bytes moved so
				// far, then the total. For example, {2048, 8192} reports a quarter done.
				long[] size = (long[]) msg.obj;
				onSpeedListener.onSpeedListener(sessionId, size[0], size[1]);
			}
			break;
		default:
			// The base Handler does nothing with a message, so unknown codes are ignored.
			super.handleMessage(msg);
		}
	}
}
