/*
 * Flattens a map of template keys to row data into two parallel lists, one ViewNode style and one
 * data object per row, and serves them as a list adapter. Keys with no registered view on the list
 * are dropped. A List value yields one row per element, and any other value yields one row. Each
 * getView call builds a new subtree from that row's style through the list's ViewLoader, resets
 * its layout params and binds the row data to it.
 */
package com.sellevo.dr.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows of a table. Each key of the items names one of the table's child templates and holds
 * the List of rows built from it (a lone Map is one row).
 */
final class RefreshAdapter extends BaseAdapter {
	private final PullRefreshListView list;
	private final List<ViewNode> templates = new ArrayList<ViewNode>();
	private final List<Object> rows = new ArrayList<Object>();

	RefreshAdapter(PullRefreshListView list, Map items) {
		this.list = list;
		for (Iterator iter = items.keySet().iterator(); iter.hasNext(); ) {
			Object key = iter.next();
			View template = (View) list.getRegisteredViews().get(key);
			if (template == null) {
				continue;
			}
			Object value = items.get(key);
			// For example, a key holding [r1, r2] adds two rows that share its template's style.
			List keyRows = value instanceof List ? (List) value : Collections.singletonList(value);
			for (Object row : keyRows) {
				templates.add(((DRBindableView) template).getStyle());
				rows.add(row);
			}
		}
	}

	@Override
	public final int getCount() {
		return rows.size();
	}

	@Override
	public final Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewLoader loader = (ViewLoader) list.getRenderer();
		View row = loader.getViewBuilder().buildSubtree(templates.get(position), list, false);
		DRUtil.resetLayoutParams(row);
		((DRBindableView) row).setValue(rows.get(position));
		return row;
	}
}
