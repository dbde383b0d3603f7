/*
 * Wraps one Hero for a data-bound list item and reads its title, name and selection flag straight
 * from it. setHero swaps the wrapped hero and calls notifyChange, so every bound property rebinds.
 * setSelected writes to the hero's own ObservableBoolean, so bound views update without
 * notifyChange, and anything else holding that Hero sees the change.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;

import com.evvotix.yoyo.module.selecthero.model.Hero;

public class HeroItemViewModel extends BaseObservable implements Releasable {
    private Hero hero;
    private Context context;

    public HeroItemViewModel(Context context, Hero hero){
        this.hero = hero;
        this.context = context;
    }

    public void setHero(Hero hero){
        this.hero = hero;
        notifyChange();
    }

    public Hero getHero(){
        return this.hero;
    }

    public String getTitle() {
        return hero.title;
    }

    public String getName() {
        return hero.name;
    }

    public ObservableBoolean getSelected() {
        return hero.selected;
    }

    public void setSelected(boolean selected) {
        this.hero.selected.set(selected);
    }

    @Override
    public void release() {

    }
}
