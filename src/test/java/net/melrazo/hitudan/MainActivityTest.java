/*
 * Robolectric tests that drive real MainActivity instances against the server at constant.target,
 * with two activities in one test acting as two phones. Speech results are injected through
 * receiveResult. The tests poll, sleeping and then draining the main looper, until socket messages
 * posted by the activity reach the DrawableView's lists. They check the stored settings at
 * start-up, delivery of a line to both phones, the offline notice, drag scrolling, and that
 * changes made on the menu screens reach the view and move a phone to another room.
 */
package net.melrazo.hitudan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create through resume, so onStart connects the socket.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The sleep gives the socket thread time to receive; idle then runs the Runnables the activity
     * posted to its Handler on the main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 接続されるまで話すボタンを押し、音声認識の起動を待つ */
    private static Intent speakButton(MainActivity a) throws InterruptedException {
        // Each click before connection only shows the notice dialog and starts nothing, so a
        // non-null started intent means connection was true; about 100 rounds are allowed before
        // failing.
        for (int i = 0; i < 100; i++) {
            a.findViewById(R.id.button).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            idle();
        }
        throw new AssertionError("not connected");
    }

    /**
     * The result holds a second alternative that onActivityResult ignores, since only element 0 is
     * sent; receiveResult maps the recognizer intent back to request code 1.
     */
    private static void say(MainActivity a, String text) throws InterruptedException {
        Intent recognizer = speakButton(a);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(text, "other")));
        shadowOf(a).receiveResult(recognizer, Activity.RESULT_OK, result);
    }

    /** 発声が届くまで待つ */
    private static void waitFor(DrawableView dv, String text) throws InterruptedException {
        // Stops once the text is in the view's dsss list, or after 100 rounds without failing, so
        // callers assert afterwards; one more round drains anything queued behind it.
        for (int i = 0; i < 100 && !dv.dsss.contains(text); i++) idle();
        idle();
    }

    /** bが自分の発声を受け取ればルームに入っている */
    private static void joined(MainActivity b) throws InterruptedException {
        // Waiting for b's own echo makes sure b's join has been handled before another phone
        // speaks, so b's list begins with this line.
        say(b, "はい");
        waitFor((DrawableView) b.findViewById(R.id.drawableView), "はい");
    }

    @Test
    public void startsWithSavedSettings() {
        // Written before start so that readpre in onCreate picks these values up.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTEI", 0).edit()
                .putString("name", "taro").putInt("size", 80).putString("room", "5555").commit();
        MainActivity a = start();
        DrawableView dv = (DrawableView) a.findViewById(R.id.drawableView);
        assertEquals(80, dv.msize);
        assertEquals("taro", dv.dvname);
        // The suffix must be exactly constant.renban decimal digits.
        assertTrue(dv.nametosi.matches("\\d{" + constant.renban + "}"));
        // MainActivity must be the package's launcher activity.
        assertEquals(a.getComponentName(), a.getPackageManager()
                .getLaunchIntentForPackage(a.getPackageName()).getComponent());
    }

    @Test
    public void sentenceAppearsOnBothPhones() throws Exception {
        // Both read the same default preferences, so they share the stored name and the room
        // aiueo.
        MainActivity a = start(), b = start();
        DrawableView da = (DrawableView) a.findViewById(R.id.drawableView);
        DrawableView db = (DrawableView) b.findViewById(R.id.drawableView);
        joined(b);
        say(a, "こんにちは");
        waitFor(da, "こんにちは");
        waitFor(db, "こんにちは");
        // b must hold its own line and then a's, in that order and nothing else.
        assertEquals(Arrays.asList("はい", "こんにちは"), db.dsss);
        // a may also have received b's earlier line, so only its last entry is checked.
        assertEquals("こんにちは", da.dsss.get(da.dsss.size() - 1));
        String id = da.dname.get(da.dname.size() - 1);
        assertEquals(id, db.dname.get(1));
        assertEquals(da.dvname + da.nametosi, id);   //aでは自分の発声
        // With both phones using one name, this difference rests on their random digit suffixes.
        assertNotEquals(db.dvname + db.nametosi, id); //bでは他人の発声
        // Alpha 50 is 0x32, so any argb(50, r, g, b) compares at or below 0x37ffffff as an
        // unsigned int.
        assertTrue(Integer.compareUnsigned(da.cname.get(id), 0x37ffffff) <= 0);  //半透明
        // Drawing both views into a 1080 by 1600 bitmap only checks that rendering the received
        // lines throws nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888));
        da.layout(0, 0, 1080, 1600);
        da.draw(canvas);
        db.layout(0, 0, 1080, 1600);
        db.draw(canvas);
    }

    @Test
    public void speakWithoutConnectionShowsNotice() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity a = c.get();   //onStart前なので未接続
        a.findViewById(R.id.button).performClick();
        // show commits its fragment transaction later; executing pending ones lets
        // findFragmentByTag see the dialog.
        a.getFragmentManager().executePendingTransactions();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("dia1");
        assertTrue(d instanceof Dia1Activity);
        assertEquals("接続エラー", d.getArguments().getString("titleName"));
        // The notice branch must not start the recognizer.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void dragScrollsConversation() {
        MainActivity a = start();
        DrawableView dv = (DrawableView) a.findViewById(R.id.drawableView);
        long t = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        // DOWN at 100 with hosei 0 gives ystart 100, so MOVE to 300 yields 200.
        assertEquals(200f, dv.hosei, 0f);
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        // The new DOWN at 300 subtracts the kept 200, so ystart is 100 and MOVE to 350 gives 250
        // rather than 50.
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 350, 0));
        assertEquals(250f, dv.hosei, 0f);
        // y=0 would give -100, which is clamped to 0.
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 0, 0));
        assertEquals(0f, dv.hosei, 0f);
    }

    @Test
    public void menuOpensScreensAndChangesTakeEffect() throws Exception {
        // Results return through receiveResult with the original intents, landing in the branch
        // that re-reads preferences and rejoins.
        MainActivity a = start(), b = start();
        DrawableView da = (DrawableView) a.findViewById(R.id.drawableView);
        DrawableView db = (DrawableView) b.findViewById(R.id.drawableView);

        shadowOf(a).clickMenuItem(R.id.riyo);
        assertEquals(riyoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.manual);
        assertEquals(manualActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.settei);
        Intent toSettei = shadowOf(a).getNextStartedActivity();
        // The room is still the default at this point.
        assertEquals("aiueo", toSettei.getStringExtra("room"));
        ActivityController<setteiActivity> sc = Robolectric.buildActivity(setteiActivity.class, toSettei).setup();
        ((SeekBar) sc.get().findViewById(R.id.seekBar)).setProgress(100);
        ((EditText) sc.get().findViewById(R.id.editText)).setText("hanako");
        // ScreensTest checks the SETTEI preferences only after pause, so pausing here first lets
        // readpre find the new values when the result arrives.
        shadowOf(sc.get()).clickMenuItem(android.R.id.home);
        sc.pause();
        shadowOf(a).receiveResult(toSettei, Activity.RESULT_OK, shadowOf(sc.get()).getResultIntent());
        // Slider position 100 gives size 100.
        assertEquals(100, da.msize);
        assertEquals("hanako", da.dvname);

        shadowOf(a).clickMenuItem(R.id.qrcode);
        Intent toQr = shadowOf(a).getNextStartedActivity();
        assertEquals("aiueo", toQr.getStringExtra("room"));
        QRcodeActivity q = Robolectric.buildActivity(QRcodeActivity.class, toQr).setup().get();
        EditText input = (EditText) q.findViewById(R.id.editText3);
        input.setText("9999");
        // Enter applies the typed room; the back key then stores it and sets the result, as
        // ScreensTest checks.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // a re-reads room 9999 from preferences and emits join for it.
        shadowOf(a).receiveResult(toQr, Activity.RESULT_OK, shadowOf(q).getResultIntent());

        // b, still in aiueo, confirms its own join first.
        joined(b);     //bは元のルームに残る
        say(a, "別の部屋");
        waitFor(da, "別の部屋");
        assertTrue(da.dsss.contains("別の部屋"));
        // b must not see a's line, so the test expects a's join to 9999 to take a out of aiueo.
        assertEquals(Arrays.asList("はい"), db.dsss);
    }
}
