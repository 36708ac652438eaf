package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void applicationFromManifestInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
        assertSame(UserApp.curApp(), UserAppHelper.getApplication());
    }
}
