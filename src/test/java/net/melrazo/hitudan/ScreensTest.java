/*
 * Robolectric tests for the settings, QR code, terms and manual screens, driven through their
 * widgets, keys and menu items and checked through views, result intents and the SETTEI
 * preferences. The QR code tests poll, sleeping and then draining the main looper, until the
 * screen's socket delivers a new code. One test reads the screen's private socket field by
 * reflection to watch it connect and then disconnect.
 */
package net.melrazo.hitudan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.socket.client.Socket;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settei_showsMapsSavesAndReturns() {
        Intent in = new Intent().putExtra("size", 60).putExtra("name", "taro").putExtra("room", "r1");
        ActivityController<setteiActivity> c = Robolectric.buildActivity(setteiActivity.class, in).setup();
        setteiActivity a = c.get();
        TextView label = (TextView) a.findViewById(R.id.textView4);
        SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar);
        EditText name = (EditText) a.findViewById(R.id.editText);
        assertEquals("60", label.getText().toString());
        // Size 60 shows as progress 50; the pairs checked here (50 to 60, 0 to 20, 100 to 100) all
        // fit size = 20 + progress × 0.8.
        assertEquals(50, seek.getProgress());
        assertEquals("taro", name.getText().toString());
        seek.setProgress(0);
        assertEquals("20", label.getText().toString());
        seek.setProgress(100);
        assertEquals("100", label.getText().toString());
        name.setText("hanako");
        shadowOf(a).clickMenuItem(android.R.id.home);  // 上矢印: finishの時点で結果が渡る
        Intent out = shadowOf(a).getResultIntent();
        assertNotNull(out);
        assertEquals(100, out.getIntExtra("size", 0));
        assertEquals("hanako", out.getStringExtra("name"));
        // The preferences are asserted only after pause.
        c.pause();
        SharedPreferences pref = a.getSharedPreferences("SETTEI", 0);
        assertEquals("hanako", pref.getString("name", null));
        assertEquals(100, pref.getInt("size", 0));
    }

    @Test
    public void qrcode_showsTypedRestoresNewCodeAndSaves() throws Exception {
        QRcodeActivity a = Robolectric.buildActivity(QRcodeActivity.class,
                new Intent().putExtra("room", "1234567890")).setup().get();
        TextView code = (TextView) a.findViewById(R.id.textView8);
        ImageView image = (ImageView) a.findViewById(R.id.imageView3);
        EditText input = (EditText) a.findViewById(R.id.editText3);
        // The screen shows the room passed in the intent and a bitmap drawn for it.
        assertEquals("1234567890", code.getText().toString());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Object before = ((BitmapDrawable) image.getDrawable()).getBitmap();

        input.setText("abc");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("abc", code.getText().toString());
        // Enter must produce a new bitmap object, not only new text.
        assertNotSame(before, ((BitmapDrawable) image.getDrawable()).getBitmap());

        input.setText("");  // 空のまま確定しても落ちない
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An empty entry leaves the last accepted code on screen.
        assertEquals("abc", code.getText().toString());

        // button2 goes back to the room the screen was opened with.
        a.findViewById(R.id.button2).performClick();
        assertEquals("1234567890", code.getText().toString());

        String made = newCode(a, "1234567890");
        // A code from the server must be ten digits and differ from the old one, and it is also
        // copied into the input field.
        assertTrue(made, made.matches("\\d{10}") && !made.equals("1234567890"));
        assertEquals(made, input.getText().toString());

        // Back saves the code to SETTEI and returns it as a CharSequence extra named room.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(made, a.getSharedPreferences("SETTEI", 0).getString("room", null));
        assertEquals(made, shadowOf(a).getResultIntent().getCharSequenceExtra("room").toString());
    }

    /** サーバー(代役)に接続されるまで新しいコードを求める */
    private static String newCode(QRcodeActivity a, String old) throws InterruptedException {
        TextView code = (TextView) a.findViewById(R.id.textView8);
        // Asks again each round until the shown text changes or 100 tries pass; the text is
        // returned either way, so callers assert on it.
        for (int i = 0; i < 100 && code.getText().toString().equals(old); i++) {
            shadowOf(a).clickMenuItem(R.id.new_qrcode);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return code.getText().toString();
    }

    @Test
    public void qrcode_leftByHomeKeyDisconnectsAndReleasesItsListeners() throws Exception {
        ActivityController<QRcodeActivity> c = Robolectric.buildActivity(QRcodeActivity.class,
                new Intent().putExtra("room", "1234567890")).setup();
        TextView code = (TextView) c.get().findViewById(R.id.textView8);
        // The socket is private, so reflection is used to watch its state.
        Field f = QRcodeActivity.class.getDeclaredField("socket");
        f.setAccessible(true);
        Socket socket = (Socket) f.get(c.get());
        // Waits up to about ten seconds for the connection.
        for (int i = 0; i < 100 && !socket.connected(); i++) Thread.sleep(100);
        assertTrue(socket.connected());
        c.pause().stop();   // ホームキー
        // Disconnect is expected from pause and stop alone, before destroy runs.
        for (int i = 0; i < 100 && socket.connected(); i++) Thread.sleep(100);
        assertFalse(socket.connected());
        c.destroy();
        QRcodeActivity next = Robolectric.buildActivity(QRcodeActivity.class,
                new Intent().putExtra("room", "1234567890")).setup().get();
        // A fresh screen must still get a new code while the old screen's label stays unchanged,
        // so the old listeners no longer update it.
        assertNotEquals("1234567890", newCode(next, "1234567890"));
        assertEquals("1234567890", code.getText().toString());
    }

    @Test
    public void riyo_eachEntryOpensItsText() {
        riyoActivity a = Robolectric.buildActivity(riyoActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // The list must hold exactly three entries, matched to the headings below.
        assertEquals(3, lv.getCount());
        String[] heads = {"アプリケーション名称", "個人情報について", "使用許諾"};
        for (int i = 0; i < 3; i++) {
            // Each entry opens versionActivity, whose text starts with the matching heading; the
            // first entry's text must also name the version.
            lv.performItemClick(null, i, i);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(versionActivity.class.getName(), next.getComponent().getClassName());
            versionActivity v = Robolectric.buildActivity(versionActivity.class, next).setup().get();
            String text = ((TextView) v.findViewById(R.id.textView)).getText().toString();
            assertTrue(text, text.startsWith(heads[i]));
            if (i == 0) assertTrue(text, text.contains("バージョン1.0"));
        }
    }

    @Test
    public void manual_loadsManualWithJavaScript() {
        manualActivity a = Robolectric.buildActivity(manualActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webView1);
        // The manual is a fixed remote page and needs JavaScript enabled.
        assertEquals("http://chatserver.example/koeda", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
