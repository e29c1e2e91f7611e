/*
 * Shows a draggable button in a system overlay window, with a chat bubble popup that can appear
 * beside it. onCreate inflates both layouts and adds the button to the WindowManager. The touch
 * listener drags the button by rewriting mParams.x/y, and on release updateView snaps it to the
 * nearest screen edge and schedules a fade. A tap without a drag sends "notifyOpenClubChat"
 * through AndroidNDKHelper. updatePopupWindow and updatePopupPos read the same mParams.x to place
 * the bubble on the side facing the screen centre. The fade and the bubble's auto-dismiss both run
 * as delayed posts on mHandler, which onDestroy clears before removing the view; onPause, onResume
 * and onVisible only toggle the button's visibility.
 */
package com.pelnelio.base.tools.assistive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnelio.cocos2dx.R;
import com.easyndk.classes.AndroidNDKHelper;

/**
 * Floating button drawn over other windows through WindowManager, plus a popup chat bubble beside
 * it. Must be created on a thread with a Looper, because its Handler binds to that thread.
 */
public class AssistiveTouch implements View.OnKeyListener {

    // 定义浮动窗口布局
    private View mChatView;
    private TextView mChatText;
    private View mTouchView;
    private Button mTouchButton;
    private WindowManager.LayoutParams mParams = null;
    /**
     * Latest raw (screen) touch coordinates, refreshed on every touch event before the switch.
     */
    private float x;
    private float y;
    /**
     * Finger offset inside the button at ACTION_DOWN, truncated to whole pixels. It is reset to 0
     * on release, and the fade runnable reads 0,0 as no touch in progress.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private WindowManager wm = null;

    private Activity mContext = null;
    private PopupWindow pop = null;
    /**
     * Set by any ACTION_MOVE, however small. It is returned from onTouch, so after a drag the
     * release is consumed and the Button never turns it into a click.
     */
    private boolean isMoving = false;
    private final Handler mHandler = new Handler();
    private Runnable mFadeRun = null;
    /**
     * Must run before most other methods, which use the views, wm and mParams it sets up. The chat
     * bubble is inflated before createView attaches the button.
     */
    @SuppressLint("InflateParams")
    public void onCreate(Activity context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
        mTouchView = inflater.inflate(R.layout.assistive_touch, null);
        mTouchButton = (Button) mTouchView.findViewById(R.id.ass_btn);


        this.initChatBubble();
        this.createView();
    }

    private void initChatBubble(){
        LayoutInflater inflater = LayoutInflater.from(this.mContext.getApplicationContext());
        mChatView = inflater.inflate(R.layout.assistive_chat, null);
        mChatText = (TextView) mChatView.findViewById(R.id.ass_btn_chat);
        // The popup is created focusable in updatePopupWindow, so this view can receive the back
        // and home keys handled in onKey.
        mChatView.setOnKeyListener(this);
    }

