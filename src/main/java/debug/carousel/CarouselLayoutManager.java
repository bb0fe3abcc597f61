package debug.carousel;

/**
 * material's carousel layout manager with its edge anchor open to the keyline debug
 * decoration; edge 0 lays the carousel out horizontally, any other edge vertically.
 */
public class CarouselLayoutManager extends com.google.android.material.carousel.CarouselLayoutManager {

    /**
     * Starts at edge 0, so a new manager lays out horizontally.
     */
    public CarouselEdgeAnchor edgeAnchor = new CarouselEdgeAnchor(0, this, 0);

    /**
     * True for a horizontal carousel, whose keylines run top to bottom.
     */
    public boolean isHorizontal() {
        // Any edge other than 0 counts as vertical.
        return edgeAnchor.edge == 0;
    }
}
