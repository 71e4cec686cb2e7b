/*
 * Plain holder pairing a text label and bitmap logo with a click listener.
 */
package com.branezo.geek.util.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo
{
    public String label;
    public Bitmap logo;
    public View.OnClickListener listener;
}
