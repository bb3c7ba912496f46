/*
 * Translates values from the underlying SDK (status enums, errors, users, billing items,
 * transactions and the balance button) into the app-side sdk types that the other classes in this
 * package hand to their callers. Every converter returns null for null input, so an absent value
 * stays absent through the whole chain. The enum converters throw IllegalArgumentException for any
 * constant they do not list. The composite converters build on the smaller ones: toTransaction
 * uses toBillingItems and toTransactionState, toBillingItems calls toBillingItem per element,
 * toBillingItem calls toItemData, and toUsers calls toUser per element.
 */
package jp.obdelor.webqroom.v2.sdk;

import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;
import java.util.List;

import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.AuthSession;
import jp.obdelor.webqroom.sdk.BalanceButtonBase;
import jp.obdelor.webqroom.sdk.BillingItemData;
import jp.obdelor.webqroom.sdk.DismissStatus;
import jp.obdelor.webqroom.sdk.ItemInfo;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.ShareParams;
import jp.obdelor.webqroom.sdk.TransactionStatus;

public class ApiConverters {
	
	/**
	 * Maps error and success onto the PickerRequest constants of the same name, so
	 * SimpleAPIStatus.success becomes PickerRequest.success.
	 */
	public static PickerRequest toDialogStatus(SimpleAPIStatus status) {
		if (status == null) {
			return null;
		}
		
		switch (status) {
		case error:
			return PickerRequest.error;
		case success:
			return PickerRequest.success;
		}
		// Reached only when status is a constant that no case above lists; the switch has no
		// default, so control falls through to here.
		throw new IllegalArgumentException("Unknown value: " + status);
	}
	
	/**
	 * Follows the same pattern as toDialogStatus, with a third constant, dismiss, also mapped by
	 * name.
	 */
	public static DismissStatus toDismissableStatus(DismissableAPIStatus status) {
		if (status == null) {
			return null;
		}
		
		switch (status) {
		case error:
			return DismissStatus.error;
		case success:
			return DismissStatus.success;
		case dismiss:
			return DismissStatus.dismiss;
		}
		throw new IllegalArgumentException("Unknown value: " + status);
	}
	
	/**
	 * Maps cancel, error and success by name into TransactionStatus, the only status type here
	 * that can carry cancel.
	 */
	public static TransactionStatus toCancelableStatus(CancelableAPIStatus status) {
		if (status == null) {
			return null;
		}
		
		switch (status) {
		case cancel:
			return TransactionStatus.cancel;
		case error:
			return TransactionStatus.error;
		case success:
			return TransactionStatus.success;
		}
		throw new IllegalArgumentException("Unknown value: " + status);
	}
	
	/**
	 * Each of the seven listed states maps to the AuthState constant with the same name; for
	 * example STATE_OPEN becomes AuthSession.AuthState.STATE_OPEN.
	 */
	public static AuthSession.AuthState toTransactionState(Transaction.TransactionState state) {
		if (state == null) {
			return null;
		}
		
		switch (state) {
		case STATE_AUTHORIZED:
			return AuthSession.AuthState.STATE_AUTHORIZED;
		case STATE_CANCELED:
			return AuthSession.AuthState.STATE_CANCELED;
		case STATE_CLOSED:
			return AuthSession.AuthState.STATE_CLOSED;
		case STATE_INVALID:
			return AuthSession.AuthState.STATE_INVALID;
		case STATE_NEW:
			return AuthSession.AuthState.STATE_NEW;
		case STATE_OPEN:
			return AuthSession.AuthState.STATE_OPEN;
		case STATE_SAME:
			return AuthSession.AuthState.STATE_SAME;
		}
		throw new IllegalArgumentException("Unknown value: " + state);
	}
	
