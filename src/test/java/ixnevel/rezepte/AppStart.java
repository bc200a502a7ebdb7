package ixnevel.rezepte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hamburger.recipes.R;

/**
 * The start command (README): launches the launcher activity in its host, Robolectric, lets the
 * home screen load its categories from the recipe-server stand-in, prints the texts it shows and
 * writes target/screenshots/home.png. The device speaks German, as the app's users do. Not part of
 * the test run (no "Test" in its name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rDE")
public class AppStart extends ServerTest {
    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end || !loading(activity.getWindow().getDecorView()));
        View decor = activity.getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen written to " + out.getAbsolutePath());
    }

    private static boolean loading(View v) {
        if (v.getId() == R.id.loadingImageLyt && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (loading(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View v) {
        if (v instanceof TextView && v.isShown()) {
            System.out.println("screen text: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
