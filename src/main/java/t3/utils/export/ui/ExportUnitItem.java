/*
 * Adapts an ExportUnit to the ExportItem view interface and adds a position number and an optional
 * tab item. Display text comes from the unit's source, and the query text comes from its target.
 * Multi-line sources expand into one ExportLine child per line. The stale and usable flags pass
 * through from the unit.
 */
package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.ClipboardTarget;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.unit.ExportUnit;

public class ExportUnitItem implements ExportItem {
	/**
	 * Position number read and written through getNumber and setNumber.
	 */
	private int index;
	private ExportUnit unit;
	/**
	 * Null until setTabItem is called.
	 */
	private CTabItem tabItem;
	
	public ExportUnitItem(int index, ExportUnit unit) {
		this.index = index;
		this.unit = unit;
	}
	
	public ExportUnit getModel() {
		return this.unit;
	}
	
	@Override
	public String getDisplayName() {
		// Uses the same read-only test as isStale, so a stale item always carries the " (Stale)"
		// suffix.
		String suffix = this.unit.isSourceReadOnly() ? " (Stale)" : "";
		return this.unit.getSource().getName() + suffix;
	}
	
	@Override
	public String getContent() {
		ExportSource source = this.unit.getSource();
		// Collection and find-query sources show their full text; every other source shows its
		// summary.
		return source instanceof CollectionSource || source instanceof FindQuerySource ? source.getText() : source.getSummary();
	}
	
	@Override
	public String getHint() {
		return this.unit.getSource().getHint();
	}
	
	@Override
	public String getDetail() {
		return this.unit.getSource().getDetail();
	}
	
	@Override
	public String getQueryText() {
		// No target gives "". A collection target gives its name, the clipboard "Clipboard". An
		// invalid path target shows the raw text as entered instead of the parsed path.
		if (this.unit.getTarget() == null) {
			return "";
		} else if (this.unit.getTarget().isCollection()) {
			return this.unit.getTarget().getCollection().getName();
		} else if (this.unit.getTarget() instanceof ClipboardTarget) {
			return this.unit.getTarget().getName();
		} else {
			return !this.unit.getTarget().isValid() ? this.unit.getTarget().getRawPath() : this.unit.getTarget().getPath().toString();
		}
	}
	
	@Override
	public String getTypeTitle() {
		return this.unit.getFormat().getDescriptionTitle();
	}
	
	@Override
	public boolean hasChildren() {
		return this.unit.getSource().isMultiLine();
	}
	
	// one child entry per line of the source text
	@Override
	public List getChildren() {
		if (this.unit.getSource().isMultiLine()) {
			String text = this.unit.getSource().getText();
			List<ExportLine> children = new ArrayList<>();
			// String.split drops trailing empty strings, so "a\nb\n" gives two children, and any
			// "\r" stays at the end of its line.
			String[] lines = text.split("\n");
			
			for (String line : lines) {
				children.add(new ExportLine(line, this));
			}
			
			return children;
		} else {
			// Returns null rather than an empty list, matching hasChildren being false.
			return null;
		}
	}
	
	public int getNumber() {
		return this.index;
	}
	
	public CTabItem getTabItem() {
		return this.tabItem;
	}
	
	public void setNumber(int value) {
		this.index = value;
	}
	
	public void setTabItem(CTabItem tabItem) {
		this.tabItem = tabItem;
	}
	
	@Override
	public boolean isStale() {
		return this.unit.isSourceReadOnly();
	}
	
	@Override
	public boolean isUsable() {
		return this.unit.isTargetValid();
	}
}
