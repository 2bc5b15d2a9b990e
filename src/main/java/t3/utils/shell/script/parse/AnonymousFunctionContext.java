package t3.utils.shell.script.parse;

import t3.utils.parse.ShellRuleContext;

/**
 * A function written as an expression && the subclasses are its forms.
 */
public class AnonymousFunctionContext extends ShellRuleContext {
}
