// Stand-in for the data-binding runtime interface androidx.databinding.DataBindingComponent, written from
// this project's calls (com.braneto.invoicing.DataBinderMapperImpl); not the library's code.
package androidx.databinding;

/**
 * Passed through to the mappers; this project defines no binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
