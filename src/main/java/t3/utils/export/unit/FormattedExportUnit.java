package t3.utils.export.unit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.jobs.JobSupport;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.config.format.model.ExportFormat;
import t3.utils.importexport.core.ContextSettings;
import t3.utils.importexport.core.context.ExportContextConfig;
import t3.utils.importexport.core.context.format.OutputFormat;
import t3.utils.transfer.importexport.sinks.DocumentSink;

/**
 * Superclass for all ExportUnits that create format specific ExportContexts
 */
public abstract class FormattedExportUnit extends ExportUnit {
    public FormattedExportUnit(ExportFormat format) {
        super(format);
    }

    public FormattedExportUnit(UUID unitId, ExportSource source, ExportTarget target, boolean incrementalExecutionEnabled, String pyloFieldName, ExportFormat format) {
        super(unitId, source, target, incrementalExecutionEnabled, pyloFieldName, format);
    }

    /**
     * Creates the appropriate export context for a preview.
     *
     * @param target - target for preview
     * @param settings - any export settings used for the preview
     * @return ExportContext
     */
    public final MaskingContext createPreviewContext(ExportTarget target, ContextSettings settings) {
        // The target's output name selects the settings used for this preview.
        ExportContextConfig config =
                new ExportContextConfig(
                        createFormatOptions(),
                        settings.forTarget(target.getOutputName())
                );
        // During preview, don't apply data masking if masking is restricted
        List maskingRules = new ArrayList<>();
        // Rules apply only when a masking unit with a rule set exists and JobSupport allows
        // masking. Otherwise an empty list is passed and preview output is unmasked.
        if (this.dataMaskingUnit != null && this.dataMaskingUnit.getMaskedFieldsView() != null
                && JobSupport.isDataMaskingAllowed()) {
            maskingRules = dataMaskingUnit.getMaskedFieldsView().getMaskedFields();
        }
        return new MaskingContext(config, maskingRules, null);
    }

    /**
     * Where an export writes the unit's documents in its format: the target's file or the
     * clipboard, masked by the unit's rules where masking is allowed.
     */
    public DocumentSink createSink(ExportTarget target, Charset charset) throws IOException {
        return withMasking(new ExportContextConfig(createFormatOptions(), target.openWriter(charset)));
    }

    /**
     * @return the format specific export options
     */
    protected abstract OutputFormat createFormatOptions();
}
