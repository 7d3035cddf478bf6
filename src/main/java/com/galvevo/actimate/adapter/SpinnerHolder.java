/*
 * View holder for a row with a title, content text and a spinner.
 */
package com.galvevo.actimate.adapter;

import android.widget.Spinner;

class SpinnerHolder extends TextViewHolder {
public Spinner spinner;
}
