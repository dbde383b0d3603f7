package com.evvotix.yoyo.module.flashfit.presenter;

/**
 * The listener ACSlimActivity hands to its cell presenters (createPresenterCallback): it overrides
 * the clicks and toggles it handles.
 */
public abstract class PresenterCallback extends OnItemActionListener {
}
