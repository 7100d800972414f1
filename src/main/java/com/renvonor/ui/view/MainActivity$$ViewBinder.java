/*
 * Fills MainActivity's toolbar, navigation view and drawer fields from their layout views in bind,
 * where findRequiredView fails if a view is missing, and unbind sets the same three fields back to
 * null.
 */
package com.renvonor.ui.view;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class MainActivity$$ViewBinder<T extends com.renvonor.ui.view.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView converts the found view to the field's declared type, and the description string
    // names the field in the error if the type does not match.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.drawer, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer, "field 'drawerLayout'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.navigationView = null;
    target.drawerLayout = null;
  }
}
