/*
 * Count and items are read from the list on every call, so later changes to it show after
 * notifyDataSetChanged; ids are positions, so they shift when items move.
 */
package pelrator.membooster.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Holds the caller's list by reference; subclasses supply getView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mObjects;

	public ArrayAdapter(Context context, List<T> objects) {
		mContext = context;
		mObjects = objects;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
