/*
 * Stand-in for androidx/android viewbinding's ViewBinding (com.android.databinding:viewbinding:9.5.0
 * is not served): the one interface the data binding library's ViewDataBinding implements.
 */
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
