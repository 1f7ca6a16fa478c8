package com.melnevan.javafaces;

import com.melnevan.util.Debug;
import com.melnevan.util.ImageButton;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/** Class FaceButton shows a face image with a message count and optional
    overlay text.
*/

public class FaceButton extends ImageButton {
	private int _Count; 			// current count for this face
	private Face _Face;				// current face object for this button
	private boolean _CountShown = false;	// keep painting the count once it has been shown
	private MailList _MailList; 	// list of Mailmsgs for this Face
	private String[] _OverlayText;	// overlay on top of _Image
	private boolean _GrayOut = false; // gray out button once viewed

	public FaceButton(Image image) {
		super(image);
		// The count starts at 1, and the badge is not drawn until the count exceeds 1.
		_Count = 1;
	}
	
	public void reset() {
	    if (_MailList != null) {
			_MailList.dispose();
			_MailList = null; // delete MailList if exists
		}
	}	

	/**
	 * Any new count clears the gray-out and repaints at once.
	 */
	public void setCount(int count) {
		_Count = count;
		_GrayOut = false;	// turn off gray out
		Graphics g = getGraphics();
		paint(g);
		g.dispose();
	}
	
	public void setText(String[] overlay) {
	    	_OverlayText = overlay;
	    }

	
	public void setFace(Face face) {
    	_Face = face;
	}
	
	public void paint(Graphics g) {
        super.paint(g); // ImageButton's paint handles image handling
 
/* gray out button if _GrayOut == true and draw a lowered border since grayout
   replaces the border */
	  if (_GrayOut) {
	  	// The gray image covers the area inside the margin, hiding the border, so a lowered border
	  	// is redrawn.
	  	if (explicitSize) {
	    	g.drawImage(grayImage, margin, margin,
		    	         width - 2*margin, height - 2*margin, this);
	    } else {
	    	g.drawImage(grayImage, margin, margin, this);
	    }
	    drawBorder(false);
		}
		
		// Once drawn, _CountShown keeps the badge visible even if the count drops back to 1. The box
		// sits at (2,32), 14 by 14, with a text baseline of 44.
		if (_Count > 1 || _CountShown) {
			g.setColor(Color.white);
			g.fillRect(2,32, 14,14);	
			Font f = new Font("Monospaced", Font.BOLD, 14);
			g.setFont(f);
			g.setColor(Color.black);
			g.drawString(Integer.toString(_Count), 4,44);
			_CountShown = true;
		}
			// now put text on top if present
		if (_OverlayText != null) {
			Font f = new Font("Monospaced", Font.PLAIN, 12);
			g.setFont(f);
			g.setColor(Color.black);
			g.drawString(_OverlayText[0], 4,12);
			g.drawString(_OverlayText[1], 4,24);
			g.drawString(_OverlayText[2], 4,36);
		}
    }
    
    /* Draws a 3D border as thick as the margin */
    private void drawBorder(boolean isUp) {     
        Graphics g = getGraphics();
        g.setColor(marginColor);
		     
        int left = 0;
        int top = 0;
        int  width = this.width;
        int height = this.height;
        // Each pass insets the rectangle by 1 per side. With margin 3 and width 50, the widths are
        // 50, 48 and 46 at offsets 0, 1 and 2.
        for (int i = 0 ; i < margin ; i++) {
            g.draw3DRect(left, top, width, height, isUp);
            left++;
            top++;
            width--; width--;
            height--; height--;
        }
        g.dispose();
    }
    
	/**
	 * A click replaces any open MailList with a new one and grays the button. A button without a
	 * Face still consumes the click.
	 */
	public boolean action(Event event, Object arg) {
		Debug.out("action: " + event.toString());
		if (event.target instanceof FaceButton) {		// somebody clicked on the button 
			if (_Face != null) {		// normal msg check
				if (_MailList != null) {
					_MailList.dispose();	// dispose any old MailList
				}
				_MailList = new MailList(_Face);
				_GrayOut = true;			// Face was viewed
				Graphics g = getGraphics();
				paint(g);
				g.dispose();
			} else {
				Debug.out("Ignore select of NoMail Button");
			}
			return true;
		}
		return false;	// event action not handled
	}
	
	public boolean mouseEnter(Event evt, int x, int y) {
		Graphics g = getGraphics();
		paint(g);
		g.dispose();
		return true;
	}
}
