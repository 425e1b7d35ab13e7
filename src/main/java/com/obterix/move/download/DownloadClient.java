/*
 * Binder interface through which a download service reports per-item progress, state, speed and
 * sizes to a client that may live in another process. Stub is the receiving side: it turns
 * incoming transaction codes into calls on the abstract methods. Proxy is the sending side: it
 * packs the same arguments into Parcels. asInterface returns the local object when the binder is
 * in the same process and a Proxy otherwise. Both sides must agree on DESCRIPTOR, the code numbers
 * and the argument order: type, then id, then any extra values.
 */
package com.obterix.move.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载服务回调界面的接口(AIDL 接口的 Java 形式)，由显示下载进度的界面实现
 */
public interface DownloadClient extends IInterface {

	public static abstract class Stub extends Binder implements DownloadClient {
		private static final String DESCRIPTOR = "com.obterix.move.download.DownloadClient";

		/**
		 * Codes run in sequence from FIRST_CALL_TRANSACTION; onTransact's range check depends on
		 * this, so a new call needs the next number and an updated upper bound.
		 */
		static final int TRANSACTION_setProcessView = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_pauseItemView = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onItemError = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startItemView = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_waitItemView = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_deleteItemView = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setDownloadRateView = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setDownloadSize = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_notifyDataView = IBinder.FIRST_CALL_TRANSACTION + 8;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static DownloadClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns this Stub only inside the process that created it;
			// otherwise it is null and calls go through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof DownloadClient) {
				return (DownloadClient) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION is the framework's descriptor query and is answered before the
			// range check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the range go to Binder's default handling instead of being read as
			// calls of this interface.
			if (code < TRANSACTION_setProcessView || code > TRANSACTION_notifyDataView) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the caller's interface token does not match DESCRIPTOR,
			// before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// notifyDataView carries no type or id, so it is handled before those are read.
			if (code == TRANSACTION_notifyDataView) {
				notifyDataView();
			} else {
				// Every other call starts with type and then id, matching Proxy.begin; extra
				// values follow in the order the Proxy wrote them, so setDownloadSize reads
				// downloadedSize before totalSize.
				int type = data.readInt();
				String id = data.readString();
				switch (code) {
				case TRANSACTION_setProcessView:
					setProcessView(type, id, data.readInt());
					break;
				case TRANSACTION_pauseItemView:
					pauseItemView(type, id);
					break;
				case TRANSACTION_onItemError:
					onItemError(type, id);
					break;
				case TRANSACTION_startItemView:
					startItemView(type, id);
					break;
				case TRANSACTION_waitItemView:
					waitItemView(type, id);
					break;
				case TRANSACTION_deleteItemView:
					deleteItemView(type, id);
					break;
				case TRANSACTION_setDownloadRateView:
					setDownloadRateView(type, id, data.readLong());
					break;
				case TRANSACTION_setDownloadSize:
					setDownloadSize(type, id, data.readLong(), data.readLong());
					break;
				}
			}
			// Writes the marker that Proxy.call checks with readException.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements DownloadClient {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Starts every call except notifyDataView with the token and the shared type and id
			 * prefix; the caller appends any extra values.
			 */
			private Parcel begin(int type, String id) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(type);
				data.writeString(id);
				return data;
			}

			/**
			 * Flags 0 makes the call synchronous: it blocks until the other side returns, and
			 * readException then rethrows any exception the other side reported. Both Parcels are
			 * recycled in finally, so callers must not touch data after this returns.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setProcessView(int type, String id, int process) throws RemoteException {
				Parcel data = begin(type, id);
				data.writeInt(process);
				call(TRANSACTION_setProcessView, data);
			}

			@Override
			public void pauseItemView(int type, String id) throws RemoteException {
				call(TRANSACTION_pauseItemView, begin(type, id));
			}

			@Override
			public void onItemError(int type, String id) throws RemoteException {
				call(TRANSACTION_onItemError, begin(type, id));
			}

			@Override
			public void startItemView(int type, String id) throws RemoteException {
				call(TRANSACTION_startItemView, begin(type, id));
			}

			@Override
			public void waitItemView(int type, String id) throws RemoteException {
				call(TRANSACTION_waitItemView, begin(type, id));
			}

			@Override
			public void deleteItemView(int type, String id) throws RemoteException {
				call(TRANSACTION_deleteItemView, begin(type, id));
			}

			@Override
			public void setDownloadRateView(int type, String id, long rate) throws RemoteException {
				Parcel data = begin(type, id);
				data.writeLong(rate);
				call(TRANSACTION_setDownloadRateView, data);
			}

			@Override
			public void setDownloadSize(int type, String id, long downloadedSize, long totalSize) throws RemoteException {
				Parcel data = begin(type, id);
				data.writeLong(downloadedSize);
				data.writeLong(totalSize);
				call(TRANSACTION_setDownloadSize, data);
			}

			@Override
			public void notifyDataView() throws RemoteException {
				// No type or id is written, matching the Stub's special case for this code.
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				call(TRANSACTION_notifyDataView, data);
			}
		}
	}

	/** process 取值 0..1000 */
	public void setProcessView(int type, String id, int process) throws RemoteException;

	public void pauseItemView(int type, String id) throws RemoteException;

	public void onItemError(int type, String id) throws RemoteException;

	public void startItemView(int type, String id) throws RemoteException;

	public void waitItemView(int type, String id) throws RemoteException;

	public void deleteItemView(int type, String id) throws RemoteException;

	public void setDownloadRateView(int type, String id, long rate) throws RemoteException;

	public void setDownloadSize(int type, String id, long downloadedSize, long totalSize) throws RemoteException;

	public void notifyDataView() throws RemoteException;
}
