package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.view.DRLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The example host against the stand-in: the template of tag 1 opens in the container.
 */
public class ExampleHostTest extends ServerTestBase {

	@Test
	public void showsTheTemplateInTheContainer() throws Exception {
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> !host.calls.isEmpty());
		assertEquals("didViewOpen DRLayoutView", host.calls.get(0));
		DRLayoutView main = (DRLayoutView) host.opened;
		assertSame(host.container, main.getParent());
		TextView title = (TextView) main.getChildAt(0);
		// the main view's "load" script set the data model, the title's format renders it
		assertEquals("Hello Ann", title.getText().toString());
		ImageView logo = (ImageView) main.getChildAt(1);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		DRLayoutView box = (DRLayoutView) main.getChildAt(2);
		assertEquals("Inner", ((TextView) box.getChildAt(0)).getText().toString());
	}
}
