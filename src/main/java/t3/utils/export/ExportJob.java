/*
 * Holds one export or import job: an id, its ExportSettings and a list whose units are ExportUnit
 * or ExportSpec objects. It round-trips through a plain map: toMap tags each spec with a "kind"
 * entry, and the map constructor uses that tag to tell specs from export units. copy gives a job
 * with the same id, copied settings and copied units; serialize, createJobSpec and toSpec each
 * return such a copy.
 */
package t3.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.imports.ExportSpec;
import t3.utils.export.unit.ExportUnit;

/**
 * What one export or import tab runs: its units (export units, or the import tabs' specs) and the
 * general settings, under an id that marks the job as running while it runs.
 */
public class ExportJob {

    private UUID id;
    private ExportSettings options;
    /**
     * A raw list that may mix ExportUnit and ExportSpec objects. getUnits and getSpecs both return
     * this same list, so changes made through either change the job.
     */
    private List units;
    private boolean dryRun;

    public ExportJob(List units) {
        this(new ExportSettings(), units);
    }

    public ExportJob(UUID id, ExportSettings options) {
        this.id = id;
        this.options = options;
        this.units = new ArrayList<>();
    }

    /**
     * The units are copied into a new list, so later changes to the caller's list do not reach the
     * job, and the job gets a fresh random id.
     */
    public ExportJob(ExportSettings options, List units) {
        this.id = UUID.randomUUID();
        this.options = options;
        this.units = new ArrayList<>(units);
    }

    public ExportJob(Map map) {
        this(ExportSettings.fromMap((Map) map.get("options")), new ArrayList<>());
        // A map without an id keeps the random one set by the other constructor; a present id must
        // already be a UUID object, as toMap stores it.
        if (map.get("id") != null) {
            id = (UUID) map.get("id");
        }
        for (Object unit : (List) map.getOrDefault("units", List.of())) {
            Map unitMap = (Map) unit;
            // A unit map with a "kind" entry is read as an ExportSpec of that kind and any other
            // as an ExportUnit; a map without "units" gives a job with no units.
            units.add(unitMap.containsKey("kind") ? ExportSpec.fromMap((String) unitMap.get("kind"), unitMap) : ExportUnit.fromMap(unitMap));
        }
    }

    public UUID getId() {
        return id;
    }

    public UUID getJobId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** Marks the job as a dry run (the form SqlImportTab saves in a task). */
    public void enableDryRun() {
        dryRun = true;
    }

    public void regenerateId() {
        id = UUID.randomUUID();
    }

    public List getUnits() {
        return units;
    }

    public void setUnits(List units) {
        this.units = new ArrayList<>(units);
    }

    public List getSpecs() {
        return units;
    }

    public void setSpecs(List specs) {
        setUnits(specs);
    }

    public ExportSettings getOptions() {
        return options;
    }

    public ExportSettings getPreferences() {
        return options;
    }

    public void setOptions(ExportSettings options) {
        this.options = options;
    }

    /**
     * A copy that shares no unit with this job: what a saved task keeps.
     */
    public ExportJob copy() {
        List copies = new ArrayList<>();
        for (Object unit : units) {
            // An ExportUnit is copied by a round trip through its map and a spec by its own copy;
            // any other object is shared with the copy.
            copies.add(unit instanceof ExportUnit ? ExportUnit.fromMap(((ExportUnit) unit).toMap())
                : unit instanceof t3.utils.export.imports.ExportSpec ? ((t3.utils.export.imports.ExportSpec) unit).copy() : unit);
        }
        ExportJob copy = new ExportJob(options.copy(), copies);
        // Unlike the constructor's fresh id, the copy keeps this job's id.
        copy.id = id;
        return copy;
    }

    public ExportJob serialize() {
        return copy();
    }

    public ExportJob createJobSpec() {
        return copy();
    }

    public ExportJob toSpec() {
        return copy();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("options", options.toMap());
        List<Map> unitMaps = new ArrayList<>();
        for (Object unit : units) {
            if (unit instanceof ExportSpec) {
                Map<String, Object> specMap = ((ExportSpec) unit).toMap();
                // The kind is added to the spec's map so the map constructor can pick
                // ExportSpec.fromMap again; any unit that is not an ExportSpec is cast to
                // ExportUnit.
                specMap.put("kind", ((ExportSpec) unit).getKind());
                unitMaps.add(specMap);
            } else {
                unitMaps.add(((ExportUnit) unit).toMap());
            }
        }
        map.put("units", unitMaps);
        return map;
    }
}
