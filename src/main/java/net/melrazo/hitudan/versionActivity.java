/*
 * Shows one of three fixed texts, chosen by the index extra: 0 holds the app name, version and
 * third-party library notices, 1 the privacy notice, and 2 the usage terms. The version string is
 * read from the package manager at runtime and inserted into the first text. The up arrow closes
 * the screen.
 */
package net.melrazo.hitudan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class versionActivity extends AppCompatActivity { //情報表示中継　本文はアプリごとに変えてください
    TextView tv;
    /**
     * Indexed by the list position from riyoActivity, so it must have as many entries as that
     * list.
     */
    String text[]=new String[3];   //表示する本文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        tv = (TextView) findViewById(R.id.textView);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // setTextSize with one argument uses scaled pixels, so 20 follows the user's font scale.
        tv.setTextSize(20);
        // Empty when the package lookup fails, and the first text then shows no version number.
        String versionname = getVersionName(getApplicationContext());
        text[2] =
                "使用許諾\n\n" +
                        "「声で筆談」はフリー・ソフトウエアです。私的利用、商業利用に関わらず自由に使用してかまいません。\n" +
                        "ソフトウエアは、利用環境や、プログラムの不具合などによって問題が生じる場合があります。それ により損害が生じても、損害に対する保証はできません。";
        text[1] =
                "個人情報について\n\n" +
                        "個人情報とは個人を特定できる情報、および特定の個人と結びついた情報をさします。\n" +
                        "本アプリケーションにおいては、このような個人情報が扱われることはありません。また、個人に関わるいかなる情報の収集も行っておりません。\n" +
                        "個人がアプリ上で発信した情報はその場限りで消えていくものであり、サーバーに残されることはありません。";
        text[0]="アプリケーション名称\n" +
                        "「声で筆談」\n" +
                        "バージョン"+
                        versionname+
                        "\nCopyright(C) Hanako Sato\n\n"+
                        "利用しているサードパーティーライブラリー\n"+
                        "\nsocket.io-client-java (MIT License)\n" +
                        "Copyright (c) 2013 Jiro Tanaka\n" +
                        "https://github.com/socketio/socket.io-client-java/blob/master/LICENSE\n"+
                        "\nZXing\n" +
                        "Apache License\n" +
                        "Version 2.0, January 2004\n" +
                        "http://www.apache.org/licenses/\n" +
                        "https://github.com/zxing/zxing/blob/master/LICENSE";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing index key reads as 0, which shows the first text. The value must be 0, 1
            // or 2. With no extras at all, the TextView keeps its layout text.
            int suu = extras.getInt("index");
            tv.setText(text[suu]);
        }

    }
    /**
     * Static, so it needs only a Context. It returns an empty string, after printing the stack
     * trace, when the package lookup fails.
     */
    public static String getVersionName(Context context) {  //バージョン名を取得
        PackageManager pm = context.getPackageManager();
        String versionName="";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName ;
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
}
