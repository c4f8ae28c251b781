/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget), which no registry serves.
 * Only the members the app calls.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a wheel: how many there are, and the view of item index.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
