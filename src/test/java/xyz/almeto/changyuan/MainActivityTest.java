/*
 * Robolectric tests that start the app through its launch intent and check the privacy-consent
 * dialog, the swatch grid, the blue seek bar and the toolbar title colour. The helpers read the
 * views the tests compare: the swatch tags, the root background and the toolbar title. The boolean
 * "AGREE" in the "file" preferences decides whether launch shows the dialog, so tests either leave
 * it unset or set it before launching.
 */
package xyz.almeto.changyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher entry names, with its launch intent. */
    private static MainActivity launch() throws ClassNotFoundException {
        // The launcher activity is resolved from the package manager, so the test follows the
        // manifest; asSubclass throws ClassCastException if that class is not a MainActivity, and
        // setup() runs it through create, start and resume.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("xyz.almeto.changyuan");
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** privacy.txt as the dialog must show it: each line ending in "\n". */
    private static String privacyText() throws Exception {
        StringBuilder text = new StringBuilder();
        // readAllLines drops each line terminator, so LF and CRLF files give the same result and a
        // last line without a newline still gains one.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/privacy.txt"))) {
            text.append(line).append("\n");
        }
        return text.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertPrivacyDialogShows(Dialog dialog) throws Exception {
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策授权提示", text(dialog, R.id.tv_title));
        assertEquals(privacyText(), text(dialog, R.id.tv_content));
        assertFalse(text(dialog, R.id.btn_agree).isEmpty());
        assertFalse(text(dialog, R.id.btn_disagree).isEmpty());
    }

    /** The parsed colour tag of the swatch that MainActivity selects at start. */
    private static int middleSwatchColor(MainActivity activity) {
        LinearLayout colorGrid = activity.findViewById(R.id.colorGrid);
        // The middle child is childCount / 2, so 7 swatches give index 3 and 6 swatches also give
        // index 3; the tag must be an Integer colour.
        return (Integer) colorGrid.getChildAt(colorGrid.getChildCount() / 2).getTag();
    }

    private static int background(MainActivity activity) {
        // Assumes the root background is a plain ColorDrawable; any other drawable type fails the
        // cast.
        return ((ColorDrawable) activity.findViewById(R.id.rootLayout).getBackground()).getColor();
    }

    private static int titleColor(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first TextView child is taken as the title, and its text is checked against app_name
        // before its colour is trusted as the title colour.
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
        int middle = middleSwatchColor(activity);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        assertEquals(255, seekBar.getMax());
        assertEquals(127, seekBar.getProgress());
        // Only blue comes from the progress, so a middle swatch of 0xFF3366CC gives rgb(0x33,
        // 0x66, 127) = 0xFF33667F; Color.rgb also forces alpha to 255.
        assertEquals(Color.rgb(Color.red(middle), Color.green(middle), 127), background(activity));
        // The title takes the swatch colour unchanged, not the blue-adjusted background.
        assertEquals(middle, titleColor(activity));
    }

    @Test
    public void firstLaunchShowsThePrivacyDialogThatCannotBeCancelled() throws Exception {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertPrivacyDialogShows(dialog);

        // Back would dismiss a cancelable dialog, so the dialog still showing means back cannot
        // close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void privacyTextEndsEachLineInNewlineAndIsNullWhenTheAssetIsMissing() throws Exception {
        // "a\r\nb" becomes "a\nb\n": the carriage return is dropped and the last line also gets
        // "\n".
        assertEquals("a\nb\n", MainActivity.getString(
                new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
        // A missing asset yields null rather than an exception.
        assertNull(launch().initAssets("missing.txt"));
    }

    @Test
    public void agreeClosesTheDialogAndTheNextLaunchOpensNone() throws Exception {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_agree).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", false));
        // Preferences persist within one test, so this second launch sees AGREE true; an unchanged
        // latest dialog means it opened none.
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Turns System.exit into an exception that carries its status. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Stays null until System.exit is called.
         */
        Integer status;

        /**
         * Empty so every other permission check passes, which lets the test install and later
         * remove this manager.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing here stops System.exit from ending the test JVM.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void disagreeEndsTheApp() throws Exception {
        launch();
        View disagree = ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree);
        SecurityManager old = System.getSecurityManager();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            disagree.performClick();
            fail("the app did not end");
        } catch (RuntimeException expected) {
            assertEquals(Integer.valueOf(0), trap.status);
        } finally {
            // Restores the previous manager so later tests run without the trap.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void pickingASwatchMovesTheSeekBarAndPaintsBackgroundAndTitle() throws Exception {
        MainActivity activity = launch();
        LinearLayout colorGrid = activity.findViewById(R.id.colorGrid);
        View first = colorGrid.getChildAt(0);
        int color = (Integer) first.getTag();
        first.performClick();

        // A click sets the progress to the swatch's blue channel, and the background and title
        // take the swatch colour.
        assertEquals(Color.blue(color), ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(color, background(activity));
        assertEquals(color, titleColor(activity));

        // A swatch whose blue equals the current progress still paints its own red and green.
        View last = colorGrid.getChildAt(colorGrid.getChildCount() - 1);
        int lastColor = (Integer) last.getTag();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(Color.blue(lastColor));
        last.performClick();
        assertEquals(lastColor, background(activity));
    }

    @Test
    public void seekBarSetsBlueAndKeepsTheSwatchsRedAndGreen() throws Exception {
        MainActivity activity = launch();
        int middle = middleSwatchColor(activity);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(200);

        // With progress 200 and a middle swatch of 0xFF3366CC the background becomes 0xFF3366C8.
        assertEquals(Color.rgb(Color.red(middle), Color.green(middle), 200), background(activity));
    }

    @Test
    public void aboutOpensThePrivacyDialogAgain() throws Exception {
        // commit writes synchronously, so the stored consent is in place before the activity reads
        // it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("file", Context.MODE_PRIVATE)
                .edit().putBoolean("AGREE", true).commit();
        MainActivity activity = launch();
        // With consent already stored, launch shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the about item's action was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_about, 0));
        assertPrivacyDialogShows(ShadowDialog.getLatestDialog());
    }
}
