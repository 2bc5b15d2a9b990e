/*
 * Passes each document through the context's mask before writing it to the context's target sink,
 * and hands open and close straight to that target. The target is read once, in the constructor,
 * and must be a DocumentSink.
 */
package t3.utils.transfer.importexport.sinks;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingContext;
import t3.utils.document.DocumentRecord;

/**
 * Masks each document by the context's rules, then writes it to the context's target sink.
 */
public class MaskingSink implements DocumentSink {

    private final MaskingContext context;
    private final DocumentSink target;

    public MaskingSink(MaskingContext context) {
        this.context = context;
        this.target = (DocumentSink) context.getTarget();
    }

    @Override
    public void open() throws Exception {
        target.open();
    }

    @Override
    public void write(DocumentRecord document) throws Exception {
        target.write(context.mask(document));
    }

    @Override
    public void close() throws Exception {
        target.close();
    }
}
