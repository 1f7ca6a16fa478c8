package com.melnevan.javafaces;

import com.melnevan.util.Debug;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.ScrollPane;

/**
 * Horizontally scrolling pane that sizes itself to the number of icons shown.
 *
 */
class FaceScrollablePanel extends ScrollPane {

	private Panel _InnerPanel; // The panel we are scrolling the contents of
	private int   _ShowMin;    // Minimum number to show even if less
	private int   _ShowMax;    // Maximum number to show without scrolling
	private int   _Number;     // Current number to show
	
	private int   _Width;
	private int   _Height;
	private int   _Increment;
	
	/**
	 * width is the width of one icon and becomes the scroll unit. min and max are icon counts.
	 */
	public FaceScrollablePanel(Panel inner, int width, int height, int min, int max) {
		
		// Scale for number of icons required, up to a maximum
		_Width = width;
		_Increment = width;	// getMinimumSize needs it below
		_Height = height;
		_ShowMin = min;
		_ShowMax = max;
		_Number = 0;
		
		_InnerPanel = inner;
		
		add(_InnerPanel);
		setSize(getMinimumSize());
		setVisible(true);
		
		Adjustable scroll = getHAdjustable();
		scroll.setUnitIncrement(_Increment);		
	}

	
	public void setNumber(int number) {
		int old = _Number;
		_Number = number;
		
		// If the number increased and is greater than _ShowMax
		// scroll to last one
		if (_Number > old && _Number > _ShowMax) {
			Adjustable scroll = getHAdjustable();
			// Scrolls so the newest icon sits at the right edge. E.g. 8 icons, max 5, 48-pixel
			// unit: pos = 3 * 48 = 144, so icons 4 to 8 are visible. A falling count never
			// scrolls.
			int pos = (_Number - _ShowMax) * scroll.getUnitIncrement();
			scroll.setValue(pos);
			setScrollPosition(pos, 0);
			validate();
			doLayout();
		}
	}
	
	/**
	 * Nothing is rescrolled here. The new maximum is used by the next setNumber or size query.
	 */
	public void setMax(int max) {
		_ShowMax = max;
	}
	
    /**
     * Width is the icon count times the unit plus 4, with the count held between _ShowMin and
     * _ShowMax. Room for the scrollbar is added only past _ShowMax. E.g. unit 48, min 3, 2 icons:
     * 3 * 48 + 4 = 148.
     */
    public Dimension getMinimumSize() {
    	Debug.out("FaceScrollablePanel.getMinimumSize()");
        int width = 0;
        int height = 0;

		if (_Number > _ShowMax) {
        	width = (_Increment * _ShowMax) + 4;
	        height = _Height + getHScrollbarHeight() + 4;        		
        } else if (_Number > _ShowMin) {
        	width = (_Increment * Math.min(_Number, _ShowMax)) + 4;
	        height = _Height + 4;
        } else {
        	width = (_Increment * Math.max(_Number, _ShowMin)) + 4;
    	    height = _Height + 4;        	
        }

		Debug.out("n=" + _Number + " w=" + width + " h=" + height);
        return new Dimension(width, height);
    }
        
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
