// Stands in for ResideMenuItem of the app's customised AndroidResideMenu copy (com.special.ResideMenu, not served
// by any registry): one row of the side menu with an icon, a title and a badge with the count of new entries.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatro.gameshow.model.User;

public class ResideMenuItem extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mNewCount;

    /** user is null when nobody is logged in: the title is then dimmed. */
    public ResideMenuItem(Context context, int icon, String title, User user) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(0, pad, 0, pad);
        setClickable(true);

        mIcon = new ImageView(context);
        mIcon.setImageResource(icon);
        int size = (int) (24 * density);
        addView(mIcon, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitle.setTextColor(user != null ? Color.WHITE : Color.GRAY);
        mTitle.setPadding(pad, 0, pad, 0);
        addView(mTitle);

        mNewCount = new TextView(context);
        mNewCount.setTextColor(Color.WHITE);
        mNewCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mNewCount.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(9 * density);
        mNewCount.setBackground(badge);
        mNewCount.setMinWidth((int) (18 * density));
        mNewCount.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        mNewCount.setVisibility(GONE);
        addView(mNewCount);
    }

    /** Number of new entries shown in the badge; 0 hides it. */
    public void setNewCount(int count) {
        if (count > 0) {
            mNewCount.setText(count > 99 ? "99+" : String.valueOf(count));
            mNewCount.setVisibility(VISIBLE);
        } else {
            mNewCount.setVisibility(GONE);
        }
    }
}
