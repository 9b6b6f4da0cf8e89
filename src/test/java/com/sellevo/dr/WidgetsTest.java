/*
 * Serves a main-view template written with single quotes, opens it in the host activity, and
 * checks the resulting child widgets by their position in the template. The show helper also keeps
 * the view's ViewLoader, so tests can read the data models that events write. Images load
 * asynchronously, so the checks wait on hasImage or on draw. draw replays a view onto a
 * RecordingCanvas until a bitmap has been drawn, then compares the recorded rectangles against the
 * expected texture layout.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.view.AnimatedSwitchView;
import com.sellevo.dr.view.AnimationImageView;
import com.sellevo.dr.view.DRLayoutView;
import com.sellevo.dr.view.DRVideoView;
import com.sellevo.dr.view.EditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The switcher, text field, image, background texture, animation and video widgets in a shown
 * template.
 */
public class WidgetsTest extends ServerTestBase {
	/**
	 * This is the renderer of the last shown view; its data models hold the values that events
	 * store.
	 */
	private ViewLoader loader;

	/** Shows a main view with the given children (quotes written as '); returns it. */
	private DRLayoutView show(String load, String children) throws Exception {
		// Single quotes are replaced only after the whole string is built, so no value in a
		// template can contain an apostrophe. The load argument becomes the main view's load event
		// list.
		serve("view/1.json", ("[{'type':'view','name':'main','frame':['0','0','100%','100%'],"
				+ "'event':{'load':[" + load + "]},'view':[" + children + "]}]").replace('\'', '"'));
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> !host.calls.isEmpty());
		loader = (ViewLoader) ((DRLayoutView) host.opened).getRenderer();
		return (DRLayoutView) host.opened;
	}

	private static boolean hasImage(View view) {
		Object image = ((ImageView) view).getDrawable();
		// This is true only once a loaded bitmap is set, not merely once a drawable exists.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null;
	}

	@Test
	public void switcherShowsOneImagePerItemFlippedByAni8() throws Exception {
		// The load event ['ani','main.inter','8'] targets the switcher. Its two content entries, a
		// URL and a map with image, give one child each.
		DRLayoutView main = show("['ani','main.inter','8']", "{'type':'inter','name':'inter','frame':['0','0','100','100'],"
				+ "'content':['{server}img/logo.png',{'image':'{server}img/logo.png'}]}");
		AnimatedSwitchView inter = (AnimatedSwitchView) main.getChildAt(0);
		assertEquals(2, inter.getChildCount());
		waitFor(() -> hasImage(inter.getChildAt(0)) && hasImage(inter.getChildAt(1)));
		assertTrue(inter.isFlipping());
		assertTrue(inter.getInAnimation() instanceof AlphaAnimation);
		assertTrue(inter.getOutAnimation() instanceof AlphaAnimation);
	}

	@Test
	public void textFieldStoresAndRunsEditchangeWhileTypingAndEditOnDone() throws Exception {
		// Load sets changes to 0. Each editchange adds to changes, and edit sets done from
		// ${edit}.
		DRLayoutView main = show("['set','changes','0']", "{'type':'textfield','name':'field','frame':['0','0','100','30'],"
				+ "'event':{'editchange':[['add','changes']],'edit':[['set','done','got ${edit}']]}}");
		EditTextView field = (EditTextView) main.getChildAt(0);
		field.getText().append("a");
		field.getText().append("b");
		// The editchange model holds the full current text.
		assertEquals("ab", loader.getDataModels().get("editchange"));
		// once per change
		assertEquals("2", loader.getDataModels().get("changes"));
		assertEquals("ab", field.getValue());
		// Done stores the text under edit, then runs the set with ${edit} filled in: "got ab".
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("ab", loader.getDataModels().get("edit"));
		assertEquals("got ab", loader.getDataModels().get("done"));
	}

	@Test
	public void imageLoadsAUrlOrTheMapsImageForTheOrientation() throws Exception {
		String image = "{'type':'image','name':'%s','frame':['0','0','16','16'],'content':%s}";
		// The children are, in order: 0 url, 1 v, 2 h, 3 plain. v and h put the logo under
		// opposite orientation keys and the missing no.png under the other.
		String images = String.format(image, "url", "'{server}img/logo.png'")
				+ "," + String.format(image, "v", "{'vimage':'{server}img/logo.png','himage':'{server}img/no.png'}")
				+ "," + String.format(image, "h", "{'himage':'{server}img/logo.png','vimage':'{server}img/no.png'}")
				+ "," + String.format(image, "plain", "{'image':'{server}img/logo.png'}");
		DRLayoutView portrait = show("", images);
		waitFor(() -> hasImage(portrait.getChildAt(0)) && hasImage(portrait.getChildAt(1)) && hasImage(portrait.getChildAt(3)));
		// only the orientation's image (missing here) is asked for
		assertFalse(hasImage(portrait.getChildAt(2)));
		// The template is shown again in landscape; now h and plain load the logo, while v asks
		// for the missing himage.
		RuntimeEnvironment.setQualifiers("+land");
		DRLayoutView landscape = show("", images);
		waitFor(() -> hasImage(landscape.getChildAt(2)) && hasImage(landscape.getChildAt(3)));
		assertFalse(hasImage(landscape.getChildAt(1)));
	}

	/** Records where each piece of a bitmap is drawn, and from where in the bitmap. */
	private static final class RecordingCanvas extends Canvas {
		final List<Rect> pieces = new ArrayList<Rect>();
		final List<Rect> sources = new ArrayList<Rect>();

		RecordingCanvas(int width, int height) {
			// The canvas is backed by a 100x60 bitmap; drawBitmap is overridden, so nothing is
			// actually painted.
			super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			// The rectangles are copied so that later changes to the caller's Rect objects do not
			// alter the record.
			pieces.add(new Rect(dst));
			sources.add(src == null ? null : new Rect(src));
		}
	}

	private static RecordingCanvas draw(View view) throws Exception {
		RecordingCanvas canvas = new RecordingCanvas(100, 60);
		waitFor(() -> {
			// Each attempt starts from an empty list, so only the drawing that finally includes a
			// bitmap is returned.
			canvas.pieces.clear();
			view.draw(canvas);
			return !canvas.pieces.isEmpty();
		});
		return canvas;
	}

	private static List<Rect> drawn(View view) throws Exception {
		return draw(view).pieces;
	}

	@Test
	public void backgroundImagesAreDrawnInTheirTextureMode() throws Exception {
		String box = "{'type':'view','name':'%s','frame':['0','0','100','60'],'background':{'image':'{server}img/logo.png'%s}}";
		// The children are, in order: 0 plain, 1 x, 2 y, 3 xy, 4 text with an x texture, 5 z.
		DRLayoutView main = show("", String.format(box, "plain", "")
				+ "," + String.format(box, "x", ",'type':'x','x1':'4','x2':'4'")
				+ "," + String.format(box, "y", ",'type':'y','y1':'4','y2':'4'")
				+ "," + String.format(box, "xy", ",'type':'xy','x1':'4','x2':'4','y1':'4','y2':'4'")
				+ ",{'type':'text','name':'t','frame':['0','0','100','60'],'content':'T','background':{'image':'{server}img/logo.png','type':'x','x1':'4','x2':'4'}}"
				+ "," + String.format(box, "z", ",'type':'z'"));
		// plain: the whole 16px image stretched over the view
		RecordingCanvas plain = draw(main.getChildAt(0));
		assertEquals(Collections.singletonList(new Rect(0, 0, 100, 60)), plain.pieces);
		assertEquals(Collections.singletonList(new Rect(0, 0, 16, 16)), plain.sources);
		// x: the caps keep their aspect (16px image, 60px high: 4px caps become 15px), the middle stretches
		List<Rect> x = List.of(new Rect(0, 0, 15, 60), new Rect(15, 0, 85, 60), new Rect(85, 0, 100, 60));
		assertEquals(x, drawn(main.getChildAt(1)));
		// y: the caps scale with the width (100px wide: 4px caps become 25px)
		assertEquals(List.of(new Rect(0, 0, 100, 25), new Rect(0, 25, 100, 35), new Rect(0, 35, 100, 60)),
				drawn(main.getChildAt(2)));
		List<Rect> xy = drawn(main.getChildAt(3));
		// xy gives nine pieces, with the corner caps kept at their 4px. The first and last pieces
		// are the corners, and piece 4 is the middle from 4 to 96 across and 4 to 56 down.
		assertEquals(9, xy.size());
		assertEquals(new Rect(0, 0, 4, 4), xy.get(0));
		assertEquals(new Rect(4, 4, 96, 56), xy.get(4));
		assertEquals(new Rect(96, 56, 100, 60), xy.get(8));
		View text = main.getChildAt(4);
		// The text view is measured at exactly 100x60 first, and then draws the same three pieces
		// as the x box.
		text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		assertEquals(x, drawn(text));
		// z: the image tiled at its own size, 7 across and 4 down
		List<Rect> z = drawn(main.getChildAt(5));
		// 100/16 = 6.25 rounds up to 7 across, and 60/16 = 3.75 rounds up to 4 down, giving 28
		// tiles. The last tile runs past the view, to 112 by 64.
		assertEquals(28, z.size());
		assertEquals(new Rect(16, 0, 32, 16), z.get(1));
		assertEquals(new Rect(96, 48, 112, 64), z.get(27));
	}

	@Test
	public void aNodeOfATypeWithNoWidgetIsLeftOutWithItsChildren() throws Exception {
		DRLayoutView main = show("", "{'type':'section','name':'s','frame':['0','0','9','9'],'view':[{'type':'text','name':'t','frame':['0','0','9','9']}]}");
		// Neither the section nor its text child is added.
		assertEquals(0, main.getChildCount());
	}

	@Test
	public void animationCutsTheImageIntoFramesThatPlay() throws Exception {
		// With content 'url,4,100', the 16px image is cut into 4 frames of 4px each, and every
		// frame lasts 100.
		DRLayoutView main = show("", "{'type':'animation','name':'anim','frame':['0','0','16','16'],'content':'{server}img/logo.png,4,100'}");
		AnimationImageView anim = (AnimationImageView) main.getChildAt(0);
		// The background becomes an AnimationDrawable only after the image has loaded.
		waitFor(() -> anim.getBackground() instanceof AnimationDrawable);
		AnimationDrawable frames = (AnimationDrawable) anim.getBackground();
		assertEquals(4, frames.getNumberOfFrames());
		assertEquals(100, frames.getDuration(3));
		assertEquals(4, ((BitmapDrawable) frames.getFrame(3)).getBitmap().getWidth());
		assertTrue(frames.isRunning());
	}

	@Test
	public void videoPlaysItsValuesPath() throws Exception {
		DRLayoutView main = show("", "{'type':'media','name':'video','frame':['0','0','100','100'],'content':'{server}v.mp4'}");
		DRVideoView video = (DRVideoView) main.getChildAt(0);
		assertEquals(address + "v.mp4", shadowOf(video).getVideoPath());
		// The shadow reports that playback has been started.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
