/*
 * Binds one hero list row, a radio button inside a root layout, to a HeroItemViewModel. The
 * button's checked state follows the model's selected ObservableBoolean, and its text follows the
 * model's name. Changes only set bits in mDirtyFlags (0x1 model, 0x2 selected observable, 0x4 full
 * refresh) and request a rebind. executeBindings then takes and clears the bits and updates just
 * what they cover.
 */
package com.evvotix.yoyo.binding;

import android.databinding.ObservableBoolean;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroItemViewModel;

public class ItemHeroSelectBinding extends android.databinding.ViewDataBinding {
    
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No views are looked up by id; both bound views are found through their tags.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.RadioButton selectRadio;
    // variables
    private HeroItemViewModel mViewModel;
    /**
     * All bits are set at first; the constructor's invalidateAll replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ItemHeroSelectBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two listener slots: 0 for the view model and 1 for its selected observable.
        super(bindingComponent, root, 2);
        // Slot 0 is the root layout and slot 1 the radio button.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.selectRadio = (android.widget.RadioButton) bindings[1];
        this.selectRadio.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both masks used by executeBindings, so checked state and text are
                // both rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2, the view model, is accepted; other ids return false.
        if (2 == variableId) {
            setViewModel((HeroItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(HeroItemViewModel ViewModel) {
        // Slot 0 listens to the model itself, so its change events reach onChangeViewModel.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public HeroItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only fieldId 0 marks a bit. Other property ids from either source return false and cause
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((HeroItemViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelSelected((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(HeroItemViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0 :
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
        }
        return false;
    }
    private boolean onChangeViewModelSelected(ObservableBoolean ViewModelSelected, int fieldId) {
        switch (fieldId) {
            case 0 :
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        java.lang.String viewModelName = null;
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copy and clear under the lock, so changes made during this pass start a fresh pass
            // rather than being dropped.
            mDirtyFlags = 0;
        }
        HeroItemViewModel ViewModel = mViewModel;
        boolean viewModelSelected = false;

        // 0x7 covers every bit, so any change re-reads the selected observable and re-points slot
        // 1. This includes a new model holding a different ObservableBoolean.
        if ((dirtyFlags & 0x7L) != 0) {
                ObservableBoolean viewModelSelected1 = null;
                if (ViewModel != null) {
                    viewModelSelected1 = ViewModel.getSelected();
                }
                updateRegistration(1, viewModelSelected1);

                // With no model or no observable, viewModelSelected stays false and the button is
                // set unchecked.
                if (viewModelSelected1 != null) {
                    viewModelSelected = viewModelSelected1.get();
                }
                // The name is read only for bits 0x1 or 0x4, so a selection change alone (0x2)
                // leaves the text as it was. A null model sets the text to null.
                if ((dirtyFlags & 0x5L) != 0 && ViewModel != null) {
                    viewModelName = ViewModel.getName();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectRadio, viewModelSelected);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.selectRadio, viewModelName);
        }
    }

    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ItemHeroSelectBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_hero_select, root, attachToRoot, bindingComponent);
    }
    public static ItemHeroSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and checks the root tag through bind.
        return bind(inflater.inflate(R.layout.item_hero_select, null, false), bindingComponent);
    }
    public static ItemHeroSelectBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemHeroSelectBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag with a RuntimeException.
        if (!"layout/item_hero_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHeroSelectBinding(bindingComponent, view);
    }
}
