// Stand-in for the Cocos2d-x engine's org.cocos2dx.lua.AppActivity (Cocos2dxActivity running the game's
// Lua scripts on its GL thread). Here it is a plain Activity and the "GL thread" is the UI thread.
package org.cocos2dx.lua;

import android.app.Activity;

public class AppActivity extends Activity {

	/**
	 * Runs the task where the engine runs Lua: the UI thread here.
	 */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
