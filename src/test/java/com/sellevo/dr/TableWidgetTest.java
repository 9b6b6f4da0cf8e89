package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.view.DRLayoutView;
import com.sellevo.dr.view.PullRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The table widget: rows from its child templates, its scripts, the pull-to-refresh header.
 */
public class TableWidgetTest extends ServerTestBase {
	private ViewLoader loader;

	/**
	 * Shows a main view holding a table with one row template; "load" is the main view's script,
	 * table is added to the table's own attributes.
	 */
	private PullRefreshListView showTable(String load, String update, String table) throws Exception {
		serve("view/1.json", ("[{'type':'view','name':'main','frame':['0','0','100%','100%'],"
				+ "'event':{'load':[" + load + "]},"
				+ "'view':[{'type':'table','name':'table','frame':['0','0','100%','100%'],'refreshUrl':'{server}img/logo.png'" + table
				+ ",'event':{'hasitem':[['set','state','has']],'noitem':[['set','state','none']]" + update + "},"
				+ "'view':[{'type':'view','name':'row','frame':['0','0','100%','40'],"
				+ "'view':[{'type':'text','name':'title','frame':['0','0','100%','40']}]}]}]}]").replace('\'', '"'));
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> !host.calls.isEmpty());
		loader = (ViewLoader) ((DRLayoutView) host.opened).getRenderer();
		return (PullRefreshListView) ((DRLayoutView) host.opened).getChildAt(0);
	}

	/** The header's children: [0] the text column (tip, time), [1] the arrow, [2] the spinner. */
	private static ViewGroup header(PullRefreshListView table) {
		return (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
	}

	private static TextView headerText(PullRefreshListView table, int index) {
		return (TextView) ((ViewGroup) header(table).getChildAt(0)).getChildAt(index);
	}

	private static void touch(View view, int action, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	private static void pull(PullRefreshListView table, float distance) {
		touch(table, MotionEvent.ACTION_DOWN, 0);
		touch(table, MotionEvent.ACTION_MOVE, distance / 2);
		touch(table, MotionEvent.ACTION_MOVE, distance);
		touch(table, MotionEvent.ACTION_UP, distance);
	}

	@Test
	public void rowsBindAndPullingPastTheThresholdRefreshes() throws Exception {
		serve("rows.json", "{\"row\": [{\"title\": \"A\"}, {\"title\": \"B\"}]}");
		serve("more.json", "{\"row\": [{\"title\": \"C\"}, {\"title\": \"D\"}, {\"title\": \"E\"}]}");
		PullRefreshListView table = showTable("['http',{'result':'rows'},'{server}rows.json'],"
				+ "['view','hide','main.table','false'],['view','bind','main.table','rows']",
				",'update':[['http',{'result':'rows'},'{server}more.json'],['view','bind','main.table','rows'],['ani','main.table','4']]", "");
		// rows come from the "row" template, bound to their data; a header sits above them
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("B", ((TextView) ((ViewGroup) table.getChildAt(2)).getChildAt(0)).getText().toString());
		assertEquals("has", loader.getDataModels().get("state"));
		ImageView arrow = (ImageView) header(table).getChildAt(1);
		waitFor(() -> arrow.getDrawable() != null);

		headerText(table, 1).setText("");
		pull(table, 600);
		assertEquals("正在刷新...", headerText(table, 0).getText().toString());
		assertEquals(View.VISIBLE, header(table).getChildAt(2).getVisibility());
		// the update script fetches new rows and its "ani 4" ends the refresh
		waitFor(() -> table.getChildCount() == 4);
		assertEquals("下拉刷新", headerText(table, 0).getText().toString());
		assertTrue(headerText(table, 1).getText().toString().startsWith("最近更新:"));
		assertTrue(table.getChildAt(0).getPaddingTop() < 0);
		assertEquals(View.VISIBLE, table.getVisibility());
	}

	@Test
	public void hasitemRunsForRowsNoitemForAnEmptyMapNeitherForOtherValues() throws Exception {
		// the table's "content" gives its rows on first show
		PullRefreshListView table = showTable("", "", ",'content':{'row':{'title':'A'}}");
		assertEquals("has", loader.getDataModels().get("state"));
		assertEquals(2, table.getAdapter().getCount());
		// new bounds redraw the rows, which the list holds behind its header
		int[] redrawn = {0};
		((HeaderViewListAdapter) table.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0]++;
			}
		});
		table.setBounds(table.getBounds());
		assertEquals(1, redrawn[0]);
		table.setValue(new HashMap());
		assertEquals("none", loader.getDataModels().get("state"));
		loader.getDataModels().put("state", "-");
		table.setValue(Arrays.asList("A"));
		assertEquals("-", loader.getDataModels().get("state"));
	}

	@Test
	public void onlyAPullPastThreeHeaderHeightsWithAnUpdateScriptRefreshes() throws Exception {
		PullRefreshListView table = showTable("['set','updates','0']", ",'update':[['add','updates']]", "");
		pull(table, 600);
		// no value bound yet, so no update script is installed
		assertEquals("0", loader.getDataModels().get("updates"));
		table.setValue(new HashMap());
		waitFor(() -> table.getChildCount() == 1);
		int threshold = 3 * header(table).getLayoutParams().height;
		pull(table, threshold - 3);
		assertEquals("0", loader.getDataModels().get("updates"));
		assertEquals("下拉刷新", headerText(table, 0).getText().toString());
		pull(table, threshold);
		assertEquals("1", loader.getDataModels().get("updates"));
		// while refreshing, another pull does nothing
		pull(table, 600);
		assertEquals("1", loader.getDataModels().get("updates"));
		table.finishRefresh();
		pull(table, 600);
		assertEquals("2", loader.getDataModels().get("updates"));
	}
}
