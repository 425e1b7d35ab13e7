/*
 * Declares the riding service's remote interface and its binder plumbing in the shape of aidl
 * output. Stub is the service side: onTransact checks the interface token, maps each transaction
 * code to the matching method, and writes a no-exception header plus, for isLocationStarted, an
 * int result. Proxy is the client side: each method writes the token, sends the code and reads
 * back the header and any result. asInterface chooses between the local Stub and a new Proxy.
 */
package com.obterix.move.riding;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 骑行服务（RidingService）的AIDL接口，按aidl生成代码的形式写出：
 * RidingService.onBind返回Stub，RidingHelper用Stub.asInterface取得接口（同进程时为Stub本身，跨进程时为Proxy）。
 */
public interface IRidingService extends IInterface {

	/** 开始记录 */
	public void startLocation() throws RemoteException;

	/** 暂停 */
	public void pauseLocation() throws RemoteException;

	/** 继续 */
	public void continueLocation() throws RemoteException;

	/** 完成 */
	public void completeLocation() throws RemoteException;

	/** 释放服务的资源 */
	public void distroy() throws RemoteException;

	/** 恢复未完成的骑行后通知界面更新数据 */
	public void doUnComplete() throws RemoteException;

	/** 定位是否已开始 */
	public boolean isLocationStarted() throws RemoteException;

	public static abstract class Stub extends Binder implements IRidingService {
		/**
		 * Interface token written by Proxy and checked by Stub. Both ends must use the same
		 * string, or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.obterix.move.riding.IRidingService";

		/**
		 * Transaction codes count up from FIRST_CALL_TRANSACTION, and client and service must
		 * agree on each value. Reordering or inserting a code changes the numbering any existing
		 * client relies on.
		 */
		static final int TRANSACTION_startLocation = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_pauseLocation = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_continueLocation = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_completeLocation = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_distroy = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_doUnComplete = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isLocationStarted = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/** 同进程时返回Stub本身，否则返回Proxy */
		public static IRidingService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IRidingService) {
				return (IRidingService) iin;
			}
			// A binder not found locally is wrapped, so every call on it goes through transact.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// INTERFACE_TRANSACTION asks for the descriptor, and answering it lets the
				// framework report which interface this binder implements.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startLocation:
				// enforceInterface throws SecurityException when the caller's token does not
				// match.
				data.enforceInterface(DESCRIPTOR);
				startLocation();
				// writeNoException lets the Proxy's readException return normally. An exception
				// thrown by the method before this point propagates out of onTransact instead.
				reply.writeNoException();
				return true;
			case TRANSACTION_pauseLocation:
				data.enforceInterface(DESCRIPTOR);
				pauseLocation();
				reply.writeNoException();
				return true;
			case TRANSACTION_continueLocation:
				data.enforceInterface(DESCRIPTOR);
				continueLocation();
				reply.writeNoException();
				return true;
			case TRANSACTION_completeLocation:
				data.enforceInterface(DESCRIPTOR);
				completeLocation();
				reply.writeNoException();
				return true;
			case TRANSACTION_distroy:
				data.enforceInterface(DESCRIPTOR);
				distroy();
				reply.writeNoException();
				return true;
			case TRANSACTION_doUnComplete:
				data.enforceInterface(DESCRIPTOR);
				doUnComplete();
				reply.writeNoException();
				return true;
			case TRANSACTION_isLocationStarted:
				data.enforceInterface(DESCRIPTOR);
				boolean result = isLocationStarted();
				reply.writeNoException();
				// Booleans cross as an int, 1 for true and 0 for false. Proxy reads any nonzero
				// value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			default:
				// Unknown codes get Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IRidingService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Shared body for the six methods that take no arguments and return nothing.
			 */
			private void call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so transact blocks until the service
					// replies.
					mRemote.transact(code, data, reply, 0);
					// readException rethrows an exception that the service side wrote into the
					// reply.
					reply.readException();
				} finally {
					// Both parcels come from a pool and are returned in finally, even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startLocation() throws RemoteException {
				call(TRANSACTION_startLocation);
			}

			@Override
			public void pauseLocation() throws RemoteException {
				call(TRANSACTION_pauseLocation);
			}

			@Override
			public void continueLocation() throws RemoteException {
				call(TRANSACTION_continueLocation);
			}

			@Override
			public void completeLocation() throws RemoteException {
				call(TRANSACTION_completeLocation);
			}

			@Override
			public void distroy() throws RemoteException {
				call(TRANSACTION_distroy);
			}

			@Override
			public void doUnComplete() throws RemoteException {
				call(TRANSACTION_doUnComplete);
			}

			@Override
			public boolean isLocationStarted() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isLocationStarted, data, reply, 0);
					reply.readException();
					// The int must be read after readException, matching the order in which
					// onTransact wrote them.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
