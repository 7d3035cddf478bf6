/*
 * Builds rows of the reminder settings list from ReminderItem objects: time items get a time
 * picker and a formatted time, duration items get a spinner of interval choices and their value in
 * minutes. Row widgets pass edits to TimeChangeListener or SpinnerItemListener, which receive this
 * adapter, and refresh makes the list rebind its rows. ReminderActivity.isReminderEnabled decides
 * whether rows are shown dimmed or clickable. Clickable rows open and close their content section
 * through listeners that use the expand and collapse animations built here.
 */
package com.galvevo.actimate.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvevo.actimate.R;
import com.galvevo.actimate.activities.ReminderActivity;
import com.galvevo.actimate.animation.LayoutSizeAnimation;
import com.galvevo.actimate.model.reminder.DurationSetting;
import com.galvevo.actimate.model.reminder.EndTimeReminderItem;
import com.galvevo.actimate.model.reminder.ReminderItem;
import com.galvevo.actimate.model.reminder.StartTimeReminderItem;
import com.galvevo.actimate.model.reminder.TimeReminderItem;
import com.galvevo.actimate.popup.TimeFormatter;

import java.util.ArrayList;

/**
* Adapter for the reminder settings activity.
* 
*/
public class ReminderAdapter extends BaseAdapter {

   Context context;
   private ArrayList items;

   public ReminderAdapter(Context context, ArrayList items) {
       this.items = items;
       this.context = context;
   }

   /**
    * Shows the content as the expand starts, so its growth from height 0 is visible.
    */
   class ReminderExpandListener implements Animation.AnimationListener {

       final LinearLayout content;

       ReminderExpandListener(LinearLayout content) {
           this.content = content;
       }

       @Override
       public void onAnimationStart(Animation animation) {
           content.setVisibility(View.VISIBLE);
       }

       @Override
       public void onAnimationEnd(Animation animation) {
       }

       @Override
       public void onAnimationRepeat(Animation animation) {
       }
   }

   /**
    * Hides the content once it has shrunk to 0, leaving it GONE for the next tap.
    */
   class ReminderCollapseListener implements Animation.AnimationListener {

       final LinearLayout content;

       ReminderCollapseListener(LinearLayout content) {
           this.content = content;
       }

       @Override
       public void onAnimationStart(Animation animation) {
       }

       @Override
       public void onAnimationEnd(Animation animation) {
           content.setVisibility(View.GONE);
       }

       @Override
       public void onAnimationRepeat(Animation animation) {
       }
   }

   /**
    * Creates the expanding animation and binds it to a listener.
    * 
    * @return Returns the configured LayoutSizeAnimation.
    */
   final LayoutSizeAnimation createExpandAnimation(LinearLayout content, int width, int targetHeight) {

       // Width stays fixed while the height runs from 0 to targetHeight.
       LayoutSizeAnimation animation = new LayoutSizeAnimation(content, width, 0, width,
               targetHeight);
       animation.setAnimationListener(new ReminderExpandListener(content));
       configureAnimation(animation);

       return animation;
   }

   /**
    * Configures the animation
    */
   private void configureAnimation(LayoutSizeAnimation animation) {
       // Configure Animation
       animation.setInterpolator(new DecelerateInterpolator());
       // Runs 350 ms with deceleration; fillAfter holds the final size after the animation ends.
       animation.setDuration(350);
       animation.setFillAfter(true);
   }

   /**
    * Creates the collapse animation and binds it to a listener.
    * 
    * @return Returns the configured LayoutSizeAnimation.
    */
   final LayoutSizeAnimation createCollapseAnimation(LinearLayout content, int width, int targetHeight) {

       // Height runs from targetHeight down to 0.
       LayoutSizeAnimation animation = new LayoutSizeAnimation(content, width, targetHeight, width, 0);
       animation.setAnimationListener(new ReminderCollapseListener(content));
       configureAnimation(animation);

       return animation;
   }

   @Override
   public int getCount() {
       return items.size();
   }

   @Override
   public Object getItem(int position) {
       return items.get(position);
   }

   @Override
   public long getItemId(int position) {
       return position;
   }

   /**
    * Refreshes all items. Used to update UI when a timepicker or a spinner is modified.
    */
   public void refresh() {
       // Makes the list call getView again for visible rows, which rereads each item's time or
       // duration.
       this.notifyDataSetChanged();
   }

