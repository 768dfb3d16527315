package yc.game.WildernessSurvivalTrip;

import android.app.Application;

public class CmgameApplication extends Application{
	
	/**
	 * Loads the native library once per process, before any activity runs.
	 */
	public void onCreate() {
		System.loadLibrary("megjb");
	}
}
