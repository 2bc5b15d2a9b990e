/*
 * Defines the saved state of a search tab, with version 1 and type "SearchTab". Its restore builds
 * a ValueSearchTab from the given reader and passes this state object as the tab's owner.
 */
package t3.eldanex.gui.search;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.Stateful;
import t3.utils.state.StateReader;

public class SearchTab extends StateHolder {

    public SearchTab() {
        super();
    }

    public SearchTab( Map data ) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "SearchTab";
    }

    /**
     * restore always goes through createTab, so a subclass that overrides createTab changes what
     * restore produces.
     */
    public ValueSearchTab createTab(final StateReader reader) {
        return new ValueSearchTab(this, reader);
    }

    @Override
    public Stateful restore(final StateReader reader) {
        return createTab(reader);
    }
}
