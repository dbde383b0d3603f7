/*
 * Backs the hero selection screen: it loads the hero list, tracks which hero the detail panel
 * shows, and submits that hero's course. loadHeroes shows a progress indicator, waits two seconds,
 * builds the list through HeroRepository and hands it to the listener. selectHero then fills the
 * detail panel, and onGoClick sends the course through HeroRepository.submitCourse. release drops
 * the list, the listener and the context.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.evvotix.yoyo.module.selecthero.model.Hero;
import com.evvotix.yoyo.module.selecthero.model.HeroRepository;

import java.util.List;

public class HeroListViewModel extends BaseObservable implements Releasable {
    private static final String      TAG = "MainViewModel";
    private Hero selectedHero;
    private Context context;

    public ObservableInt             detailVisibility;
    public ObservableInt             progressVisibility;

    private List<Hero> heroes;

    private HeroListListener listener;

    public String getTitle() {
        return selectedHero.title;
    }

    public String getName() {
        return selectedHero.name;
    }

    public String getDescription() {
        return selectedHero.description;
    }

    public int getImageRes() {
        return selectedHero.imageRes;
    }

    public void selectHero(Hero hero){
        selectedHero = hero;
        detailVisibility.set(View.VISIBLE);
        // notifyChange after showing the panel makes every bound getter re-read the new
        // selectedHero.
        notifyChange();
    }

    public void onGoClick(View view){
        // TextUtils.isEmpty treats null and empty alike, so tapping Go before any selection sends
        // nothing.
        if (!TextUtils.isEmpty(selectedHero.courseId)){
            HeroRepository.submitCourse(context, selectedHero.courseId, "slim_sm", "1","1");
        }
    }

    public interface HeroListListener{
        void onHeroesLoaded(List<Hero> heroes);
    }

    public HeroListViewModel(Context context, HeroListListener listener){
        this.context = context;
        this.listener = listener;

        detailVisibility = new ObservableInt(View.INVISIBLE);
        progressVisibility = new ObservableInt(View.INVISIBLE);

        // A blank Hero keeps the detail getters from dereferencing null before the first
        // selectHero call.
        selectedHero = new Hero();
    }

    public void setListener(HeroListListener listener){
        this.listener = listener;
    }

    public void loadHeroes(String source){
        progressVisibility.set(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The runnable then runs on that thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heroes = HeroRepository.createHeroes();
                progressVisibility.set(View.INVISIBLE);
                // After release the listener is null, so a load still pending only builds the list
                // and hides the progress indicator without delivering the list.
                if (listener != null){
                    listener.onHeroesLoaded(heroes);
                }
            }
        }, 2000);
    }

    @Override
    public void release() {
        heroes = null;
        listener = null;
        context = null;
    }
}
