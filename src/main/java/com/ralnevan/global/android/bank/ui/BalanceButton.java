package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.widget.ImageButton;

/** A button showing the player's coin balance; update() fetches the balance again. */
public abstract class BalanceButton extends ImageButton {
    public BalanceButton(Context context) {
        super(context);
    }

    public abstract void update();
}
