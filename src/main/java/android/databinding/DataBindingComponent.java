package android.databinding;

/**
 * The component the data-binding compiler generates for an app that declares no binding adapters:
 * an empty interface that the binding classes take in their constructors.
 */
public interface DataBindingComponent {
}
