// Stand-in for the ad service's banner view.
package adservice;

import android.content.Context;
import android.widget.TextView;

public class AdBanner extends TextView {
	public AdBanner(Context context) {
		super(context);
		setText("Ad");
	}
}
