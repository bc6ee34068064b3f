/*
 * Flows text around the child views of a RelativeLayout. onLayout records each non-GONE child's
 * rectangle as an obstacle. onMeasure runs flow() to cut the text into one StaticLayout per line,
 * each with its x and y, and onDraw paints those layouts at the stored positions. Obstacle
 * positions are known only after layout, so when they change a second layout pass is posted, and
 * the next measure flows around the new positions. lines and linePos are parallel lists that are
 * always cleared and refilled together.
 */
package com.talsanex.user.view.flowtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talsanex.user.view.flowtextview.models.Area;
import com.talsanex.user.view.flowtextview.models.Line;
import com.talsanex.user.view.flowtextview.models.Obstacle;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that draws its (spanned) text line by line in the free space beside its visible
 * children: each line takes the widest gap the children (obstacles) leave at its height.
 */
public class FlowTextView extends RelativeLayout {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setText turns null or all-whitespace input into an empty string, so flow() can
     * call length() directly.
     */
    private CharSequence text = "";
    private final List<Obstacle> obstacles = new ArrayList<Obstacle>();
    /**
     * Holds a signature of the last obstacle rectangles; onLayout compares against it so that the
     * posted relayout stops once positions settle.
     */
    private String obstacleKey = "";
    private final List<StaticLayout> lines = new ArrayList<StaticLayout>();
    private final List<float[]> linePos = new ArrayList<float[]>();   // x, y of each line

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this turns it on so the text lines get painted.
        setWillNotDraw(false);
        // The default size is 15sp, converted with scaledDensity so the user's font scale applies.
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(CharSequence text) {
        int end = text == null ? 0 : text.length();
        // Only trailing whitespace is trimmed: "ab\n\n" becomes "ab", while leading spaces stay.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;   // Html.fromHtml leaves trailing line breaks
        }
        this.text = end == 0 ? "" : text.subSequence(0, end);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // With an unspecified width the width RelativeLayout measured is kept; otherwise the spec
        // size becomes the wrap width.
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredWidth() : MeasureSpec.getSize(widthSpec);
        // Height grows to fit the flowed text plus bottom padding, but never drops below what
        // RelativeLayout measured for the children.
        int height = Math.max(getMeasuredHeight(), flow(width) + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        obstacles.clear();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // INVISIBLE children still occupy space and so still block text; only GONE ones are
            // skipped.
            if (c.getVisibility() != GONE) {
                Obstacle o = new Obstacle();
                o.topLeftx = c.getLeft();
                o.topLefty = c.getTop();
                o.bottomRightx = c.getRight();
                o.bottomRighty = c.getBottom();
                obstacles.add(o);
                key.append(o.topLeftx + "," + o.topLefty + "," + o.bottomRightx + "," + o.bottomRighty + ";");
            }
        }
        // Child positions are known only now: when they moved, flow the text again.
        if (!key.toString().equals(obstacleKey)) {
            obstacleKey = key.toString();
            // The relayout is posted so it runs after this pass finishes. On that next pass the
            // key matches, so nothing is posted again.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Breaks the text into lines around the obstacles; returns the bottom of the last line. */
    private int flow(int width) {
        lines.clear();
        linePos.clear();
        float lineHeight = paint.getFontSpacing();
        float left = getPaddingLeft(), right = width - getPaddingRight(), y = getPaddingTop();
        // Below the lowest obstacle bottom, every line gets the full width.
        int obstaclesEnd = 0;
        for (Obstacle o : obstacles) {
            obstaclesEnd = Math.max(obstaclesEnd, o.bottomRighty);
        }
        int i = 0, n = text.length();
        while (i < n && right > left) {
            Line line = lineBounds(y, y + lineHeight, left, right);
            // nl marks the end of the current paragraph; breakText measures only up to it, so a
            // line never crosses a hard newline.
            int nl = i;
            while (nl < n && text.charAt(nl) != '\n') {
                nl++;
            }
            int end = Math.min(nl, i + paint.breakText(text, i, nl, true, line.rightBound - line.leftBound, null));
            // A character too wide for any gap is forced onto its own line only once y is below
            // all obstacles. Beside an obstacle, the loop instead moves down to look for a wider
            // gap.
            if (end == i && nl > i && y >= obstaclesEnd) {
                end = i + 1;   // a character wider than the view
            }
            if (end < nl && end > i && text.charAt(end) != ' ') {
                // Break Latin words after the last space of the line.
                int sp = end;
                // Walks back to just after the last space; characters at or above 0x2e80 are
                // treated as break points themselves, so the walk stops at them.
                while (sp > i && text.charAt(sp - 1) != ' ' && text.charAt(sp - 1) < 0x2e80) {
                    sp--;
                }
                // The break moves only when it would split a word. For "hello world" with end at
                // index 7 (the 'o' of world), sp walks back to 6, so the line is "hello " and
                // "world" starts the next line.
                if (sp > i && text.charAt(end) < 0x2e80 && text.charAt(end - 1) < 0x2e80) {
                    end = sp;
                }
            }
            // nl == i admits an empty line for a blank paragraph. When end == i on a non-empty
            // paragraph, nothing is added and only y advances.
            if (end > i || nl == i) {
                // Each line is its own StaticLayout at the full view width, wider than its gap, so
                // the cut made by breakText is not wrapped again; spans in the subsequence are
                // kept.
                lines.add(new StaticLayout(text.subSequence(i, end), paint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false));
                linePos.add(new float[]{line.leftBound, y});
                // At the end of a paragraph the newline itself is skipped, so the next line starts
                // the next paragraph.
                i = end < nl ? end : nl + 1;
            }
            // else: no room beside the obstacles here, try the next line
            y += lineHeight;
        }
        // Rounded up so the measured height covers a fractional last line.
        return (int) Math.ceil(y);
    }

    /** The widest gap left between the obstacles that overlap [top, bottom). */
    private Line lineBounds(float top, float bottom, float left, float right) {
        // Collects the obstacles that overlap the band vertically, kept sorted by left edge
        // through insertion.
        List<Obstacle> hits = new ArrayList<Obstacle>();
        for (Obstacle o : obstacles) {
            if (o.topLefty < bottom && o.bottomRighty > top) {
                int k = 0;
                while (k < hits.size() && hits.get(k).topLeftx < o.topLeftx) {
                    k++;
                }
                hits.add(k, o);
            }
        }
        Obstacle end = new Obstacle();   // a zero-width marker at the right bound
        end.topLeftx = end.bottomRightx = (int) right;
        hits.add(end);
        Line line = new Line();
        line.leftBound = line.rightBound = left;   // no room on this line
        Area gap = new Area();
        gap.x1 = left;
        for (Obstacle o : hits) {
            // Each gap runs from the rightmost edge seen so far to this obstacle's left edge;
            // overlapping obstacles give zero or negative widths, which never win.
            gap.x2 = Math.min(o.topLeftx, right);
            gap.width = gap.x2 - gap.x1;
            // The comparison is strict, so the leftmost of equal gaps is kept. Example: left 0,
            // right 300, one obstacle spanning 0 to 100. The first gap is 0 wide, the marker's gap
            // is 100 to 300, so the line gets 100..300.
            if (gap.width > line.rightBound - line.leftBound) {
                line.leftBound = gap.x1;
                line.rightBound = gap.x2;
            }
            // max keeps x1 from moving left when a narrower obstacle ends inside an earlier, wider
            // one.
            gap.x1 = Math.max(gap.x1, o.bottomRightx);
        }
        return line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the lines from the last flow() call, translating the canvas to each line's stored
        // x and y.
        for (int i = 0; i < lines.size(); i++) {
            canvas.save();
            canvas.translate(linePos.get(i)[0], linePos.get(i)[1]);
            lines.get(i).draw(canvas);
            canvas.restore();
        }
    }
}
