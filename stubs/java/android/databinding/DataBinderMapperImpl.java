/*
 * Stand-in for the mapper the data binding compiler generates per app (DataBindingUtil creates it):
 * it maps the app's two binding layouts, ac_hero_select and item_hero_select, to the app's
 * hand-written bindings in com.evvotix.yoyo.binding.
 */
package android.databinding;

import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.binding.ActivityHeroSelectBinding;
import com.evvotix.yoyo.binding.ItemHeroSelectBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.ac_hero_select && "layout/ac_hero_select_0".equals(tag)) {
            return new ActivityHeroSelectBinding(component, view);
        }
        if (layoutId == R.layout.item_hero_select && "layout/item_hero_select_0".equals(tag)) {
            return new ItemHeroSelectBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/ac_hero_select_0".equals(tag)) {
            return R.layout.ac_hero_select;
        }
        if ("layout/item_hero_select_0".equals(tag)) {
            return R.layout.item_hero_select;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
