package com.ralnevan.global.android.social.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.graphics.ImageOptions;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.User;
import com.ralnevan.ww.android.network.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Array adapter to bind a list of User objects to a ListView.
 */
public final class PeopleAdapter extends ArrayAdapter<User> {

	/**
	 * List of users.
	 */
	private List<User> users;

	/**
	 * Layout inflater.
	 */
	LayoutInflater inflater;

	/**
	 * Layout for a list item.
	 */
	private final String itemLayout = "ralnevan_friend_picker_list_item";
	
	/**
	 * Set of colors to highlight list items.
	 */
	private int[] highlightColors = new int[]{Color.WHITE, 0xffe6edf5};
	
	/**
	 * Interface contract for the listener. It will be notified with a check
	 * state change.
	 */
	public interface SelectionListener {
		/**
		 * Called with the checkbox whose state changed; its tag holds that row's user.
		 */
		void onSelectionChanged(CompoundButton button, boolean isChecked);
	}

	/**
	 * Listener to be notified with a check state change.
	 */
	private SelectionListener selectionListener;

	/**
	 * The map to keep track of the checked state of each checkbox.
	 */
	private HashMap<String, Boolean> checkedMap;

	/**
	 * Creates a new adapter.
	 * 
	 * @param context
	 *            The current context.
	 * @param resource
	 *            The resource used to identify a list item.
	 * @param objects
	 *            The array of objects to represent in the ListView.
	 */
	public PeopleAdapter(final Context context, final int resource, final List<User> objects) {
		super(context, resource, objects);
		users = objects;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		checkedMap = new HashMap<String, Boolean>();
	}

	/**
	 * Holder data structure.
	 */
	static final class PersonHolder {
		protected TextView nameView;
		protected ImageView avatarView, emailIcon;
		protected CheckBox checkBox;
		protected User user;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		User user = users.get(position);
		PersonHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(Ralnevan.__private.getLayoutId(itemLayout), null);
			holder = new PersonHolder();
			
			Logger.debug("PeopleAdapter","currentPosition=" + position);
			Logger.debug("PeopleAdapter","userId=" + user.getId());

			if (user != null) {
				holder.nameView = (TextView) convertView
						.findViewById(Ralnevan.__private.getViewId("friend_picker_list_item_name"));
				holder.avatarView = (ImageView) convertView
						.findViewById(Ralnevan.__private.getViewId("friend_picker_list_item_user_icon"));
				holder.emailIcon = (ImageView) convertView
						.findViewById(Ralnevan.__private.getViewId("friend_picker_email_icon"));
				holder.checkBox = (CheckBox) convertView
						.findViewById(Ralnevan.__private.getViewId("friend_picker_list_item_checkbox"));
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (getSelectionListener() != null) {
							getSelectionListener().onSelectionChanged(
									buttonView, isChecked);
						}
					}
				});
				// The tag lets a selection listener find the user behind a checkbox. Reused rows
				// get the current user.
				holder.checkBox.setTag(user);
				convertView.setTag(holder);
			}
		} else {
			// Reused rows must carry the PersonHolder set at creation.
			holder = (PersonHolder) convertView.getTag();
			holder.checkBox.setTag(user);
		}

		// getView only adds false for ids it has not seen and never writes true. The checked state
		// comes from whoever updates the map returned by getCheckedMap, and it survives row
		// recycling because it is keyed by user id.
		if (!checkedMap.containsKey(user.getId())) {
			checkedMap.put(user.getId(), false);
		}
		
		// Alternates row backgrounds: even positions get white, odd positions the second color.
		int colorIndex = position % highlightColors.length;

		String url = users.get(position).getThumbnailUrl();
		if (url != null) {
			ImageLoader loader = new ImageLoader();
			loader.load(url, holder.avatarView,
					BitmapFactory.decodeResource(getContext().getResources(),
							Ralnevan.__private.getDrawableId("no_user_icon")),
					new ImageOptions(128, 0));
		} else {
			holder.avatarView.setImageResource(Ralnevan.__private.getDrawableId("no_user_icon"));
		}
		if (holder.nameView != null) {
			holder.nameView.setText(users.get(position).getNickname());
		}
		holder.user = users.get(position);
		// Detach the listener so restoring the checked state does not notify it.
		SelectionListener listener = selectionListener;
		selectionListener = null;
		// This works because the checkbox listener reads the field through getSelectionListener
		// when it fires, not when it was attached.
		holder.checkBox.setChecked(checkedMap.get(user.getId()));
		selectionListener = listener;
		// The email icon shows only for users without the app.
		holder.emailIcon.setVisibility(user.isHasApp() ? View.INVISIBLE : View.VISIBLE);
		convertView.setBackgroundColor(highlightColors[colorIndex]);

		return convertView;
	}

	/**
	 * @return the listener that is notified with a check on one of the items.
	 */
	public SelectionListener getSelectionListener() {
		return selectionListener;
	}

	/**
	 * @param listener
	 *            The selection listener that will be notified with a check
	 *            state change.
	 */
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	/**
	 * Returns the live map, so changes made through it affect the next getView.
	 */
	public HashMap<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

}
