/*
 * Walks through the app's first run in order. Each screen after the splash is built from the
 * intent its predecessor started, which next reads. show prints and saves that screen before the
 * test moves on. The FilesHost started first stays up for the whole walk and is stopped in finally
 * even when a step throws. The service part calls the connection callbacks by hand and ends by
 * printing how many windows ServiceControl added.
 */
package com.zalvabex.ilock.lockios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.zalvabex.ilock.lockios.service.MyServiceNotification;
import com.zalvabex.ilock.lockios.service.ServiceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import fileshost.FilesHost;

/**
 * The start (README): runs the app in its host, Robolectric, as the phone would on a fresh
 * install: the launcher activity, the clock through the splash, the policy accepted, the settings
 * page; then the two services as the system starts them. Prints each screen's visible texts and
 * writes its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FilesHost host = TestHost.start(app);
        try {
            Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            show("splash", splash);
            // Moves the main looper 2.5 s on, so what the splash schedules has run before its
            // started intent is read.
            Ui.idle(2500);
            Activity policy = Robolectric.buildActivity(ActivityPolicy.class, next(app)).setup().get();
            // tv_ok is clicked and the screen captured after it; the accept button is then found
            // by its visible text rather than an id.
            policy.findViewById(R.id.tv_ok).performClick();
            Ui.idle(400);
            show("policy", policy);
            Ui.withText(policy.getWindow().getDecorView(), app.getString(R.string.accept)).performClick();
            Activity settings = Robolectric.buildActivity(ActivityLockScreen.class, next(app)).setup().get();
            // Glide decodes the cover on its own threads: give them real time too.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                Ui.idle(100);
            }
            show("settings", settings);

            ServiceControl control = Robolectric.buildService(ServiceControl.class).create().get();
            // onServiceConnected is not public, so reflection calls it the way the system does
            // once the service is enabled.
            Method connected = ServiceControl.class.getDeclaredMethod("onServiceConnected");
            connected.setAccessible(true);
            connected.invoke(control);
            Robolectric.buildService(MyServiceNotification.class).create().get().onListenerConnected();
            Ui.idle(1000);
            // The window manager shadow lists every view added through it, which gives the printed
            // count.
            WindowManager wm = (WindowManager) control.getSystemService(Context.WINDOW_SERVICE);
            System.out.println("== ServiceControl windows: "
                    + ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        } finally {
            host.stop();
        }
    }

    /**
     * Takes the oldest started-activity intent not yet read and removes it, or returns null if
     * there is none, so consecutive calls hand each screen the next intent.
     */
    private static Intent next(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Draws the laid-out decor view into an ARGB bitmap of the same size, so the activity must
     * have been set up first; a zero width or height would make createBitmap throw.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : Ui.texts(root)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs is harmless when the folder exists; each run overwrites the PNG of the same name.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
