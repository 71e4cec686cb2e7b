/*
 * Lets an object build its own styled SpannableString, using a Context.
 */
package com.branezo.geek.util.comment;

import android.content.Context;
import android.text.SpannableString;

public interface ISpannable
{
    public SpannableString makeSpannableString(Context c);
}
