package com.ralnevan.ww.android.bank.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.global.android.bank.AnalyticsProvider;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;
import com.ralnevan.global.android.util.Logger;

/**
 * The balance button: shows the balance Balance fetches (and every refresh after a coin purchase);
 * a tap opens the bank screen, and the balance is fetched again when it closes.
 */
public class BalanceButtonView extends BalanceButton {
    private final Activity activity;
    private String text = "";
    private final Balance.Callback shower = new Balance.Callback() {
        @Override
        public void onSuccess(int balance, String url, String name) {
            show(balance + " " + name);
        }

        @Override
        public void onError(Error error) {
            Logger.error("BalanceButtonView", "no balance: " + error.getMessage());
        }
    };

    public BalanceButtonView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IBankAnalyticsManager analytics = AnalyticsProvider.getInstance().getAnalyticsManager(true, false);
                analytics.reportBankBalanceButtonClick();
                USBankActivity.launch(BalanceButtonView.this.activity, analytics, new OnDialogResponseHandler() {
                    @Override
                    public void onDismiss() {
                        update();
                    }

                    @Override
                    public void onError(Error error) {
                        Logger.error("BalanceButtonView", "bank screen: " + error.getMessage());
                    }
                });
            }
        });
    }

    /** Sizes the button and fetches the balance. */
    public void initialize(int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        show(text);
        update();
    }

    @Override
    public void update() {
        Balance.fetch(shower);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Balance.watch(shower);
    }

    @Override
    protected void onDetachedFromWindow() {
        Balance.unwatch(shower);
        super.onDetachedFromWindow();
    }

    /** The button's picture: the text on a plain coin-coloured face. */
    private void show(String balanceText) {
        text = balanceText;
        ViewGroup.LayoutParams size = getLayoutParams();
        Bitmap face = Bitmap.createBitmap(Math.max(1, size.width), Math.max(1, size.height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.drawColor(Color.rgb(230, 180, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(face.getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, face.getWidth() / 2f, face.getHeight() * 0.7f, paint);
        setImageBitmap(face);
        setContentDescription(text);
    }
}
