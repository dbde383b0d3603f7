package com.evvotix.yoyo.module.selecthero.model;

import android.databinding.ObservableBoolean;

/**
 * One hero of the slim plan, as HeroRepository builds it: the plan's title, the course it joins,
 * the hero's name, story and picture, and whether the picker has it selected.
 */
public class Hero {
    public String title;
    public String courseId;
    public String description;
    public String name;
    public ObservableBoolean selected;
    public int imageRes;
}
