/*
 * Base view holder that caches a row's title and content text views.
 */
package com.galvevo.actimate.adapter;

import android.widget.TextView;

class TextViewHolder {
public TextView title;
public TextView content;
}
