/*
 * Runs each family of event-script statements from a template served as view/1.json and shown by
 * ExampleHostActivity. It then checks the loader's data models, the views, the host's recorded
 * callbacks, started intents, dialogs and toasts. open must run first in each test, because it
 * sets host and loader, which view, models, run and runner all read. Most statements are driven by
 * triggering a named event on a view through its ActionRunner. wrongArgumentCountsReturnFalse and
 * codeJumpsToTheLabelOfItsResult instead call actions or build runners directly.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevo.dr.action.Action;
import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.action.AdCheckAction;
import com.sellevo.dr.action.AddAction;
import com.sellevo.dr.action.AlertAction;
import com.sellevo.dr.action.AnimationAction;
import com.sellevo.dr.action.CheckPermissionAction;
import com.sellevo.dr.action.ConditionAction;
import com.sellevo.dr.action.DeleteAction;
import com.sellevo.dr.action.DownloadAction;
import com.sellevo.dr.action.HttpAction;
import com.sellevo.dr.action.InstallAction;
import com.sellevo.dr.action.MinusAction;
import com.sellevo.dr.action.NotifyAction;
import com.sellevo.dr.action.OpenAction;
import com.sellevo.dr.action.SetAction;
import com.sellevo.dr.action.ToastAction;
import com.sellevo.dr.action.ViewAction;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.FileNameUtil;
import com.sellevo.dr.view.AnimatedSwitchView;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.assist.ViewNode;
import com.sellevo.dr.view.assist.ViewTreeParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each statement family of the event scripts, run from a template shown by the example host.
 */
public class EventScriptTest extends ServerTestBase {
	/**
	 * Both fields are set by open and read by every helper below.
	 */
	private ExampleHostActivity host;
	private ViewLoader loader;

	/** Shows the template (a JSON array; MAIN: a full-size view named "main") as tag 1. */
	private void open(String template) throws Exception {
		// MAIN is spliced in as the main view's type, name and frame, so each test's JSON only
		// adds events and children.
		serve("view/1.json", template.replace("MAIN", "\"type\": \"view\", \"name\": \"main\", \"frame\": [\"0\", \"0\", \"1\", \"1\"]"));
		host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		// The first recorded call marks the view as opened, and the loader is read only after
		// that.
		waitFor(() -> !host.calls.isEmpty());
		loader = (ViewLoader) ((DRBindableView) host.opened).getRenderer();
	}

	private View view(String path) {
		// Paths are dot-separated view names starting at the main view, such as main.box.
		return loader.findView(path, null);
	}

	private Map models() {
		return loader.getDataModels();
	}

	/** Runs a view's event script as its trigger would. */
	private void run(String path, String event) {
		((ActionRunner) ((DRBindableView) view(path)).getDataMap().get(event)).restart();
	}

	@Test
	public void dataStatements() throws Exception {
		open("""
				[{MAIN, "event": {"load": [["set", "n", "5"], ["set", "greet", "hi ${n}"], ["add", "n"],
				    ["set", "m", "3"], ["minus", "m"], ["set", "gone", "x"], ["delete", "gone"],
				    ["set", "info", "#{device.model}/#{sdk.version}"]]}}]""");
		// add turned 5 into 6, and the #{...} fields expand to the device model and the SDK
		// version.
		assertEquals("6", models().get("n"));
		assertEquals(Build.MODEL + "/1.2.1", models().get("info"));
		// greet was expanded when it was set, while n was still 5, so the later add does not
		// change it.
		assertEquals("hi 5", models().get("greet"));
		assertEquals("2", models().get("m"));
		assertFalse(models().containsKey("gone"));
	}

	@Test
	public void flowStatements() throws Exception {
		open("""
				[{MAIN, "event": {"load": [["set", "a", "3"], ["code", "${a}", ">", "2", "yes", "no"],
				    ["block", "yes"], ["set", "r", "yes"], ["break", "yes"],
				    ["block", "no"], ["set", "r2", "no"], ["break", "no"],
				    ["unuse", "x"], ["set", "end", "1"]]}}]""");
		// a is 3 and 3 > 2, so code jumps to the yes block; the no block is skipped, and after
		// unuse the script still runs on to set end.
		assertEquals("yes", models().get("r"));
		assertFalse(models().containsKey("r2"));
		assertEquals("1", models().get("end"));
	}

