/*
 * Splits the text into lines once, sizes itself to the widest line and the total line height plus
 * a margin on each side, and paints each line on its own baseline. StringTokenizer skips empty
 * tokens, so "a\n\nb" shows two lines, not three.
 */
package com.melnevan.util;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/*
 * Label of several lines, split at '\n'.  Alignment 0 is left, 1 centre, 2 right.
 */
public class MultiLineLabel extends Canvas
{
    private String[] _Lines;
    private int _MarginWidth;
    private int _MarginHeight;
    private int _Alignment;

    public MultiLineLabel(String text, int marginwidth, int marginheight, int alignment)
    {
        StringTokenizer st = new StringTokenizer(text, "\n");
        _Lines = new String[st.countTokens()];
        for (int i = 0; i < _Lines.length; i++)
            _Lines[i] = st.nextToken();
        _MarginWidth = marginwidth;
        _MarginHeight = marginheight;
        _Alignment = alignment;
    }

    public MultiLineLabel(String text)
    {
        this(text, 10, 10, 0);
    }

    public Dimension getPreferredSize()
    {
        Font font = getFont();
        // Before a font is set here or on a parent, sizes are measured with 12-point Dialog.
        FontMetrics fm = getFontMetrics(font != null ? font : new Font("Dialog", Font.PLAIN, 12));
        int width = 0;
        for (int i = 0; i < _Lines.length; i++)
            width = Math.max(width, fm.stringWidth(_Lines[i]));
        return new Dimension(width + 2 * _MarginWidth,
                             _Lines.length * fm.getHeight() + 2 * _MarginHeight);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        FontMetrics fm = g.getFontMetrics();
        int width = getSize().width;
        // The first baseline sits one ascent below the top margin.
        int y = _MarginHeight + fm.getAscent();
        for (int i = 0; i < _Lines.length; i++)   {
            int x = _MarginWidth;
            int w = fm.stringWidth(_Lines[i]);
            if (_Alignment == 1)
                x = (width - w) / 2;
            else if (_Alignment == 2)
                x = width - _MarginWidth - w;
            g.drawString(_Lines[i], x, y);
            y += fm.getHeight();
        }
    }
}
