/*
 * Stand-in for the Nokia UI API's DirectUtils (no registry serves that API): hands out a
 * DirectGraphics that draws through MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Only the 0x2000 flip bit is used here; Nokia's other manipulations, such as
                // vertical flip and rotations, are ignored.
                int transform = (manipulation & 0x2000) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }

            public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x3, y3, x1, y1);
            }
        };
    }
}
