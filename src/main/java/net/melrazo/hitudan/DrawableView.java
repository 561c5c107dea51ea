/*
 * Custom view that draws a chat log as speech bubbles stacked from the bottom upward, with the
 * newest entry lowest. A caller passes parallel lists of speaker IDs and messages through setdata,
 * and sets the font size, its own ID parts and a vertical offset; setdata and setoffset trigger a
 * redraw. In onDraw each message is split into rows of a fixed character count and drawn bottom
 * row first through kaiwa, with its speaker label drawn above through hanasite. A rounded
 * rectangle is then filled and outlined over the rows' area. Entries whose speaker equals dvname
 * plus nametosi start at the left margin; others are indented by two font sizes.
 */
package net.melrazo.hitudan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawableView extends View {
    int color=Color.BLUE;
    double width=3;
    /**
     * Maps a speaker ID to the bubble fill colour looked up for each entry in onDraw.
     */
    HashMap<String,Integer> cname = new HashMap<String, Integer>();
    RectF rect0 = new RectF( 0,0,10,10);
    String str="aiu";
    Point poi;
    /**
     * Message texts, paired by index with the speaker IDs in dname, so both lists must have the
     * same length.
     */
    ArrayList<String> dsss=new ArrayList<String>();
    ArrayList<String> dname=new ArrayList<String>();
    /**
     * Text size in pixels, also used as the row height and as the unit for margins and wrap width.
     */
    int msize=50;
    String dvname="";
    String nametosi="";
    /**
     * Vertical offset added to every drawn y coordinate, set through setoffset.
     */
    float hosei=0.0f;
    int hdv;    //自分の高さ
    int wdv;    //自分の幅
    int count=0;    //カウンタ
    public DrawableView(Context context) {
        super(context);
        poi=new Point(0,0);
        init(null, 0);
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        poi=new Point(0,0);
        init(attrs, 0);
    }

    public DrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        poi=new Point(0,0);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }



    public void setoffset(float offset){
        hosei=offset;
        invalidate();
    }

    public void setnametoshi(String data){
        nametosi=data;
    }

    public void setdvname(String data){
        dvname=data;
    }

    public void setfsize(int num){
        msize=num;
    }


    private void kaiwa(String str,Canvas canvas ){
        Paint paint=new Paint();
        paint.setTextSize(msize);
        paint.setColor(Color.BLACK);
        canvas.drawText(str,poi.x,poi.y+hosei,paint);
    }

    private void hanasite(String str, Canvas canvas ){
        Paint paint=new Paint();
        // Drops the last constant.renban characters, the 10-digit serial appended to IDs, so only
        // the name part is shown. The ID must be at least that long.
        str=str.substring(0,str.length()-constant.renban);
        // The label is three quarters of the message size and sits one and a half rows above the
        // current baseline.
        paint.setTextSize(msize/4*3);
        paint.setColor(Color.BLACK);
        canvas.drawText(str,poi.x,poi.y-msize*3/2+hosei,paint);

    }

    /**
     * Keeps the caller's lists themselves, so later changes to them appear on the next redraw.
     */
    public void setdata( ArrayList<String> name,ArrayList<String>sss){
        dsss=sss;
        dname=name;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        hdv=this.getHeight();
        wdv=this.getWidth();
        canvas.drawColor(Color.WHITE);
        String nn;
        int j;
        Paint p2 =new Paint();
        p2.setColor(Color.BLACK);
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(2*5/2);
        // Characters per row: the view width in font-size units minus 4 for margins and indent.
        // For example, width 1000 with msize 50 gives 16. It must stay positive for the row split
        // below.
        int kaisu=(this.getWidth()/msize)-4;
        // 描画する処理

        int yh=this.getHeight();

            int xofs;   //文字列のX座標オフセット
           int suu=dsss.size();
            if (suu>0){
                for ( j=0;j<=suu-1;j++) {
                    String ss=dsss.get(suu-j-1);    //新しいものを先に下から
                    nn = dname.get(suu-j-1);
                    String nnself=dvname+nametosi;
                    boolean watasi=nn.equals(nnself);   //（私の）発声か判定
                    if (watasi) {   //IDが自分の場合
                        color = Color.BLUE;
                        xofs=0;
                    } else {
                        color = Color.GREEN;
                        xofs=msize*2;
                    }
                    int haikei = cname.get(nn);
                    int waku=haikei+Color.argb(200,0,0,0)   ;//黒色のアルファだったらうまくいった
                    // A trailing newline is stripped so it does not count toward the wrap.
                    // Messages must be non-empty here.
                    if (ss.substring(ss.length()-1).equals("\n"))
                        ss=ss.substring(0,ss.length()-1);
                    // Moves up three rows per entry, leaving a gap between bubbles and room for
                    // the speaker label.
                    yh=yh-msize-msize-msize;
                    int yh0=yh; //フキダシの最終行を記憶
                    int co = ss.length();
                    int co1=0;
                    // amari is the length of the bottom, partial row, and it equals co only when
                    // the message is shorter than kaisu. For example, 37 characters with kaisu 16
                    // give amari 5, so rows of 5, 16 and 16 are drawn bottom up.
                    int amari = co % kaisu;
                    // Bubble width before margins: message length times msize for a single row,
                    // replaced by the full row width once the text wraps.
                    int size0=ss.length()*msize;
                    if (amari == co) { //kaisuより短い場合の処理
                        poi.set(msize+xofs, yh);
                        kaiwa(ss, canvas);
                        hanasite(nn, canvas);
                        co1++;
                    } else {
                        if (amari>0) {  //一部に余りがある時
                            poi.set(msize+xofs, yh);
                            str = ss.substring(ss.length() - amari);
                            ss = ss.substring(0, ss.length() - amari);
                            kaiwa(str, canvas);
                            yh -= msize;
                            co-=amari;
                            co1++;
                        }
                        // Takes full rows off the end of the string, moving up one row each time.
                        // On the final row, hanasite uses that row's baseline so the label lands
                        // above the top row.
                        do {
                            poi.set(msize+xofs, yh);
                            str = ss.substring(ss.length() - kaisu);
                            ss = ss.substring(0, ss.length() - kaisu);
                            kaiwa(str, canvas);
                            yh -= msize;    //縦方向ワープ
                            co-=kaisu;
                            co1++;
                            size0=kaisu*msize;
                            if (co<kaisu) {    //最後の一列では発声者も描く
                                hanasite(nn, canvas);
                            }
                        } while (!(co<kaisu));  //while(co>=kaisu)でもいいが
                        // Undoes the last step up, so yh is the top row's baseline and the next
                        // entry's spacing starts from it.
                        yh+=msize;
                    }
                    // Bounds: left edge half a font size before the text, top co1 rows plus 3/8
                    // above the bottom baseline, bottom 5/8 below it. For example, msize 50, xofs
                    // 0, one 10-character row at yh0 800 gives x 25 to 600 and y 732 to 831.
                    float x1 = (msize/2) + xofs;
                    float y1 = yh0 - msize*co1 - msize * 3 / 8;
                    float x2 = size0 + xofs + msize * 2;
                    float y2 = yh0 + msize * 5 / 8;
                    rect0.set(x1,y1+ hosei, x2, y2+hosei);
                    p2.setStyle(Paint.Style.FILL);      //塗る色
                    p2.setColor(haikei);
                    // Corners use a fixed 20-pixel radius. The fill goes before the outline so the
                    // border stays visible.
                    canvas.drawRoundRect(rect0,20,20,p2);
                    p2.setStyle(Paint.Style.STROKE);    //線の色
                    p2.setColor(waku);
                    canvas.drawRoundRect(rect0,20,20,p2);
                }
            }

    }
}
