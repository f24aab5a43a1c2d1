/*
 * Checks that the news screen pages through cloud news. Twelve items share one uploaded thumbnail,
 * and the first load shows ten. Asking for the view of the last row fetches the remaining two, and
 * asking again at the new end adds nothing.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.NewsActivity;
import com.ralsanix.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsListsTheCloudsNewsAndLoadsTheNextPageAtTheLastRow() throws Exception {
        CloudServer cloud = Host.cloud();
        String thumb = cloud.addFile("news.png", Jobs.png());
        for (int i = 1; i <= 12; i++) {
            cloud.addNews("News " + i, "Text " + i, thumb);
        }
        NewsActivity news = Jobs.fromMore(Host.logIn("news@example.com", "pw123456"), R.id.set_new);
        ListView list = news.findViewById(R.id.news_list);
        // Ten rows after the first load is the page size this test relies on; the other two arrive
        // only on request.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10, 5000));
        List<String> shown = Host.texts(list);
        assertEquals("News 1", shown.get(0));
        assertEquals("Text 1", shown.get(1));
        // The third text in a row is the time: a four-digit year, month and day, then hours and
        // minutes.
        assertTrue(shown.get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Building row 9, the last of the first page, is what triggers the next page load.
        list.getAdapter().getView(9, null, list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 12, 5000));
        assertEquals("News 12", ((News) list.getAdapter().getItem(11)).getTitle());
        list.getAdapter().getView(11, null, list);
        // After row 11 is built there is no more news, so once the full 300 ms has passed the
        // count must still be 12.
        Host.waitFor(() -> false, 300);
        assertEquals(12, list.getAdapter().getCount());
    }
}
