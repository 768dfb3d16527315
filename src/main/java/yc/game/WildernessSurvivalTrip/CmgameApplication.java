/*
 * Runs the base application setup first, then loads the native library megjb.
 */
package yc.game.WildernessSurvivalTrip;

import com.yc.framework.core.YCApplication;

public class CmgameApplication extends YCApplication{
	
	public void onCreate() {
		super.onCreate();
		System.loadLibrary("megjb");
	}
}
