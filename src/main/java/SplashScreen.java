/*
 * Shows each logo in logoPaths centred on white for displayTime milliseconds, then releases the
 * images and asks the midlet to show the menu. The timing is checked inside paint, so a logo
 * advances on the first paint after its time runs out. Any key skips straight to the next logo or,
 * on the last one, to the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen{

    private final int displayTime = 4000;
    private final int backgroundColor = 0x00ffffff;
    private Image[] logos = null;
    private static String[] logoPaths = {
        "/iwlogo.png",
        "/ribeslogo.png"
    };
    private long shownAt  = 0;
    private int current        = 0;
    private boolean needsRepaint = false;
    public SplashScreen() { super();    }
    public void open(SmallFacesMidlet midlet,BaseScreen parent){
        super.midlet = midlet;
        super.previous = parent;
        super.screenId = 6;
        try{
            this.logos = new Image[logoPaths.length];
            for(int i=0;i<logoPaths.length;i++){
                this.logos[i] = Image.createImage(logoPaths[i]);
            }
            System.gc();
        }catch(IOException ex){ex.printStackTrace();}
        shownAt = System.currentTimeMillis();
        current = 0;
        needsRepaint = true;
        try{
            super.thread = new Thread(this);
            super.thread.start();
        }catch(Exception ex){ex.printStackTrace();}
    }
    public void paint(Graphics g){
        if(System.currentTimeMillis()-shownAt>displayTime){
            shownAt = System.currentTimeMillis();
            // current is an index into logos, so on the last logo the splash ends instead of
            // advancing.
            if(current>=logoPaths.length-1){
                release();
                super.midlet.showMenu();
                return;
            }else{
                current++;
                needsRepaint = true;
            }
        }
        if(needsRepaint){
            g.setColor(backgroundColor);
            g.fillRect(0,0,super.width,super.height);
            // For a 128 pixel wide screen and a 100 pixel logo, x is (128 - 100) >> 1 = 14.
            g.drawImage(logos[current],(super.width-logos[current].getWidth())>>1,
                    (super.height-logos[current].getHeight())>>1,Graphics.TOP|Graphics.LEFT);
            needsRepaint = false;
        }
    }
    public void release(){
        logos = null;
        System.gc();
    }
    public void keyPressed(int keyCode){
        if(current<logoPaths.length-1){
            // Resetting the start time gives the next logo its full display time.
            shownAt = System.currentTimeMillis();
            current++;
            needsRepaint = true;
        }else{
            release();
            super.midlet.showMenu();
            needsRepaint = false;
        }
    }
}