	/**
	 * A shared template: the main view's events drive view statements on its children. The second
	 * top-level entry, card, is the template that show places inside a target view.
	 */
	private static final String VIEWS = """
			[{MAIN, "event": {"hide": [["view", "hide", "main.box", "true"], ["view", "enable", "main.title", "false"]],
			    "unhide": [["view", "hide", "main.box", "false"], ["view", "show", "main.box", "card"]],
			    "bind": [["view", "bind", "main.title", "user"], ["view", "select", "main.title", "colors"],
			      ["view", "script", "main.box", "s"], ["view", "script", "main.none", "s"], ["view", "loadani", "main.box", "true"],
			      ["view", "show", "main.box", "card", "user"], ["view", "show", "main.pane", "card", "item"]],
			    "close": [["view", "close", "main.box"]], "closemain": [["view", "close", "main"]]},
			  "view": [
			    {"type": "text", "name": "title", "frame": ["10", "10", "100", "30"], "content": "T"},
			    {"type": "view", "name": "box", "frame": ["0", "50", "100%", "40"], "event": {"s": [["set", "ran", "yes"]]}},
			    {"type": "view", "name": "pane", "frame": ["0", "100", "100%", "100"],
			     "view": [{"type": "text", "name": "old", "frame": ["0", "0", "50", "20"], "content": "old"}]},
			    {"type": "text", "name": "t2", "frame": ["0", "210", "100", "30"], "content": "x",
			     "event": {"go": [["view", "content", "v ${user}"], ["view", "frame", "10", "20", "50%", "40"]]}}]},
			 {"type": "view", "name": "card", "frame": ["0", "0", "100%", "100%"],
			  "view": [{"type": "text", "name": "label", "frame": ["0", "0", "100", "20"]}]}]""";

