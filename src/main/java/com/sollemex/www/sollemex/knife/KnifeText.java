/*
 * Formatting lives as spans on the EditText's own Editable, and undo state lives as snapshots.
 * remember copies the text with its spans onto the undo stack; the TextWatcher calls it before
 * every text change, and each format or link change calls it before touching spans. undo and redo
 * trade snapshots between the two stacks in step. Bullet and quote are widened to whole lines
 * before their spans are read or set.
 */
package com.sollemex.www.sollemex.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A rich-text editor: the selection can be made bold, italic, underlined, struck through, a
 * bullet or a quote, or a link; every edit can be undone and redone, and the text is handed on
 * as HTML. Formats are numbered 1 to 6 in that order.
 */
public class KnifeText extends EditText {

    /**
     * Values outside 1 to 6 fall to the quote branches of spansOf and setSpan.
     */
    private static final int FORMAT_BOLD = 1;
    private static final int FORMAT_ITALIC = 2;
    private static final int FORMAT_UNDERLINE = 3;
    private static final int FORMAT_STRIKETHROUGH = 4;
    private static final int FORMAT_BULLET = 5;
    private static final int FORMAT_QUOTE = 6;

    /**
     * At most this many undo states are kept; beyond that the oldest is dropped.
     */
    private static final int HISTORY_SIZE = 100;

    private final Deque<Spanned> undoHistory = new ArrayDeque<>();
    private final Deque<Spanned> redoHistory = new ArrayDeque<>();
    /**
     * True only while step swaps the text, so the watcher's remember neither records the swap nor
     * clears redo.
     */
    private boolean restoring = false;

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each change, typing included, so every keystroke is one undo step.
                remember();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void bold(boolean valid) {
        styleSelection(FORMAT_BOLD, valid);
    }

    public void italic(boolean valid) {
        styleSelection(FORMAT_ITALIC, valid);
    }

    public void underline(boolean valid) {
        styleSelection(FORMAT_UNDERLINE, valid);
    }

    public void strikethrough(boolean valid) {
        styleSelection(FORMAT_STRIKETHROUGH, valid);
    }

    public void bullet(boolean valid) {
        styleSelection(FORMAT_BULLET, valid);
    }

    public void quote(boolean valid) {
        styleSelection(FORMAT_QUOTE, valid);
    }

