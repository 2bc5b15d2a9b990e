/*
 * Renders a search result as its JSON-formatted document text and highlights each match of the
 * tab's current search text. The pattern is rebuilt on every call from the search text and the
 * RegEx and Match Case buttons, so the highlighting follows those settings whenever the viewer
 * next asks for labels. A search text that fails to compile as a regular expression yields the
 * plain text with no highlighting.
 */
package t3.eldanex.gui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.SearchResult;
import t3.utils.document.DocumentElement;
import t3.utils.gui.TextStyler;
import t3.utils.gui.Colors;
import t3.utils.json.JsonFormatter;

class HighlightLabelProvider extends ColumnLabelProvider
        implements IStyledLabelProvider {

	HighlightLabelProvider(ValueSearchTab owner) {
		this.owner = owner;
	}

	/**
	 * A single style is created per provider and shared by every highlighted range in every row.
	 */
	TextStyler highlightStyle = new TextStyler(null,
			Colors.getHighlightForeground(),
			Colors.getHighlightBackground()
	);
	final ValueSearchTab owner;

	@Override
	public StyledString getStyledText(Object element) {
		final SearchResult res = (SearchResult) element;
		final DocumentElement doc_element = res.getDocument();
		final StyledString text = new StyledString();

		// the formatted text of the element
		final String target =
				new JsonFormatter().formatElement(doc_element);
		text.append(target);

		final Pattern pattern;
		// The search text is a regular expression only with RegEx on; otherwise its characters stand for themselves.
		final String expression = owner.regexButton.getSelection() ? owner.searchText.getText() : Pattern.quote(owner.searchText.getText());
		try {
			if (owner.matchCaseButton.getSelection()) {
				pattern = Pattern.compile(expression);
			} else {
				pattern = Pattern.compile(expression,
						Pattern.CASE_INSENSITIVE);
			}
		} catch (PatternSyntaxException e) {
			// The formatted text has already been appended, so a bad pattern still shows the
			// document, just unstyled.
			return text;
		}
		final Matcher matcher = pattern.matcher(target);
		// Matches are collected first and styled afterwards, each stored as start and end offsets
		// into the formatted text.
		final List<Pair<Integer, Integer>> ranges = new ArrayList<>();
		while (matcher.find()) {
			ranges.add(Pair.create(matcher.start(), matcher.end()));
		}

		for (final Pair<Integer, Integer> range : ranges) {
			final int start = range.getFirst();
			// setStyle takes a length, so end minus start is passed; for example, a match covering
			// [5, 9) styles 4 characters starting at offset 5.
			text.setStyle(start, range.getSecond() - start, highlightStyle);
		}

		return text;
	}
}
