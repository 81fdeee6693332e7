/*
 * Presents the seven menu entries one at a time as a horizontal carousel under the menu logo. Left
 * and right keys move selected within bounds and start a short press timer so the pressed arrow
 * frame shows. Select keys call openSelected, which builds the chosen screen, opens it with this
 * menu as parent and makes it current. paint redraws the logo only when needsRepaint is set by
 * open or showNotify, but clears and redraws the arrow strip and label on every call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends BaseScreen{
    private final int itemNewGame = 0;
    private final int itemResume   = 1;
    private final int itemPractice   = 2;
    private final int itemHiscore   = 3;
    private final int itemOptions   = 4;
    private final int itemHelp   = 5;
    private final int itemCredits   = 6;
    private final int logoX  = 10;
    private final int logoY     =18;
    private final int labelX    =64;
    private final int labelY     =91;
    private final int leftArrowX =18;
    private final int leftArrowY =92;
    private final int rightArrowX =103;
    private final int rightArrowY =92;
    private final int pressFrames    =5;

    private static StringBuffer[] menuLabels = {
        new StringBuffer("New game" ),
        new StringBuffer("Resume"   ),
        new StringBuffer("Practice" ),
        new StringBuffer("HiScore"  ),
        new StringBuffer("Options"  ),
        new StringBuffer("Help"     ),
        new StringBuffer("Credits"  )
    };
    private Displayable nextScreen = null;
    private int     selected = 0;
    private boolean needsRepaint = false;
    /**
     * Number of paint calls left for which the matching arrow is drawn in its pressed frame; a key
     * sets it to pressFrames and each paint decrements it once.
     */
    private int     leftPressTimer = 0;
    private int     rightPressTimer = 0;
    private int             arrowWidth = 0;
    private int             arrowHeight     = 0;
    public MainMenuScreen() { super();}
    public void open(SmallFacesMidlet midlet,BaseScreen parent){
        super.midlet = midlet;
        super.previous = parent;
        super.screenId     = 3;
        showSelectButton();
        showBackButton();
        needsRepaint = true;
        selected      = 0;
        leftPressTimer        = 0;
        rightPressTimer        = 0;
        // The first arrow frame's width is used to size the strip cleared in paint.
        arrowWidth    = BaseScreen.hArrowSprites.glyphWidth(0);
        arrowHeight       = BaseScreen.hArrowSprites.getImageHeight();
        try{
            super.thread = new Thread(this);
            super.thread.start();
        }catch(Exception ex){ex.printStackTrace();}
    }
    public void paint(Graphics g){
        if(needsRepaint){
            g.setColor(0xffffff);
            g.fillRect(0,0,super.width,super.height);
            g.drawImage(BaseScreen.menuImage,logoX,logoY,Graphics.TOP|Graphics.LEFT);
            super.dirty = true;
            needsRepaint = false;
        }
        g.setColor(0xffffff);
        // The cleared strip spans from the left arrow to the right edge of the right arrow, 85
        // plus arrowWidth pixels wide and 15 high, so both arrows and the label are redrawn over
        // white each frame.
        g.fillRect(leftArrowX,leftArrowY,rightArrowX-leftArrowX+arrowWidth,15);
        // frames 0 and 1 are the arrows, 2 and 3 their pressed forms
        if(selected > itemNewGame){
            // With pressFrames at 5, a press shows the pressed frame for the next five paints.
            if(leftPressTimer > 0){
                BaseScreen.hArrowSprites.drawGlyph(g,2,leftArrowX,leftArrowY);
                leftPressTimer--;
            }else{
                BaseScreen.hArrowSprites.drawGlyph(g,0,leftArrowX,leftArrowY);
            }
        }else{
            leftPressTimer = 0;
        }

        if(selected < menuLabels.length-1){
            if(rightPressTimer > 0){
                BaseScreen.hArrowSprites.drawGlyph(g,3,rightArrowX,rightArrowY);
                rightPressTimer--;
            }else{
                BaseScreen.hArrowSprites.drawGlyph(g,1,rightArrowX,rightArrowY);
            }
        }else{
            rightPressTimer = 0;
        }

        int color = 0;
        // The resume item is greyed out when there is no game to resume.
        if(selected == itemResume && !BaseScreen.hasSavedGrid){
            color = 0xC0C0C0;
        }else{
            color = 0xffd070;
        }
        BaseScreen.colorFont.setShadowColor(color);
        BaseScreen.colorFont.drawAligned(g,menuLabels[selected],labelX,labelY,Graphics.HCENTER);
        drawOverlay(g);
    }
    public void showNotify(){
        needsRepaint = true;
    }
    public void keyPressed(int keyCode){
        switch(keyCode){
            // right soft key
            case -7: goBack();break;
            // left soft key, down, 5
            case -6:
            case -2:
            case Canvas.KEY_NUM5:
                playSound(3);
                openSelected();
                break;
            // right, 6
            case -4:
            case Canvas.KEY_NUM6:
                // Selection stops at the ends rather than wrapping, and a key at an end plays no
                // sound.
                if(selected < menuLabels.length-1){
                    rightPressTimer = pressFrames;
                    selected++;
                    playSound(3);
                }
                break;
            // left, 4
            case -3:
            case Canvas.KEY_NUM4:
                if(selected > itemNewGame){
                    leftPressTimer = pressFrames;
                    selected--;
                    playSound(3);
                }
                break;
        }
    }
    /**
     * The first switch creates the screen, and the second starts a game only for the three game
     * entries after open has run. startGame's first argument is true only for practice and its
     * second only for resume.
     */
    public void openSelected(){
        // Every item except resume opens; resume opens only when BaseScreen.hasSavedGrid is
        // true.
        if((selected==itemResume && BaseScreen.hasSavedGrid)||selected!=itemResume){
            switch(selected){
                case itemNewGame:case itemResume:case itemPractice:   nextScreen = new GameScreen();break;
                case itemHiscore:             nextScreen = new HiscoreScreen();break;
                case itemOptions:             nextScreen = new OptionsScreen();break;
                case itemHelp:             nextScreen = new HelpScreen();break;
                case itemCredits:             nextScreen = new CreditsScreen();break;
            }
            ((BaseScreen)nextScreen).open(super.midlet,this);
            switch(selected){
                case itemNewGame:((GameScreen)nextScreen).startGame(false ,false  );break;
                case itemResume:((GameScreen)nextScreen).startGame(false ,true   );break;
                case itemPractice:((GameScreen)nextScreen).startGame(true  ,false  );break;
            }
            Display.getDisplay(super.midlet).setCurrent(nextScreen);
        }else{
            // Selecting resume with no saved grid plays a different sound and vibrates instead of
            // opening anything.
            playSound(2);
            vibrate(50,100);
        }
    }
    /**
     * The menu holds no resources of its own, so there is nothing to free.
     */
    public void release(){}
}
