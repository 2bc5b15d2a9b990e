package t3.utils.export.imports;

import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitFactory;
import t3.utils.export.InsertionMode;

/**
 * Where an import unit writes: a collection of a saved connection, how, and with which masking.
 */
public class ExportSource {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    private final InsertionMode insertionMode;
    private MaskingUnit maskingConfig;

    public ExportSource(UUID connectionId, String databaseName, String collectionName, InsertionMode insertionMode) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.insertionMode = insertionMode;
        MaskingUnitFactory factory = new MaskingUnitFactory(UUID.randomUUID());
        factory.setConnectionId(connectionId);
        this.maskingConfig = MaskingUnit.create(factory, databaseName, collectionName);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public MaskingUnit getMaskingConfig() {
        return maskingConfig;
    }

    public void setMaskingConfig(MaskingUnit maskingConfig) {
        this.maskingConfig = maskingConfig;
    }
}
