// Stand-in for the class that the Android Gradle plugin generates: an interface that carries the
// app's binding-adapter instances into the generated bindings. This app declares no adapters, so
// it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
