/*
 * Binds the views of a MainActivity to its fields and click handler, and later releases them. The
 * two-argument constructor looks up each view by resource id under the given root and casts it to
 * the field's type. Clicks on the city, protocol and policy text views go through a debouncing
 * listener to target.onClick. Those three clickable views are also kept in this object, so that
 * unbind can detach their listeners after clearing every bound field on the activity. A binding
 * can be unbound only once.
 */
package com.mitano.weather.cn.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mitano.weather.cn.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f0800a2;

  private View view7f080343;

  private View view7f080341;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so every id looked up below must exist
    // somewhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string names the field in the error raised when the id is not found under source.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
    // findRequiredView and castView are used here instead of findRequiredViewAsType because the
    // uncast View is also needed to attach the listener and to keep for unbind.
    view = Utils.findRequiredView(source, R.id.city, "field 'tvLocation' and method 'onClick'");
    target.tvLocation = Utils.castView(view, R.id.city, "field 'tvLocation'", TextView.class);
    view7f0800a2 = view;
    // All three clickable views call the same target.onClick, so that method must tell them apart
    // by the view it receives; the debouncing listener suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.forecasttv = Utils.findRequiredViewAsType(source, R.id.forecast, "field 'forecasttv'", TextView.class);
    target.reporttime1 = Utils.findRequiredViewAsType(source, R.id.reporttime1, "field 'reporttime1'", TextView.class);
    target.reporttime2 = Utils.findRequiredViewAsType(source, R.id.reporttime2, "field 'reporttime2'", TextView.class);
    target.weather = Utils.findRequiredViewAsType(source, R.id.weather, "field 'weather'", TextView.class);
    target.Temperature = Utils.findRequiredViewAsType(source, R.id.temp, "field 'Temperature'", TextView.class);
    target.wind = Utils.findRequiredViewAsType(source, R.id.wind, "field 'wind'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.humidity, "field 'humidity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'mProtocol' and method 'onClick'");
    target.mProtocol = Utils.castView(view, R.id.tv_protocol, "field 'mProtocol'", TextView.class);
    view7f080343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_policy, "field 'mPolicy' and method 'onClick'");
    target.mPolicy = Utils.castView(view, R.id.tv_policy, "field 'mPolicy'", TextView.class);
    view7f080341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Nulling target just after this check makes a second unbind throw here instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.adContainer = null;
    target.tvLocation = null;
    target.forecasttv = null;
    target.reporttime1 = null;
    target.reporttime2 = null;
    target.weather = null;
    target.Temperature = null;
    target.wind = null;
    target.humidity = null;
    target.mProtocol = null;
    target.mPolicy = null;

    // Removing the listeners means these views no longer hold the anonymous listeners, which keep
    // a reference to the activity.
    view7f0800a2.setOnClickListener(null);
    view7f0800a2 = null;
    view7f080343.setOnClickListener(null);
    view7f080343 = null;
    view7f080341.setOnClickListener(null);
    view7f080341 = null;
  }
}
