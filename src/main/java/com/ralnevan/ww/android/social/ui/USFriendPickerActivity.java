/*
 * launch stores the callback in a static slot; onCreate moves it into the instance and clears the
 * slot, so only the int limit travels in the Intent. onCreate then fetches the session user's
 * friends, up to FRIENDS_LIMIT, under a progress dialog, builds the PeopleAdapter and wires its
 * check changes to select. The adapter's checked map, keyed by user id, is the only record of
 * checks: select writes it, checkedCount and showLeft read it, and checked filters the adapter's
 * users by it. Every exit goes through answer, which clears the callback before calling it.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.adapters.PeopleAdapter;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend picker: lists the player's friends (the e-mail icon marks friends without the game),
 * lets up to maxSelected of them be checked (0: any number), and on confirm answers the callback
 * with the checked friends who have the game (picked) and those who don't (invited). Back or
 * closing answers dismiss, a failed friend list error; the callback hears exactly once.
 */
public class USFriendPickerActivity extends Activity {
    /** How many friends the list shows. */
    private static final int FRIENDS_LIMIT = 100;
    /** The open picker's callback; the SDK's one screen slot lets only one picker open at a time. */
    private static Service.IOpenFriendPickerCallback pending;

    public static void launch(Activity activity, int maxSelected, Service.IOpenFriendPickerCallback callback) {
        // The slot is set before startActivity so that the new screen's onCreate finds it.
        pending = callback;
        activity.startActivity(new Intent(activity, USFriendPickerActivity.class).putExtra("maxSelected", maxSelected));
    }

    private Service.IOpenFriendPickerCallback callback;
    private int maxSelected;
    private PeopleAdapter adapter;
    private TextView friendsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Moving the callback out of the static slot and clearing the slot keeps the slot from
        // holding it once this screen has it.
        callback = pending;
        pending = null;
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_friend_picker"));
        // Defaults to 0 when the extra is absent, meaning no limit: the count labels are hidden
        // and select accepts every check.
        maxSelected = getIntent().getIntExtra("maxSelected", 0);
        TextView chooseUpTo = (TextView) findViewById(Ralnevan.__private.getViewId("friendPickerChooseUpToTextView"));
        friendsLeft = (TextView) findViewById(Ralnevan.__private.getViewId("friendPickerFriendsLeftTextView"));
        if (maxSelected > 0) {
            chooseUpTo.setText(getString(Ralnevan.__private.getStringId("choose_up_to"), maxSelected));
        } else {
            chooseUpTo.setVisibility(View.GONE);
            friendsLeft.setVisibility(View.GONE);
        }
        findViewById(Ralnevan.__private.getViewId("friendPickerConfirmButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        final ListView list = (ListView) findViewById(android.R.id.list);
        final ProgressDialog progress = ProgressDialog.show(this, null,
            getString(Ralnevan.__private.getStringId("fetching_friends")));
        // Asks from offset 0 for FRIENDS_LIMIT friends; the offset and total in the answer are not
        // used, so only the first 100 friends are listed.
        People.getFriends(Ralnevan.__private.getSession().getUser(), 0, FRIENDS_LIMIT, new People.IGetFriendsCallback() {
            @Override
            public void onComplete(SimpleAPIStatus status, Error error, List<User> users, int offset, int total) {
                progress.dismiss();
                // A failed fetch closes the picker and hands the callback the error with null
                // lists.
                if (status != SimpleAPIStatus.success) {
                    answer(DismissableAPIStatus.error, error, null, null);
                    return;
                }
                adapter = new PeopleAdapter(USFriendPickerActivity.this,
                    Ralnevan.__private.getLayoutId("ralnevan_friend_picker_list_item"), users);
                adapter.setSelectionListener(new PeopleAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(CompoundButton button, boolean isChecked) {
                        select(button, isChecked);
                    }
                });
                list.setAdapter(adapter);
                showLeft();
            }
        });
    }

    /** A check beyond maxSelected is taken back. */
    private void select(CompoundButton button, boolean isChecked) {
        // With maxSelected 3 and three friends checked, a fourth check is set back to false and
        // the map is left unchanged; unchecking is always accepted.
        if (isChecked && maxSelected > 0 && checkedCount() >= maxSelected) {
            button.setChecked(false);
            return;
        }
        // The button's tag holds its User, and the entry is keyed by that user's id; an uncheck
        // stores false instead of removing the entry.
        adapter.getCheckedMap().put(((User) button.getTag()).getId(), isChecked);
        showLeft();
    }

    private void showLeft() {
        if (maxSelected > 0) {
            // Shows maxSelected minus checkedCount; with 5 allowed and 2 checked it shows 3.
            friendsLeft.setText(getString(Ralnevan.__private.getStringId("friends_left"), maxSelected - checkedCount()));
        }
    }

    private int checkedCount() {
        int count = 0;
        // Counts only true entries, because unchecked friends stay in the map as false.
        for (Boolean isChecked : adapter.getCheckedMap().values()) {
            count += isChecked ? 1 : 0;
        }
        return count;
    }

    /** The checked friends with the game (hasApp) or without it. */
    private List<User> checked(boolean hasApp) {
        List<User> users = new ArrayList<User>();
        // The adapter null check lets confirm run before the friend list arrives, which answers
        // with two empty lists.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            User user = adapter.getItem(i);
            // Boolean.TRUE.equals treats a user with no map entry the same as an unchecked one.
            if (user.isHasApp() == hasApp && Boolean.TRUE.equals(adapter.getCheckedMap().get(user.getId()))) {
                users.add(user);
            }
        }
        return users;
    }

    private void confirm() {
        answer(DismissableAPIStatus.success, null, checked(true), checked(false));
    }

    @Override
    public void onBackPressed() {
        answer(DismissableAPIStatus.dismiss, null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish answers here, not a destroy for a configuration change; after
        // confirm, back or an error the callback is already null, so this adds nothing.
        if (isFinishing()) {
            answer(DismissableAPIStatus.dismiss, null, null, null);
        }
    }

    private void answer(DismissableAPIStatus status, Error error, List<User> picked, List<User> invited) {
        // The field is cleared before the call, so the callback answers once even when a later
        // path, such as finish followed by onDestroy, comes back here.
        if (callback != null) {
            Service.IOpenFriendPickerCallback c = callback;
            callback = null;
            c.onComplete(status, error, picked, invited);
        }
        finish();
    }
}
