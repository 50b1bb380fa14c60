package android.databinding;

/**
 * Written as data binding's compiler would generate it: the app declares no binding adapters,
 * so the component has no getters.
 */
public interface DataBindingComponent {
}
