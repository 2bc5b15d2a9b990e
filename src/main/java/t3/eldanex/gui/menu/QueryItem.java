package t3.eldanex.gui.menu;

import org.bson.Document;

/**
 * One stage of the aggregation editor's pipeline, as the JSON text the user writes, for example
 * <code>{ $match: { qty: { $gt: 5 } } }</code>.
 */
public class QueryItem {

	private final AggregationMenu owner;
	private String text;

	public QueryItem(AggregationMenu owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	void setText(String text) {
		this.text = text;
	}

	/** The stage as the driver takes it; throws org.bson.json.JsonParseException when the text is no document. */
	Document toStage() {
		// Parsed on each call, so it reflects the latest text; the exception is a
		// RuntimeException, which execute catches.
		return Document.parse(text);
	}

	/** Makes this the stage that the editor shows and edits. */
	public void activate() {
		// Overwrites the editor's text, so call refreshStages first or the old active stage's
		// edits are lost.
		owner.activeStage = this;
		owner.stageText.setText(text);
	}
}
