/*
 * Robolectric tests of two screens' layouts. Before each test a GameServer is started in a fresh
 * temporary folder with game version 1.0.0, and it is stopped after the test. One test launches
 * the app through AppRun and checks the splash screen's video view, animated loading image and
 * percentage text. The other builds UpdateActivity directly from an intent and checks which
 * buttons its is_force_update extra leaves visible.
 */
package com.cynerix.victory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;


import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new folder under the rule's root, so every server starts with its own
        // data.
        server = AppRun.startServer(folder.newFolder("server"), "1.0.0");
    }

    @After
    public void stopServer() {
        // Runs after every test, including a failing one, so no server outlives its test.
        server.stop();
    }

    @Test
    public void launcherIntentOpensSplashWithItsViews() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(splash.findViewById(R.id.mxVideoView));
        // The loading indicator must be a frame animation set as the view's background, not merely
        // a view that exists.
        assertTrue(splash.findViewById(R.id.loadingImageView).getBackground() instanceof AnimationDrawable);
        assertNotNull(splash.findViewById(R.id.percentageText));
    }

    /**
     * Builds UpdateActivity straight from an intent instead of going through the splash flow.
     * setup drives it through create, start and resume so its views exist. The update text is
     * fixed; only the kind varies.
     */
    private Activity update(int isForceUpdate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("is_force_update", isForceUpdate)
                .putExtra("updateContent", "what is new");
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    @Test
    public void updateScreenShowsTheButtonsOfItsKind() {
        // With is_force_update 1, the later and update buttons show and the immediate-update
        // button is gone. With 0 the reverse holds.
        Activity optional = update(1);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.update_next).getVisibility());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.update_ok).getVisibility());
        assertEquals(View.GONE, optional.findViewById(R.id.update_now_ok).getVisibility());
        Activity forced = update(0);
        assertEquals(View.GONE, forced.findViewById(R.id.update_next).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.update_ok).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.update_now_ok).getVisibility());
    }
}
