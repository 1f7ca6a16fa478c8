/*
 * Draws an image inside margin rings that look raised, or sunken while the mouse is held down,
 * using the old AWT event methods. The constructor blocks until the image has loaded or failed,
 * then fixes the size at image plus two margins. A release over the button after a press posts an
 * ACTION_EVENT; a release outside only restores the raised look.
 */
package com.melnevan.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/*
 * Button that shows an image inside a raised 3D border of margin pixels.
 * A release over the pressed button posts an ACTION_EVENT.
 */
public class ImageButton extends Canvas
{
    private Image image;
    protected Image grayImage;
    protected int margin = 3;
    protected int width;
    protected int height;
    protected boolean explicitSize = false;  // image did not load: drawn at 48x48
    protected Color marginColor = Color.lightGray;
    private boolean pressed = false;

    public ImageButton(Image image)
    {
        this.image = image;
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try   {
            tracker.waitForID(0);
        }
        catch (InterruptedException e)   {
        }
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        // A failed or sizeless image is drawn scaled into a 48×48 box, which with the default
        // margin of 3 makes the button 54×54.
        if (tracker.isErrorID(0) || w <= 0 || h <= 0)   {
            Debug.out("ImageButton: image not loaded");
            explicitSize = true;
            w = 48;
            h = 48;
        }
        width = w + 2 * margin;
        height = h + 2 * margin;
        setSize(width, height);

        grayImage = createImage(new FilteredImageSource(image.getSource(),
            new RGBImageFilter()   {
                { canFilterIndexColorModel = true; }
                public int filterRGB(int x, int y, int rgb)   {
                    // Averages the channels and maps the result into 128 to 255, keeping alpha:
                    // pure red averages 85, then 128 + 42 = 170, so 0xFFFF0000 becomes 0xFFAAAAAA.
                    int gray = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                    gray = 128 + gray / 2;
                    return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | gray;
                }
            }));
    }

    public void paint(Graphics g)
    {
        if (explicitSize)
            g.drawImage(image, margin, margin, width - 2 * margin, height - 2 * margin, this);
        else
            g.drawImage(image, margin, margin, this);
        g.setColor(marginColor);
        // One ring per margin pixel, each one pixel further in: with margin 3 and width 54 the
        // ring widths are 53, 51 and 49.
        for (int i = 0; i < margin; i++)
            g.draw3DRect(i, i, width - 2 * i - 1, height - 2 * i - 1, !pressed);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(width, height);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public boolean mouseDown(Event evt, int x, int y)
    {
        pressed = true;
        repaint();
        return true;
    }

    public boolean mouseUp(Event evt, int x, int y)
    {
        if (pressed && contains(x, y))
            postEvent(new Event(this, Event.ACTION_EVENT, null));
        pressed = false;
        repaint();
        return true;
    }
}
