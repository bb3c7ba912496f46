/*
 * Binds a list of avatar URL strings to picker item views. The adapter inflates and recycles views
 * and caches the icon in an AvatarHolder tag. Click handling and image loading are delegated to
 * AvatarCallbacks for each URL.
 */
package com.ralnevan.global.android.social.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

public final class AvatarAdapter extends ArrayAdapter<String> {
	
	/**
	 * The same list is given to the ArrayAdapter super constructor, so the row count and getView
	 * read one list.
	 */
	private List<String> avatarUrls;
	
	LayoutInflater inflater;
		
	private AvatarCallbacks callbacks;
	
	/**
	 * The callbacks are the only place a click listener or icon image comes from; the adapter
	 * itself loads nothing.
	 */
	public interface AvatarCallbacks {
		public View.OnClickListener getClickListener(String currentUrl);
		public void bindIcon(ImageView icon, String url);
	}
	
	public AvatarAdapter(Context context, List<String> avatarUrls, AvatarCallbacks callbacks) {
		super(context, 0, avatarUrls);
		this.avatarUrls = avatarUrls;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.callbacks = callbacks;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String url = avatarUrls.get(position);
		ImageView icon;
		
		if (convertView == null) {
			// Inflation happens only when the list has no recycled view to offer.
			convertView = inflater.inflate(Ralnevan.__private.getLayoutId("ralnevan_avatar_picker_item"), null);

			icon = (ImageView) convertView.findViewById(Ralnevan.__private.getViewId("icon"));
			
			AvatarHolder holder = new AvatarHolder();
			
			Logger.debug("AvatarAdapter","currentPosition=" + position);
			Logger.debug("AvatarAdapter","icon=" + url);

			holder.icon = icon;
			convertView.setTag(holder);
			// On a fresh view the listener is set only for a non-null URL. The reuse branch below
			// sets it unconditionally.
			if (url != null) {
				icon.setOnClickListener(callbacks.getClickListener(url));
			}
		} else {
			AvatarHolder holder = (AvatarHolder) convertView.getTag();
			// A recycled view may have shown another URL, so its listener is replaced for this
			// position.
			holder.icon.setOnClickListener(callbacks.getClickListener(url));
			icon = holder.icon;
		}
		// Runs on both paths so every bind, fresh or recycled, reloads the icon for the current
		// URL.
		callbacks.bindIcon(icon, url);

		return convertView;
	}

	/**
	 * Holder data structure.
	 */
	static final class AvatarHolder {
		protected ImageView icon;
	}
}
