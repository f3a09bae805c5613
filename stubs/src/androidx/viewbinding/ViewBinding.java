// Stand-in for androidx.viewbinding (the Android Gradle plugin's view-binding runtime), which no
// registry reachable here serves: the one interface the project's binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
