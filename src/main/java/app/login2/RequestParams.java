/*
 * Builds the fields sent with every login-server request and supplies the server's base URL.
 * getCommonParams fills one shared map on first use with ids, package, versions, channel data, OS,
 * device and language, then returns that same map on later calls. GuestAccountManager copies these
 * fields into each request map.
 */
package app.login2;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkHelper;
import com.common.common.utils.AdChannelUtils;
import com.common.common.utils.AdConfig;
import com.common.common.utils.ChannelHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.InstallInfoHelper;
import com.common.common.utils.SystemUtils;
import com.common.newstatistic.DeviceStatistics;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private HashMap<String, Object> commonParams;

    private static RequestParams instance;
    public RequestParams() {
        commonParams = new HashMap<>();
    }

    public static RequestParams getInstance() {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams();
                }
            }
        }
        return instance;
    }

    /**
     * chnl2Flag is written last, so its presence means an earlier fill finished; if a getter threw
     * partway, the next call fills again. The returned map is the live cache, so a caller's
     * changes persist.
     */
    public HashMap<String, Object> getCommonParams() {

        if (commonParams.containsKey("chnl2Flag")) {
            return commonParams;
        }

        String dbtId;
        // SDK app types read the id through a static call on the application; all others use the
        // AdChannelUtils instance.
        if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
            dbtId = AdChannelUtils.getSdkDbtId(UserAppHelper.getApplication());
        } else {
            dbtId = AdChannelUtils.getInstance().getDbtId();
        }
        commonParams.put("dbtId", dbtId);
        commonParams.put("deviceId", DevicesUtils.getDeviceId(false));
        commonParams.put("pkg", SystemUtils.getPackageName(UserAppHelper.getApplication()));
        commonParams.put("fstInstVer", InstallInfoHelper.getInstance().getFirstInstallVersion(UserAppHelper.getApplication())); // 首次安装版本
        commonParams.put("appVer", ChannelHelper.getInstance().getAppVersion(UserAppHelper.getApplication()));
        commonParams.put("chnl", AdConfig.getInstance().getChannel());
        commonParams.put("oriChnl", AdConfig.getInstance().getOriginalChannel());  //初始渠道
        commonParams.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("deviceType", 1);
        Map<String, Object> deviceInfo = DeviceStatistics.getInstance(UserAppHelper.getApplication()).getDeviceInfo();
        // deviceModel takes the _brand entry of the device info map.
        commonParams.put("deviceModel", deviceInfo.get("_brand"));
        commonParams.put("lang", DevicesUtils.getLanguage(UserAppHelper.getApplication()));
        commonParams.put("chnlFlag", AdConfig.getInstance().getChannelFlag());
        commonParams.put("chnlCountry", AdConfig.getInstance().getChannelCountry());
        commonParams.put("chnlAzb", AdConfig.getInstance().getChannelAzb());
        commonParams.put("chnlAb", AdConfig.getInstance().getChannelAb());
        commonParams.put("chnl2Flag", AdConfig.getInstance().getChannel2Flag());
        return commonParams;
    }

    public String getBaseUrl() {
        // Not cached here; each request asks NetworkHelper for the userlogin host again.
        String baseUrl = NetworkHelper.getInstance().getHostUrl("userlogin");

        LoginSdkFacade.log(" getBaseUrl:" + baseUrl);

        return baseUrl;
    }
}
