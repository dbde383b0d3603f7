package com.evvotix.yoyo.module.flashfit.presenter;

/**
 * The listener the slim tab hands to its cell presenters (BaseFRSlimHero.createItemListener): it
 * overrides the clicks and toggles it handles.
 */
public class SlimItemListener extends OnItemActionListener {
}
