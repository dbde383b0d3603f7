// Stand-in for DecoView's DecoEvent (see DecoView.java): moves one series to a position.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    private final float endPosition;
    private final int index;

    private DecoEvent(Builder builder) {
        endPosition = builder.endPosition;
        index = builder.index;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public static class Builder {
        private final float endPosition;
        private int index = -1;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        /** The stand-in moves at once, so the duration is not kept. */
        public Builder setDuration(long duration) {
            return this;
        }

        /** The stand-in moves at once, so the delay is not kept. */
        public Builder setDelay(long delay) {
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
