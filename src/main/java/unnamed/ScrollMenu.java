/*
 * Draws a full-screen, scrollable list of word-wrapped items under an optional header image and
 * header text, and moves the selection with key presses. Callers add either image items (icon plus
 * text) or plain text items, and each one's pixel height is stored when it is added. paint lays
 * everything out from scrollOffset and records the selected item's y, whether the last item fits
 * and the item count. handleAction reads those recorded values to decide whether to scroll, so it
 * depends on the most recent paint. A scroll bar on the right edge is sized from the item count
 * and placed by selectedIndex.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds on SoftkeyCanvas, and uses its screenWidth, screenHeight, leftLabel, rightLabel and
 * drawSoftkeys.
 */
public class ScrollMenu extends SoftkeyCanvas {
    /**
     * Holds the icon for each image item at the same index as its entry in imageItems, and may
     * contain null when an item has no icon.
     */
    private Vector itemImages ;	// images of Items
    /**
     * Holds an Integer pixel height for each added item, appended in the order items are added,
     * whether they are image items or plain items.
     */
    private Vector itemHeights ;
    /**
     * Holds the wrapped header lines, and is emptied when the header text is set to null.
     */
    private Vector headerLines ;

    /**
     * Is zero or negative: minus the summed heights of the items before scrollIndex, so that paint
     * starts drawing above the top of the screen.
     */
    private int scrollOffset;	// offset of Items (pixels)
    /**
     * Holds the top y of the selected item as of the last paint, and the key handlers compare it
     * with half the screen height.
     */
    private int selectedY ;

    /**
     * Counts the items scrolled off the top, and scrollOffset is recomputed from it.
     */
    private int scrollIndex ; 	// first item index
    /**
     * Is set by paint when the last item's bottom fits above a band one header-font height tall at
     * the screen bottom; while it is set, moving down does not scroll.
     */
    private boolean lastItemVisible ;

    private Image headerImage ;
    private String headerText ;
    /**
     * Holds one Vector of wrapped line strings per plain item.
     */
    private Vector plainItems; //mảng mục
    private Vector imageItems;
    
    /**
     * Holds the selected item's index, which runs from 0 to itemCount - 1.
     */
    public int selectedIndex; //vị trí đang chọn

    /**
     * Is set only inside paint, so navigation uses the count from the last paint rather than from
     * the lists.
     */
    private int itemCount ;  	//tổng số mục có trong list
    /**
     * Is static, so every instance shares it; the constructor and reset both set it back to 10.
     */
    private static int margin ;

    /**
     * Starts with empty lists and the first item selected.
     */
    public ScrollMenu() {
        super();
        setFullScreenMode(true);

     	scrollIndex = 0;
     	lastItemVisible = false ;
     	plainItems = new Vector();
     	imageItems = new Vector();
     	itemImages = new Vector();
        itemHeights = new Vector();
        headerLines = new Vector() ;
        selectedIndex = 0;
        scrollOffset = 0;
        selectedY = 0;
        scrollIndex = 0;
        margin = 10;
        System.gc();
    }

    /**
     * Swaps in fresh item and header lists, clears the softkey labels and the selection, and
     * repaints; headerImage and headerText are kept.
     */
    protected final void reset() {
    	imageItems = null;
        itemImages = null;
        itemHeights = null;
        plainItems = null ;
    	System.gc();
        imageItems = new Vector();
        itemImages = new Vector();
        itemHeights = new Vector();
        plainItems = new Vector() ;
        headerLines = new Vector() ;
        selectedIndex = 0;
        scrollOffset = 0;
        selectedY = 0;
        scrollIndex = 0;
        leftLabel = "";
        rightLabel = "";
        margin = 10;
        repaint() ;
    }

    /**
     * Clears the selection and scroll position without repainting, so the change shows at the next
     * paint.
     */
    public final void resetSelection() {
        selectedIndex = 0;
        scrollOffset = 0;
        selectedY = 0;
        scrollIndex = 0;
    }

