package com.braneto.invoicing;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper for this module. It creates no bindings itself; the mappers from collectDependencies do.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  // Layout ids whose root views must carry a binding tag; empty for this module.
  private static final SparseIntArray emptyTags;
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 fits the two dependency mappers added below.
    ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
    arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    arrayList.add(new com.wwdablu.soumya.lottiebottomnav.DataBinderMapperImpl());
    return arrayList;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // emptyTags is empty and never written after the static block, so get returns 0, this check
    // never fires and null is always returned.
    if (emptyTags.get(layoutId) > 0) {
      Object object = view.getTag();
      if (object == null)
        throw new RuntimeException("view must have a tag"); 
    } 
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views != null) {
      int length = views.length;
      // Only the first view's tag would be checked; a null or empty array skips the check.
      if (length != 0 && emptyTags.get(layoutId) > 0) {
        Object object = views[0].getTag();
        if (object == null)
          throw new RuntimeException("view must have a tag"); 
      } 
    } 
    return null;
  }
  
  static {
    SparseIntArray sparseIntArray = new SparseIntArray(0);
    emptyTags = sparseIntArray;
  }
}
