// Stand-in for the data-binding runtime class androidx.databinding.DataBinderMapper, written from this
// project's calls (com.braneto.invoicing.DataBinderMapperImpl); not the library's code.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id to the binding generated for it. A mapper may name other mappers it relies on.
 */
public abstract class DataBinderMapper {

    /** The mappers this one relies on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);
}
