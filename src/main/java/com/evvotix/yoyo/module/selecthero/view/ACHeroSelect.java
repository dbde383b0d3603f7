/*
 * Lets the user pick a hero. onCreate wires the data binding to a HeroListViewModel, sets a
 * horizontal list and asks the view model to load heroes, which come back through onHeroesLoaded.
 * That callback installs an adapter over the list it receives. A radio tap marks exactly one hero
 * selected, tells the view model and sets the binding's heroIndex, which drives the picture
 * through setHeroImage. The go button is forwarded to the view model, and onDestroy releases it.
 */
package com.evvotix.yoyo.module.selecthero.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.binding.ActivityHeroSelectBinding;
import com.evvotix.yoyo.binding.ItemHeroSelectBinding;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.selecthero.model.Hero;
import com.evvotix.yoyo.module.selecthero.model.HeroRepository;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroItemViewModel;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroListViewModel;

import java.util.List;

/**
 * The hero picker that the slim tab opens for a user who has not joined a plan: the heroes load
 * into the list, a tap shows that hero's plan, and "go" joins it (HeroListViewModel.onGoClick).
 */
public class ACHeroSelect extends BaseACCompat implements HeroListViewModel.HeroListListener {

    private ActivityHeroSelectBinding binding;
    private HeroListViewModel viewModel;

    /** The picture of the hero at this index of HeroRepository's list (the binding's heroIndex). */
    public static void setHeroImage(ImageView view, int index) {
        // Builds a fresh list on each call. An index outside it, such as -1, leaves the image as
        // it was.
        List<Hero> heroes = HeroRepository.createHeroes();
        if (index >= 0 && index < heroes.size()) {
            view.setImageResource(heroes.get(index).imageRes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHeroSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new HeroListViewModel(this, this);
        binding.setViewModel(viewModel);
        binding.repos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onGoClick(v);
            }
        });
        viewModel.loadHeroes("");
    }

    @Override
    public void onHeroesLoaded(final List<Hero> heroes) {
        // Each load installs a new adapter bound to the list it was given.
        binding.repos.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final ItemHeroSelectBinding item = ItemHeroSelectBinding.inflate(getLayoutInflater(), parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item.getRoot()) {
                };
                // The row's binding is kept as a tag on its root, with R.id.bt_go used only as the
                // key, and onBindViewHolder reads it back.
                item.getRoot().setTag(R.id.bt_go, item);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final ItemHeroSelectBinding item = (ItemHeroSelectBinding) holder.itemView.getTag(R.id.bt_go);
                item.setViewModel(new HeroItemViewModel(ACHeroSelect.this, heroes.get(position)));
                // Applies the new view model to the row now rather than on the next frame.
                item.executePendingBindings();
                // Each bind replaces the listener, so the captured position is the row's current
                // one.
                item.selectRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Heroes are compared by reference, and every flag is rewritten. With four
                        // heroes, tapping index 2 leaves the flags false, false, true, false.
                        for (Hero hero : heroes) {
                            hero.selected.set(hero == heroes.get(position));
                        }
                        viewModel.selectHero(heroes.get(position));
                        // Updates the binding's heroIndex so the selected hero's picture is shown.
                        binding.setHeroIndex(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return heroes.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the view model is released last.
        viewModel.release();
    }
}
