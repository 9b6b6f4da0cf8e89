/*
 * Tests SDK init against the local AdServer. The first test serves an init answer holding a token
 * and runs DRUtil.startInit. It then checks that ProcessService and then DRService start, that an
 * ImageLoaderTask receiver is registered, and that a template's token placeholder renders the kept
 * token. The second test drives AppConfig.init through four broken setups. It checks each one
 * returns false and leaves no service started and no receiver registered.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.sdk.DRService;
import com.sellevo.dr.sdk.ProcessService;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.ImageLoaderTask;
import com.sellevo.dr.util.InitTask;
import com.sellevo.dr.view.DRLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SDK init against the stand-in: the token is kept, the event center and the services start.
 */
public class InitTest extends ServerTestBase {

	/**
	 * True when any registered receiver is an ImageLoaderTask, the receiver a successful init
	 * leaves behind.
	 */
	private boolean receiverRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof ImageLoaderTask);
	}

	@Test
	public void initKeepsTheTokenAndStartsTheServices() throws Exception {
		// The port varies from run to run, so the rendered text can only match a token that this
		// init actually received.
		String token = "tok-" + server.port();
		serve("init", "{\"token\":\"" + token + "\"}");
		DRUtil.startInit(app);
		// Only peeks, so the two getNextStartedService calls below still take both services, in
		// the order they were started.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(ProcessService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(DRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(receiverRegistered());
		// a template's "#{sdk.token}" renders the token init kept
		serve("view/1.json", "[{\"type\":\"view\",\"name\":\"main\",\"frame\":[\"0\",\"0\",\"100%\",\"100%\"],"
				+ "\"view\":[{\"type\":\"text\",\"name\":\"t\",\"frame\":[\"0\",\"0\",\"100%\",\"30\"],"
				+ "\"content\":\"x\",\"format\":\"token #{sdk.token}\"}]}]");
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> host.opened != null);
		assertEquals("token " + token, ((TextView) ((DRLayoutView) host.opened).getChildAt(0)).getText().toString());
	}

	/** AppConfig.init as DRUtil.startInit runs it, with the result kept. */
	private Boolean init() throws Exception {
		AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		InitTask task = new InitTask(app);
		// The result stays null until the callback fires. The same value also goes to
		// InitTask.onInitFinished, so its success or failure steps run too.
		AppConfig.init(app, ok -> {
			result.set(ok);
			task.onInitFinished(ok);
		});
		waitFor(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void initFailsWithoutServerAnswerTokenOrAppId() throws Exception {
		// Each step breaks one input and restores the one before: first no DR_SERVER.
		setMetaData("app1", "key1", null);
		assertFalse("no server", init());
		setMetaData("app1", "key1", address);
		// With the init file gone, the server has nothing to answer for it; this is the "error
		// answer" case.
		new File(root, "init").delete();
		assertFalse("error answer", init());
		serve("init", "{\"error\":\"bad key\"}");
		assertFalse("answer without token", init());
		// Restores a valid init answer, so only the missing DR_APPID can make the next call fail.
		copyResource("init");
		setMetaData(null, "key1", address);
		assertFalse("no app id", init());
		// After four failed inits, nothing was started and no receiver was registered.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(receiverRegistered());
	}
}
