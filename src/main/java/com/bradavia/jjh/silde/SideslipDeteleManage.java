/*
 * Gives one list row a swipe-to-reveal delete action. A horizontal drag on the row moves its main
 * and delete layouts together, and on release they snap open or closed. A tap on the main part
 * closes the row. A tap on the delete part collapses the row, then calls the adapter's
 * sideslipDetele with its position. max, the open distance, starts at 150 and becomes the delete
 * view's measured width. The static listMove flag lets the list's touch listener swallow events
 * while a row is dragged.
 */
package com.bradavia.jjh.silde;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.CarGoodsAdapter;

public class SideslipDeteleManage {

    private ListView listView;
    private View view;
    private int position;
    private CarGoodsAdapter apdater;
    /**
     * This is the open offset and the base for the drag threshold; when it is 0, the row's touch
     * handling is off.
     */
    private float max = 150f;
    /** One flag for every row: the list's listener is the last row's, so it must see any row's drag. */
    private static boolean listMove;

    /**
     * All listeners are attached here; position is kept for the delete callback.
     */
    public SideslipDeteleManage(View parentview, ListView listView, int position, CarGoodsAdapter apdater) {
        this.listView = listView;
        this.view = parentview;
        this.position = position;
        this.apdater = apdater;
        init();
    }

    private void init() {
        final LinearLayout mainview = (LinearLayout) view
                .findViewById(R.id.ll_mainlayout);
        final LinearLayout deleteview = (LinearLayout) view
                .findViewById(R.id.ll_deletelayout);
        ParentOnTouchLinearLayout root = (ParentOnTouchLinearLayout) view
                .findViewById(R.id.ll_item);
        ViewTreeObserver vto = deleteview.getViewTreeObserver();
        // Runs once after layout and then unregisters itself, so max follows the delete view's
        // real width instead of the 150 default.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    deleteview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    deleteview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                max = deleteview.getWidth();
            }
        });

        // Clears any slide or collapse that earlier animations left on this view, so the row
        // starts closed and at full height.
        mainview.setTranslationX(0f);
        deleteview.setTranslationX(0f);
        view.setScaleY(1f);
        view.setTranslationY(0);

        final View finalView = view;
        deleteview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the row vertically over 600 ms; the adapter is called only when the
                // animation ends.
                ObjectAnimator anim = ObjectAnimator.ofFloat(finalView, "scaleY", 1f, 0f);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        apdater.sideslipDetele(position);
                    }
                });
                anim.setDuration(600)
                        .start();
            }
        });

        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a slid row is animated back; a tap on a closed row does nothing.
                if (Math.abs(mainview.getTranslationX()) > 0f) {
                    ObjectAnimator
                            .ofFloat(mainview, "translationX",
                                    mainview.getTranslationX(), 0f)
                            .setDuration(600).start();
                    ObjectAnimator
                            .ofFloat(deleteview, "translationX",
                                    deleteview.getTranslationX(), 0f)
                            .setDuration(600).start();
                }
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: x stays -1 until the first move records its raw x and the row's
            // starting offset.
            float mx, x = -1, diff, start;
            boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // With max 0 the listener returns false and consumes nothing.
                if (max != 0f) {
                    result = true;
                    switch (event.getAction()) {
                        // Down is consumed but records nothing; the first move sets the anchor
                        // instead.
                        case MotionEvent.ACTION_DOWN:

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            x = -1;
                            // Cleared on every release so the list stops swallowing events.
                            listMove = false;
                            if (isMove) {
                                isMove = false;
                                // diff was measured from the anchor; adding start gives the row's
                                // absolute offset. An open row at -150 dragged right by 100 ends
                                // at -50 and closes.
                                diff += start;
                                // On release, a row slid left beyond half of max snaps open at
                                // -max, anything else closes. With max 150: diff -80 opens, diff -60
                                // closes.
                                if (-diff > max * 0.5) {
                                    ObjectAnimator
                                            .ofFloat(mainview, "translationX",
                                                    diff, -max).setDuration(600)
                                            .start();
                                    ObjectAnimator
                                            .ofFloat(deleteview, "translationX",
                                                    diff, -max).setDuration(600)
                                            .start();
                                } else if (diff > max * 0.5) {
                                    // An offset right of the row's current position is clamped to
                                    // that position, so the closing animation starts where the row
                                    // actually is.
                                    if ((mainview.getTranslationX() > 0)
                                            && diff > mainview.getTranslationX())
                                        diff = mainview.getTranslationX();
                                    ObjectAnimator
                                            .ofFloat(mainview, "translationX",
                                                    diff, 0).setDuration(600)
                                            .start();
                                    ObjectAnimator
                                            .ofFloat(deleteview, "translationX",
                                                    diff, 0).setDuration(600)
                                            .start();
                                } else {
                                    ObjectAnimator
                                            .ofFloat(mainview, "translationX",
                                                    diff, 0).setDuration(600)
                                            .start();
                                    ObjectAnimator
                                            .ofFloat(deleteview, "translationX",
                                                    diff, 0).setDuration(600)
                                            .start();
                                }
                            } else {
                                // 未滑动时不消费事件
                                return false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (x == -1) {
                                // The anchor is set on the first move of the gesture, since
                                // ACTION_DOWN records nothing.
                                x = event.getRawX();
                                start = mainview.getTranslationX();
                            }
                            mx = event.getRawX();

                            diff = mx - x;
                            // Movement under 30% of max is ignored (45 px with max 150), so small
                            // jitters do not slide the row.
                            if (Math.abs(diff) > max * 0.3) {
                                isMove = true;
                                listMove = true;
                                // Both layouts get the same offset, so the delete part moves in
                                // step with the main part.
                                mainview.setTranslationX(start + diff);
                                deleteview.setTranslationX(start + diff);
                            }
                            break;
                        default:
                            break;
                    }
                }

                return result;
            }
        });

        // Returning true skips the ListView's own touch handling, so the list cannot scroll while
        // any row is dragged.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return listMove;
                    default:
                        return listMove;
                }
            }
        });
    }
}
