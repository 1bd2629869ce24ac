// Stand-in for the Cocos2d-x engine's Lua bridge: with no Lua here, it keeps for the engine's side
// which function id got which value, which ids were released, and which were called after that.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {

	public static final Map<Integer, String> sCalls = new HashMap<>();
	public static final Set<Integer> sReleased = new HashSet<>();
	public static final Set<Integer> sStale = new HashSet<>();

	/** @return 0, or -1 when the function was released already */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (sReleased.contains(luaFunctionId)) {
			sStale.add(luaFunctionId);
			return -1;
		}
		sCalls.put(luaFunctionId, value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return sReleased.add(luaFunctionId) ? 0 : -1;
	}
}
