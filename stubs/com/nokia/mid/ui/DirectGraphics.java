/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves that API): only the members
 * this game calls, drawn for real through MIDP 2.0's Graphics by DirectUtils.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Draws img; manipulation 0x2000 flips it horizontally. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills a triangle in an ARGB colour (MIDP draws it opaque). */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    /** Outlines a triangle in an ARGB colour (MIDP draws it opaque). */
    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
