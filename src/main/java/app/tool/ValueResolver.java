/*
 * Contract for turning a name into a ResolvedValue; implementations decide how the lookup is done.
 */
package app.tool;

import t3.utils.tools.ResolvedValue;

public interface ValueResolver {

    ResolvedValue resolve(String name);

}
