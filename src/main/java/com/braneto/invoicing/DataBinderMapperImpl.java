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
  private static final SparseIntArray emptyTags = new SparseIntArray(0);
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 fits the two dependency mappers added below.
    ArrayList<DataBinderMapper> mappers = new ArrayList<>(2);
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    mappers.add(new com.wwdablu.soumya.lottiebottomnav.DataBinderMapperImpl());
    return mappers;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // emptyTags is empty and never written after it is created, so get returns 0, this check
    // never fires and null is always returned.
    if (emptyTags.get(layoutId) > 0) {
      if (view.getTag() == null)
        throw new RuntimeException("view must have a tag"); 
    } 
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views != null) {
      // Only the first view's tag would be checked; a null or empty array skips the check.
      if (views.length != 0 && emptyTags.get(layoutId) > 0) {
        if (views[0].getTag() == null)
          throw new RuntimeException("view must have a tag"); 
      } 
    } 
    return null;
  }
}
