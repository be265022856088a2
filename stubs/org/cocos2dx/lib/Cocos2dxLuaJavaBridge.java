// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (Java calling global Lua
// functions). There is no Lua here: each call is kept in order so the Lua side's view can be read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	/**
	 * One call of a global Lua function: its name and its string argument.
	 */
	public static class LuaCall {
		public final String name;
		public final String arg;

		public LuaCall(String name, String arg) {
			this.name = name;
			this.arg = arg;
		}
	}

	private static final List<LuaCall> sCalls = new ArrayList<LuaCall>();

	public static void callLuaGlobalFunctionWithString(String name, String arg) {
		synchronized (sCalls) {
			sCalls.add(new LuaCall(name, arg));
		}
	}

	/**
	 * The calls made so far, oldest first.
	 */
	public static List<LuaCall> getCalls() {
		synchronized (sCalls) {
			return new ArrayList<LuaCall>(sCalls);
		}
	}

	public static void clearCalls() {
		synchronized (sCalls) {
			sCalls.clear();
		}
	}
}
