package com.braterix.multicollage.imageedit.imageEdit.model;

/**
 * One tool of the edit strip: its label, which is also the tag its click carries, and its icon.
 */
public class EditItem {
    /**
     * EditItemAdapter sets this label as the tag of the clicked view.
     */
    public String label;
    public int iconRes;

    public EditItem(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }
}
