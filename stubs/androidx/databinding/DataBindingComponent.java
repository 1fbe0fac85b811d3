// Stand-in for androidx.databinding.DataBindingComponent (normally generated per app): the app's
// bindings declare no binding adapters that need an instance, so it has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
