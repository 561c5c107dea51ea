/*
 * Runs the conversation screen: the phone joins a chat room over a Socket.IO connection, sends
 * speech-recognition results to the room and shows each line the room relays in a DrawableView.
 * onCreate builds a random digit suffix, loads name, text size and room from the SETTEI
 * preferences and registers the socket listeners. onStart then connects, and the connect listener
 * emits join. Incoming message events are posted to the UI thread, appended to two parallel lists
 * and handed to the view. The settings and QR code screens are started for a result, so on return
 * the preferences are re-read and the room is joined again.
 */
package net.melrazo.hitudan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {  //会話画面
    private DrawableView dv;
    private Button hanasubtn;
    private Handler handler;
    private Socket socket;
    private boolean connection = false;
    private String name, room;
    /**
     * Appended to the name in every outgoing message, so users who share a name are told apart
     * unless their digit strings happen to match.
     */
    private String nametosi = "";   //ユーザーの一連番号
    /**
     * Read from preferences and only passed on, to the view and to the settings screen.
     */
    private int size;
    /**
     * Finger Y minus the view's hosei at ACTION_DOWN, so a new drag continues from the current
     * offset instead of jumping back.
     */
    private float ystart;
    /**
     * Kept in step with dsss: entry i of both lists describes the same received line, and both
     * whole lists go to setdata after each message.
     */
    private ArrayList<String> dname = new ArrayList<String>();  //発声者のID
    private ArrayList<String> dsss = new ArrayList<String>();   //発声内容
    private Random rnd = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dv = (DrawableView) findViewById(R.id.drawableView);
        hanasubtn = (Button) findViewById(R.id.button);
        // Created here on the UI thread, so Runnables posted from socket callbacks run on that
        // thread, where views may be touched.
        handler = new Handler();
        for (int i = 0; i < constant.renban; i++) nametosi += rnd.nextInt(10);
        dv.setnametoshi(nametosi);
        // Must follow the findViewById above, because readpre pushes size and name into dv.
        readpre();
        try {
            IO.Options opts = new IO.Options();
            opts.forceNew = true;   //QRcodeActivityの接続とは別にする
            // A URI syntax error in constant.target is rethrown unchecked, so the activity fails
            // to create rather than run without a socket.
            socket = IO.socket(constant.target, opts);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        // Listeners are registered before onStart calls connect, so the first connect event finds
        // this handler; it joins whatever room is current at that moment.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socket.emit("join", room);  //ルームに入る
                connection = true;
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                connection = false;
            }
        });
        socket.on("message", new Emitter.Listener() {  //ルームの発声を受け取る
            @Override
            public void call(final Object... args) {
                handler.post(new Runnable() {
                    public void run() {
                        // args[0] is the sender ID (name plus digits) and args[1] the text, the
                        // same two values emitted in onActivityResult.
                        String nn = (String) args[0];
                        if (!dv.cname.containsKey(nn))  //発声者ごとの背景色（半透明）
                            dv.cname.put(nn, Color.argb(50, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
                        dname.add(nn);
                        dsss.add((String) args[1]);
                        dv.setdata(dname, dsss);
                    }
                });
            }
        });
        hanasubtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (connection) {   //音声認識を開始
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Request code 1 routes the result to the speech branch of onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    Dia1Activity dialog = new Dia1Activity();
                    Bundle args = new Bundle();
                    args.putString("titleName", "接続エラー");
                    args.putString("txtName", "サーバーに接続していません。しばらくしてから話してください。");
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "dia1");
                }
            }
        });
        dv.setOnTouchListener(new View.OnTouchListener() {    //ドラッグで会話をスクロール
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) ystart = event.getY() - dv.hosei;
                // Example: DOWN at y=100 with hosei 0 gives ystart 100, and MOVE to 300 sets
                // offset 200; dragging above the start point is clamped, so the offset never goes
                // negative.
                if (event.getAction() == MotionEvent.ACTION_MOVE) dv.setoffset(Math.max(0.0f, event.getY() - ystart));
                // Consuming DOWN keeps the MOVE events of the same gesture coming to this
                // listener.
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here, after onCreate ran readpre, means the connect listener joins the stored
        // room.
        socket.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socket.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { //音声認識の結果をルームに送る
            if (resultCode == RESULT_OK && data != null) {
                // The recognizer lists candidates best first; only element 0 is sent, and an empty
                // or missing list sends nothing.
                ArrayList<String> kekka = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (kekka != null && !kekka.isEmpty()) socket.emit("message", name + nametosi, kekka.get(0));
            }
        } else {    //設定・QRコード画面から戻ったらpreferenceを読み直す
            // Reached for request codes 2 and 3 whatever the result code; join is emitted again so
            // a changed room takes effect without reconnecting.
            readpre();
            socket.emit("join", room);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retvalue = true;
        switch (item.getItemId()) {
            case R.id.settei:
                Intent intent = new Intent(getApplicationContext(), setteiActivity.class);
                intent.putExtra("size", size);
                intent.putExtra("name", name);
                intent.putExtra("room", room);
                // Request code 2 here and 3 for the QR screen both land in the else branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.qrcode:
                startActivityForResult(new Intent(getApplicationContext(), QRcodeActivity.class).putExtra("room", room), 3);
                break;
            case R.id.riyo:
                startActivity(new Intent(getApplicationContext(), riyoActivity.class));
                break;
            case R.id.manual:
                startActivity(new Intent(getApplicationContext(), manualActivity.class));
                break;
            default:
                // Unhandled items fall back to the superclass, and its answer is returned.
                retvalue = super.onOptionsItemSelected(item);
        }
        return retvalue;
    }

    private void readpre() {    //preferenceから読み出す
        SharedPreferences pref = getSharedPreferences("SETTEI", MODE_PRIVATE);
        // These defaults apply until the settings screen has saved: guest name, size 50, room
        // aiueo.
        name = pref.getString("name", "ゲスト");
        size = pref.getInt("size", 50);
        room = pref.getString("room", "aiueo");
        dv.setfsize(size);
        dv.setdvname(name);
        // Redraws so the new size and name show at once.
        dv.invalidate();
    }
}