	/**
	 * Runs in the opposite direction from the other enum converters: it takes the app-side
	 * ServerMode and returns the SDK's ServerMode.
	 */
	public static ServerMode toServerMode(jp.obdelor.webqroom.sdk.ServerMode serverMode) {
		if (serverMode == null) {
			return null;
		}
		
		switch (serverMode) {
		case PRODUCTION:
			return ServerMode.PRODUCTION;
		case STAGING:
			return ServerMode.STAGING;
		case SANDBOX:
			return ServerMode.SANDBOX;
		default:
				// Any constant of the shell's ServerMode other than the three listed is rejected here.
				throw new IllegalArgumentException("Unsupported serverMode: " + serverMode);
		}
	}
	
	public static ApiError toError(com.ralnevan.global.android.lang.Error error) {
		// Copies the code, description and cause into a new ApiError; a null error yields null
		// rather than an ApiError with empty fields.
		return (error == null) ? null : new ApiError(error.getCode(), error.getDescription(), error.getCause());
	}
	
	public static ShareParams toUser(User user) {
		if (user == null) {
			return null;
		}
		
		// Each User getter feeds the setter of the same name.
		ShareParams u = new ShareParams();
		u.setAboutMe(user.getAboutMe());
		u.setAge(user.getAge());
		u.setDisplayName(user.getDisplayName());
		u.setId(user.getId());
		u.setThumbnailUrl(user.getThumbnailUrl());
		u.setUid(user.getUid());
		
		return u;
	}
	
	public static List<ShareParams> toUsers(List<User> users) {
		if (users == null) {
			return null;
		}
		// The list is presized to the input and keeps element order. A null element becomes a null
		// entry because toUser returns null for it, and an empty input gives a new empty list, not
		// null.
		List<ShareParams> result = new ArrayList<ShareParams>(users.size());
		for (User user : users) {
			result.add(toUser(user));
		}
		return result;
		
	}
	
	public static BillingItemData toBillingItem(BillingItem item) {
		if (item == null) {
			return null;
		}
		BillingItemData billingItem = new BillingItemData();
		// The nested item goes through toItemData, so a billing item without item data yields a
		// BillingItemData whose item is null; the quantity is copied as it is.
		billingItem.setItem(toItemData(item.getItem()));
		billingItem.setQuantity(item.getQuantity());
		return billingItem;
	}
	
	public static List<BillingItemData> toBillingItems(List<BillingItem> items) {
		if (items == null) {
			return null;
		}
		// Follows the same rules as toUsers: order is kept, null elements stay null, and an empty
		// list gives an empty list.
		List<BillingItemData> result = new ArrayList<BillingItemData>(items.size());
		for (BillingItem item : items) {
			result.add(toBillingItem(item));
		}
		return result;
		
	}
	
	public static ItemInfo toItemData(ItemData data) {
		if (data == null) {
			return null;
		}
		// Copies the five fields getter-to-setter by name.
		ItemInfo itemData = new ItemInfo();
		itemData.setDescription(data.getDescription());
		itemData.setId(data.getId());
		itemData.setImageUrl(data.getImageUrl());
		itemData.setName(data.getName());
		itemData.setPrice(data.getPrice());
		
		return itemData;
	}
	
	public static AuthSession toTransaction(Transaction data) {
		if (data == null) {
			return null;
		}
		
		// As in toUser, each Transaction getter feeds the setter of the same name. Items and state go
		// through their own converters, so a null there stays null.
		AuthSession t = new AuthSession();
		t.setComment(data.getComment());
		t.setId(data.getId());
		t.setItems(toBillingItems(data.getItems()));
		t.setPublished(data.getPublished());
		t.setState(toTransactionState(data.getState()));
		t.setTransactionId(data.getTransactionId());
		t.setUid(data.getUid());
		t.setUpdated(data.getUpdated());
		
		return t;
	}
	
	public static BalanceButtonBase toBalanceButtonView(BalanceButton button) {
		// Wraps rather than copies: the returned view delegates to this same BalanceButton
		// instance, so later changes to the button show through it.
		return (button == null) ? null : new BalanceButtonView(button);
		
	}
}
