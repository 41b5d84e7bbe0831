// Stand-in for the androidx.databinding runtime (served only from Google's repository): the
// component type passed to generated bindings; this app binds no adapters through it.
package androidx.databinding;

public interface DataBindingComponent {
}
