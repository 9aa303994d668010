/*
 * Holds the base layout's views as public fields: the container, the toolbar, and three title
 * groups (left, right, center), each with a left image, right image and title text.
 * BaseActivity.bindViews fills them.
 */
package com.braterix.multicollage.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class ContainerViews {
    public RelativeLayout baseContainer;

    public Toolbar toolbar;

    public LinearLayout leftContainer;
    public ImageView leftContainerLeftImage;
    public ImageView leftContainerRightImage;
    public TextView leftContainerTitleText;

    public LinearLayout rightContainer;
    public ImageView rightContainerLeftImage;
    public ImageView rightContainerRightImage;
    public TextView rightContainerTitleText;

    public LinearLayout centerContainer;
    public ImageView centerContainerLeftImage;
    public ImageView centerContainerRightImage;
    public TextView centerContainerTitleText;
}
