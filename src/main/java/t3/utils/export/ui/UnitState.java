package t3.utils.export.ui;

import java.util.HashMap;
import java.util.Map;

/** The saved state of one unit of an export tab: the unit, its number and its tab. */
class UnitState {
	final Map unitData;
	final int unitNumber;
	final boolean tabOpen;
	final boolean tabSelected;
	
	UnitState(Map unitData, int unitNumber, boolean tabOpen, boolean tabSelected) {
		this.unitData = unitData;
		this.unitNumber = unitNumber;
		this.tabOpen = tabOpen;
		this.tabSelected = tabSelected;
	}
	
	Map toMap() {
		Map<String, Object> map = new HashMap<>();
		// fromMap reads these keys back, so renaming one breaks saved states.
		map.put("unit", unitData);
		map.put("number", unitNumber);
		map.put("tabOpen", tabOpen);
		map.put("tabSelected", tabSelected);
		return map;
	}
	
	static UnitState fromMap(Map map) {
		// Unboxing throws NullPointerException when "number", "tabOpen" or "tabSelected" is
		// missing. A wrong type throws ClassCastException.
		return new UnitState((Map) map.get("unit"), (Integer) map.get("number"), (Boolean) map.get("tabOpen"), (Boolean) map.get("tabSelected"));
	}
}
