// Stand-in for the Android support library v4 (android.support.v4.view.ViewCompat): only the member
// GraphView 4.2.2 calls (postInvalidateOnAnimation(Landroid/view/View;)V), handing on to the framework View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
