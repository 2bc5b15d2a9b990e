/*
 * Saved-state holder for a ViewTab that reports type "ViewTab" and version 1; restore and
 * createTab both build a ViewTab through the restoring constructor, which reads this holder's keys
 * back.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;

public class ViewTabDescriptor extends StateHolder {
	public ViewTabDescriptor() {
		super();
	}

	public ViewTabDescriptor(Map base) {
		super(base);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ViewTab";
	}

	public ViewTab createTab(StateReader loader) {
		return new ViewTab(this, loader);
	}

	@Override
	public Stateful restore(StateReader loader) {
		return createTab(loader);
	}
}
