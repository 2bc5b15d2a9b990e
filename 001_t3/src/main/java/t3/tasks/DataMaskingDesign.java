package t3.tasks;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;

/**
 * A saved data masking configuration (TabManager opens its tab again). It keeps the
 * configuration's map form.
 */
public class DataMaskingDesign extends TaskDocument {

    public DataMaskingDesign(String name, MaskingUnitFactory configuration) {
        super(name, configuration.toMap());
    }

    public MaskingUnitFactory getMaskingConfig() {
        return MaskingUnitFactory.fromMap(this.<Map>getJob());
    }

    @Override
    public List<UUID> getConnectionIds() {
        UUID id = getMaskingConfig().getConnectionId();
        return id == null ? List.of() : List.of(id);
    }
}
