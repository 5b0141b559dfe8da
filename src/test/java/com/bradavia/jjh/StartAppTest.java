package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradavia.jjh.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the app starts as a phone would (MyApplication, then the launcher
 * WelcomeActivity with its splash ad), against the stand-in server; with no saved user the splash opens
 * the log-in screen, where the seed user logs in, which reaches the main screen. Writes target/screen.png
 * of that screen and prints its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startsAndShowsMainScreen() throws Exception {
        MainActivity main = logIn();
        idleFor(1000);
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bm = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("Screen: " + main.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        for (String t : texts) System.out.println("  " + t);
        String home = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
        System.out.println("  home page: " + home);
        // the shop's distribution centre, as the log-in answered it
        assertEquals("http://" + server.address() + "/supplyapp/index.html?branchNo=000001", home);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
