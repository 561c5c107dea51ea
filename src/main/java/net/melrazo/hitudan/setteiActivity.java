/*
 * Settings screen for the user name and text size. Values arrive as the size and name extras; the
 * size is shown in a label and converted to a seek bar position, and the label then follows the
 * bar as it moves. On pause, the name and the label's size are saved to the SETTEI preferences,
 * and finish returns them to the caller as the activity result.
 */
package net.melrazo.hitudan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class setteiActivity extends AppCompatActivity {
    private SeekBar seekBar;
    private TextView labelnum;
    private EditText inputname;
    protected  void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settei);
        labelnum = (TextView) findViewById(R.id.textView4);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        inputname=(EditText)findViewById(R.id.editText);
        Bundle extras = getIntent().getExtras();
        ActionBar actionbar = getSupportActionBar();actionbar.setDisplayHomeAsUpEnabled(true);
        if (extras != null) {
            int suu = extras.getInt("size");
            String name = extras.getString("name");
            String room = extras.getString("room");
            labelnum.setText(String.valueOf(suu));  //文字サイズ表示
            // Inverse of the label formula: progress = (size - 20) * 10 / 8, so size 50 gives 37.
            // The listener is attached only afterwards, so the label keeps the exact passed size
            // rather than the rounded-back 49.
            seekBar.setProgress((suu-20)*10/8);    //文字サイズをつまみ位置に換算
            inputname.setText(name);    //ユーザーネーム表示
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                // Maps progress to a size of progress * 8 / 10 + 20; for example, progress 37
                // shows 49 and progress 100 shows 100.
                labelnum.setText(String.valueOf((val*8/10)+20));
            }
            @Override   //つまみがドラッグされると呼ばれる
            public void onStartTrackingTouch(SeekBar seekBar) {
                // つまんでるよ... という感じのログ
                Log.v("onStartTrackingTouch()", String.valueOf(seekBar.getProgress()));
            }
            @Override   //ドラッグが終わると呼ばれる
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retvalue=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retvalue=true;
                break;
            default:
                retvalue= super.onOptionsItemSelected(item);
        }
        return (retvalue);
    }
    @Override   //preferenceに保存
    protected void onPause(){
        // Runs on every pause, not only on exit, so the settings are stored whenever the screen
        // leaves the foreground.
        super.onPause();
        SharedPreferences pref = getSharedPreferences("SETTEI", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name", inputname.getText().toString());
        // The size is parsed back from the label, so the label must hold a plain integer.
        editor.putInt("size",Integer.parseInt(labelnum.getText().toString()));
        editor.commit();
    }
    @Override   //呼び出しもとに返す（結果はfinishの時点で渡る）
    public void finish(){
        Intent data = new Intent();
        data.putExtra("size"  , Integer.parseInt(labelnum.getText().toString()));
        data.putExtra("name" , inputname.getText().toString());
        setResult(RESULT_OK, data);
        super.finish();
    }
}
