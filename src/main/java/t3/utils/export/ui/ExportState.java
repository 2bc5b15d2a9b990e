package t3.utils.export.ui;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/**
 * The saved state of an export tab. Version 1 kept only the default path and file placeholder;
 * version 2 keeps the job's options map and id.
 */
public class ExportState extends StateHolder {
	
	public ExportState() {
	}
	
	/**
	 * Wraps an existing attribute map when a saved state is read back.
	 */
	public ExportState(Map attrs) {
		super(attrs);
	}
	
	@Override
	public String getType() {
		return "ExportTab";
	}
	
	@Override
	public int getCurrentVersion() {
		// The ExportTab restore constructor treats version 1 specially and reads everything else
		// as this layout.
		return 2;
	}
	
	@Override
	public Stateful restore(StateReader reader) {
		return new ExportTab(this, reader);
	}
}
