/*
 * Shows a fixed table of seven hiscore rows read from BaseScreen's initials, scores and levels
 * arrays. open formats each score and level into its own zero-padded buffer once, sizes and
 * centres the bordered background, then starts the screen thread. paint draws the title, column
 * headers and rows only while needsRepaint is set, and clears it afterwards. open has to run
 * before paint, since paint uses the buffers and background it allocates, and release drops them
 * again.
 */
import javax.microedition.lcdui.Graphics;

public class HiscoreScreen extends BaseScreen{
    private final int    titleY=6;
    private final int    titleSpacing=2;
    private final int    rowSpacing=1;
    private final int entryCount     =7;
    private final int pointsHeaderX  =59;
    private final int levelHeaderX  =103;
    private final int nameX = 10;
    private final int pointsX = 71;
    private final int levelX =103;
    private StringBuffer textBuffer = null;
    private BorderBox background = null;
    /**
     * Set only by open and cleared by paint, so the table is drawn once per opening and later
     * paint calls draw nothing.
     */
    private boolean needsRepaint = false;
    private static String titleText = "Hiscore";
    private static String nameHeader   = "Name";
    private static String pointsHeader =  "Pts";
    private static String levelHeader =  "Lv";
    private StringBuffer[] pointsText = null;
    private StringBuffer[] levelText = null;
    public HiscoreScreen() { super();    }
    public void open(SmallFacesMidlet midlet,BaseScreen parent){
        super.midlet = midlet;
        super.previous = parent;
        super.screenId = 2;
        textBuffer = new StringBuffer(15);
        pointsText = new StringBuffer[entryCount];
        levelText = new StringBuffer[entryCount];
        for(int i=0;i<pointsText.length;i++){
            pointsText[i] = new StringBuffer(5);
            levelText[i] = new StringBuffer(2);
            // Scores are padded to six digits and levels to two, so a score of 420 becomes 000420
            // and level 3 becomes 03, keeping each column an equal width.
            appendPadded(pointsText[i],BaseScreen.scores[i],6);
            appendPadded(levelText[i],BaseScreen.levels[i],2);
        }
        background = new BorderBox(super.width,super.height);
        // The background covers the screen minus the soft key bar height, leaving the bar to
        // drawOverlay.
        background.center(super.width,super.height-BaseScreen.backImage.getHeight());
        needsRepaint = true;
        showBackButton();
        System.gc();
        try{
            super.thread = new Thread(this);
            super.thread.start();
        }catch(Exception ex){ex.printStackTrace();}
    }
    public void paint(Graphics g){
        if(needsRepaint){
            g.setColor(0xffffff);
            g.fillRect(0,0,super.width,super.height);
            background.draw(g);
            // The header row sits titleSpacing below the title and each entry
            // rowSpacing below the row above.
            int y = titleY;
            // One buffer is cleared and refilled for each label instead of building a new string
            // per draw.
            textBuffer.setLength(0);
            textBuffer.append(titleText);
            BaseScreen.colorFont.setShadowColor(0xff0000);
            BaseScreen.colorFont.drawAligned(g,textBuffer,super.width>>1,y,Graphics.HCENTER);
            // With a line height of 10, the title sits at y 6, the headers at 18 and the first
            // entry at 29, with each later entry 11 lower.
            y+=BaseScreen.colorFont.getLineHeight()+titleSpacing;
            textBuffer.setLength(0);
            textBuffer.append(nameHeader);
            BaseScreen.colorFont.setShadowColor(0x8080ff);
            BaseScreen.colorFont.draw(g,textBuffer,7,y);

            textBuffer.setLength(0);
            textBuffer.append(pointsHeader);
            BaseScreen.colorFont.draw(g,textBuffer,pointsHeaderX,y);

            textBuffer.setLength(0);
            textBuffer.append(levelHeader);
            BaseScreen.colorFont.draw(g,textBuffer,levelHeaderX,y);

            BaseScreen.colorFont.setShadowColor(0x91f37c);
            y+=BaseScreen.colorFont.getLineHeight()+rowSpacing;
            for(int i=0;i<entryCount;i++){
                textBuffer.setLength(0);
                textBuffer.append(BaseScreen.initials[i]);
                BaseScreen.colorFont.draw(g,textBuffer,nameX,y);
                // Points are centred on pointsX, while names and levels are left-aligned at their
                // x.
                BaseScreen.colorFont.drawAligned(g,pointsText[i],pointsX,y,Graphics.HCENTER);
                BaseScreen.colorFont.draw(g,levelText[i],levelX,y);
                y+=(BaseScreen.colorFont.getLineHeight()+rowSpacing);
            }
            drawOverlay(g);
            needsRepaint = false;
        }
    }
    /**
     * Writes val into sb, then inserts zeros at the front until it reaches size characters. A
     * value already as long as size or longer is left unchanged, and for a negative value the
     * zeros go before the minus sign, so -5 with size 4 gives 00-5.
     */
    private void appendPadded(StringBuffer sb,int val,int size){
        sb.setLength(0);
        sb.append(val);
        if(sb.length()<size){
            int amountOfZeros = size-sb.length();
            for(int i=0;i<amountOfZeros;i++){
                sb.insert(0,'0');
            }
        }
    }
    public void keyPressed(int keyCode){
        switch(keyCode) {
            // right soft key
            case -7:goBack();break;
        }
    }
    /**
     * Drops the row buffers, text buffer and background so they can be collected; the screen needs
     * open again before it can paint.
     */
    public void release(){
        int i=0;
        for(i=0;i<pointsText.length;i++){
            pointsText[i] = null;
            levelText[i] = null;
        }
        pointsText=null;
        levelText=null;
        textBuffer=null;
        background = null;
        System.gc();
    }
}
