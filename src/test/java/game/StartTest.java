package game;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the MIDlet starts in the phone, the controller is made and loading begins. */
public class StartTest {

    @Test
    public void loadingStartsAndItsBarFills() throws Exception {
        Phone.start();
        // Screen 5 must show within 20 s.
        Phone.waitFor(() -> Phone.screen() == 5, 20000);
        assertNotNull(Phone.get("game.GameCore", "instance"));
        // Half the bar is enough to show loading goes on.
        Phone.waitFor(() -> (Integer) Phone.get("game.SplashScreen", "progressValue") >= 50, 20000);
    }
}
