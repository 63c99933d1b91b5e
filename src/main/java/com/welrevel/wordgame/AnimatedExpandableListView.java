package com.welrevel.wordgame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with their child rows growing from or
 * shrinking to the group's row. Its adapter must be an AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    /**
     * Expands the group at once; its child rows then grow in over the animation's duration.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        adapter.startAnimation(groupPosition, true);
        postDelayed(() -> adapter.stopAnimation(groupPosition), ANIMATION_DURATION);
        return expandGroup(groupPosition);
    }

    /**
     * Shrinks the group's child rows, and collapses the group when they are gone.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        adapter.startAnimation(groupPosition, false);
        adapter.notifyDataSetChanged();
        postDelayed(() -> {
            adapter.stopAnimation(groupPosition);
            collapseGroup(groupPosition);
        }, ANIMATION_DURATION);
        return true;
    }

    /**
     * Hands the children to getRealChildrenCount and getRealChildView, and animates the rows of a
     * group that is opening or closing.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Group position to true while it expands, false while it collapses.
         */
        private final SparseBooleanArray animating = new SparseBooleanArray();

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        private void startAnimation(int groupPosition, boolean expanding) {
            animating.put(groupPosition, expanding);
        }

        private void stopAnimation(int groupPosition) {
            animating.delete(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            int index = animating.indexOfKey(groupPosition);
            if (index < 0) {
                // A recycled row may still carry the animation of another group.
                view.clearAnimation();
            } else if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
                float from = animating.valueAt(index) ? 0 : 1;
                Animation animation = new ScaleAnimation(1, 1, from, 1 - from);
                animation.setDuration(ANIMATION_DURATION);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
            return view;
        }
    }
}
