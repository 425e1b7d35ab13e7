/*
 * Receives a pull's data or error code, each with the request's flag.
 */
package com.obterix.move.pullover;

public interface OnPullDataListener<T> {
	void onPulled(T data, DataPullover.PullFlag flag);
	void onError(int ecode, DataPullover.PullFlag flag);
}
