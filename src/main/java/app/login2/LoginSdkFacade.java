package app.login2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginFormat;
import com.common.common.AppConfig;
import com.common.common.UserAppHelper;
import com.common.common.ct.CtUrlHelper;
import com.common.common.utils.AesUtils;
import com.common.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * What the login code needs from the SDK: its log, the login types the app offers, strings,
 * toasts and the decoding of the login server's answers.
 */
public class LoginSdkFacade {
    private static final String TAG = "COM-Login";
    /** The manifest meta-data that lists the offered login types as codes, e.g. "0,1,2,7". */
    private static final String LOGIN_TYPES = "LOGIN_TYPES";
    /**
     * volatile is what makes the double-checked lock safe: another thread never sees a half-built
     * instance.
     */
    private static volatile LoginSdkFacade instance;

    public static LoginSdkFacade getInstance() {
        if (instance == null) {
            synchronized (LoginSdkFacade.class) {
                if (instance == null) {
                    instance = new LoginSdkFacade();
                }
            }
        }
        return instance;
    }

    public static void log(String msg) {
        Logger.log(TAG, msg);
    }

    /** The login type codes the app offers, in the order it gives them (a new list each call). */
    public List<String> getLoginTypes() {
        List<String> types = new ArrayList<>();
        // Missing meta-data reads as "", which yields no types. For example, "0, 1,,2" gives [0,
        // 1, 2]: spaces are trimmed and blank entries dropped.
        for (String type : AppConfig.getString(LOGIN_TYPES, "").split(",")) {
            if (!TextUtils.isEmpty(type.trim())) {
                types.add(type.trim());
            }
        }
        return types;
    }

    /** The offered types that are login types, as the game gets them. */
    public List<LoginSupportItemInfo> getSupportedTypes() {
        List<LoginSupportItemInfo> list = new ArrayList<>();
        for (String type : getLoginTypes()) {
            LoginFormat format = LoginFormat.of(type);
            // Codes that LoginFormat does not know are left out, so the game only gets known
            // types.
            if (format != null) {
                list.add(new LoginSupportItemInfo(type, format.name()));
            }
        }
        return list;
    }

    /** A string resource of the app by its name; "" when there is none. */
    public String getString(String name) {
        int id = CtUrlHelper.getIdByName("string", name);
        // CtUrlHelper gives id 0 when no string has that name.
        return id == 0 ? "" : UserAppHelper.getApplication().getString(id);
    }

    /** Shows the message on the main thread, whatever thread calls. */
    public void showToast(final String msg) {
        // The toast is posted even on the main thread, so it shows after the current work has
        // finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserAppHelper.getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decrypts a login server answer (the request cipher of the SDK). An answer that is not
     * encrypted is returned as it came, for the caller's parsing to judge.
     */
    public String decode(String response) {
        // Null and empty answers come back unchanged, without an attempt to decrypt.
        if (TextUtils.isEmpty(response)) {
            return response;
        }
        try {
            String plain = AesUtils.decrypt(response, "YOUR_AES_KEY_16B", "0000000000000000");
            // If decryption yields null or throws, the answer comes back as it arrived.
            return plain == null ? response : plain;
        } catch (Exception e) {
            return response;
        }
    }
}
