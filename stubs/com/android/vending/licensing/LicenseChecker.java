// Stand-in for the Market licensing library's checker. The licence server cannot be reached,
// so every check is refused.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// Refuses at once on the caller's thread, unlike the library, which may query the
		// licensing service and call back later.
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
