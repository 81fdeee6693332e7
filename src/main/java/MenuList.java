import javax.microedition.lcdui.Graphics;

/**
 * Itemized menu list
 */
public class MenuList extends BorderBox {

	/**
	 * fixed value, defining fonts gap
	 */
	private final int gap = 2;


	/**
	 * menu normal color
	 */
	private final int normalColor = 0x91f37c;

	/**
	 * menu selected color
	 */
	private final int selectedColor = 0x8080ff;

	/**
	 * menu title color
	 */
	private final int titleColor = 0xff0000;

	/**
	 * menu disabled color
	 */
	private final int disabledColor = 0xc0c0c0;


	/**
	 * title width, cached for speed
	 */
	private int titleWidth;

	/**
	 * title x position
	 */
	private int titleX;

	/**
	 * title y position
	 */
	private int titleY;

	/**
	 * width of the screen
	 */
	private int screenWidth;

	/**
	 * height of the screen
	 */
	private int screenHeight;

	/**
	 * menu item x positions, cached for speed
	 */
	private int [] itemX;

	/**
	 * menu item y positions, cached for speed
	 */
	private int [] itemY;

	/**
	 * menu item widths, cached for speed
	 */
	private int [] itemWidth;

	/**
	 * menu item enabled flags
	 */
	private boolean [] enabled;

	/**
	 * dirty flags for individual items
	 */
	private boolean [] dirty;

	/**
	 * force full redraw
	 */
	private boolean fullRedraw;

	/**
	 * selected item index
	 */
	private int selected;

	/**
	 * font used to render text
	 */
	private BitmapFont font = null;

	/**
	 * menu title buffer
	 */
	private StringBuffer title = null;

	/**
	 * menu items buffers
	 */
	private StringBuffer items [] = null;


