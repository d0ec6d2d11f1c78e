// Stand-in for the LottieBottomNav library (com.wwdablu.soumya.lottiebottomnav), its data-binding mapper,
// written from this project's calls (com.braneto.invoicing.DataBinderMapperImpl); not the library's code.
package com.wwdablu.soumya.lottiebottomnav;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * LottieBottomNav here builds its views in code, so no layout id maps to a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }
}
