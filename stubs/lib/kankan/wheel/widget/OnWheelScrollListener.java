/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget), which no registry serves.
 * Only the members the app calls.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts and stops turning a wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
