/*
 * Checks the first screen and the drawer. After start the content frame holds the
 * OneClickFragment. Tapping the CorpseFinder row replaces it with a CorpseFinderFragment and sets
 * the activity title to the tool's label. Screenshots of the start screen and of the open drawer
 * are written along the way.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.actions.OneClickFragment;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsOneClickAndOpensAToolThroughTheDrawer() throws Exception {
        start();
        snapshot("start");
        activity.toggleDrawer();
        snapshot("start-drawer");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OneClickFragment);
        openTool(R.string.navigation_label_corpsefinder);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CorpseFinderFragment);
        assertEquals(activity.getString(R.string.navigation_label_corpsefinder), activity.getTitle());
    }
}
