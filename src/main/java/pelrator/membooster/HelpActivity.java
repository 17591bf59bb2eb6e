/*
 * Help screen with a swipeable workspace. It loads the bundled guide HTML from a raw resource into
 * a WebView, and highlights the contact button while the workspace shows its second screen, index
 * 1.
 */
package pelrator.membooster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import pelrator.membooster.view.Workspace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class HelpActivity extends Activity implements View.OnClickListener, Workspace.OnScreenChangeListener {
	private Workspace mHelpWorkspace;
	private View mContactBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);

		mHelpWorkspace = (Workspace) findViewById(R.id.workspace_help);
		mContactBtn = findViewById(R.id.btn_contact);

		mHelpWorkspace.setOnScreenChangeListener(this);
		mContactBtn.setOnClickListener(this);

		bindPage(R.id.web_contact, R.raw.guide);
	}

	private void bindPage(int viewId, int pageId) {
		WebView faqWeb = (WebView) findViewById(viewId);
		faqWeb.getSettings().setDefaultTextEncodingName("utf-8");
		// The page is passed as a string decoded from UTF-8, and the same encoding is declared
		// here so the WebView reads it consistently.
		faqWeb.loadDataWithBaseURL("fake://not/needed", readRawFile(pageId), "text/html", "utf-8", "");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScreenChanged(View newScreen, int newScreenIndex) {
		mContactBtn.setSelected(newScreenIndex == 1);
	}

	@Override
	public void onScreenChanging(View newScreen, int newScreenIndex) {
	}

	private String readRawFile(int resId) {
		StringBuffer buff = new StringBuffer("");

		try {
			final InputStream is = getResources().openRawResource(resId);
			final BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String line = null;
			// readLine strips line terminators, so lines are appended back to back, and a word
			// split across lines in the HTML source runs together.
			while ((line = br.readLine()) != null) {
				buff.append(line);
			}
			br.close();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return buff.toString();
	}
}
