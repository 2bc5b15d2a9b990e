package t3.utils.shell.script.parse;

import t3.utils.parse.ShellRuleContext;

/**
 * Braced names of an import or export.
 */
public class ImportModuleItemsContext extends ShellRuleContext {
}
