/*
 * Wraps one line of a unit's source text as a tree row. The line serves as both name and content,
 * the other columns are empty, and the row has no children. It takes its stale and usable state
 * from the unit that owns it.
 */
package t3.utils.export.ui;

import java.util.List;

/**
 * One line of a unit's multi-line source text, shown below the unit in the tree.
 */
public class ExportLine implements ExportItem {
	private final String line;
	private final ExportUnitItem unit;
	
	public ExportLine(String line, ExportUnitItem unit) {
		this.line = line;
		this.unit = unit;
	}
	
	/**
	 * The owning unit, which the content provider returns as this row's parent.
	 */
	public ExportUnitItem getUnit() {
		return this.unit;
	}
	
	@Override
	public String getDisplayName() {
		return this.line;
	}
	
	@Override
	public String getContent() {
		return this.line;
	}
	
	@Override
	public String getHint() {
		return "";
	}
	
	@Override
	public String getDetail() {
		return "";
	}
	
	@Override
	public String getQueryText() {
		return "";
	}
	
	@Override
	public String getTypeTitle() {
		return "";
	}
	
	@Override
	public boolean hasChildren() {
		return false;
	}
	
	/**
	 * Returns null rather than an empty list, which matches hasChildren returning false.
	 */
	@Override
	public List getChildren() {
		return null;
	}
	
	@Override
	public boolean isStale() {
		return this.unit.isStale();
	}
	
	@Override
	public boolean isUsable() {
		return this.unit.isUsable();
	}
}