    @SuppressWarnings("deprecation")
    private void createView() {

        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT places the button above other apps, which needs the overlay
        // permission. FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, the same
        // frame as getRawX/getRawY, so the drag maths needs no conversion.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;

        wm.addView(mTouchView, mParams);

        mTouchButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Takes effect at the next updateViewLayout, which a move or the release
                        // performs.
                        mParams.alpha = 1.0f;
                        isMoving = false;
                        mTouchStartX = (int) event.getX();
                        mTouchStartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMoving = true;
                        updateViewPosition();
                        updatePopupPos();
                        break;
                    case MotionEvent.ACTION_UP:
                        updateView();
                        // Zeroing marks the touch as finished for the fade check in the runnable
                        // that updateView, called just above, has scheduled.
                        mTouchStartX = mTouchStartY = 0;
                        break;
                }
                // On ACTION_DOWN this is false, so the Button still sees the press. On ACTION_UP
                // it is true after a drag, which keeps the click listener from firing.
                return isMoving;
            }
        });

        mTouchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNDKHelper.SendMessageWithParameters("notifyOpenClubChat", null);
            }
        });

    }

    /**
     * Keeps an open bubble beside the button during a drag. On the right half it is shifted left
     * by its own width, otherwise right by the button's width; -1 keeps the popup's current width
     * and height. Only the background drawable and left padding change with the side.
     */
    public void updatePopupPos(){
        int screenWidth = wm.getDefaultDisplay().getWidth();
        if(pop != null) {
            if (mParams.x >= screenWidth/2) {
                pop.update(-mChatView.getWidth(), 0, -1, -1);
                mChatText.setBackgroundResource(R.drawable.assistive_view_leftk);
                mChatText.setPadding(20, mChatText.getPaddingTop(), mChatText.getPaddingRight(), mChatText.getPaddingBottom());
            } else {
                pop.update(mTouchButton.getWidth(), 0, -1, -1);
                mChatText.setBackgroundResource(R.drawable.assistive_view_rightk);
                mChatText.setPadding(60, mChatText.getPaddingTop(), mChatText.getPaddingRight(), mChatText.getPaddingBottom());
            }
        }
    }

    /**
     * Any open bubble is dismissed first, so a new one is always built, and the side is chosen by
     * the button's x against half the screen width. Each call posts its own 5 s dismiss runnable,
     * which closes whichever bubble is open when it fires.
     */
    public void updatePopupWindow(String content){
        int screenWidth = wm.getDefaultDisplay().getWidth();
        if(pop != null){
            pop.dismiss();
            pop = null;
        }

        if (mParams.x >= screenWidth/2) {
            if(pop == null) {
                // Measured with its text, so that the bubble sits to the left of the button.
                mChatText.setText(content);
                mChatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                pop = new PopupWindow(mChatView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                // The measured width moves the bubble left of the button, and the negative button
                // height lifts it from below the anchor up to the button's row.
                pop.showAsDropDown(mTouchButton, -mChatView.getMeasuredWidth(), -mTouchButton.getHeight());
                // Applied after showing, so the pop.update() below is what pushes the flag and the
                // transparent background to the open window.
                pop.setTouchable(false);
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); //设置背景色
                pop.setBackgroundDrawable(dw);
                pop.update();
                mChatText.setBackgroundResource(R.drawable.assistive_view_leftk);

                Runnable run = new Runnable() {
                    @Override
                    public void run(){
                        if (null!= pop && pop.isShowing()){
                            pop.dismiss();
                            pop = null;
                        }
                    }
                };
                mHandler.postDelayed(run, 5000);
            }
        }else{
            if(pop == null) {
                pop = new PopupWindow(mChatView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                pop.showAtLocation(mTouchView,Gravity.LEFT,mTouchButton.getWidth(),0);
                pop.setTouchable(false);
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); //设置背景色
                pop.setBackgroundDrawable(dw);
                pop.update();
                mChatText.setBackgroundResource(R.drawable.assistive_view_rightk);

                Runnable run = new Runnable() {
                    @Override
                    public void run(){
                        if (null!= pop && pop.isShowing()){
                            pop.dismiss();
                            pop = null;
                        }
                    }
                };
                mHandler.postDelayed(run, 5000);
            }
        }

        // Sets the text for both branches; the left-side bubble gets it only here, after it is
        // already shown.
        if (mChatText != null) {
            mChatText.setText(content);
        }
    }

    private void updateViewPosition() {
        // Subtracting the grab offset keeps the same point of the button under the finger.
        mParams.x = (int) (x - mTouchStartX);
        mParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(mTouchView, mParams);
    }


    /**
     * Snaps the released button to whichever edge is relatively closer. For each axis, the
     * distance to its nearer edge is divided by half that screen dimension, giving 0 at the edge
     * and 1 at the centre. If the vertical ratio is larger, the button goes to the left or right
     * edge; otherwise, ties included, it goes to the top or bottom, with half the button past the
     * edge. Example on 1080x1920 with a 100-pixel button released at (900, 300): lyValue = 300/960
     * = 0.3125 and lxValue = 180/540 ≈ 0.333, so y becomes -50 and x stays 900.
     */
    @SuppressWarnings("deprecation")
    private void updateView() {

        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        if (mParams.x >= screenWidth/2) {
            float lyValue = 0;
            if(mParams.y >= screenHeight/2){
                 lyValue = (float)(screenHeight - mParams.y)/(float)(screenHeight/2);
            }else{
                lyValue = (float)(mParams.y)/(float)(screenHeight/2);
            }
            float lxValue = (float)(screenWidth-mParams.x)/(float)(screenWidth/2);
            if (mParams.y >= screenHeight / 2) {
                if (lyValue > lxValue) {
                    mParams.x = screenWidth - mTouchButton.getWidth()/2;
                } else {
                    mParams.y = screenHeight - mTouchButton.getHeight()/2;
                }
            }else{
                if(lyValue > lxValue){
                    mParams.x = screenWidth - mTouchButton.getWidth()/2;
                }else{
                    mParams.y = (-mTouchButton.getHeight()/2);
                }
            }
        } else {
            float lyValue = 0;
            if(mParams.y >= screenHeight/2){
                lyValue = (float)(screenHeight - mParams.y)/(float)(screenHeight/2);
            }else{
                lyValue = (float)(mParams.y)/(float)(screenHeight/2);
            }
            float lxValue = (float)(mParams.x)/(float)(screenWidth/2);
            if (mParams.y >= screenHeight / 2) {
                if (lyValue > lxValue) {
                    mParams.x = (-mTouchButton.getWidth()/2);
                } else {
                    mParams.y = screenHeight - mTouchButton.getHeight()/2;
                }
            }else{
                if(lyValue > lxValue){
                    mParams.x = (-mTouchButton.getWidth()/2);
                }else{
                    mParams.y = (-mTouchButton.getHeight()/2);
                }
            }
        }
        wm.updateViewLayout(mTouchView, mParams);

        // Fades to 30% alpha 5 s after the last release, unless a touch is in progress then.
        mHandler.removeCallbacks(mFadeRun);
        mFadeRun = new Runnable() {
            @Override
            public void run(){
                if(mTouchStartX == 0 && mTouchStartY == 0){
                    mParams.alpha = 0.3f;
                    wm.updateViewLayout(mTouchView, mParams);
                }
            }
        };
        mHandler.postDelayed(mFadeRun, 5000);
    }

    public void onDestroy() {
        // Drops pending fade and bubble-dismiss runnables so none runs against a removed view.
        mHandler.removeCallbacksAndMessages(null);
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
        if (wm != null) {
            // removeViewImmediate detaches the button synchronously; wm stays null until onCreate
            // has run.
            wm.removeViewImmediate(mTouchView);
        }
    }

    public void onResume() {
        if (wm != null) {
            if (mTouchView != null){
                mTouchView.setVisibility(View.VISIBLE);
                // Re-applies the stored params, which restores the position and the current alpha.
                wm.updateViewLayout(mTouchView, mParams);
            }
        }
    }

    public void onPause() {
        if (wm != null)
            if (mTouchView != null) {
                mTouchView.setVisibility(View.INVISIBLE);
                wm.updateViewLayout(mTouchView, mParams);
            }
    }

    /**
     * 0 hides and 1 shows the button, and other values are ignored. Unlike onPause and onResume,
     * no layout update is made.
     */
    public void onVisible(int value){
        if(value == 0){
            mTouchView.setVisibility(View.INVISIBLE);
        }else if(value == 1){
            mTouchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        System.out.print("keycode:" + keyCode);
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
            {
                if(pop != null && pop.isShowing()){
                    pop.dismiss();
                    pop = null;
                }
                break;
            }
            case KeyEvent.KEYCODE_HOME:
            {
                if(pop != null && pop.isShowing()){
                    pop.dismiss();
                    pop = null;
                }
                break;
            }
        }
        return false;
    }
}
