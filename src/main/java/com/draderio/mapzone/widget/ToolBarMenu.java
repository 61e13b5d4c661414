package com.draderio.mapzone.widget;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * A button of the title bar: a view of its own, a text or an image, with its click listener.
 */
public class ToolBarMenu {
    private View view;
    private String text = "";
    private int imageId;
    private OnClickListener listen;

    public ToolBarMenu(View view) {
        this.view = view;
    }

    public ToolBarMenu(String text, OnClickListener listen) {
        this.text = text;
        this.listen = listen;
    }

    public ToolBarMenu(int imageId, OnClickListener listen) {
        this.imageId = imageId;
        this.listen = listen;
    }

    public View getView() {
        return view;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isImageMenu() {
        return imageId != 0;
    }

    public OnClickListener getListen() {
        return listen;
    }
}
