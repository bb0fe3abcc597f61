/*
 * Draws a line for each keyline in keylines across a RecyclerView whose layout manager must be a
 * CarouselLayoutManager. The manager's edge anchor decides where each line starts and where it
 * ends. keylines starts as an empty unmodifiable list, so nothing is drawn until the field is
 * replaced with a list of KeylinePosition. The stroke width is read from a dimension resource on
 * every draw.
 */
package debug.carousel;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;


public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    /**
     * Must hold KeylinePosition objects. It is replaced, not added to, because the starting list
     * is unmodifiable.
     */
    public List keylines;

    public CarouselDebugDecoration() {
        keylines = Collections.unmodifiableList(new ArrayList());
        // These are only starting values; onDraw resets the width and colour before drawing any
        // line.
        paint.setStrokeWidth(5.0f);
        paint.setColor(Color.MAGENTA);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        Paint paint = this.paint;
        Resources resources = recyclerView.getResources();
        float dimension = resources.getDimension(R.dimen.m3_carousel_debug_keyline_width);
        paint.setStrokeWidth(dimension);
        Iterator<KeylinePosition> iterator = ((List<KeylinePosition>) keylines).iterator();
        while (iterator.hasNext()) {
            KeylinePosition keyline = iterator.next();
            // This blends magenta with blue at weight 0 for blue, so each channel is magenta times
            // 1 plus blue times 0. For example, red is 255 + 0 = 255 and green is 0 + 0 = 0, so
            // the result is always plain magenta.
            int alpha = Color.alpha(Color.MAGENTA);
            float f = 1.0f - 0.0f;
            float alpha2 = alpha * f;
            float alpha3 = (Color.alpha(Color.BLUE) * 0.0f) + alpha2;
            float red = Color.red(Color.MAGENTA) * f;
            float red2 = (Color.red(Color.BLUE) * 0.0f) + red;
            float green = Color.green(Color.MAGENTA) * f;
            float green2 = (Color.green(Color.BLUE) * 0.0f) + green;
            float blue = Color.blue(Color.MAGENTA) * f;
            paint.setColor(Color.argb((int) alpha3, (int) red2, (int) green2, (int) ((Color.blue(Color.BLUE) * 0.0f) + blue)));
            // When isHorizontal() is true the keylines are x positions, so each line is drawn top
            // to bottom at x = keyline.position; otherwise it runs left to right at y =
            // keyline.position.
            boolean vertical = ((CarouselLayoutManager) recyclerView.getLayoutManager()).isHorizontal();
            float top = 0.0f;
            CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
            float bottom;
            float left;
            float right;
            if (vertical) {
                // getEndPadding gives 0 for edge 0 and the top padding otherwise. For example,
                // with edge 1, height 400 and top and bottom padding 16, the line runs from y = 16
                // to y = 384.
                top = layoutManager.edgeAnchor.getEndPadding();
                CarouselEdgeAnchor helper = ((CarouselLayoutManager) recyclerView.getLayoutManager()).edgeAnchor;
                int edge = helper.edge;
                RecyclerView.LayoutManager manager = helper.manager;
                int end;
                switch (edge) {
                    case 0:
                        end = manager.getHeight();
                        break;
                    default:
                        end = manager.getHeight() - manager.getPaddingBottom();
                        break;
                }
                bottom = end;
                left = keyline.position;
                right = keyline.position;
            } else {
                // getStartPadding gives the left padding for edge 0 and 0 otherwise. The right end
                // is the width minus right padding for edge 0 and the full width otherwise.
                left = layoutManager.edgeAnchor.getStartPadding();
                CarouselEdgeAnchor helper = ((CarouselLayoutManager) recyclerView.getLayoutManager()).edgeAnchor;
                int edge = helper.edge;
                RecyclerView.LayoutManager manager = helper.manager;
                int end;
                switch (edge) {
                    case 0:
                        end = manager.getWidth() - manager.getPaddingRight();
                        break;
                    default:
                        end = manager.getWidth();
                        break;
                }
                right = end;
                top = keyline.position;
                bottom = keyline.position;
            }
            canvas.drawLine(left, top, right, bottom, paint);
        }
    }
}
