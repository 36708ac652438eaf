// Stand-in for the game engine's native bridge (com.google.UserAppEnv): there is no engine or
// native library here. jniCall("3", json) is the request cipher and returns the
// ciphertext bytes; the two send calls use plain TCP sockets ("host:port" addresses).
package com.google;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.UserAppHelper;
import com.common.common.utils.AesUtils;
import com.common.common.utils.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class UserAppEnv {

    private static final UserAppEnv env = new UserAppEnv();
    private static Context main;

    public static UserAppEnv getAppEnv() {
        return env;
    }

    public static Context getAppMain() {
        return main != null ? main : UserAppHelper.getApplication();
    }

    public static AssetManager getAssetManager() {
        Context c = getAppMain();
        return c == null ? null : c.getAssets();
    }

    /** The engine loads its library here; the stand-in only keeps the context. */
    public static void initStaticLibrary(Context context) {
        main = context;
    }

    /** Type "3": encrypt the text with the protocol's cipher (byte[]); other types are not bridged (null). */
    public Object jniCall(String type, Object obj) {
        if ("3".equals(type) && obj != null) {
            try {
                return AesUtils.encryptBytes(obj.toString(), CryptoUtils.KEY, CryptoUtils.IV);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static Socket connect(String remote, String local) throws Exception {
        Socket s = new Socket();
        if (local != null && local.contains(":")) {
            s.bind(address(local));
        }
        s.connect(address(remote), 10000);
        s.setSoTimeout(10000);
        return s;
    }

    private static InetSocketAddress address(String hostPort) {
        int i = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1)));
    }

    public boolean sendDataByClient(String data, String remote, String local, int size) {
        try (Socket s = connect(remote, local)) {
            s.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the data, then reads up to size bytes of the answer (until the peer closes). */
    public String sendAndRecvByClient(String data, String remote, String local, int size) {
        try (Socket s = connect(remote, local)) {
            s.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
            s.shutdownOutput();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (out.size() < size && (n = in.read(buf, 0, Math.min(buf.length, size - out.size()))) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
