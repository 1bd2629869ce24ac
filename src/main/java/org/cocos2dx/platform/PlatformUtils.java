package org.cocos2dx.platform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The platform the engine's native side calls, with the Lua callback ids of each job.
 */
public abstract class PlatformUtils {

	private static PlatformUtils sInstance;

	public Cocos2dxActivity mActivity;

	protected PlatformUtils() {
		sInstance = this;
	}

	public static PlatformUtils getInstance() {
		return sInstance;
	}

	public abstract void sdk_init(int initCallBack, int loginoffHandler);

	public abstract void sdk_login(int login_callback, int other_callback, int clientType);

	public abstract int sdk_pay(String jsonParams, int pay_callback);

	public abstract void userCenter();

	public abstract void logEvent(int eventId);

	public void sdk_exit() {
		mActivity.finish();
	}
}
