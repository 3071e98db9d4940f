// Stand-in for the in-house framework net.duohuo.dhroid: a holder whose injected views live in its content view.
package net.duohuo.dhroid.ioc;

import android.view.View;

public interface ContentView {
	View getContentView();
}
