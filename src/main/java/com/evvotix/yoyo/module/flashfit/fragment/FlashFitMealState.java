package com.evvotix.yoyo.module.flashfit.fragment;

/** Where a program day stands against today: past, today, ahead, or a plan past its last day. */
public enum FlashFitMealState {
    OLD, NOW, RESET, FUTURE
}
