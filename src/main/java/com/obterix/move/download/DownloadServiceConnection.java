/*
 * Holds the download service's AIDL interface for one binding. onServiceConnected converts the
 * binder with DownloadService.Stub.asInterface, stores it, and then calls the empty
 * onConnectedListener hook, which subclasses override. getService returns null before the
 * connection and after a disconnection.
 */
package com.obterix.move.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obterix.move.util.Log;

public class DownloadServiceConnection implements ServiceConnection{

	private DownloadService service ;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder _service) {
		Log.i();
		service = DownloadService.Stub.asInterface(_service) ;
		onConnectedListener();
	}

	
	public void onConnectedListener(){
		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i();
		service = null ;
	}

	public final DownloadService getService(){
		return service ;
	}
}
