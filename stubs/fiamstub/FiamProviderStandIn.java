// Stand-in for the in-app messaging (FIAM) module, registered as the FIAMProvider through
// stubs/META-INF/services. It keeps the listener registration, the display switch and the
// events that would trigger a message while display is on.
package fiamstub;

import com.common.common.utils.Logger;
import com.common.route.statistic.firebase.FIAMProvider;

import java.util.ArrayList;
import java.util.List;

public class FiamProviderStandIn implements FIAMProvider {

    public boolean listenerRegistered = false;
    public boolean messagesOpen = true;
    public final List<String> triggered = new ArrayList<>();

    @Override
    public void registerFIAMListener() {
        listenerRegistered = true;
    }

    @Override
    public void setInAppMsgOpenState(boolean open) {
        messagesOpen = open;
    }

    @Override
    public void triggerEvent(String key) {
        if (messagesOpen) {
            triggered.add(key);
            Logger.logInfo("FIAM", "triggered " + key);
        }
    }
}
