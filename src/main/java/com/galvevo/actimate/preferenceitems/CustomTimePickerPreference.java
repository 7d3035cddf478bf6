/*
 * A preference row that edits a time of day in a TimePicker dialog and persists it as an
 * "hour:minute" string. onSetInitialValue loads the stored or default string into hour and minute.
 * onBindDialogView copies them into the picker built by onCreateDialogView. onDialogClosed reads
 * them back, persists them and refreshes the summary, which TimeFormatter formats.
 */
package com.galvevo.actimate.preferenceitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.galvevo.actimate.R;
import com.galvevo.actimate.popup.TimeFormatter;

public class CustomTimePickerPreference extends DialogPreference{

	private int 		hour			= 0;
	private int 		minute			= 0;
	private TimePicker 	timePicker 		= null;
    private boolean     is24Hour;

    private Context     context;

	/**
	 * 
	 * @param str HH:mm
	 * @return hour
	 */
	public static int parseHour(String str){
		// "7:30" gives 7, and text before the colon that is not a number throws
		// NumberFormatException.
		String[] separated = str.split(":");
		return Integer.parseInt(separated[0]);
	}
	/**
	 * 
	 * @param str HH:mm
	 * @return minute
	 */
	public static int parseMinute(String str){
		// A string without a colon splits into one element, so this throws
		// ArrayIndexOutOfBoundsException.
		String[] separated = str.split(":");
		return Integer.parseInt(separated[1]);
	}


	public CustomTimePickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        this.context = context;
        is24Hour = DateFormat.is24HourFormat(context);
        setPositiveButtonText(context.getText(R.string.button_set));
        setNegativeButtonText(context.getText(R.string.button_cancel));
	}

	@Override
	protected View onCreateDialogView()
	{
		timePicker = new TimePicker(getContext());
		return(timePicker);
	}

	public String formatTime(){
        return TimeFormatter.formatTime(hour, minute, context);
	}

	@Override
	public CharSequence getSummary(){
		return formatTime();
	}

	@Override
	protected void onBindDialogView(View v)
	{
		super.onBindDialogView(v);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			hour = timePicker.getCurrentHour();
			minute = timePicker.getCurrentMinute();
			// Values are not zero-padded, so 9:05 is stored as "9:5", and the parse methods still
			// read it back as 9 and 5.
			String time = String.valueOf(hour)+":"+String.valueOf(minute);
			// If the listener rejects the value, nothing is persisted, but hour and minute keep
			// the new time and the summary shows it.
			if (callChangeListener(time)) {
				persistString(time);
			}
			notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		String time = "00:00";

		// When restoring, the persisted string wins and defaultValue is only its fallback; "00:00"
		// is used when there is no default.
		if (restore) {
			if(defaultValue == null) {
				time = getPersistedString("00:00");
			} else {
				time = getPersistedString(defaultValue.toString());
			}
		}
		else time = defaultValue.toString();

		hour = parseHour(time);
		minute = parseMinute(time);
	}
}
