package t3.utils.shell.script.parse;

import t3.utils.parse.ShellRuleContext;

/**
 * The default binding of an import, with its comma.
 */
public class ImportDefaultContext extends ShellRuleContext {
}
