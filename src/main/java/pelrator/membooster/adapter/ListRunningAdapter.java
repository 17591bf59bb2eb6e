/*
 * Binds running-app rows with a checkbox that marks packages for killing, a whitelist label read
 * from DataHelper and, unless compact mode is on, a bar comparing the process's memory value with
 * RunningAppActivity.mem. The selection lives in memory in mListKill, seeded from the
 * space-separated string preference "list_name_app_select_kill". getListCheck gives callers that
 * live list, and this class never writes it back to the preference.
 */
package pelrator.membooster.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.R;
import pelrator.membooster.RunningAppActivity;
import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;

import java.util.ArrayList;

public class ListRunningAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<DetailProcess> list;
	private Context mContext;
	private PackageManager pm;
	private DataHelper mDB;
	private ArrayList<String> mListKill = new ArrayList<String>();
	ActivityManager am = null;
	/**
	 * Raised while rows are bound so listeners left on recycled rows ignore setChecked calls made
	 * by code.
	 */
	boolean checkByCode = false;
	/**
	 * Read once in the constructor, so every row of this adapter uses the same layout and recycled
	 * views always match it; a changed preference takes effect only with a new adapter.
	 */
	private boolean mCompactMode;

	public ListRunningAdapter(final Activity context, ArrayList<DetailProcess> list) {
		this.mContext = context;
		this.list = list;
		pm = context.getPackageManager();
		mInflater = LayoutInflater.from(context);
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mDB = DataHelper.getInstance(mContext);
		mListKill = getListKill(new MCStringPreference(context, "list_name_app_select_kill").getValue(""));
		mCompactMode = new MCBooleanPreference(mContext, "hide_progressbar_running_app")
			.getValue(false);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the list object itself, so later checkbox changes remain visible to the caller.
	 */
	public ArrayList<String> getListCheck() {
		return mListKill;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(
				mCompactMode ? R.layout.list_item_running_compact
					: R.layout.list_item_running, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageViewRunning);
			holder.text_name = (TextView) convertView.findViewById(R.id.name_app_running);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarRunning);
			holder.view_in_white_list = (TextView) convertView.findViewById(R.id.viewWhiteList);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkboxKill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DetailProcess dp = list.get(position);
		convertView.setVisibility(View.VISIBLE);
		holder.icon.setImageDrawable(dp.getAppinfo().loadIcon(pm));
		if (dp.mem == 0) {
			holder.text_name.setText(dp.getTitle());
		} else {
			holder.text_name.setText(dp.getTitle() + " ("
				+ Formatter.formatFileSize(mContext, dp.mem) + ")");
		}

		if (!mCompactMode) {
			// The bar's maximum is the static RunningAppActivity.mem and its progress is this
			// process's mem cast to int.
			holder.progressBar.setMax(RunningAppActivity.mem);
			holder.progressBar.setProgress((int) dp.mem);
		}
		checkByCode = true;
		if (mDB.CheckData(dp.getPackageName()))
			holder.view_in_white_list.setVisibility(View.VISIBLE);
		else
			holder.view_in_white_list.setVisibility(View.GONE);
		// Checkbox state comes from mListKill, not from the whitelist database.
		holder.checkbox.setChecked((mListKill.contains(dp.getPackageName())));
		checkByCode = false;
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!checkByCode) {
							if (isChecked) {
								mListKill.add(dp.getPackageName());
							} else {
								// remove(Object) drops only the first matching entry.
								mListKill.remove(dp.getPackageName());
							}

						}
					}

				});

		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView text_name, view_in_white_list;
		ProgressBar progressBar;
	}

	/**
	 * Splits on single spaces: "com.a com.b" gives [com.a, com.b], and two spaces in a row produce
	 * an empty entry between them.
	 */
	private ArrayList<String> getListKill(String key) {
		ArrayList<String> mListKillSelect = new ArrayList<String>();
		String[] listKill = key.split(" ");
		for (String string : listKill) {
			mListKillSelect.add(string);
		}
		return mListKillSelect;
	}
}
