/*
 * Holds one chosen export format and, for collection exports, the collection to export to. Both
 * constructors are private, so instances come only from the static factories, one per format.
 */
package t3.utils.export.ui;

import t3.utils.export.target.CollectionRef;
import t3.utils.export.config.format.model.ExportFormat;

public class ExportSelection {
	private ExportFormat type;
	private CollectionRef collection;
	
	public static ExportSelection createCsv() {
		return new ExportSelection(ExportFormat.CSV);
	}
	
	public static ExportSelection createSql() {
		return new ExportSelection(ExportFormat.SQL);
	}
	
	public static ExportSelection createCollection(CollectionRef collection) {
		return new ExportSelection(ExportFormat.COLLECTION, collection);
	}
	
	public static ExportSelection createJson() {
		return new ExportSelection(ExportFormat.JSON);
	}
	
	public static ExportSelection createMongodump() {
		return new ExportSelection(ExportFormat.MONGODUMP);
	}
	
	private ExportSelection(ExportFormat type) {
		this.type = type;
	}
	
	/**
	 * Only createCollection uses this constructor; for the other formats the collection stays null
	 * until setCollection is called.
	 */
	private ExportSelection(ExportFormat type, CollectionRef collection) {
		this(type);
		this.collection = collection;
	}
	
	public ExportFormat getType() {
		return this.type;
	}
	
	public CollectionRef getCollection() {
		return this.collection;
	}
	
	public void setCollection(CollectionRef collection) {
		this.collection = collection;
	}
}
