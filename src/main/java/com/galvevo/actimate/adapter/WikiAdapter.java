/*
 * List adapter for help entries. It converts two parallel string-array resources from HTML into
 * styled text once, at construction, then binds each row's title and body using fonts from
 * FontManager. Every row gets a WikiItemClickListener that expands or collapses its body, and that
 * listener calls applyRotationStyle so every arrow rotation looks the same.
 */
package com.galvevo.actimate.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.model.FontManager;

public class WikiAdapter extends BaseAdapter {

	private FontManager fonts;
	private int count;
	private Spanned[] titles, contents;
	private Context context;

	public WikiAdapter(Context context, int titleId, int contentId) {
		this.context = context;
		// The row count comes from the title array alone. loadTexts indexes the content array with
		// the same count, so a shorter content array throws.
		count = context.getResources().getStringArray(titleId).length;
		fonts = FontManager.getInstance(context);

		titles = loadTexts(context, titleId);
		contents = loadTexts(context, contentId);
	}

	final void applyRotationStyle(RotateAnimation animation) {
		animation.setInterpolator(new LinearInterpolator());
		// A 100 ms linear turn; fillAfter keeps the arrow at its end angle after the animation
		// stops.
		animation.setDuration(100);
		animation.setFillAfter(true);
	}

	/**
	 * count must already be set, because it sizes the result and bounds the loop.
	 */
	private Spanned[] loadTexts(Context context, int textId) {
		Spanned[] texts = new Spanned[count];
		for (int i = 0; i < count; i++) {
			texts[i] = Html.fromHtml(context.getResources().getStringArray(textId)[i]);
		}
		return texts;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Items are not exposed: getItem returns null and every id is 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wiki_list_item, parent, false);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) convertView.findViewById(R.id.wiki_content);
		tvTitle.setTypeface(fonts.titleFont);
		tvContent.setTypeface(fonts.bodyFont);
		tvTitle.setText(titles[position]);
		tvContent.setText(contents[position]);

		// A new listener is set on every bind, replacing the one a recycled view carried.
		convertView.setOnClickListener(new WikiItemClickListener(this, parent));

		return convertView;
	}

}
