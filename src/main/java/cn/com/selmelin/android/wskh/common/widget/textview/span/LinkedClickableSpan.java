/*
 * Clickable text span, drawn in the paint's link color with no underline, that passes its stored
 * content string and the clicked view to an optional callback.
 */
package cn.com.selmelin.android.wskh.common.widget.textview.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkedClickableSpan extends ClickableSpan{
    private String content;
    private Callback cb = null;

    public LinkedClickableSpan(String content) {
        this.content = content;
    }
    public LinkedClickableSpan(String content, Callback cb) {
        this.content = content;
        this.cb = cb;
    }

    public void setCallback(Callback cb){
        this.cb = cb;
    }
    public interface Callback {
        void onClick(View view, String content);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
    @Override
    public void onClick(View widget) {
        // With no callback set, through the constructor or setCallback, a click does nothing.
        if (cb != null) {
            cb.onClick(widget, content);
        }
    }
}
