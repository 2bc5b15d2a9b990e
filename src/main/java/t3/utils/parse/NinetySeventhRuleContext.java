package t3.utils.parse;

/** A rule of the grammar the shell parser leaves unused. */
public class NinetySeventhRuleContext extends ShellRuleContext {
}
