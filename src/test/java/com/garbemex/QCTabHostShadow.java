package com.garbemex;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost records the tabs but, unlike Android, puts no indicator into the
 * TabWidget for a label and icon; QCTabBarAct paints those indicators, so this adds them as
 * Android's default indicator does (an icon and a title with android.R.id.title).
 */
@Implements(TabHost.class)
public class QCTabHostShadow extends ShadowTabHost {

    /**
     * A spec that already has its own indicator view is left as super.addTab handled it.
     */
    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        ShadowTabSpec shadowSpec = Shadow.extract(spec);
        if (shadowSpec.getIndicatorAsView() == null) {
            LinearLayout indicator = new LinearLayout(getTabWidget().getContext());
            indicator.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(indicator.getContext());
            icon.setImageDrawable(shadowSpec.getIndicatorIcon());
            indicator.addView(icon);
            TextView title = new TextView(indicator.getContext());
            // This id lets code find the label as it would on Android's default indicator.
            title.setId(android.R.id.title);
            title.setText(shadowSpec.getIndicatorLabel());
            indicator.addView(title);
            getTabWidget().addView(indicator);
        }
    }

    /**
     * Indexes the widget's children by the current tab, so the n-th child must be the n-th tab's
     * indicator.
     */
    @Implementation
    protected View getCurrentTabView() {
        return getTabWidget().getChildTabViewAt(getCurrentTab());
    }
}
