package t3.utils.export.ui;

import java.io.File;

import t3.utils.FileNameUtils;
import t3.utils.export.unit.ExportUnit;
import t3.utils.importexport.PlaceholderNames;

/**
 * The default file of a unit: the default folder, then the file-name pattern with the export
 * source's name in place of its placeholder (OS-reserved characters replaced), then the format's
 * extension. The date and time placeholders stay for the run to fill.
 */
public final class ExportPaths {
	
	/**
	 * Holds static helpers only, so it is never instantiated.
	 */
	private ExportPaths() {
	}
	
	public static String resolveTarget(String folder, ExportUnit unit, String replacement, String pattern) {
		// A null or empty pattern becomes the bare placeholder, so the file name is just the
		// cleaned source name plus the extension.
		String name = pattern == null || pattern.isEmpty() ? PlaceholderNames.EXPORT_SOURCE : pattern;
		String source = unit.getSource().getName();
		StringBuilder safe = new StringBuilder();
		for (char c : source.toCharArray()) {
			// Each character is tested alone, and a reserved one becomes the whole replacement
			// string. For example, source "a/b" with replacement "_" gives "a_b".
			safe.append(FileNameUtils.containsReservedChars(String.valueOf(c)) ? replacement : String.valueOf(c));
		}
		// Every occurrence of the placeholder is replaced. The extension is appended exactly as
		// the unit returns it, with nothing inserted before it.
		return folder + File.separator + name.replace(PlaceholderNames.EXPORT_SOURCE, safe) + unit.getFileExtension();
	}
	
	/** The folders and file name of a path written with either separator. */
	public static String[] splitSegments(String path, String replacement) {
		// Either slash splits, so a leading separator gives an empty first segment and doubled
		// separators give empty middle segments. String.split drops trailing empty segments.
		return path.split("[/\\\\]");
	}
}
