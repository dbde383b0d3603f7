/*
 * Binds the hero selection screen layout to a HeroListViewModel and a hero index. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind; executeBindings later
 * takes and clears those bits under the lock and pushes just the affected values into the views.
 * The bits are 0x1 view model, 0x2 its progressVisibility, 0x4 its detailVisibility, 0x8 hero
 * index and 0x10 full refresh. Three listener slots follow the view model and its two
 * ObservableInt fields, and they are re-pointed whenever the model changes.
 */
package com.evvotix.yoyo.binding;

import android.databinding.ObservableInt;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroListViewModel;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;

public class ActivityHeroSelectBinding extends android.databinding.ViewDataBinding {
    
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps view ids to binding slots for views without tags: the recycler view goes to slot 7 and
     * the content layout to slot 8.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.repos_recycler_view, 7);
        sViewsWithIds.put(R.id.relativelayout, 8);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.FrameLayout frameLayout;
    private final android.widget.TextView titleText;
    private final android.widget.TextView subtitleText;
    private final android.widget.TextView nameText;
    private final android.widget.ImageView heroImage;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.RelativeLayout contentLayout;
    public final android.support.v7.widget.RecyclerView repos;
    // variables
    private HeroListViewModel mViewModel;
    private int mHeroIndex;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to the
     * full-refresh bit 0x10.
     */
    private long mDirtyFlags = -1L;

    public ActivityHeroSelectBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observable listener slots: 0 for the view model, 1 for
        // progressVisibility and 2 for detailVisibility.
        super(bindingComponent, root, 3);
        // Fills 9 slots: 0 is the root, 1 to 6 come from tagged views, and 7 and 8 come from
        // sViewsWithIds. The tags of tagged views are cleared below, while the two id-mapped views
        // keep theirs.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.frameLayout = (android.widget.FrameLayout) bindings[2];
        this.frameLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[4];
        this.subtitleText.setTag(null);
        this.nameText = (android.widget.TextView) bindings[5];
        this.nameText.setTag(null);
        this.heroImage = (android.widget.ImageView) bindings[6];
        this.heroImage.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[8];
        this.repos = (android.support.v7.widget.RecyclerView) bindings[7];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is covered by every mask in executeBindings, so the next pass rewrites all
                // views.
                mDirtyFlags = 0x10L;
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
        if (1 == variableId) {
            // Id 1 is the hero index and id 2 the view model. Unboxing a null Integer here throws
            // NullPointerException.
            setHeroIndex((Integer) variable);
        }
        else if (2 == variableId) {
            setViewModel((HeroListViewModel) variable);
        }
        else {
            // Any other id is reported as unhandled with false, and nothing is changed.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(HeroListViewModel viewModel) {
        // Registers slot 0 so that changes raised by the view model reach onFieldChange.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public HeroListViewModel getViewModel() {
        return mViewModel;
    }

    public void setHeroIndex(int HeroIndex) {
        this.mHeroIndex = HeroIndex;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public int getHeroIndex() {
        return mHeroIndex;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((HeroListViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelProgressVisibility((ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelDetailVisibility((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(HeroListViewModel viewModel, int fieldId) {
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
    private boolean onChangeViewModelProgressVisibility(ObservableInt progressVisibility, int fieldId) {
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
    private boolean onChangeViewModelDetailVisibility(ObservableInt detailVisibility, int fieldId) {
        switch (fieldId) {
            case 0 :
                {
                    synchronized(this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        // Flags are copied and cleared in one locked step, so a change arriving during this pass
        // sets new bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HeroListViewModel viewModel = mViewModel;
        java.lang.String heroNameText = null;
        int HeroIndex = mHeroIndex;
        ObservableInt progressVisibility = null;
        int progressVisibilityValue = 0;
        java.lang.String heroSubtitleText = null;
        java.lang.String heroTitleText = null;
        int detailVisibilityValue = 0;

        // 0x17 is the union of model, both observables and full refresh. The hero index bit 0x8 on
        // its own skips all reads from the view model.
        if ((dirtyFlags & 0x17L) != 0) {
                // Name, description and title are read only for a model change or a full refresh.
                // With a null model they stay null, and the text views are cleared.
                if ((dirtyFlags & 0x11L) != 0 && viewModel != null) {
                    heroNameText = viewModel.getName();
                    heroSubtitleText = viewModel.getDescription();
                    heroTitleText = viewModel.getTitle();
                }
                // For example, a progressVisibility change sets 0x2. 0x2 & 0x13 is non-zero here
                // while 0x11 and 0x15 are zero, so only the progress bar is updated.
                if ((dirtyFlags & 0x13L) != 0) {
                        if (viewModel != null) {
                            progressVisibility = viewModel.progressVisibility;
                        }
                        // Re-points slot 1 at the current model's observable, so later set() calls
                        // on it mark bit 0x2.
                        updateRegistration(1, progressVisibility);
                        // With no model or no observable the value stays 0, which is View.VISIBLE.
                        if (progressVisibility != null) {
                            progressVisibilityValue = progressVisibility.get();
                        }
                }
                if ((dirtyFlags & 0x15L) != 0) {
                        ObservableInt detailVisibility = null;
                        if (viewModel != null) {
                            detailVisibility = viewModel.detailVisibility;
                        }
                        // Same pattern for slot 2 and bit 0x4, feeding the frame layout's
                        // visibility.
                        updateRegistration(2, detailVisibility);
                        if (detailVisibility != null) {
                            detailVisibilityValue = detailVisibility.get();
                        }
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.frameLayout.setVisibility(detailVisibilityValue);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, heroTitleText);
            TextViewBindingAdapter.setText(this.subtitleText, heroSubtitleText);
            TextViewBindingAdapter.setText(this.nameText, heroNameText);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // Runs for a hero index change or a full refresh; ACHeroSelect.setHeroImage chooses
            // the image from the index.
            ACHeroSelect.setHeroImage(this.heroImage, HeroIndex);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.progressBar.setVisibility(progressVisibilityValue);
        }
    }

    public static ActivityHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ActivityHeroSelectBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.ac_hero_select, root, attachToRoot, bindingComponent);
    }
    public static ActivityHeroSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHeroSelectBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so that the root tag is checked.
        return bind(inflater.inflate(R.layout.ac_hero_select, null, false), bindingComponent);
    }
    public static ActivityHeroSelectBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHeroSelectBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The layout root carries this tag. Binding any other view fails with a RuntimeException
        // naming the tag found.
        if (!"layout/ac_hero_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHeroSelectBinding(bindingComponent, view);
    }
}
