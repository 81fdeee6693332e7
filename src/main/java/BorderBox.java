/*
 * Draws a rectangular frame out of tiles from a sprite sheet: four corner glyphs plus repeated
 * edge glyphs. The sheet and tileSize are static, loaded by the first instance and shared by all
 * boxes; release() drops them for every box. setBounds or center must run before draw, and both
 * round sizes down to whole tiles.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Boxy artefact to contain text displaying and input. 
 */
public class BorderBox {
    /**
     * Glyph indexes into the box sprite sheet.
     */
    private final int topEdgeFrame = 0; 
    private final int sideEdgeFrame = 1;
    private final int topLeftFrame = 2;
    private final int topRightFrame = 3;
    private final int bottomLeftFrame = 4;
    private final int bottomRightFrame = 5;

    public int x;
    public int y;
    public int width;
    public int height;
    private static GlyphSheet sprites = null;
    /**
     * Width of glyph 0, used as both width and height of every tile.
     */
    public static int tileSize;

    public BorderBox( int screenWidth, int screenHeight ) {
        if( sprites == null ) {
            sprites = new GlyphSheet();
            sprites.load( "/box.spr", screenWidth, screenHeight );
            tileSize = sprites.glyphWidth( 0 );
            System.gc();
        }
    }

    public void setBounds( int x, int y, int width, int height ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Example with tileSize 8: width 120 stays 120, height 100 becomes 96.
        this.width = (this.width / tileSize) * tileSize;
        this.height = (this.height / tileSize) * tileSize;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    /**
     * Fills the screen less one tile and centres it. Example: 128x128 screen and tileSize 8 give
     * width 120 and x 4.
     */
    public void center( int screenWidth, int screenHeight ) {
        x = 0;
        y = 0;
        width = screenWidth - tileSize;
        height = screenHeight - tileSize;
        width = (width / tileSize) * tileSize;
        height = (height / tileSize) * tileSize;
        x = (screenWidth - width) >> 1;
        y = (screenHeight - height) >> 1;
    }

    /**
     * Corners first, then edges; the loops stop one tile short of the far side, which the corners
     * fill.
     */
    public void draw( Graphics g ) {
        sprites.drawGlyph( g, topLeftFrame, x, y );
        sprites.drawGlyph( g, topRightFrame, x + width - tileSize, y );
        sprites.drawGlyph( g, bottomLeftFrame, x, y + height - tileSize );
        sprites.drawGlyph( g, bottomRightFrame, x + width - tileSize, y + height - tileSize );
        for( int i = x + tileSize; i < x + width - tileSize; i += tileSize ) {
            sprites.drawGlyph( g, topEdgeFrame, i, y );
            sprites.drawGlyph( g, topEdgeFrame, i, y + height - tileSize );
        }
        for( int i = y + tileSize; i < y + height - tileSize; i += tileSize ) {
            sprites.drawGlyph( g, sideEdgeFrame, x, i );
            sprites.drawGlyph( g, sideEdgeFrame, x + width - tileSize, i );
        }
    }

    /**
     * The next constructor call reloads the sheet because it is null again.
     */
    public void release() {
        sprites.release();
        sprites = null;
    }
}
