package com.lorvarex.parent;

import android.content.Intent;

import com.lorvarex.parent.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in school server, then the launcher activity under
 * Robolectric, and a picture of its first screen in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ScreenTest {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        waitFor(() -> activity.getWindow().getDecorView().getWidth() > 0);
        System.out.println("School server at " + server.baseUrl() + "; first screen: "
                + savePicture(activity, "start").getAbsolutePath());
    }
}
