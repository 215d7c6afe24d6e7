package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeIT {
    @Test public void startShowsLogoThenLanguages() throws Exception {
        Phone p = Phone.start();
        assertEquals(12, p.state());
        p.awaitState(17);
        p.stop();
    }
}
