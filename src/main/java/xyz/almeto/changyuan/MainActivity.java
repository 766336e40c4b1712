/*
 * Runs a single screen where tapping a swatch in a row of color views paints the root layout and
 * the toolbar titles. A seek bar then replaces only the blue channel of the background. At startup
 * each swatch's String tag is parsed into an Integer color, and every later step reads that
 * Integer through the shared selectedColorView field. A privacy dialog, loaded from an asset text
 * file, is shown until the user agrees, and agreement is kept in shared preferences so later
 * launches skip it.
 */
package xyz.almeto.changyuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Colors move through view tags: a swatch's tag starts as a color string and is replaced by its
 * parsed int, so any tag still not an Integer is skipped with a log line.
 */
public class MainActivity extends AppCompatActivity {

    private LinearLayout rootLayout;
    private SeekBar seekBar;
    /**
     * Holds the last tapped or default swatch; null until onCreate picks the middle child.
     */
    private View selectedColorView;
    private Toolbar toolbar;

    // 隐私协议对话框
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // privacyCheck runs right after the content view is set, so the dialog can appear over the
        // screen before the rest of the setup runs.
        setContentView(R.layout.activity_main);

        // 立即检查隐私协议是否同意，不等待
        privacyCheck();

        // 设置Toolbar为ActionBar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        } else {
            Log.e("MainActivity", "Toolbar is null");
        }

        // 初始化视图
        rootLayout = findViewById(R.id.rootLayout);
        LinearLayout colorGrid = findViewById(R.id.colorGrid);
        seekBar = findViewById(R.id.seekBar);

        // 检查视图是否为null
        if (rootLayout == null || colorGrid == null || seekBar == null) {
            Log.e("MainActivity", "rootLayout is null: " + (rootLayout == null));
            Log.e("MainActivity", "colorGrid is null: " + (colorGrid == null));
            Log.e("MainActivity", "seekBar is null: " + (seekBar == null));
            // Failing here stops creation outright, since every later step dereferences these
            // three views.
            throw new IllegalStateException("Layout is not properly set up");
        }

        // 预处理颜色标签
        for (int i = 0; i < colorGrid.getChildCount(); i++) {
            View childView = colorGrid.getChildAt(i);
            // The cast needs each child's tag to be a String or null, as set in the layout.
            String colorString = (String) childView.getTag();
            if (colorString != null && !colorString.isEmpty()) {
                try {
                    // For example, "#336699" parses to an opaque int with red 0x33, green 0x66 and
                    // blue 0x99.
                    int color = Color.parseColor(colorString);
                    // Overwriting the tag turns it into an Integer, so the listeners below never
                    // parse again.
                    childView.setTag(color); // 将颜色值设置为标签
                    Log.d("MainActivity", "Color set for view at index " + i + ": " + color);
                } catch (IllegalArgumentException e) {
                    // 处理颜色字符串无效的情况
                    Log.e("MainActivity", "Invalid color tag: " + colorString, e);
                }
            } else {
                Log.e("MainActivity", "Tag is null or empty for view at index " + i);
            }
        }

        // 为colorGrid中的每个颜色视图设置点击监听器
        for (int i = 0; i < colorGrid.getChildCount(); i++) {
            colorGrid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a view calls updateSeekBar, which paints the background with the
                    // full selected color and sets progress to the tag's blue value.
                    selectedColorView = v; // 设置选中的颜色视图
                    updateSeekBar(); // 根据当前颜色视图更新SeekBar进度
                    updateToolbarTextColor(); // 更新Toolbar字体颜色
                }
            });
        }

        // 设置SeekBar的最大值
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedColorView != null) {
                    Object tag = selectedColorView.getTag();
                    if (tag instanceof Integer) {
                        int selectedColor = (Integer) tag;
                        // Red and green come from the selected swatch and blue from the bar:
                        // swatch #336699 at progress 200 gives rgb(0x33, 0x66, 200).
                        int newColor = Color.rgb(Color.red(selectedColor), Color.green(selectedColor), progress);
                        rootLayout.setBackgroundColor(newColor);
                    } else {
                        Log.e("MainActivity", "Tag is not an Integer: " + tag);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 不需要实现
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 不需要实现
            }
        });

        // 初始化选择中间的颜色视图
        int middleIndex = colorGrid.getChildCount() / 2;
        // With 5 children the middle index is 2; with none it is 0, which fails the upper bound
        // and is logged. After this block the progress is set to 127, which overrides the blue
        // just taken from the middle swatch.
        if (middleIndex >= 0 && middleIndex < colorGrid.getChildCount()) {
            selectedColorView = colorGrid.getChildAt(middleIndex);
            updateSeekBar(); // 根据中间颜色视图更新SeekBar进度
            updateToolbarTextColor(); // 更新Toolbar字体颜色
        } else {
            Log.e("MainActivity", "colorGrid has no children");
        }

        // 设置SeekBar的初始进度为中间值
        seekBar.setProgress(127); // 因为我们设置了最大值为255
    }

    //加载菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单资源
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The about item reopens the same privacy dialog that is shown at first launch.
        if (id == R.id.action_about) {
            // 当关于项被点击时，执行相应操作
            showPrivacy("privacy.txt");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 根据当前颜色视图更新SeekBar进度
    private void updateSeekBar() {
        if (selectedColorView != null) {
            Object tag = selectedColorView.getTag();
            if (tag instanceof Integer) {
                int currentColor = (Integer) tag;
                int blue = Color.blue(currentColor);
                // setProgress fires no onProgressChanged when blue equals the current progress
                rootLayout.setBackgroundColor(Color.rgb(Color.red(currentColor), Color.green(currentColor), blue));
                seekBar.setProgress(blue);
            } else {
                Log.e("MainActivity", "Tag is not an Integer: " + tag);
            }
        } else {
            Log.e("MainActivity", "selectedColorView is null");
        }
    }

    // 更新Toolbar文本颜色
    private void updateToolbarTextColor() {
        if (selectedColorView != null) {
            Object tag = selectedColorView.getTag();
            if (tag instanceof Integer) {
                int textColor = (Integer) tag;
                // Rebuilding through Color.rgb drops the alpha: a tag of 0x80FF0000 becomes
                // 0xFFFF0000.
                int newColor = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor));

                // 设置Toolbar文本颜色
                if (toolbar != null) {
                    // Only direct TextView children of the toolbar are recolored, such as its
                    // title views.
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View child = toolbar.getChildAt(i);
                        if (child instanceof TextView) {
                            ((TextView) child).setTextColor(newColor);
                        }
                    }
                } else {
                    Log.e("MainActivity", "Toolbar is null");
                }
            } else {
                Log.e("MainActivity", "Tag is not an Integer: " + tag);
            }
        } else {
            Log.e("MainActivity", "selectedColorView is null");
        }
    }

    // 当用户点击同意隐私协议时触发的方法
    public void onClickAgree(View v) {
        // Relies on showPrivacy having assigned dialog before this handler can run.
        dialog.dismiss();
        // The "AGREE" flag in the "file" preferences is what privacyCheck reads on the next launch
        // to skip the dialog.
        getSharedPreferences("file", MODE_PRIVATE).edit().putBoolean("AGREE", true).apply();
    }

    // 当用户点击不同意隐私协议时触发的方法
    public void onClickDisagree(View v) {
        // Ends the whole process with status 0; AGREE stays unset, so the dialog returns at the
        // next launch.
        System.exit(0);
    }

    // 显示隐私协议对话框
    public void showPrivacy(String path) {
        // May be null when the asset cannot be opened, in which case the content view gets null
        // text.
        String s = initAssets(path); // 从assets文件中获取隐私政策文本

        View privacyDialog = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView title = privacyDialog.findViewById(R.id.tv_title);
        TextView main = privacyDialog.findViewById(R.id.tv_content);
        title.setText("隐私政策授权提示"); // 设置标题文本
        main.setText(s); // 设置隐私政策内容文本
        // show() is called first so the dialog's window exists before its size and background are
        // changed below.
        dialog = new AlertDialog.Builder(this).setView(privacyDialog).show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 根据屏幕大小设置对话框的宽度和高度
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Integer math: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
        lp.width = dm.widthPixels * 4 / 5; // 设置对话框宽度为屏幕宽度的4/5
        // Half the screen height: an 2400 px tall screen gives 1200 px.
        lp.height = dm.heightPixels / 2; // 设置对话框高度为屏幕高度的1/2
        // Back and outside touches no longer close the dialog, so only the agree and disagree
        // handlers dismiss it.
        dialog.setCancelable(false); // 设置对话框不可取消
        dialog.getWindow().setAttributes(lp); // 应用设置的参数
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置背景为透明
    }

    // 从assets文件中读取隐私政策文本的方法
    public String initAssets(String path) {
        String source = null;
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream is = this.getAssets().open(path)) { // 打开指定路径的文件，读完关闭
            source = getString(is); // 读取文件内容
        } catch (IOException e) {
            e.printStackTrace(); // 打印异常信息
        }
        // Returns null on any IOException, otherwise the full text from getString.
        return source;
    }

    // 从输入流中读取字符串的方法
    public static String getString(InputStream inStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // UTF-8 is named explicitly so the text decodes the same on every device locale.
            inputStreamReader = new InputStreamReader(inStream, "UTF-8"); // 将字节流转换为字符流
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader); // 创建缓冲读取器
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // 逐行读取内容
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a read error partway through, the lines read so far are still returned.
        return sb.toString(); // 将已读取的内容转换为字符串
    }

    //检查是否获取了隐私协议的权限
    public void privacyCheck() {
        // getBoolean falls back to false when the key has never been written, so a fresh install
        // always shows the dialog.
        boolean isAgree = getSharedPreferences("file",
                MODE_PRIVATE).getBoolean("AGREE", false);
        if (!isAgree) {
            showPrivacy("privacy.txt");
        }
    }
}
