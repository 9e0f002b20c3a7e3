// Stand-in for the game's native (C++) side: AppActivity's native languageCallback / payCallback / goHomePage are
// implemented by the Cocos2d-x game, which is not rebuilt here. This Robolectric shadow (listed in
// robolectric.properties) receives them instead, keeps what the game was told so a run can read it, and prints it.
package com.velvitix.starcatbook.host;

import com.velvitix.starcatbook.AppActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(AppActivity.class)
public class GameNative extends ShadowActivity {
	/** What the game was told, in order, e.g. "payCallback(SC1, 9e10...)". */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	private static void told(String call) {
		calls.add(call);
		System.out.println("game <- " + call);
	}

	@Implementation
	protected static void languageCallback(boolean isCN) {
		told("languageCallback(" + isCN + ")");
	}

	@Implementation
	protected static void payCallback(String orderId, String gameDataVerify) {
		told("payCallback(" + orderId + ", " + gameDataVerify + ")");
	}

	@Implementation
	protected static void goHomePage() {
		told("goHomePage()");
	}
}
