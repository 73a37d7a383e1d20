/*
 * Stacks the splash artwork under a centred error panel that holds a message and a retry button,
 * which runs the supplied Runnable. loading() shows the view, hides the panel and resets progress
 * to zero. error() shows the panel over the artwork and leaves the progress as it was. The
 * constructor ends in the loading state.
 */
package com.fenrofen.nativeapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SplashView extends FrameLayout {
    private final SplashArtworkView artwork;
    private final LinearLayout errorPanel;

    SplashView(Activity activity, Runnable retry) {
        super(activity);
        artwork = new SplashArtworkView(activity);
        addView(artwork, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorPanel = new LinearLayout(activity);
        errorPanel.setOrientation(LinearLayout.VERTICAL);
        errorPanel.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        errorPanel.setPadding(24, 12, 24, 12);
        errorPanel.setBackgroundColor(0xe6101018);

        TextView error = new TextView(activity);
        error.setText(R.string.load_error);
        error.setTextColor(Color.WHITE);
        error.setGravity(Gravity.CENTER);
        errorPanel.addView(error);

        Button btn = new Button(activity);
        btn.setText(R.string.retry);
        // A click only runs retry, so returning to the loading state is left to that Runnable or
        // its caller through loading().
        btn.setOnClickListener(v -> retry.run());
        errorPanel.addView(btn);
        // Added after the artwork so it draws on top.
        addView(errorPanel,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading();
    }

    void setProgress(int value) { artwork.setProgress(value); }

    void loading() {
        setVisibility(VISIBLE);
        errorPanel.setVisibility(GONE);
        artwork.setProgress(0);
    }

    void error() {
        setVisibility(VISIBLE);
        // Progress is left unchanged, so the partly filled bar stays visible behind the panel.
        errorPanel.setVisibility(VISIBLE);
    }
}