    /**
     * Changes the text indent for all instances, and only image items added afterwards are wrapped
     * to the new width.
     */
    public static void setMargin(int margin) {
        ScrollMenu.margin = margin;
    }

    public final void setHeaderImage(Image headerImage) {
		this.headerImage = headerImage ;
	}

    /**
     * For example, a width of 240 wraps header text to 233 pixels; a null header empties the lines
     * but keeps the previous headerText.
     */
    public final void setHeaderText(String header) {
        if (header == null)
            headerLines = new Vector();
        else {
            headerText = header.trim() ;
            headerLines = TextWrap.splitLines(
                TextWrap.wrapText(headerText, screenWidth - 3 - 4, AppConfig.headerFont));
        }

	}

    /**
     * The wrap width is screenWidth - 9 - margin, for example 240 - 9 - 10 = 221 pixels, which
     * leaves room for the icon and the indent.
     */
    public final void addImageItem(String itemText, Image itemImage) {
    	// wrapping itemText
    	Vector itemLines = TextWrap.splitLines(
                TextWrap.wrapText(itemText,
                                screenWidth - 4 - 3 - 2 - margin,
                                AppConfig.itemFont));
    	imageItems.addElement(itemLines) ;
        itemImages.addElement(itemImage) ;
        // Matches what paint advances for an item: 2 pixels of top padding, one line height per
        // line and 2 pixels of bottom padding; for example, a 12-pixel font with 3 lines gives 14
        // * 3 + 4 = 46.
        int itemHeight = (AppConfig.itemFont.getHeight() + 2) * itemLines.size() + 2 +2;
        itemHeights.addElement(new Integer(itemHeight)) ;
    }

    /**
     * Wraps to screenWidth - 7 pixels in the plain font, and the item is stored in plainItems
     * rather than imageItems.
     */
    public final void addItem(String itemText) {
    	Vector itemLines = TextWrap.splitLines(
                TextWrap.wrapText(itemText,
                                screenWidth - 4 - 3,
                                AppConfig.plainFont));
    	plainItems.addElement(itemLines) ;
        // This is the same height rule as for image items, using plainFont; for example, a
        // 10-pixel font with 2 lines gives 12 * 2 + 4 = 28.
        int itemHeight = (AppConfig.plainFont.getHeight() + 2) * itemLines.size() + 4;
        itemHeights.addElement(new Integer(itemHeight)) ;
    }

    //Đọc từ trong mảng item theo vị trí trong mảng
    public final String getItemText (int i) { 
    	// Joins the wrapped lines of image item i with single spaces; lines "a" and "b" build "a b
    	// ", and the trailing space is cut to give "a b", while a single line gets no space. An
    	// index out of range raises ArrayIndexOutOfBoundsException to the caller.
    	String res = "";
    	try {
    		Vector v = (Vector)imageItems.elementAt(i);
    		for (int j = 0; j < v.size(); j++) {
    			res += (String)v.elementAt(j);
    			if ( v.size() > 1) res +=" ";
    		}
    		if (v.size() > 1) res = res.substring(0, res.length() - 1);
    	} catch (ArrayIndexOutOfBoundsException e) {
    		throw e;
    	}
    	
    	return res;
    }
    
