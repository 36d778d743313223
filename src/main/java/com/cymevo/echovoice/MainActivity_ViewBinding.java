/*
 * Binds the five MainActivity views by id when constructed, failing if any view is absent or of
 * the wrong type, and clears them on unbind. unbind may be called only once; a second call throws
 * because target has already been nulled.
 */
package com.cymevo.echovoice;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.MaterialStandardPreference;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing; the description string names the field in that
    // error.
    target.mMainToolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'mMainToolbar'", Toolbar.class);
    target.mMaterialPreferenceScreen = Utils.findRequiredViewAsType(source, R.id.preference_screen, "field 'mMaterialPreferenceScreen'", MaterialPreferenceScreen.class);
    target.mLaunchTtsPref = Utils.findRequiredViewAsType(source, R.id.launch_tts, "field 'mLaunchTtsPref'", MaterialStandardPreference.class);
    target.mTtsSamplePref = Utils.findRequiredViewAsType(source, R.id.tts_sample, "field 'mTtsSamplePref'", MaterialStandardPreference.class);
    target.mPurchasePref = Utils.findRequiredViewAsType(source, R.id.purchase, "field 'mPurchasePref'", MaterialStandardPreference.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of nulling the fields twice.
    this.target = null;

    target.mMainToolbar = null;
    target.mMaterialPreferenceScreen = null;
    target.mLaunchTtsPref = null;
    target.mTtsSamplePref = null;
    target.mPurchasePref = null;
  }
}
