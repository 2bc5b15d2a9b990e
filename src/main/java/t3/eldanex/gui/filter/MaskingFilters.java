package t3.eldanex.gui.filter;

/**
 * The masking filters an export unit keeps beside its masking unit; the unit only holds them.
 */
public class MaskingFilters {
}
