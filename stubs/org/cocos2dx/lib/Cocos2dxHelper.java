// Stand-in for the cocos2d-x engine's bridge to the game's scripts: it records what the game
// would receive.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	/** The arguments of the last LoginResult call, in order. */
	public static Object[] lastLoginResult;

	public static void LoginResult(int result, String accountId, String token, String fip, String aip) {
		lastLoginResult = new Object[] { result, accountId, token, fip, aip };
	}
}
