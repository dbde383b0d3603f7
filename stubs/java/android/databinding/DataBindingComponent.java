/*
 * Stand-in for the DataBindingComponent interface that the data binding compiler generates per
 * app; the app declares no binding adapters of its own, so it has no members.
 */
package android.databinding;

public interface DataBindingComponent {
}
