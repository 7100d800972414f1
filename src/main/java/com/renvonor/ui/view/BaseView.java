/*
 * Empty marker type that the list-view callback contracts extend.
 */
package com.renvonor.ui.view;

public interface BaseView {
}
