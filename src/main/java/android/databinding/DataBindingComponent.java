package android.databinding;

/**
 * The app's data-binding component, as the data-binding compiler generates it. The bindings of this app
 * use only static binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
