/*
 * Binds whitelist rows, each showing the icon, title, memory text, a checkbox for whitelist
 * membership and a whitelist label. It holds the caller's list by reference, so changes the
 * activity makes appear after notifyDataSetChanged. Checkbox taps write to DataHelper directly.
 * The checkByCode flag separates setChecked calls made by code from user taps, so binding a row
 * does not write to the database.
 */
package pelrator.membooster.adapter;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import pelrator.membooster.R;
import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;
import pelrator.membooster.util.Util;

import java.util.ArrayList;

public final class ListAppadapter extends BaseAdapter {

	/**
	 * Shared by all rows; it is raised only around setChecked calls made by code on the UI thread.
	 */
	boolean checkByCode = false;
	private LayoutInflater mInflater;
	private ArrayList<DetailProcess> list;
	private Context mContext;
	private PackageManager pm;
	public DataHelper mDB;

	public ListAppadapter(final Activity context,
			final ArrayList<DetailProcess> list) {
		this.mContext = context;
		this.list = list;
		pm = context.getPackageManager();
		mInflater = LayoutInflater.from(context);
		mDB = DataHelper.getInstance(context);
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
		// Ids are positions, so they change when the list is re-sorted or grows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		final ViewHolder itemHolder;
		// A recycled row reuses the child views cached in its tag instead of looking them up
		// again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_app_main, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.name_app);
			holder.text_size_memory = (TextView) convertView
					.findViewById(R.id.memory_use);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.whiteList = (TextView) convertView.findViewById(R.id.viewWhiteListSetting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DetailProcess dp = list.get(position);
		convertView.setVisibility(View.VISIBLE);
		holder.icon.setImageDrawable(dp.getAppinfo().loadIcon(pm));
		holder.text_name.setText(dp.getTitle());
		// A zero value hides the memory line; any other value shows the mem_text label followed by
		// the byte count as a readable size.
		if (dp.mem == 0) {
			holder.text_size_memory.setVisibility(View.GONE);
			holder.text_size_memory.setText("");
		}
		else {
			holder.text_size_memory.setVisibility(View.VISIBLE);
			holder.text_size_memory.setText(mContext.getString(R.string.mem_text)
					+ Formatter.formatFileSize(mContext, dp.mem));
		}
		
		// A recycled row still carries the previous row's listener, which setChecked would fire.
		// Without the flag, binding could write or delete the previous row's package.
		checkByCode = true;
		holder.checkbox.setChecked((mDB.showData()
				.contains(dp.getPackageName())));
		if (mDB.CheckData(dp.getPackageName()))
		{
			holder.whiteList.setVisibility(View.VISIBLE);
		}
		else
			holder.whiteList.setVisibility(View.GONE);
		checkByCode = false;
		itemHolder = holder;
		// A new listener is set on each bind so that it captures this row's DetailProcess and
		// holder.
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!checkByCode) {
							if (isChecked) {
								mDB.CreateData(dp.getPackageName());
								itemHolder.whiteList.setVisibility(View.VISIBLE);
							} else {
								// Unchecking this app or "android" is refused and the box is set
								// back.
								if (dp.getPackageName().equals(mContext.getPackageName())
										|| dp.getPackageName().equals("android")) {
									Toast.makeText(mContext,mContext.getString(R.string.app_should_inside_whitelist,dp.getTitle()),
											Toast.LENGTH_SHORT).show();
									// Re-checked by code, so the listener adds no second row for the
									// package, which is still in the whitelist.
									checkByCode = true;
									itemHolder.checkbox.setChecked(true);
									checkByCode = false;
								}
								else {
									// A launcher only gets a warning; it is still removed from the
									// whitelist.
									if (Util.isLauncher(mContext, dp.getPackageName())) {
										Toast.makeText(mContext, mContext.getString(R.string.launcher_should_inside_whitelist,dp.getTitle()),
												Toast.LENGTH_SHORT).show();
									}
									
									mDB.DeleteData(dp.getPackageName());
									itemHolder.whiteList.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView text_name, text_size_memory,whiteList;
	}

}