	/**
	 * create a new menu container
	 */
	public MenuList(BitmapFont font, int itemsCount, int screenWidth, int screenHeight) {

		// call the base constructor
		super(screenWidth, screenHeight);

		// copy the size of the screen
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		// copy the font reference and allocate memory
		this.font = font;
		try {
			// allocate text objects
			title = new StringBuffer();
			// The item count is fixed here. setItem indexes must be in the range 0 to
			// itemsCount-1.
			items = new StringBuffer[itemsCount];
			for (int i=0; i<itemsCount; i++) {
				items[i] = new StringBuffer();
			}
			// allocate bounding rectangles
			itemWidth = new int [items.length];
			itemX = new int [items.length];
			itemY = new int [items.length];
			// allocate selection arrays
			enabled = new boolean [items.length];
			dirty = new boolean [items.length];
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// reset the selected item index
		selected = 0;

		// recompute layout sizes
		layout();
	}


	/**
	 * set the title
	 */
	public void setTitle(StringBuffer text) {
		title.setLength(0);
		title.append(text);
	}


	/**
	 * set a menu item
	 * @param itemIndex	index of the item
	 * @param text	text of the item
	 * @param layout true if the list must be recomputed
	 */
	public void setItem(
			int itemIndex, StringBuffer text, 
			boolean layout
	) {
		// copy the item string
		items[itemIndex].setLength(0);
		// Every item passed to setItem becomes enabled; none is ever disabled in the code shown.
		items[itemIndex].append(text);
		// enable the item
		enabled[itemIndex] = true;

		// recompute layout sizes
		if (layout) {
			layout();
		}
	}


	/**
	 * recompute the size 
	 * and position of the menu list,
	 * needed every time the title or the items change
	 */
	public void layout() {

		// widest line width
		int maxWidth;

		// account height
		height = (
				(items.length +1) *  // plus one for the menu title
				(font.getLineHeight()+gap)  // plus vertical gap
		);

		// account for borders
		height += tileSize*3;

		// center vertically
		y = (screenHeight - height)>>1;

		// initialize y coordinate of items
		int lineY = y + tileSize + gap;

		// measure the title
		titleWidth = font.measure(title);

		// center the title
		titleX = (screenWidth - titleWidth)>>1;
		// The title and items are each centred on the screen separately, not within the box.
		titleY = lineY;
		lineY += font.getLineHeight() + gap;

		// initialize max width, and use the title
		maxWidth = titleWidth;

		// walk the menu options as well
		for (int i=0; i<items.length; i++) {
			// compute the item width
			itemWidth[i] = font.measure(items[i]);

			// center horizontally
			itemX[i] = (screenWidth - itemWidth[i])>>1;
			itemY[i] = lineY;
			// add vertical spacing
			lineY += font.getLineHeight()+gap;

			// check for max size
			if (itemWidth[i] > maxWidth) {
				maxWidth = itemWidth[i];
			}
		}

		// fix total width
		width = maxWidth + (tileSize<<2);
		// center horizontally
		x = (screenWidth - width)>>1;

		// adjust sizes
		width = (width/tileSize)*tileSize;
		height = (height/tileSize)*tileSize;

		// force a full redraw
		markAllDirty();
	}


	/**
	 * mark all menu items as dirty
	 */
	public void markAllDirty() {
		// walk the menu options
		for (int i=0; i<items.length; i++) {
			// mark the item as dirty
			dirty[i] = true;
		}
		// set the full redraw flag
		fullRedraw = true;
	}


	/**
	 * select the previous item
	 */
	public void selectPrevious() {

		// This loop never ends if no item is enabled. At least one item must have been set.
		boolean found = false;

		// mark the currently selected item as dirty (needs redraw)
		dirty[selected] = true;

		// repeat for each item
		do {
			// move to the previous item
			if (selected > 0) {
				selected--;
			}
			else { 
				selected = items.length - 1;
			}
			// check if enabled
			if (enabled[selected]) {
				// stop searching
				found = true;
			}

		} while (found == false);

		// mark the newly selected item as dirty
		dirty[selected] = true;

		// set the full redraw flag
		fullRedraw = true;
	}


	/**
	 * select the next item
	 */
	public void selectNext() {

		boolean found = false;

		// mark the currently selected item as dirty (needs redraw)
		dirty[selected] = true;

		// repeat for each item
		do {
			// move to the next item
			if (selected < items.length-1) {
				selected++;
			}
			else { 
				selected = 0;
			}
			// check if enabled
			if (enabled[selected]) {
				// stop searching
				found = true;
			}

		} while (found == false);

		// mark the newly selected item as dirty
		dirty[selected] = true;

		// set the full redraw flag
		fullRedraw = true;
	}


	/**
	 * get the index of the currently selected item
	 */
	public int getSelected() {
		return selected;
	}


	/**
	 * draw the menu items to a graphics context
	 * @param g graphics context
	 */
	public void render(Graphics g) {

		// if full redraw is needed,
		// draw the background and the border as well
		if (fullRedraw) {
			// clear the area first
			g.setColor(0xffffff);
			// The title is redrawn on every render, whether or not it changed.
			g.fillRect(x, y, width, height);

			// draw the border
			draw(g);

			// reset the full redraw flag
			fullRedraw = false;
		}

		// set title color
		font.setShadowColor(titleColor);
		// always refresh the title
		font.draw(g, title, titleX, titleY);

		// iterate the menu entries
		for (int i=0; i<items.length; i++) {
			// redraw only if the item is marked as dirty
			if (dirty[i]) {
				// set text color
				if (i != selected) {
					font.setShadowColor(normalColor);
				}
				else {
					font.setShadowColor(selectedColor);
				}
				// draw it in a different color
				// if the option is disabled
				if (enabled[i] == false) {
					// A disabled item's colour overrides the selection colour.
					font.setShadowColor(disabledColor);
				}

				// clear the item area first
				g.setColor(0xffffff);
				// Only the item's own text area is cleared, so a shorter new text can leave traces
				// unless a full redraw follows.
				g.fillRect(
						itemX[i], itemY[i], 
						itemWidth[i], font.getLineHeight()
				);

				// draw the menu text
				font.draw(g, items[i], itemX[i], itemY[i]);

				// reset the dirty flag
				dirty[i] = false;
			}
		}
	}


	/**
	 * clean up resources
	 */
	public void release() {
		// release items
		super.release();
		// clean up memory
		itemX = null;
		itemY = null;
		itemWidth = null;
		enabled = null;
		dirty = null;
		title = null;
		items = null;

		// clean up memory
		System.gc();
	}

}
