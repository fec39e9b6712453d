// Stand-in for recyclerview-animators (not served): the support library's default
// item animator (fades add/remove, dispatches all finish events) under the app's name.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class SlideInLeftAnimator extends DefaultItemAnimator {

    public SlideInLeftAnimator() {
    }
}
