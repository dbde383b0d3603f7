// Stand-in for DecoView's SeriesItem (see DecoView.java): one arc with its colour, range, width
// and current position.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    private int color;
    private final float minValue;
    private final float maxValue;
    private float position;
    private final float lineWidth;
    private final boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        position = builder.initialValue;
        lineWidth = builder.lineWidth;
        visible = builder.initialVisibility;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getPosition() {
        return position;
    }

    /** Where DecoView's last event moved the arc. */
    public void setPosition(float position) {
        this.position = position;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * A series built hidden shows once its position passes the minimum, while the library keeps it
     * hidden until a show event.
     */
    public boolean isVisible() {
        return visible || position > minValue;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private float lineWidth = 30;
        private boolean initialVisibility = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
