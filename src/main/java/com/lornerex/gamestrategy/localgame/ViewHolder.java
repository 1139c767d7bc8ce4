package com.lornerex.gamestrategy.localgame;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one game row.
 */
class ViewHolder {
    ImageView gameIcon;
    TextView gameName;
    ImageView bbsIcon;
    ImageView libaoIcon;
    ImageView glIcon;
    ImageView qdIcon;
    View redDotLayout;
}
