/*
 * Screen that shows a room code as text and as a QR image and lets the user change it. The code
 * starts from the intent's room extra, or a default, and that starting value is kept in pushroom
 * so the button can restore it. Pressing Enter on a typed code, or fetching a new ID from the
 * server through the menu, replaces the code and redraws the image through qrDisp. A socket.io
 * connection to constant.target opens in onStart and closes in onStop; its listeners track the
 * connection flag and receive new IDs. Leaving by Back or the up arrow returns the shown code to
 * the caller and saves it to preferences.
 */
package net.melrazo.hitudan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class QRcodeActivity extends AppCompatActivity {
    private TextView inputlabel,codetext;
    private Button mdrbtn;
    /**
     * Current code, shown and encoded when no intent extras arrive.
     */
    private String room = "aiueo";
    /**
     * Written from socket event callbacks and read on the UI thread before requesting an ID.
     */
    private boolean connection = false;
    private ImageView codeimage;
    private Handler handler;
    private Socket socket;
    private EditText inputtext;
    private String pushroom="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        inputlabel=(TextView)findViewById(R.id.textView7);
        codeimage=(ImageView)findViewById(R.id.imageView3);
        codetext=(TextView)findViewById(R.id.textView8);
        inputtext=(EditText)findViewById(R.id.editText3);
        mdrbtn=(Button)findViewById(R.id.button2);
        // Created on the main thread, so posted work runs there; socket callbacks use it before
        // touching views.
        handler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            room = extras.getString("room");
            codetext.setText(room);
        }else codetext.setText(room);
        pushroom=room;
        qrDisp(codetext.getText().toString());
        try {
            // A malformed server address is rethrown unchecked, so the activity stops at creation.
            socket = IO.socket(constant.target);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){

            @Override
            public void call(Object... args) {
                connection=true;
            }
        });
        //new id created
        socket.on("putid", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The server sends the new ID as a decimal string in the first argument.
                final String message=(String)args[0];
                // Socket callbacks run off the UI thread, so view updates are posted to the
                // handler.
                handler.post(new Runnable() {
                    public void run() {
                        if (message!=null) {    //正常にidを受け取ったら
                            // Scrambles the ID with itii, then adds 10^10 and keeps the last ten
                            // digits to get a zero-padded ten-character code. For example, a
                            // scrambled value of 42 yields 0000000042.
                            long a2=itii(Integer.parseInt(message));
                            String ranstr=String.valueOf(10000000000L+a2);
                            ranstr=ranstr.substring(ranstr.length()-10);
                            room=ranstr;
                            codetext.setText(room);
                            inputtext.setText(room);
                            qrDisp(room);
                        }
                    }
                });
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                connection=false;
            }
        });
        inputtext.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retvalue=false;
                // Returning true consumes Enter so the field does not also handle it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && inputtext.length() > 0) {   //空のコードはQRにできない
                    // The label is copied from the field and room is read back from the label,
                    // keeping all three in step.
                    codetext.setText(inputtext.getText());
                    InputMethodManager imManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);//キーボードを閉じる
                    imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    room=codetext.getText().toString();
                    qrDisp(room);
                    retvalue=true;
                }
                return retvalue;}
        });
        // Restores the code this screen opened with, discarding typed or fetched codes.
        mdrbtn.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                room=pushroom;
                codetext.setText(room);
                inputtext.setText(room);
                qrDisp(room);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop keeps the socket open only while the screen
        // is visible.
        socket.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        socket.disconnect();
    }

    @Override   //IO.socketは同じソケットを使い回すので、この画面のリスナーを外す
    protected void onDestroy() {
        super.onDestroy();
        socket.off();
    }
    /**
     * Back sends the shown code to the caller as the room result and saves it. The superclass
     * still handles the key, so the activity closes as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retvalue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { //BACK
            socket.disconnect();
            Intent data = new Intent();
            data.putExtra("room", codetext.getText());
            setResult(RESULT_OK, data);
            writepre();
            retvalue = super.onKeyDown(keyCode, event);
        } else retvalue = super.onKeyDown(keyCode, event);
        return retvalue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrmenu, menu);    // Inflate the menu; this adds items to the action bar if it is present.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retvalue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                socket.disconnect();
                Intent data = new Intent();
                data.putExtra("room", codetext.getText());
                setResult(RESULT_OK, data);
                writepre();
                finish();
                retvalue = true;
                break;
            case R.id.new_qrcode:
                // The reply arrives through the putid listener. Without a connection the tap does
                // nothing beyond the default handling.
                if (connection) socket.emit("getid");   //ネット接続時に
                // fall through
            default:
                retvalue = super.onOptionsItemSelected(item);
        }
        return retvalue;
    }

            /**
             * Stores the shown code under room in the SETTEI preferences, the same file
             * setteiActivity writes. commit writes synchronously.
             */
            private void writepre(){
                SharedPreferences pref = getSharedPreferences("SETTEI", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("room", codetext.getText().toString());
                editor.commit();
            }


        /**
         * Renders the text as a 300 by 300 pixel QR bitmap into the image view. An encoding
         * failure is rethrown unchecked.
         */
        private void qrDisp(String codename){
            int size=300;
            try {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap= barcodeEncoder.encodeBitmap(codename, BarcodeFormat.QR_CODE,size,size);
                codeimage.setImageBitmap(bitmap);
            }catch (WriterException e){
                throw new AndroidRuntimeException("Barcode Error.",e);
            }

        }

    /**連番のIDをかき混ぜた番号に変換します。
     * */
    private long itii(long suu) {
       long v=suu;
        // Multiplication wraps on long overflow. Masking with ~0L keeps all 64 bits, so it leaves
        // the value unchanged.
        v = (v * 480754779L & ~ 0L);
        // Shifts the low 16 bits up by 16, ORs in the value shifted right by 16, then multiplies
        // by a second constant, again with wrapping.
        v = (( v >> 16) | ( v & 0x000000000000ffffL) << 16) * 1801393107L & ~ 0L;
        return v;
    }

}
