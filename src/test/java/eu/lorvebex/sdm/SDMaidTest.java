package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMaidTest {
    @Test
    public void applicationStartsWithItsContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SDMaid);
        SDMContext sdmContext = SDMContext.getInstance(RuntimeEnvironment.getApplication());
        assertSame(sdmContext, SDMContext.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals(1, sdmContext.getVersionCode());
    }
}
