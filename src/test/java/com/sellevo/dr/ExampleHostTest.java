package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.view.DRLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The example host against the stand-in: the template of tag 1 opens in the container.
 */
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class ExampleHostTest extends ServerTestBase {

	private static void assertFrame(View view, int x, int y, int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(x + "," + y + "," + width + "," + height,
				lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
	}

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
		// the box's "content" binds its child
		assertEquals("Inner", ((TextView) box.getChildAt(0)).getText().toString());
		// density 2 on a 640x940 px screen: lengths are scaled, fractions take the parent's size,
		// a negative y is taken from the far edge, a negative width is the parent's less that much;
		// a frame is within its parent
		assertFrame(main, 0, 0, 640, 940);
		assertFrame(title, 20, 20, 320, 60);
		assertFrame(box, 0, 705, 640, 235);
		assertFrame(box.getChildAt(0), 10, 10, 620, 40);
		// "viewload" ran when the box was added, the "vscreen" script (reframing the main view
		// within the container) when the screen was laid out
		Map data = ((ViewLoader) main.getRenderer()).getDataModels();
		assertEquals("added", data.get("box"));
		assertEquals("portrait", data.get("orientation"));
	}
}