	@Test
	public void viewStatements() throws Exception {
		open(VIEWS);
		View box = view("main.box");
		run("main", "hide");
		// hide with true makes box GONE, and enable with false leaves title not clickable.
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(view("main.title").isClickable());
		run("main", "unhide");
		assertEquals(View.VISIBLE, box.getVisibility());
		// shown with no data key: the card, unbound
		assertEquals(18, ((ViewGroup) box).getChildAt(0).getTag());

		models().put("user", "Ann");
		models().put("colors", args("#FF0000", "#00FF00"));
		models().put("item", Collections.singletonMap("label", "Card A"));
		// bind sets title's text from user, and select colours it from the colors pair, whose
		// first entry #FF0000 is the expected text colour. script runs box's own s event.
		run("main", "bind");
		TextView title = (TextView) view("main.title");
		assertEquals("Ann", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
		// ran was set by box's script; the next statement names main.none, yet the statements
		// after it still ran.
		assertEquals("yes", models().get("ran"));
		ViewGroup pane = (ViewGroup) view("main.pane");
		// Showing card in pane hides pane's existing child and appends the card after it, bound to
		// item's map.
		assertEquals(View.GONE, pane.getChildAt(0).getVisibility());
		View card = pane.getChildAt(1);
		assertSame(card, loader.getNamedViews().get("card"));
		assertEquals(18, card.getTag());
		assertEquals("Card A", ((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString());
		// data that is not a map is still shown
		assertEquals(18, ((ViewGroup) box).getChildAt(1).getTag());

		run("main.t2", "go");
		TextView t2 = (TextView) view("main.t2");
		assertEquals("v Ann", t2.getText().toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t2.getLayoutParams();
		// The frame statement's offsets are scaled by DRConfig.scale, and 50% takes half of the
		// main view's bounds width; with a scale of 2, an offset of 10 becomes a left margin of
		// 20.
		assertEquals((int) (10 * DRConfig.scale), lp.leftMargin);
		assertEquals((int) (20 * DRConfig.scale), lp.topMargin);
		assertEquals((int) (((DRBindableView) host.opened).getBounds().width / 2), lp.width);
	}

	@Test
	public void closeStatements() throws Exception {
		open(VIEWS);
		ViewGroup main = (ViewGroup) host.opened;
		View box = view("main.box");
		main.getChildAt(0).setVisibility(View.GONE);
		// close removes box from main and makes main's remaining children visible again, including
		// title, which was hidden just above.
		run("main", "close");
		assertNull(box.getParent());
		// the rest of the parent's children are shown again
		assertEquals(View.VISIBLE, main.getChildAt(0).getVisibility());
		// Closing main empties the host container and DRConfig.openViews, and the host's last call
		// is didViewClose.
		run("main", "closemain");
		assertEquals(0, host.container.getChildCount());
		assertTrue(DRConfig.openViews.isEmpty());
		assertEquals("didViewClose", host.calls.get(host.calls.size() - 1));
	}

	@Test
	public void toastAlertAndNotify() throws Exception {
		open("""
				[{MAIN, "event": {"go": [["set", "user", "Ann"], ["toast", "hi ${user}"], ["alert", "Title", "Msg"],
				    ["notify", "jump", "p1"], ["notify", "click", "c1"], ["notify", "noitem"], ["notify", "hasitem"],
				    ["notify", "report", "r ${user}"], ["set", "n", "0"], ["timer", "true", "t1", "50", "20", "tick"],
				    ["notify", "exit"]], "tick": [["add", "n"]]}}]""");
		// notify noitem and hasitem are recorded as didDataReceived -1 and 0, and exit closes the
		// view, which gives the final didViewClose.
		run("main", "go");
		// exit released the loader: its timer never ticks
		settled("n");
		assertEquals("0", models().get("n"));
		assertEquals("hi Ann", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Msg", shadowOf(dialog).getMessage().toString());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("didViewOpen DRLayoutView", "didJumped p1", "didClicked c1", "didDataReceived -1",
				"didDataReceived 0", "didReported r Ann", "didViewClose"), host.calls);
		assertEquals(0, host.container.getChildCount());
	}

	@Test
	public void httpStatements() throws Exception {
		List<String> asked = new ArrayList<String>();
		HttpServer recorder = recorder(asked);
		try {
			serve("data.json", "{\"name\": \"Bob\", \"items\": [1, 2]}");
			// A separate recorder server captures request paths, so the query string that the http
			// statement sends can be compared exactly.
			String rec = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/q?a=1";
			open("""
					[{MAIN, "event": {"load": [["http", {"result": "d"}, "{server}data.json"], ["set", "after", "${d.name}"]],
					    "plain": [["http", {"result": "p"}, "REC", "60"]],
					    "encry": [["http", {"result": "e"}, "REC", "60", "encry"]]}}]""".replace("REC", rec));
			// the script halts on the request and goes on with its answer
			waitFor(() -> models().containsKey("after"));
			assertEquals("Bob", models().get("after"));
			assertEquals(Arrays.asList(1, 2), ((Map) models().get("d")).get("items"));

			// The expected query ends with this token, so the test waits until AppConfig holds it.
			waitFor(() -> "tok-42".equals(AppConfig.getToken()));
			run("main", "plain");
			waitFor(() -> models().containsKey("p"));
			String common = AppConfig.getCommonParams(app);
			// Plain mode appends the common params, the token and an empty x_y_axis to the
			// address's own query a=1.
			assertEquals("/q?a=1" + common + "&token=tok-42&x_y_axis=", asked.get(0));
			run("main", "encry");
			waitFor(() -> models().containsKey("e"));
			// encry mode sends the same query string, without its leading ?, through
			// AppConfig.encodeParams.
			assertEquals("/q?" + AppConfig.encodeParams(app, "a=1" + common + "&token=tok-42&x_y_axis="), asked.get(1));
		} finally {
			recorder.stop(0);
		}
	}

	@Test
	public void timerStatements() throws Exception {
		open("""
				[{MAIN, "event": {"load": [["set", "n", "0"], ["set", "m", "0"], ["timer", "true", "t1", "0", "20", "tick"],
				    ["timer", "true", "t1", "0", "20", "tick"], ["timer", "true", "t2", "0", "20", "tock"]],
				    "tick": [["add", "n"]], "tock": [["add", "m"]], "stop": [["timer", "false", "t1"]],
				    "close": [["view", "close", "main"]]}}]""");
		waitFor(() -> Integer.parseInt((String) models().get("n")) >= 3);
		// Stopping t1 must leave t2 ticking. m keeps changing while n stays at its settled value,
		// so the repeated t1 start left no second t1 running.
		run("main", "stop");
		Object n = settled("n");
		Object m = models().get("m");
		waitFor(() -> !m.equals(models().get("m")));
		assertEquals(n, models().get("n"));
		// closing the main view releases the loader: its timers stop
		run("main", "close");
		// settled reads m before a further pause, so equality shows that no tick ran after close.
		assertEquals(settled("m"), models().get("m"));
	}

	/** The model's value once ticks already queued have run, after a pause. */
	private Object settled(String key) throws Exception {
		// The first pause and wait let queued ticks run before the read. The second pause and wait
		// give any later tick a chance to run before the caller compares.
		Thread.sleep(60);
		waitFor(() -> true);
		Object value = models().get(key);
		Thread.sleep(100);
		waitFor(() -> true);
		return value;
	}

	@Test
	public void animationStatements() throws Exception {
		open("""
				[{MAIN, "event": {"go": [["ani", "main.a", "1", "", "500"], ["ani", "main.b", "5", "0,1"],
				    ["ani", "main.c", "6", "0,1,0,1,1,0.5,1,0.5"], ["ani", "main.d", "7", "10,0,0,0"],
				    ["ani", "main.sw", "8"], ["ani", "main.deep", "4"], ["ani", "main.e", "6"]],
				    "stop": [["ani", "main.b", "2"]]},
				  "view": [
				    {"type": "text", "name": "a", "frame": ["0", "0", "50", "20"], "content": "a"},
				    {"type": "text", "name": "b", "frame": ["0", "20", "50", "20"], "content": "b"},
				    {"type": "text", "name": "c", "frame": ["0", "40", "50", "20"], "content": "c"},
				    {"type": "text", "name": "d", "frame": ["0", "60", "50", "20"], "content": "d"},
				    {"type": "text", "name": "e", "frame": ["0", "250", "50", "20"], "content": "e"},
				    {"type": "inter", "name": "sw", "frame": ["0", "80", "100", "50"],
				     "content": ["{server}img/logo.png", "{server}img/logo.png"]},
				    {"type": "table", "name": "deep", "frame": ["0", "140", "100", "100"]}]}]""");
		// Per the assertions, type 1 gives a rotation using the 500 duration, 5 an alpha, 6 a
		// scale and 7 a translation. Type 8 flips the inter view with an alpha in-animation, 4 on
		// the table hides it, and 2 clears b's animation.
		run("main", "go");
		assertTrue(view("main.a").getAnimation() instanceof RotateAnimation);
		assertEquals(500, view("main.a").getAnimation().getDuration());
		assertTrue(view("main.b").getAnimation() instanceof AlphaAnimation);
		assertTrue(view("main.c").getAnimation() instanceof ScaleAnimation);
		assertTrue(view("main.d").getAnimation() instanceof TranslateAnimation);
		// a scale with no params grows from nothing to full size
		Animation scale = view("main.e").getAnimation();
		Transformation end = new Transformation();
		// Repeats are turned off and the start time is set to 0, so sampling at the duration gives
		// the end state: a scale of 1 on both axes.
		scale.setRepeatCount(0);
		scale.setStartTime(0);
		scale.getTransformation(scale.getDuration(), end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		assertEquals(1f, matrix[Matrix.MSCALE_X], 0f);
		assertEquals(1f, matrix[Matrix.MSCALE_Y], 0f);
		AnimatedSwitchView sw = (AnimatedSwitchView) view("main.sw");
		assertTrue(sw.isFlipping());
		assertTrue(sw.getInAnimation() instanceof AlphaAnimation);
		assertEquals(View.GONE, view("main.deep").getVisibility());
		run("main", "stop");
		assertNull(view("main.b").getAnimation());
	}

	@Test
	public void packageStatements() throws Exception {
		installApp("com.other.app");
		serve("app.apk", "apk bytes");
		open("""
				[{MAIN, "event": {"launch": [["open", "com.other.app"]], "fetch": [["open", "{server}app.apk", "An app", "app7"]],
				    "download": [["download", "{server}app.apk", "An app", "app8"]], "install": [["install", "/sdcard/x.apk"]],
				    "check": [["checkps", "com.other.app"], ["checkps", "com.none"]],
				    "pstrue": [["set", "yes", "1"]], "psfalse": [["set", "no", "1"]]}}]""");
		// open with a package name starts that package's Main activity. open or download with an
		// address downloads the file and opens the installer on it.
		run("main", "launch");
		assertEquals("com.other.app.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		run("main", "fetch");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// downloads are named after their address
		String apk = "/" + FileNameUtil.encode(address + "app.apk") + ".apk";
		assertTrue(install.getData().getPath().endsWith(apk));
		run("main", "download");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith(apk));
		run("main", "install");
		assertEquals("/sdcard/x.apk", shadowOf(app).getNextStartedActivity().getData().getPath());
		// checkps runs pstrue for the installed package and psfalse for com.none, so both yes and
		// no end up as 1.
		run("main", "check");
		assertEquals("1", models().get("yes"));
		assertEquals("1", models().get("no"));
	}

	@Test
	public void eventsRunWhenTheirTriggerComes() throws Exception {
		serve("d.json", "{\"inner\": \"X\"}");
		// The load script sets loaded, fetches d.json into d, then binds box to d, after which
		// inner's loadscript sets bound.
		open("""
				[{MAIN, "event": {"load": [["set", "loaded", "1"], ["http", {"result": "d"}, "{server}d.json"],
				    ["view", "bind", "main.box", "d"]]},
				  "view": [
				    {"type": "text", "name": "btn", "frame": ["0", "0", "50", "20"], "content": "b",
				     "event": {"click": [["set", "clicked", "1"]], "viewload": [["set", "viewload", "${loaded}1"]]}},
				    {"type": "view", "name": "box", "frame": ["0", "40", "100", "40"],
				     "view": [{"type": "text", "name": "inner", "frame": ["0", "0", "50", "20"],
				       "event": {"loadscript": [["set", "bound", "@{self}"]]}}]}]}]""");
		// viewload runs as the child is added, before the main view's load
		assertEquals("1", models().get("viewload"));
		// viewload's value is 1 rather than 11, so ${loaded} held nothing when it ran, before load
		// set it.
		assertEquals("1", models().get("loaded"));
		waitFor(() -> models().containsKey("bound"));
		// @{self} in inner's loadscript yields the bound value X from d's inner key.
		assertEquals("X", models().get("bound"));
		assertFalse(models().containsKey("clicked"));
		// click runs only on an actual click, not at load.
		view("main.btn").performClick();
		assertEquals("1", models().get("clicked"));
	}

	/** A runner over the statements (a JSON list) on the main view, as applyStyle makes one. */
	private ActionRunner runner(String statements) {
		// Wraps the statements as event x of a one-view template and swaps single quotes for
		// double, so callers can write JSON inside Java strings. The result is parsed as a
		// template would be.
		ViewNode root = new ViewTreeParser().parse(("[{'type': 'view', 'event': {'x': " + statements + "}}]").replace('\'', '"'));
		ArrayList list = (ArrayList) ((ViewNode) root.getChildren().get(0)).getEvents().get("x");
		return ActionRunner.create(host.opened, list);
	}

	private static ArrayList<Object> args(Object... items) {
		// A mutable list, since statements receive their arguments as an ArrayList.
		return new ArrayList<Object>(Arrays.asList(items));
	}

	@Test
	public void wrongArgumentCountsReturnFalse() throws Exception {
		open("[{MAIN}]");
		// An empty runner only gives the actions a context; each execute call gets its arguments
		// directly.
		ActionRunner r = ActionRunner.create(host.opened, new ArrayList());
		// set with one argument, code with four, and each view subcommand below with one argument
		// too few all return false.
		assertFalse(new SetAction().execute(args("k"), r, null));
		assertFalse(new ConditionAction().execute(args("1", "==", "1", "t"), r, null));
		assertFalse(new AnimationAction().execute(args("main"), r, null));
		String[][] views = {{"hide", "main"}, {"enable", "main"}, {"close"}, {"bind", "main"}, {"select", "main"},
				{"script", "main"}, {"show", "main"}, {"loadani", "main"}, {"content"}, {"frame", "1", "2", "3"}};
		for (String[] view : views) {
			assertFalse(view[0], new ViewAction().execute(args((Object[]) view), r, null));
		}
		// Each of these returns false when given no arguments at all.
		Action[] needOne = {new AddAction(), new MinusAction(), new DeleteAction(), new ToastAction(), new AlertAction(),
				new NotifyAction(), new OpenAction(), new HttpAction(), new DownloadAction(), new InstallAction(),
				new CheckPermissionAction(), new AdCheckAction()};
		for (Action action : needOne) {
			assertFalse(action.getClass().getSimpleName(), action.execute(args(), r, null));
		}
		// click_ad only checks that it has an address
		assertFalse(new AdCheckAction().execute(args(""), r, null));
		assertTrue(new AdCheckAction().execute(args("http://127.0.0.1/ad"), r, null));
	}

	@Test
	public void codeJumpsToTheLabelOfItsResult() throws Exception {
		open("[{MAIN}]");
		// Each case is left operand, operator, right operand and expected label. true jumps to t
		// whatever the operands are, and an unknown operator such as ~ goes to f.
		String[][] cases = {{"3", "==", "3", "t"}, {"3", "==", "4", "f"}, {"3", "!=", "4", "t"}, {"3", "!=", "3", "f"},
				{"2", "<", "3", "t"}, {"3", "<", "3", "f"}, {"3", "<=", "3", "t"}, {"4", "<=", "3", "f"},
				{"4", ">", "3", "t"}, {"3", ">", "3", "f"}, {"3", ">=", "3", "t"}, {"2", ">=", "3", "f"},
				{"3", "true", "", "t"}, {"3", "~", "3", "f"}};
		for (String[] c : cases) {
			// Cleared each time, so a value left by the previous case cannot satisfy the
			// assertion.
			models().remove("r");
			runner("[['code', '" + c[0] + "', '" + c[1] + "', '" + c[2] + "', 't', 'f'], ['block', 't'], ['set', 'r', 't'],"
					+ " ['break', 't'], ['block', 'f'], ['set', 'r', 'f'], ['break', 'f']]").restart();
			assertEquals(c[0] + c[1] + c[2], c[3], models().get("r"));
		}
		// a block that is not jumped to is skipped; a label that names no block jumps nowhere
		runner("[['code', '1', '==', '1', 'none', 'none'], ['block', 'b'], ['set', 'in', '1'], ['break', 'b'],"
				+ " ['set', 'after', '1']]").restart();
		assertFalse(models().containsKey("in"));
		assertEquals("1", models().get("after"));
	}

	@Test
	public void failedHttpRunsHttpfail() throws Exception {
		open("""
				[{MAIN, "event": {"load": [["http", {"result": "d"}, "{server}missing.json"], ["set", "after", "1"]],
				    "httpfail": [["set", "failed", "1"]]}}]""");
		// missing.json is not served, so the http statement fails and runs the view's httpfail
		// event.
		waitFor(() -> models().containsKey("failed"));
		// the halted script does not go on, nothing is stored
		assertFalse(models().containsKey("after"));
		assertFalse(models().containsKey("d"));
	}
}
