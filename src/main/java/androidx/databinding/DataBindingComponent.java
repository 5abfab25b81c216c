package androidx.databinding;

/**
 * The component that the binding classes take. The app declares no instance binding adapters, so
 * it has no getters.
 */
public interface DataBindingComponent {
}
