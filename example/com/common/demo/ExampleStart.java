package com.common.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.login.LoginManager2;
import com.common.common.act.v2.ActivityTemplateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README "## Start"): runs the program under Robolectric, its host here. Starts the
 * stand-in server, brings up the Application and the launcher Activity from the manifest, lets the
 * start page hand over to the game page and writes the screen it reaches to
 * target/start-screen.png. Not a test: surefire runs it only when named (-Dtest=ExampleStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    /** Before the Application is created, so the SDK's first requests go to the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
        System.out.println("[start] stand-in server at " + StubServer.baseUrl());
        // Sends the app's android.util.Log output to stdout, so SDK and page logs appear in order
        // with the [start] lines.
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        System.out.println("[start] application " + RuntimeEnvironment.getApplication().getClass().getName());

        // The launch Intent is the manifest's MAIN/LAUNCHER activity. If the manifest declares
        // none, launch is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("[start] launcher activity " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> actClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the Activity through create, start, resume and visible before the page
        // name is printed.
        Activity activity = Robolectric.buildActivity(actClass, launch).setup().get();
        // Runs the work posted to the main thread, such as StartAct's posted launcher and its
        // hand-over, so the page printed next is the one reached after that work.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] current page: "
                + ActivityTemplateManager.getInstance().getCurrentTemplate().getClass().getSimpleName());

        snap(activity, "target/start-screen.png");

        // The game calls the login API: with no saved token the login page shows over the game.
        LoginManager2.getInstance().doLogin();
        // Runs what the login call posted to the main thread, so the second snapshot shows the
        // page it brought up.
        shadowOf(Looper.getMainLooper()).idle();
        snap(activity, "target/login-screen.png");
    }

    private static void snap(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measured and laid out by hand at the bitmap's own size, so the draw fills the whole
        // 720x1280 image. Keep these numbers equal to the ones in createBitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is resolved against the working directory. target/ must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen written to " + png.getAbsolutePath());
    }
}
