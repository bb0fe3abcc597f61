/*
 * Pairs a CarouselLayoutManager with an edge flag and turns them into padding offsets. Edge 0
 * gives a start of the left padding and an end of 0. Any other edge gives a start of 0 and an end
 * of the top padding. The debug decoration reads edge and manager directly to find the far bound.
 */
package debug.carousel;


public final class CarouselEdgeAnchor extends KeylineBase {
    public final int edge;
    public final CarouselLayoutManager manager;

    public CarouselEdgeAnchor(int index, CarouselLayoutManager manager, int edge) {
        super(index);
        this.edge = edge;
        this.manager = manager;
    }

    public final int getStartPadding() {
        switch (edge) {
            case 0:
                return manager.getPaddingLeft();
            default:
                return 0;
        }
    }

    public final int getEndPadding() {
        switch (edge) {
            case 0:
                return 0;
            default:
                return manager.getPaddingTop();
        }
    }
}
