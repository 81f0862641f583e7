package ro.telnera.clockin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.telnera.clockin._activities.MainActivity;
import ro.telnera.clockin._activities.TutorialActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensTheSetupWizardThenTheMainScreen() {
        assertEquals(TutorialActivity.class, new App().launch().getClass());
        assertEquals(MainActivity.class, new App().setupCompleted().launch().getClass());
    }
}
