/*
 * Lists three information topics and opens versionActivity for the tapped one, passing its list
 * position as the index extra. versionActivity uses that index to pick which of its texts to show,
 * so the order here must match its text array. The up arrow closes the screen.
 */
package net.melrazo.hitudan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class riyoActivity extends AppCompatActivity {
    /**
     * Positions 0, 1 and 2 map to text[0], text[1] and text[2] in versionActivity: version
     * details, privacy notice and usage terms.
     */
    String[] shori= {"バージョン情報","プライバシーポリシー","使用許諾"};
    ListView lv;
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riyo);
        lv=(ListView)findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, shori);
        lv.setAdapter(adapter);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
         public void onItemClick(AdapterView<?> parent,View view,int position,long id){ //ListViewがクリックされた時の処理
             Intent intent = new Intent(getApplicationContext(), versionActivity.class);
             // The zero-based list position becomes the index extra read by versionActivity.
             intent.putExtra("index",position);
             startActivityForResult(intent,1);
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
}
