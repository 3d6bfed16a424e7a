/*
 * Pairs an integer menu id with the text shown for that context menu entry.
 */
package com.lorneza.widget.popupmenu;

public class TopcallContextMenuItem {
    public int id;
    public String text;
    public TopcallContextMenuItem(int id, String text) {
        this.id = 0;
        this.text = null;

        this.id = id;
        this.text = text;
    }
}
