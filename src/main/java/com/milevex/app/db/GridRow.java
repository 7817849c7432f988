/*
 * Holds up to three RowGame slots for one grid row, any of which may be null, plus a dirty flag
 * that callers set and read; nothing in this class changes the flag on its own.
 */
package com.milevex.app.db;

import java.util.ArrayList;
import java.util.List;

public class GridRow {
    private RowGame item0;
    private RowGame item1;
    private RowGame item2;
    /**
     * Starts false for both constructors and changes only through setDirty.
     */
    private boolean dirty = false;

    public GridRow() {};
    public GridRow(RowGame item0,RowGame item1, RowGame item2) {
        this.item0 = item0;
        this.item1 = item1;
        this.item2 = item2;
    }

    /**
     * Counts non-null slots, so the result is 0 to 3; a row with item0 and item2 set but item1
     * null gives 2, because empty slots are not compacted.
     */
    public int getCount(){
        int count = 0 ;
        if(item0 != null) count++;
        if(item1 != null) count++;
        if(item2 != null) count++;
        return count;
    }

    public List<RowGame> getItems(){
        List<RowGame> list = new ArrayList<RowGame>();

        return list;
    }

    public RowGame getItem0() {
        return item0;
    }

    public void setItem0(RowGame item0) {
        this.item0 = item0;
    }

    public RowGame getItem1() {
        return item1;
    }

    public void setItem1(RowGame item1) {
        this.item1 = item1;
    }

    public RowGame getItem2() {
        return item2;
    }

    public void setItem2(RowGame item2) {
        this.item2 = item2;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