   /**
    * Generates a list item based on its specific type.
    */
   @Override
   public View getView(final int position, final View convertView, final ViewGroup parent) {
       
       final ReminderItem item = (ReminderItem) items.get(position);
       View v = null;
       TextViewHolder holder = null;

       // spawn viewHolder pattern
       if (convertView != null && ((convertView.getTag() instanceof TimePickerHolder && item instanceof TimeReminderItem) ||
               (convertView.getTag() instanceof SpinnerHolder && item instanceof DurationSetting))) {
           // Both holder kinds share the TextViewHolder base with its title and content fields.
           holder = (TextViewHolder) convertView.getTag();
           v = convertView;
       } else {
           // TimePicker-Spinner Combination
           if (item instanceof TimeReminderItem) {
               v = LayoutInflater.from(context).inflate(R.layout.reminder_list_item_time_picker, parent,
                       false);
               holder = new TimePickerHolder();
               ((TimePickerHolder) holder).timePicker = (TimePicker) v.findViewById(R.id.reminder_timePicker);
               holder.title = (TextView) v.findViewById(R.id.reminder_item_title);
               holder.content = (TextView) v.findViewById(R.id.reminder_item_value);
           }
           // Spinner
           else if (item instanceof DurationSetting) {
               v = LayoutInflater.from(context).inflate(R.layout.reminder_list_item_spinner, parent, false);
               holder = new SpinnerHolder();
               ((SpinnerHolder) holder).spinner = (Spinner) v.findViewById(R.id.reminderInterval);
               holder.title = (TextView) v.findViewById(R.id.reminder_item_title);
               holder.content = (TextView) v.findViewById(R.id.reminder_item_value);
           }
       }

       // change item based on specific type
       if (item instanceof TimeReminderItem) {
           TimePickerHolder timePickerHolder = (TimePickerHolder) holder;
           // show am/pm based on system
           timePickerHolder.timePicker.setIs24HourView(DateFormat.is24HourFormat(context));

           TimeReminderItem timeItem = (TimeReminderItem) item;

           if (timeItem instanceof StartTimeReminderItem) {
               timePickerHolder.title.setText(context.getString(R.string.pref_activity_reminder_start));
           } else if (timeItem instanceof EndTimeReminderItem) {
               timePickerHolder.title.setText(context.getString(R.string.pref_activity_reminder_end));
           }

           // The stored time drives the summary text and the picker's hour and minute, each
           // derived by TimeFormatter.
           timePickerHolder.content.setText(TimeFormatter.formatTimeMillis(timeItem.getTime(), context));
           timePickerHolder.timePicker.setCurrentHour(TimeFormatter.hourOfDay(timeItem.getTime()));
           timePickerHolder.timePicker.setCurrentMinute(TimeFormatter.minuteOfHour(timeItem.getTime()));

           // Keeps the picker's child fields from taking focus.
           timePickerHolder.timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
           // Attached after the picker's values are set, so those set calls don't reach this new
           // listener.
           timePickerHolder.timePicker.setOnTimeChangedListener(new TimeChangeListener(this, timePickerHolder, timeItem));

       } else if (item instanceof DurationSetting) {
           SpinnerHolder spinnerHolder = (SpinnerHolder) holder;
           DurationSetting durationItem = (DurationSetting) item;

           // A new ArrayAdapter over the item's durations is built on each bind.
           ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
                   durationItem.getDurations());
           dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           spinnerHolder.spinner.setAdapter(dataAdapter);

           String minuteText = context.getString(R.string.minuteText);
           // Converts milliseconds to whole minutes by integer division, e.g. 900000 / 60 / 1000 =
           // 15, shown as 15 plus the minute word.
           spinnerHolder.content.setText((durationItem.getDuration() / 60 / 1000) + " " + minuteText);
           spinnerHolder.title.setText(context.getString(R.string.pref_activity_reminder_interval));
           // The selection is set before the item listener is attached.
           spinnerHolder.spinner.setSelection(durationItem.getSelection());

           spinnerHolder.spinner.setOnItemSelectedListener(new SpinnerItemListener(this, durationItem, spinnerHolder, minuteText));
       } else {
           // Any other item kind is returned without binding, fading or click handling.
           return v;
       }

       AlphaAnimation animation;
       // Enabled rows fade from half to full opacity and become clickable; disabled rows fade down
       // to half and get no click listener here.
       if (ReminderActivity.isReminderEnabled()) {
           animation = new AlphaAnimation(0.5f, 1.0f);
           animation.setDuration(100);
           animation.setFillAfter(true);
           v.setAnimation(animation);

           final LinearLayout content = (LinearLayout) v.findViewById(R.id.reminder_content);

           // API level 15 gets its own click handling
           if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
               v.setOnClickListener(new ReminderToggleListener(this, content, parent, position));
           } else {
               v.setOnClickListener(new ReminderAnimateListener(this, parent, content, position));
           }
       } else {
           // dim the item
           animation = new AlphaAnimation(1.0f, 0.5f);
           animation.setDuration(100);
           animation.setFillAfter(true);
           v.setAnimation(animation);
       }
       return v;
   }
}
