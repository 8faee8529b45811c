/*
 * A TextView that shows an optional coloured title followed by comment text and makes each @nick
 * clickable. A nick tap looks up the uid through the Request from setRequest, then opens
 * PlayerInfoActivity or shows the error as a toast. It leaves its own click listener untouched and
 * instead exposes isClickNick, so callers can tell whether a tap hit a nick.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.ToastUtil;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;

import java.util.ArrayList;

/**
 * 显示文本和@超链接。先设置Request，再设置文本
 */
public class CommentTextView2 extends TextView implements AtClickSpan.Callback {

    private SpannableStringBuilder builder;//字符串创建对象

    private Request mRequest;

    public CommentTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentTextView2(Context context) {
        super(context);
        init();
    }

    public CommentTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());//点击需要设置
        builder = new SpannableStringBuilder();
    }

    public void setRequest(Request request) {
        mRequest = request;
    }

    /**
     * A null or empty title becomes an empty string, so its colour span is zero-length. The
     * content is appended after it without clearing.
     */
    public void setInfoText(CharSequence title, CharSequence content) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        builder.clear();
        builder.append(title);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0x30, 0xc0, 0xa7)), 0, title.length(),//设置颜色
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//左包含、右不包含
        setCommentText(content, false);
    }

    /**
     * The nick scan covers the whole builder, including the title and earlier text when isClear is
     * false.
     */
    public void setCommentText(CharSequence text, boolean isClear) {
        if (isClear) {
            builder.clear();
        }
        if (!TextUtils.isEmpty(text)) {
            ArrayList<Integer> start = new ArrayList<Integer>();
            ArrayList<Integer> end = new ArrayList<Integer>();
            builder.append(text);
            int length = builder.length();
            int i = 0;
            // For "hi @Tom ok": at index 3 the '@' is followed by 'T', so start becomes [3]. The
            // space at 7 does not match the pattern and closes the nick, so end becomes [7], and
            // [3,7) covers "@Tom".
            while (i < length) {
                String s = String.valueOf(builder.charAt(i));//判断是否有@
                if (s.equals("@")) {
                    // end.size() == start.size() - 1 means a nick is open; a second '@' closes it
                    // before a new one may start.
                    if (end.size() == start.size() - 1) {
                        end.add(i);
                    }
                    if (i < length - 1) {//@后面的字符不为空
                        s = String.valueOf(builder.charAt(i + 1));
                        if (s.matches("^[\\w\u4e00-\u9fa5]+$")) {//\w包括下划线
                            start.add(i);
                        }
                    }
                } else {
                    if (!s.matches("^[\\w\u4e00-\u9fa5]+$")) {//\w包括下划线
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
            for (i = 0; i < start.size(); i++) {
                int s = start.get(i);
                int e = end.get(i);
                builder.setSpan(new AtClickSpan(builder.subSequence(s, e), this), s, e, Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);//设置@后的SpannableString
            }
            super.setText(builder);
        } else {
            super.setText(builder);//无字符串
        }
    }

    public void setCommentText(CharSequence text) {
        setCommentText(text, true);
    }

    /**
     * Set on every nick tap and cleared only in the success branch below; a failed lookup leaves
     * it true.
     */
    private boolean isClick;

    public boolean isClickNick() {
        return isClick;
    }

    @Override
    public void onCallback(String name) {
        isClick = true;
        // substring(1) drops the '@' that the span text keeps. mRequest must already be set, as
        // the class comment requires.
        mRequest.loadUidByNick(name.substring(1), new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.getResult_code() == 1) {
                    PlayerInfoActivity.active(getContext(), result.getResult_data());
                    isClick = false;
                } else {
                    ToastUtil.showToast(getContext(), result.getMsg(getContext()), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
