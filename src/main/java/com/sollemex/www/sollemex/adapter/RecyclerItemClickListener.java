/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks using a
 * GestureDetector, without consuming the touches. onInterceptTouchEvent feeds each event to the
 * detector and reports a click when the detector signals a single tap. Long presses are reported
 * from inside the detector's callback. Both cases find the row under the touch point and pass it
 * along with its position.
 */
package com.sollemex.www.sollemex.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements  RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     final OnItemClickListener listener){
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Nothing is reported when the press lands on empty space between rows or when no
                // listener was given.
                if(view != null && listener != null){
                    listener.onItemLongClick(view, recyclerView.getChildPosition(view));
                }
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        if(gestureDetector.onTouchEvent(e) && view != null && listener != null){
            listener.onItemClick(view, rv.getChildPosition(view));
        }
        // Always false, so the RecyclerView keeps every event for scrolling and its children still
        // get their touches. As a result, this listener's onTouchEvent is never handed events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