    /**
     * Lays out the header image, the header lines, then the items from top to bottom, and advances
     * y by exactly the heights used in itemHeights. Anything falling outside the screen is skipped
     * but still counted in y.
     */
    protected void paint(Graphics g) {
    	//biến đếm vị trí y khi vẽ, đầu tiên y = scrollOffset (vị trí trên màn hình)
    	//nếu trên = 0 -> bằng âm chiều cao của phần bỏ qua
        int y = scrollOffset;  
        // Gives the per-line step for image items: the item font height plus 2 pixels.
        int lineHeight = AppConfig.itemFont.getHeight() + 2;
        g.setFont(AppConfig.itemFont);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (headerImage != null) {
        	if (y + headerImage.getHeight() > 0)
        		g.drawImage(headerImage,
        				getWidth() >> 1,  // Width div 2
        				y,
        				Graphics.TOP | Graphics.HCENTER) ;
    		// y advances even when the image lies fully above the screen, so the content below it
    		// stays in place.
    		y += headerImage.getHeight() ;
        }

        // Each header line is drawn only when some part of it lies between the top and bottom of
        // the canvas.
        if (headerLines.size() > 0) {
        	y += 2 ; // 2 pixels between image and wrap text lines

        	g.setFont(AppConfig.headerFont) ;
            g.setColor(0xFF0000) ;
            
            for(Enumeration elements = headerLines.elements(); elements.hasMoreElements();) {
            	String txt = (String)elements.nextElement();
            	if (y + AppConfig.headerFont.getHeight() > 0
            		&& y < this.getHeight())
            		g.drawString(txt, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            	y += AppConfig.headerFont.getHeight() ;
            }
        } //end element viết header

        // Is recomputed on every paint, so that it always reflects the current scroll position.
        y += 2 ; // 2 pixels between items
        lastItemVisible = false ;
        // Image items take precedence: plain items are drawn only when no image items exist.
        if (imageItems.size() > 0) {
            itemCount = imageItems.size();
            g.setFont(AppConfig.itemFont);
            for (int i = 0; i < itemCount; i++ ) {
            	try {
            		Vector itemLines = (Vector)imageItems.elementAt(i);
            		Image itemImage = (Image)itemImages.elementAt(i);
            		int itemHeight = ((Integer) itemHeights.elementAt(i)).intValue();
            		if (selectedIndex == i) {
            			// Records the selected item's y so the next key press can judge where the
            			// selection sits on screen.
            			selectedY = y ;
            			//Mục được chọn, vẽ nền màu vàng
            			g.setColor(0xFFFF9A); 
            			g.fillRect(0, y, screenWidth, itemHeight) ;
            			g.setColor(0xFF0000) ;
            		}
            		else {
                        g.setColor(0x0D064E);
                    }
            		// # edge
            		if (i == imageItems.size() - 1)
            			if ((y + itemHeight) <= (screenHeight - AppConfig.headerFont.getHeight()))
            				lastItemVisible = true ;
            		// # draw image
            		y += 2 ; // 2 pixels between wrap text lines
            		// The icon sits at x = 4, and the text starts at margin + 8, to its right.
            		if (itemImage != null) {
            			//icon ảnh minh họa mục
            			g.drawImage(itemImage, 4, y, Graphics.TOP | Graphics.LEFT) ;
            		}
            		// # draw item lines
            		for (int lineIndex = 0; lineIndex < itemLines.size(); lineIndex++) {
            			String line = (String)itemLines.elementAt(lineIndex) ;
            			// Draws a line only while it overlaps the screen vertically, from y +
            			// lineHeight >= 0 to y <= screenHeight.
            			if ( ( y <= screenHeight ) && (y + lineHeight >= 0))
            				//nội dung văn bản từng dòng vị trí
            				g.drawString(line, margin + 8, y, Graphics.TOP | Graphics.LEFT);
            			y += lineHeight ;
            		}
            		y += 2 ; // 2 pixels for line padding
            	} catch (ArrayIndexOutOfBoundsException e) {
            		e.printStackTrace();
            	}

            }
        }
        //vẽ các mục không có ảnh
        else if (plainItems.size() > 0) {
            // Plain items are centred and highlighted with a rounded rectangle inset 3 pixels from
            // the left.
            itemCount = plainItems.size();
            g.setFont(AppConfig.plainFont);
            int plainLineHeight = AppConfig.plainFont.getHeight() + 2;
            
            // The width is the screen minus the 4-pixel scroll track and 3 pixels of inset on each
            // side.
            int plainLineWidth = screenWidth - 4 - 3 - 3;

            for (int i = 0; i < itemCount; i++ ) {
            	try {
            		Vector itemLines = (Vector)plainItems.elementAt(i);
            		int itemHeight = ((Integer) itemHeights.elementAt(i)).intValue();

            		if (selectedIndex == i) {
            			selectedY = y ;
            			// selected item hightlight
            			g.setColor(0xFFFF9A);
            			g.fillRoundRect(3, y, plainLineWidth, itemHeight, 10, 10) ;
            			g.setColor(0xFF0000) ;
            		}
            		else {
                        g.setColor(0x0D064E) ;
                    }

            		// # edge
            		if (i == plainItems.size() - 1)
            			if ((y + itemHeight <= screenHeight - AppConfig.headerFont.getHeight()))
            				lastItemVisible = true ;

            		// # draw item lines
            		y += 2 ; // 2 pixels for y padding
                    for (int lineIndex = 0; lineIndex < itemLines.size(); lineIndex++) {
            			String line = (String)itemLines.elementAt(lineIndex) ;
            			if ( ( y <= screenHeight ) && (y + plainLineHeight >= 0)) {
            				g.drawString(line, screenWidth / 2 - 4, y, Graphics.TOP | Graphics.HCENTER);
            			}

            			y += plainLineHeight ;
                    }
                    y += 2 ; // 2 pixels for line padding
            	} catch (ArrayIndexOutOfBoundsException e) {
            		e.printStackTrace();
            	}
            }
        }
        // Softkeys are drawn after the items, so they cover any item text in the same area.
        drawSoftkeys(g) ;
        // Scroll bar
        // track
        g.setColor(0xBDE0B8);
        g.fillRect(screenWidth - 4, 0, 4, screenHeight);
        // edge
        g.setColor(0x26004E);
        g.drawLine(screenWidth - 4 - 1, 0, screenWidth - 4 - 1, screenHeight);
        // thumb
        int percentPerItem = (screenHeight - 2) * 100;
        if (imageItems.size() > 0) {
            percentPerItem = (screenHeight * 100) / imageItems.size();
        }
        else if (plainItems.size() > 0) {
            percentPerItem = (screenHeight * 100) / plainItems.size();
        }
        // For example, a 320-pixel screen with 8 items gives 4000, which makes a thumb 40 pixels
        // tall; selectedIndex 3 then puts the thumb at y 120.
        int thumbHeight = percentPerItem / 100;
        int thumbY = (selectedIndex * percentPerItem) / 100;
        // A minimum of 15 pixels keeps the thumb visible for long lists.
        if (thumbHeight < 15) thumbHeight = 15;
        // Pulls the thumb up so that it ends 1 pixel above the bottom; for example, with a height
        // of 15 on a 320-pixel screen it sits at 303.
        if (thumbY + 1 + thumbHeight >= screenHeight) thumbY = screenHeight - thumbHeight - 2 ;
        // foreground
        g.fillRect(screenWidth - 4 + 1, thumbY + 1, 2, thumbHeight) ;
    }

    protected void keyPressed(int keyCode) {
        handleAction(keyCode) ;
    }

    protected void keyReleased(int keyCode) {}

    /**
     * Held keys repeat the same movement as a single press.
     */
    protected void keyRepeated(int keyCode) {
        handleAction(keyCode) ;
    }

    /**
     * Works on getGameAction(keyCode), and each branch moves selectedIndex, may change scrollIndex
     * and rebuild scrollOffset from the item heights, and then always repaints.
     */
    protected final void handleAction(int keyCode) {
    	switch(getGameAction(keyCode)) {
    		case UP :
            case KEY_NUM2 :
            {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    try {
                    	int itemHeight = ((Integer)itemHeights.elementAt(selectedIndex)).intValue();
                    	// Uses selectedY from the last paint, which is the previously selected
                    	// item; if going back a step brings it within the upper half, the view
                    	// scrolls back one item.
                    	if (selectedY - itemHeight <= screenHeight / 2) {	
                    		if (scrollIndex > 0) 
                    			scrollIndex--;
                    		scrollOffset = 0;
                    		for (int j = 0; j < scrollIndex; j++) {
                    			scrollOffset -= ((Integer)itemHeights.elementAt(j)).intValue();
                    		}
                    	}
                    } catch (ArrayIndexOutOfBoundsException e) {
                    	e.printStackTrace();
                    }
                    
                }
                repaint() ;
                break;
            }
            case KEY_NUM8 :
            case DOWN :
            {
                // The bound comes from itemCount, which was set by the last paint.
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;

                    try {
                    	int itemHeight = ((Integer)itemHeights.elementAt(selectedIndex)).intValue();
                    	// Scrolls forward one item once the new item's bottom would pass half the
                    	// screen, unless the last item already fits.
                    	if ( (selectedY + itemHeight > screenHeight / 2)
                        	&& !lastItemVisible ) {
                    		scrollIndex++;
                    		scrollOffset = 0 ;
                    		for (int j = 0; j < scrollIndex; j++) {
                    			scrollOffset -= ((Integer)itemHeights.elementAt(j)).intValue();
                    		}
                    	}
                    } catch (ArrayIndexOutOfBoundsException e) {
                    	e.printStackTrace();
                    }

                }
                repaint() ;
                break;
            }
            case KEY_NUM4 :
            case LEFT : {
                if (selectedIndex > 0) {
                	int prev = selectedIndex ;
                	// Jumps back five items and clamps at 0; for example, from index 3 it lands on
                	// 0, making delta 3.
                	selectedIndex -= 5 ;
                	if (selectedIndex < 0 ) selectedIndex = 0 ;
                    // delta is the actual number of items moved, and scrollIndex drops by the same
                    // amount and is clamped at 0.
                    int delta = prev - selectedIndex ;
                    try {
                    	int itemHeight = ((Integer)itemHeights.elementAt(selectedIndex)).intValue();
                    	if (selectedY - itemHeight <= screenHeight / 2) {	
                    		if (scrollIndex > 0) 
                    			scrollIndex -= delta ;
                    		if (scrollIndex < 0) scrollIndex = 0 ;
                    		scrollOffset = 0;
                    		for (int j = 0; j < scrollIndex; j++) {
                    			scrollOffset -= ((Integer)itemHeights.elementAt(j)).intValue();
                    		}
                    	}
                    } catch (ArrayIndexOutOfBoundsException e) {
                    	e.printStackTrace();
                    }
                }
                repaint() ;
                break;
            }
    		case KEY_NUM6 :
            case RIGHT : {
                // The edge is the last valid index, as of the last paint.
                int edge = itemCount - 1  ;
                if (selectedIndex < edge) {
                	int prev = selectedIndex ;
                    selectedIndex += 5 ;
                    // Jumps ahead five items and clamps at the edge; for example, with 12 items,
                    // index 9 lands on 11 with a delta of 2, and scrollIndex grows by that delta.
                    if (selectedIndex >= edge ) selectedIndex = edge ;
                    int delta = selectedIndex - prev ;
                    try {
                    	int itemHeight = ((Integer)itemHeights.elementAt(selectedIndex)).intValue();
                    	if ( (selectedY + itemHeight > screenHeight / 2)
                        	&& !lastItemVisible ) {
                    		scrollIndex += delta ;
                    		scrollOffset = 0 ;
                    		for (int j = 0; j < scrollIndex; j++) {
                    			scrollOffset -= ((Integer)itemHeights.elementAt(j)).intValue();
                    		}
                    	}
                    } catch (ArrayIndexOutOfBoundsException e) {
                    	e.printStackTrace();
                    }

                }
                repaint() ;
                break;
            }
    	}
    }
}
