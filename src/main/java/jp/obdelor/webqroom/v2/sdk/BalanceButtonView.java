/*
 * Adapts an SDK BalanceButton to the app's BalanceButtonBase by holding the button and passing
 * getButton and update through to it.
 */
package jp.obdelor.webqroom.v2.sdk;

import android.widget.ImageButton;

import com.ralnevan.global.android.bank.ui.BalanceButton;

import jp.obdelor.webqroom.sdk.BalanceButtonBase;

public class BalanceButtonView extends BalanceButtonBase {
	
	private BalanceButton button;
	
	public BalanceButtonView(BalanceButton button) {
		this.button = button;
	}
	
	@Override
	public ImageButton getButton() {
		return button;
	}
	
	@Override
	public void update() {
		button.update();
	}
}
