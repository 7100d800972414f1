/*
 * Empty marker type implemented by the agency and follower presenters.
 */
package com.renvonor.presenter;

public interface BasePresenter {
}