    /**
     * Whether the whole selection has the format; with no selection, whether the character
     * before the cursor has it. Bullets and quotes count for the lines the selection touches.
     */
    public boolean contains(int format) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (format == FORMAT_BULLET || format == FORMAT_QUOTE) {
            start = lineStart(start);
            end = lineEnd(end);
        } else if (start == end) {
            if (start == 0) {
                return false;
            }
            start--;
        }
        // Every character must lie under a span of the format; for example, with bold on 0..2 and
        // 3..5 and a selection of 0..5, the check fails at character 2.
        for (int i = start; i < end; i++) {
            if (spansOf(format, i, i + 1).length == 0) {
                return false;
            }
        }
        // False for an empty range, such as a bullet test on empty text, where both line bounds
        // are 0.
        return start < end;
    }

    /** Makes the text from start to end a link to url; nothing without a selection. */
    public void link(String url, int start, int end) {
        // An empty or reversed range changes nothing and records no undo state.
        if (start >= end) {
            return;
        }
        remember();
        // Overlapping links are removed whole: if a link on 0..10 is relinked at 5..8, then 0..5
        // and 8..10 are left unlinked.
        for (URLSpan span : getText().getSpans(start, end, URLSpan.class)) {
            getText().removeSpan(span);
        }
        // Exclusive at both ends, so text typed beside the link does not become part of it.
        getText().setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Removes every format and link from the whole text. */
    public void clearFormats() {
        remember();
        Editable text = getText();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            // CharacterStyle covers the style, underline, strikethrough and URL spans; other
            // spans, such as the selection, stay.
            if (span instanceof CharacterStyle || span instanceof BulletSpan || span instanceof QuoteSpan) {
                text.removeSpan(span);
            }
        }
    }

    public void undo() {
        step(undoHistory, redoHistory);
    }

    public void redo() {
        step(redoHistory, undoHistory);
    }

    public String toHtml() {
        // Each line becomes its own paragraph element in the HTML.
        return Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    /** Saves the current text and its formats as the state an undo returns to. */
    private void remember() {
        if (restoring) {
            return;
        }
        // A copy, since getText() returns the live Editable that later edits change.
        undoHistory.push(new SpannableStringBuilder(getText()));
        if (undoHistory.size() > HISTORY_SIZE) {
            // push adds at the front, so the oldest state sits at the back.
            undoHistory.removeLast();
        }
        redoHistory.clear();
    }

    private void step(Deque<Spanned> from, Deque<Spanned> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current state goes onto the other stack so that this step can be reversed.
        to.push(new SpannableStringBuilder(getText()));
        Spanned state = from.pop();
        restoring = true;
        // setText fires beforeTextChanged; the restoring flag stops that from being recorded.
        setText(state);
        setSelection(state.length());
        restoring = false;
    }

    private void styleSelection(int format, boolean valid) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        boolean paragraph = format == FORMAT_BULLET || format == FORMAT_QUOTE;
        if (paragraph) {
            start = lineStart(start);
            end = lineEnd(end);
        }
        // With no selection, a character format does nothing and no undo state is saved.
        if (start >= end) {
            return;
        }
        remember();
        Editable text = getText();
        // Each overlapping span is removed and its parts outside the range are put back, so only
        // the range changes: bold on 0..10 unbolded at 3..6 leaves bold on 0..3 and 6..10.
        for (Object span : spansOf(format, start, end)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                setSpan(format, spanStart, start);
            }
            if (spanEnd > end) {
                setSpan(format, end, spanEnd);
            }
        }
        if (valid) {
            // Adding after the removal leaves one span over the range, not a stack of them.
            setSpan(format, start, end);
        }
    }

    private void setSpan(int format, int start, int end) {
        Object span;
        switch (format) {
            case FORMAT_BOLD:
                span = new StyleSpan(Typeface.BOLD);
                break;
            case FORMAT_ITALIC:
                span = new StyleSpan(Typeface.ITALIC);
                break;
            case FORMAT_UNDERLINE:
                span = new UnderlineSpan();
                break;
            case FORMAT_STRIKETHROUGH:
                span = new StrikethroughSpan();
                break;
            case FORMAT_BULLET:
                span = new BulletSpan();
                break;
            default:
                span = new QuoteSpan();
                break;
        }
        // Character spans are exclusive-inclusive, so typing at the end of a run extends it.
        // Bullet and quote need paragraph flags, whose bounds lineStart and lineEnd supply.
        int flags = (format == FORMAT_BULLET || format == FORMAT_QUOTE) ? Spanned.SPAN_PARAGRAPH : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        getText().setSpan(span, start, end, flags);
    }

    /** The spans of the format that overlap start..end. */
    private Object[] spansOf(int format, int start, int end) {
        Spannable text = getText();
        switch (format) {
            case FORMAT_BOLD:
            case FORMAT_ITALIC:
                // Bold and italic are both StyleSpan; the style check keeps one from counting as
                // the other.
                int style = format == FORMAT_BOLD ? Typeface.BOLD : Typeface.ITALIC;
                List<StyleSpan> styles = new ArrayList<>();
                for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
                    if (span.getStyle() == style) {
                        styles.add(span);
                    }
                }
                return styles.toArray();
            case FORMAT_UNDERLINE:
                return text.getSpans(start, end, UnderlineSpan.class);
            case FORMAT_STRIKETHROUGH:
                return text.getSpans(start, end, StrikethroughSpan.class);
            case FORMAT_BULLET:
                return text.getSpans(start, end, BulletSpan.class);
            default:
                return text.getSpans(start, end, QuoteSpan.class);
        }
    }

    private int lineStart(int offset) {
        // Looks back from the character before offset; with no newline the result is -1 + 1 = 0.
        // In "ab\ncd", offset 4 gives 3.
        return getText().toString().lastIndexOf('\n', offset - 1) + 1;
    }

    private int lineEnd(int offset) {
        int newline = getText().toString().indexOf('\n', offset);
        // The end includes the newline: in "ab\ncd", offset 1 gives 3, and offset 4 gives 5, the
        // text length.
        return newline < 0 ? getText().length() : newline + 1;
    }
}
