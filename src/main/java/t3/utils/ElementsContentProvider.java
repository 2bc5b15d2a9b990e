/*
 * Feeds a JFace tree viewer a flat list: the viewer's input array becomes the top-level rows, and
 * every row reports no children and no parent.
 */
package t3.utils;

import java.util.Objects;

class ElementsContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {

    final ResultsView owner;

	ElementsContentProvider(ResultsView owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getElements(Object element) {
        // The input must be either null, which gives an empty array, or an IconItem array.
        return Objects.requireNonNullElseGet((IconItem[])element, () -> new Object[0]);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
