package t3.utils.export.ui;

import java.util.List;

/**
 * A row of the export tab's unit tree: a unit, or one line of a unit's multi-line source.
 */
public interface ExportItem {
	String getDisplayName();
	
	String getContent();
	
	String getHint();
	
	String getDetail();
	
	/** The target, as the tree shows it. */
	String getQueryText();
	
	/** The format, as the tree shows it. */
	String getTypeTitle();
	
	boolean hasChildren();
	
	/**
	 * The list is untyped. ExportLine returns null here and false from hasChildren, so check
	 * hasChildren first.
	 */
	List getChildren();
	
	boolean isStale();
	
	boolean isUsable();
}
