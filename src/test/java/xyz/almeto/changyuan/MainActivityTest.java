package xyz.almeto.changyuan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher entry names, with its launch intent. */
    private static MainActivity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("xyz.almeto.changyuan");
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static int background(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.rootLayout).getBackground()).getColor();
    }

    private static int titleColor(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView title = (TextView) toolbar.getChildAt(i);
                assertEquals(activity.getString(R.string.app_name), title.getText().toString());
                return title.getCurrentTextColor();
            }
        }
        throw new AssertionError("the toolbar shows no title");
    }

    @Test
    public void startSelectsTheMiddleSwatchAndSetsBlueTo127() throws Exception {
        MainActivity activity = launch();
        LinearLayout colorGrid = activity.findViewById(R.id.colorGrid);
        int middle = (Integer) colorGrid.getChildAt(colorGrid.getChildCount() / 2).getTag();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        assertEquals(255, seekBar.getMax());
        assertEquals(127, seekBar.getProgress());
        assertEquals(Color.rgb(Color.red(middle), Color.green(middle), 127), background(activity));
        assertEquals(middle, titleColor(activity));
    }
}
