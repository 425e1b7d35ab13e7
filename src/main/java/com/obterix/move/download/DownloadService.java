/*
 * Binder interface for driving the download service from the same process or from another one. A
 * caller gets a DownloadService from Stub.asInterface, which is either the service object itself
 * or a Proxy. The Proxy writes each call's arguments into a Parcel, sends them under a transaction
 * code and reads back the reply. On the service side, Stub.onTransact reads the arguments back in
 * the same order and calls the matching method, so both sides must agree on DESCRIPTOR, the codes
 * and the argument order. Only isDirUsed returns data, but every call waits for its reply, since
 * transact is called without the one-way flag.
 */
package com.obterix.move.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载服务对界面提供的接口(AIDL 接口的 Java 形式)，由 DownloadManagerService 实现
 */
public interface DownloadService extends IInterface {

	public static abstract class Stub extends Binder implements DownloadService {
		/**
		 * Interface token written at the head of every request and checked by enforceInterface,
		 * which rejects a request carrying any other token.
		 */
		private static final String DESCRIPTOR = "com.obterix.move.download.DownloadService";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in onTransact
		 * assumes setClient is the lowest and isDirUsed the highest, so a new call must be
		 * appended and that bound moved.
		 */
		static final int TRANSACTION_setClient = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_reStartTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_notifyWaitTask = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_removeTask = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isDirUsed = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			// Registering the token lets queryLocalInterface find this object, which is how
			// asInterface skips the Proxy inside the service's own process.
			attachInterface(this, DESCRIPTOR);
		}

		/** 同进程时返回服务本身，否则返回通过 Parcel 调用的代理 */
		public static DownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof DownloadService) {
				return (DownloadService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the range, such as the system's own transactions, are left to Binder's
			// default handling.
			if (code < TRANSACTION_setClient || code > TRANSACTION_isDirUsed) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_setClient:
				// The client arrives as a raw binder and is wrapped again through
				// DownloadClient.Stub.asInterface.
				setClient(DownloadClient.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_pauseTask:
				pauseTask(data.readInt(), data.readString());
				break;
			case TRANSACTION_reStartTask:
				reStartTask(data.readInt(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_notifyWaitTask:
				notifyWaitTask(data.readInt(), data.readString());
				break;
			case TRANSACTION_removeTask:
				removeTask(data.readInt(), data.readString());
				break;
			case TRANSACTION_addTask:
				// A leading int says whether a task follows, 0 meaning null; otherwise
				// DownloadData.CREATOR rebuilds it and must read exactly what writeToParcel wrote
				// in Proxy.addTask.
				addTask(data.readInt() != 0 ? DownloadData.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_isDirUsed:
				// The only call with a result: an exception marker first, then the boolean as 1 or
				// 0, which is the layout Proxy.isDirUsed reads.
				boolean used = isDirUsed(data.readString());
				reply.writeNoException();
				reply.writeInt(used ? 1 : 0);
				return true;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements DownloadService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/** 写入接口名后由 writer 写参数，调用远端并读回结果 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// call takes over data and recycles it in every case; on success the caller owns
				// the returned reply and must recycle it, and on failure the reply is recycled
				// here before the exception is rethrown.
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					// readException rethrows on this side any exception the service recorded in
					// the reply.
					reply.readException();
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			private Parcel begin() {
				Parcel data = Parcel.obtain();
				// Every request starts with the interface token, so that enforceInterface on the
				// service side accepts it.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void setClient(DownloadClient client) throws RemoteException {
				Parcel data = begin();
				// A null client is sent as a null binder.
				data.writeStrongBinder(client != null ? client.asBinder() : null);
				call(TRANSACTION_setClient, data).recycle();
			}

			@Override
			public void pauseTask(int type, String id) throws RemoteException {
				Parcel data = begin();
				data.writeInt(type);
				data.writeString(id);
				call(TRANSACTION_pauseTask, data).recycle();
			}

			@Override
			public void reStartTask(int type, String id, String path, String url) throws RemoteException {
				Parcel data = begin();
				data.writeInt(type);
				data.writeString(id);
				data.writeString(path);
				data.writeString(url);
				call(TRANSACTION_reStartTask, data).recycle();
			}

			@Override
			public void notifyWaitTask(int type, String id) throws RemoteException {
				Parcel data = begin();
				data.writeInt(type);
				data.writeString(id);
				call(TRANSACTION_notifyWaitTask, data).recycle();
			}

			@Override
			public void removeTask(int type, String id) throws RemoteException {
				Parcel data = begin();
				data.writeInt(type);
				data.writeString(id);
				call(TRANSACTION_removeTask, data).recycle();
			}

			@Override
			public void addTask(IDownloadData task) throws RemoteException {
				Parcel data = begin();
				if (task != null) {
					data.writeInt(1);
					task.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_addTask, data).recycle();
			}

			@Override
			public boolean isDirUsed(String dirName) throws RemoteException {
				Parcel data = begin();
				data.writeString(dirName);
				Parcel reply = call(TRANSACTION_isDirUsed, data);
				// Any nonzero int counts as true, mirroring the 1 or 0 the stub writes.
				boolean used = reply.readInt() != 0;
				reply.recycle();
				return used;
			}
		}
	}

	public void setClient(DownloadClient client) throws RemoteException;

	public void pauseTask(int type, String id) throws RemoteException;

	public void reStartTask(int type, String id, String path, String url) throws RemoteException;

	public void notifyWaitTask(int type, String id) throws RemoteException;

	public void removeTask(int type, String id) throws RemoteException;

	public void addTask(IDownloadData data) throws RemoteException;

	public boolean isDirUsed(String dirName) throws RemoteException;
}
