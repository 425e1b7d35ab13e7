/*
 * Declares the resume, pause and destroy callbacks that every implementing class must supply, with
 * no default bodies.
 */
package com.obterix.move.style.view;

public interface LifeCycle {
	
	/**
	 * 到前台时和onStart或onResume对应，获取焦点
	 */
	public void resume();
	
	/**
	 * 到后台时和onPause对应，失去焦点
	 */
	public void pause();
	
	/**
	 * 销毁时和onDestroy对应，释放资源
	 */
	public void destroy();

}
