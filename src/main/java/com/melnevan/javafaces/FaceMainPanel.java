/*
 * A panel whose minimum and preferred sizes both come from the parent FaceBoard's main size,
 * resizing itself whenever either is requested.
 */
package com.melnevan.javafaces;

import java.awt.Dimension;
import java.awt.Panel;

class FaceMainPanel extends Panel
{
    FaceBoard _FaceBoard;                                            // reference to parented FaceBoard object

    public FaceMainPanel(FaceBoard parent) {
        _FaceBoard = parent;
    }

    public Dimension getMinimumSize ()
    {
        Dimension d = _FaceBoard.getMainSize();
        setSize (d);
        return d;
    }

    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

}
