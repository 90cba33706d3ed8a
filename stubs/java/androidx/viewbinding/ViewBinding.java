// Stand-in for androidx.viewbinding (view-binding runtime, not served here): the interface
// powerspinner's generated bindings implement and MainActivity's CarouselListener names.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
