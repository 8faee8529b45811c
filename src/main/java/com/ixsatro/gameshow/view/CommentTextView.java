/*
 * A TextView that shows an optional coloured title followed by comment text and turns every @nick
 * run into an AtClickSpan. Tapping a nick calls onCallback, which looks the nick up through the
 * Request given to setRequest, then opens PlayerInfoActivity or shows the error as a toast. While
 * that lookup is pending, taps on the view itself are kept from the listener registered with
 * setOnClickListener.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.ToastUtil;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;

import java.util.ArrayList;

public class CommentTextView extends TextView implements AtClickSpan.Callback {

    private SpannableStringBuilder builder;

    private Request mRequest;

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentTextView(Context context) {
        super(context);
        init();
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());//点击需要设置
        builder = new SpannableStringBuilder();
        // The wrapper is registered through super because this class's own setOnClickListener only
        // stores the listener. The wrapper lets a tap be skipped while a nick lookup is pending.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isInterceptTouchEvent() && mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }

    public void setRequest(Request request) {
        mRequest = request;
    }

    /**
     * True from a nick tap until its lookup answer arrives, whether it succeeds or fails.
     */
    private boolean mInterceptEvent;

    private void setInterceptTouchEvent(boolean intercepted) {
        mInterceptEvent = intercepted;
    }

    private boolean isInterceptTouchEvent() {
        return mInterceptEvent;
    }

    private OnClickListener mClickListener;

    /**
     * Storing the listener rather than registering it sends every outside click through the
     * wrapper installed in init.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    /**
     * A null or empty title becomes an empty string, which gives a zero-length colour span. The
     * content is then appended without clearing, so the title is kept.
     */
    public void setInfoText(CharSequence title, CharSequence content) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        builder.clear();
        builder.append(title);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0x30, 0xc0, 0xa7)), 0, title.length(), Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        setCommentText(content, false);
    }

    /**
     * isClear false appends to whatever the builder already holds. The scan below then runs over
     * the whole builder, including any title, and not only over the new text.
     */
    public void setCommentText(CharSequence text, boolean isClear) {
        if(isClear) {
            builder.clear();
        }
        if (!TextUtils.isEmpty(text)) {
            ArrayList<Integer> start = new ArrayList<Integer>();
            ArrayList<Integer> end = new ArrayList<Integer>();
            builder.append(text);
            int length = builder.length();
            int i = 0;
            // start gets the index of each '@' followed by a character that matches the pattern.
            // end gets the closing index, so end.size() == start.size() - 1 means a nick is open.
            // A nick closes at the next '@' or at the first character that does not match.
            while (i < length) {
                String s = String.valueOf(builder.charAt(i));
                if (s.equals("@")) {
                    if (end.size() == start.size() - 1) {
                        end.add(i);
                    }
                    if (i < length - 1) {
                        s = String.valueOf(builder.charAt(i + 1));
                        if (s.matches("^[\\w\u4e00-\u9fa5]+$")) {
                            start.add(i);
                        }
                    }
                } else {
                    if (!s.matches("^[\\w\u4e00-\u9fa5]+$")) {
                        if (end.size() == start.size() - 1) {
                            end.add(i);
                        }
                    }
                }
                i++;
            }
            // A nick that runs to the end of the text is closed at length.
            if (end.size() == start.size() - 1) {
                end.add(length);
            }
            // For "@a@b" the loop gives start [0,2] and end [2], and the check above adds 4. The
            // spans are [0,2) "@a" and [2,4) "@b".
            for (i = 0; i < start.size(); i++) {
                int s = start.get(i);
                int e = end.get(i);
                builder.setSpan(new AtClickSpan(builder.subSequence(s, e), this), s, e, Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            super.setText(builder);
        } else {
            super.setText(builder);
        }
    }

    public void setCommentText(CharSequence text) {
        setCommentText(text, true);
    }

    @Override
    public void onCallback(String name) {
        setInterceptTouchEvent(true);
        // The span text keeps its leading '@', which substring(1) drops, so "@Tom" is looked up as
        // "Tom". mRequest must be set before any nick is tapped.
        mRequest.loadUidByNick(name.substring(1), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.getResult_code() == 1) {
                    PlayerInfoActivity.active(getContext(), result.getResult_data());
                } else {
                    ToastUtil.showToast(getContext(), result.getMsg(getContext()), Toast.LENGTH_SHORT);
                }
                setInterceptTouchEvent(false);
            }
        });
    }
}
