// Stand-in for the view-binding support library's androidx.viewbinding.ViewBinding: a generated
// binding class hands out the root view of the layout it binds.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
