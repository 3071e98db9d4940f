// Stand-in for the in-house framework net.duohuo.dhroid: the answer of a dialog (button or item index).
package net.duohuo.dhroid.dialog;

public interface DialogCallBack {
	void onClick(int which);
}
