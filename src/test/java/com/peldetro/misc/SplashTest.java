/*
 * Checks the splash screen's ad cycle. The first test makes the cloud serve a loading ad and opens
 * the splash. It waits for the ad URL to be saved as "index_0" and for the picture to land in the
 * image cache, then skips to login. It expects the next start to show that cached file and a start
 * brought to front to finish at once. The second test replays the welcome from the about screen,
 * which hides skip, finishes by itself and starts nothing.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.IndexActivity;
import com.peldetro.activity.LoginActivity;
import com.peldetro.widget.MySampleDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import in.srain.cube.image.ImageTask;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void noAds() throws Exception {
        // Leaves the cloud with empty greeting, banner and loading-ad lists after each test, so a
        // later splash finds no loading ad.
        Host.cloud().setAds("{\"greetings\":[],\"bannerAds\":[],\"loadingAds\":[]}");
    }

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Rebuilds the cache file that an ImageTask for url maps to, under the public "/hn/dataCache"
     * directory, so the test can see the download and compare bitmap paths.
     */
    private static File cached(String url) {
        ImageTask task = new ImageTask();
        task.setOriginUrl(url);
        return new File(Environment.getExternalStoragePublicDirectory("/hn/dataCache"), task.getFileCacheKey());
    }

    @Test
    public void splashLoadsTheCloudsAdSkipsToLoginShowsTheAdNextStartAndClosesWhenBroughtToFront() throws Exception {
        CloudServer cloud = Host.cloud();
        String ad = cloud.addFile("loading-ad.png", Jobs.png());
        cloud.setAds("{\"greetings\":[{\"greeting\":\"Hello\"}],\"bannerAds\":[],\"loadingAds\":[{\"adPic\":\"" + ad + "\"}]}");
        // The static ad list is cleared before each start so the splash works from the cloud and
        // the saved value, not from a list held from an earlier start.
        IndexActivity.indexAds = null;
        Activity splash = Host.open(IndexActivity.class, launcher());
        TextView skip = splash.findViewById(R.id.skip);
        assertTrue(skip.isShown());
        // Only the start of the skip text is compared, so more text may follow the skip string.
        assertTrue(skip.getText().toString().startsWith(splash.getString(R.string.skip)));
        assertTrue(Host.waitFor(() -> ad.equals(MySampleDate.get().getStringValue("index_0")) && cached(ad).isFile(), 8000));
        skip.performClick();
        assertEquals(LoginActivity.class, Host.next(splash, 3000).getClass());

        IndexActivity.indexAds = null;
        Activity next = Host.open(IndexActivity.class, launcher());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) next.findViewById(R.id.login_ads)).getDrawable();
        // The bitmap must have been decoded from the cached file.
        assertEquals(cached(ad).getPath(), shadowOf(shown.getBitmap()).getCreatedFromPath());

        Activity front = Host.open(IndexActivity.class, launcher().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(front.isFinishing());
        // The copy brought to front finishes right away, and the splash opened before it is
        // expected to finish within 6 s.
        assertTrue(Host.waitFor(next::isFinishing, 6000));
    }

    @Test
    public void welcomeReplayFromAboutShowsTheAdsWithoutLoginAndCloses() throws Exception {
        HnActivity main = Host.logIn("welcome@example.com", "pw123456");
        Activity about = Jobs.fromMore(main, R.id.set_about);
        about.findViewById(R.id.about_welcome).performClick();
        Activity welcome = Host.next(about, 3000);
        assertTrue(welcome.getIntent().getBooleanExtra("show", false));
        assertFalse(welcome.findViewById(R.id.skip).isShown());
        assertTrue(Host.waitFor(welcome::isFinishing, 6000));
        // No activity is started, so the replay ends without going to login.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
