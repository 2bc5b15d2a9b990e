package t3.tasks;

/**
 * A saved diagram, opened again in its own tab.
 */
public class DiagramDocument extends TaskDocument {

    /**
     * Keeps the name and diagram; run and licence methods come unchanged from TaskDocument.
     */
    public DiagramDocument(String name, Object diagram) {
        super(name, diagram);
    }
}
