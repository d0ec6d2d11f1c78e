// Stand-in for the data-binding runtime class androidx.databinding.ViewDataBinding, written from this
// project's calls (com.braneto.invoicing.DataBinderMapperImpl); not the library's code.
package androidx.databinding;

/**
 * Base type of a generated binding. The project's mappers never create one, so it declares nothing.
 */
public abstract class ViewDataBinding {
}
