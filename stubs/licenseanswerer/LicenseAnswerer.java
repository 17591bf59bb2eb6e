// Stand-in for the separate app that answers the licence-status broadcast of LicenseUtil:
// it rejects every check.
package licenseanswerer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pelrator.membooster.R;

public class LicenseAnswerer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(context.getString(R.string.action_reject_license)));
	}
}
