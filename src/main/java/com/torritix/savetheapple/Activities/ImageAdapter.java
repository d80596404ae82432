/*
 * Builds the level grid cells: one numbered MyTextView for each entry of EnemyFruit.enemies, a
 * quarter of the screen wide and an eighth tall. A cell shows that enemy's drawable when its level
 * is unlocked and a transparent background otherwise. Views are recycled through a ViewHolder kept
 * as the view tag, and maxLevel is fixed at construction, so the activity builds a new adapter
 * whenever it changes.
 */
package com.torritix.savetheapple.Activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.MyTextView;

class ImageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The screen size is read once for cell sizing; for example, 1080 by 1920 pixels gives cells
     * of 270 by 240.
     */
    private int screenWidth, screenHeight, maxLevel;

    ImageAdapter(Context c, int maxLevel) {
        mContext = c;
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        this.maxLevel = maxLevel;
    }

    @Override
    public int getCount() {
        return EnemyFruit.enemies.length;
    }

    @Override
    public Object getItem(int position) {
        // Clicks are handled by position only, so no item objects or ids are supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            MyTextView textView = new MyTextView(mContext);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            textView.setTypeface(MyTextView.myTypeface, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 4, screenHeight / 8));
            // One density-independent pixel of padding, converted to pixels, separates
            // neighbouring backgrounds.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.view = textView;
            view = textView;
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled view already carries its holder; only the text and background are reset
            // below, because they depend on position.
            holder = (ViewHolder) view.getTag();
        }

        holder.view.setText(String.format("%d", position + 1));
        if (position < maxLevel) {
            holder.view.setBackgroundResource(EnemyFruit.enemies[position]);
        } else {
            // The background must be cleared here, since a recycled cell may still carry an
            // unlocked enemy drawable.
            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    public static class ViewHolder {
        MyTextView view;
    }

}
