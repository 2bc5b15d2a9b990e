package t3.utils.json;

import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.document.DocumentElement;

/**
 * Formats values as JSON the way the program shows them (shell syntax unless other options are given).
 */
public class JsonFormatter {

	/**
	 * Shell syntax unless withOptions replaces it.
	 */
	private JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	public JsonFormatter withOptions(JsonWriterSettings settings) {
		// Applies to every later call on this formatter; returns itself for chaining.
		this.settings = settings;
		return this;
	}

	/** A map as a document; any other value as it stands in a document, on one line. */
	public String format(Object value) {
		if (value instanceof Map)
			return new Document((Map<String, Object>) value).toJson(settings);
		// Other values take only the output mode, so they stay on one line.
		String json = new Document("v", value).toJson(JsonWriterSettings.builder().outputMode(settings.getOutputMode()).build());
		// Cut from after the first colon to before the final brace, e.g. {"v": 5} gives 5.
		return json.substring(json.indexOf(':') + 1, json.length() - 1).trim();
	}

	public String formatElement(DocumentElement element) {
		return format(element.getValue());
	}
}
