/*
 * Supplies a do-nothing callback for each grammar rule's entry and exit and for the generic rule,
 * token and error-node events, so a subclass can react to a parse tree by overriding only the
 * events it needs. When ANTLR's ParseTreeWalker drives it, each rule node produces, in order:
 * enterEveryRule, its rule-specific enter call, the events of its children, its rule-specific exit
 * call, and then exitEveryRule. Every callback returns void and the class has no fields. Any
 * result a subclass builds must therefore be kept in its own state and read after the walk.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Listener whose callbacks all do nothing; subclasses override only the rules they need.
 */
public class EmptyParseListener implements ParseListener {

    /**
     * Worked order for a program node whose only child is one statement: enterEveryRule(program),
     * enterProgram, enterEveryRule(statement), enterStatement, the statement's children,
     * exitStatement, exitEveryRule(statement), exitProgram, exitEveryRule(program).
     */
    @Override
    public void enterProgram(ProgramContext ctx) {}

    /**
     * This fires after every node below the program has been entered and exited. A subclass that
     * collects data during the walk can finish or report it here, since only exitEveryRule for
     * this node is still to come.
     */
    @Override
    public void exitProgram(ProgramContext ctx) {}

    /**
     * Entry events arrive before any child of the node, in preorder, which suits counters such as
     * nesting depth. Incrementing here and decrementing in exitStatement gives 1 inside a top
     * statement and 2 inside a statement nested in it, returning to 0 after the walk.
     */
    @Override
    public void enterStatement(StatementContext ctx) {}

    /**
     * Every entered rule node is exited once the walk returns normally. Work pushed on a stack in
     * an enter callback and popped in the matching exit therefore stays balanced. If a callback
     * throws, the walk stops and the later exits never come.
     */
    @Override
    public void exitStatement(StatementContext ctx) {}

    /**
     * Unlike a visitor, the walker descends into every child no matter what this callback does. To
     * ignore a chain's subtree, a subclass has to set a flag here, check it in nested callbacks
     * and clear it in exitChain.
     */
    @Override
    public void enterChain(ChainContext ctx) {}

    /**
     * Exit events arrive after all children, in postorder, which is where a value derived from the
     * children can be computed. Results stored for each child during their own exits are all
     * present by the time the parent exits.
     */
    @Override
    public void exitChain(ChainContext ctx) {}

    @Override
    public void enterFourthRule(FourthRuleContext ctx) {}

    @Override
    public void exitFourthRule(FourthRuleContext ctx) {}

    @Override
    public void enterFifthRule(FifthRuleContext ctx) {}

    @Override
    public void exitFifthRule(FifthRuleContext ctx) {}

    @Override
    public void enterSixthRule(SixthRuleContext ctx) {}

    @Override
    public void exitSixthRule(SixthRuleContext ctx) {}

    @Override
    public void enterSeventhRule(SeventhRuleContext ctx) {}

    @Override
    public void exitSeventhRule(SeventhRuleContext ctx) {}

    @Override
    public void enterEighthRule(EighthRuleContext ctx) {}

    @Override
    public void exitEighthRule(EighthRuleContext ctx) {}

    @Override
    public void enterNinthRule(NinthRuleContext ctx) {}

    @Override
    public void exitNinthRule(NinthRuleContext ctx) {}

    @Override
    public void enterTenthRule(TenthRuleContext ctx) {}

    @Override
    public void exitTenthRule(TenthRuleContext ctx) {}

    @Override
    public void enterEleventhRule(EleventhRuleContext ctx) {}

    @Override
    public void exitEleventhRule(EleventhRuleContext ctx) {}

    @Override
    public void enterTwelfthRule(TwelfthRuleContext ctx) {}

    @Override
    public void exitTwelfthRule(TwelfthRuleContext ctx) {}

    @Override
    public void enterThirteenthRule(ThirteenthRuleContext ctx) {}

    @Override
    public void exitThirteenthRule(ThirteenthRuleContext ctx) {}

    @Override
    public void enterFourteenthRule(FourteenthRuleContext ctx) {}

    @Override
    public void exitFourteenthRule(FourteenthRuleContext ctx) {}

    @Override
    public void enterFifteenthRule(FifteenthRuleContext ctx) {}

    @Override
    public void exitFifteenthRule(FifteenthRuleContext ctx) {}

    /**
     * The listener cannot return a value or change which node comes next; all it receives is the
     * context. Decisions about the tree have to be made by reading the node and its children, not
     * by steering the walk.
     */
    @Override
    public void enterSixteenthRule(SixteenthRuleContext ctx) {}

    @Override
    public void exitSixteenthRule(SixteenthRuleContext ctx) {}

    @Override
    public void enterSeventeenthRule(SeventeenthRuleContext ctx) {}

    @Override
    public void exitSeventeenthRule(SeventeenthRuleContext ctx) {}

    @Override
    public void enterEighteenthRule(EighteenthRuleContext ctx) {}

    @Override
    public void exitEighteenthRule(EighteenthRuleContext ctx) {}

    @Override
    public void enterNineteenthRule(NineteenthRuleContext ctx) {}

    @Override
    public void exitNineteenthRule(NineteenthRuleContext ctx) {}

    @Override
    public void enterTwentiethRule(TwentiethRuleContext ctx) {}

    @Override
    public void exitTwentiethRule(TwentiethRuleContext ctx) {}

    /**
     * The context passed in stays attached to the tree after the callback returns. A subclass can
     * use it as a map key to store per-node results, so that a parent's exit callback can look
     * them up for its children.
     */
    @Override
    public void enterCallChain(CallChainContext ctx) {}

    /**
     * Worked case for results kept in a map from node to value: the call chain's two child nodes
     * stored "f" and "g" during their exits. This exit can read both, combine them into one entry
     * for itself, and leave that entry for its own parent's exit.
     */
    @Override
    public void exitCallChain(CallChainContext ctx) {}

    @Override
    public void enterTwentySecondRule(TwentySecondRuleContext ctx) {}

    @Override
    public void exitTwentySecondRule(TwentySecondRuleContext ctx) {}

    @Override
    public void enterTwentyThirdRule(TwentyThirdRuleContext ctx) {}

    @Override
    public void exitTwentyThirdRule(TwentyThirdRuleContext ctx) {}

    @Override
    public void enterTwentyFourthRule(TwentyFourthRuleContext ctx) {}

    @Override
    public void exitTwentyFourthRule(TwentyFourthRuleContext ctx) {}

    @Override
    public void enterTwentyFifthRule(TwentyFifthRuleContext ctx) {}

    @Override
    public void exitTwentyFifthRule(TwentyFifthRuleContext ctx) {}

    @Override
    public void enterTwentySixthRule(TwentySixthRuleContext ctx) {}

    @Override
    public void exitTwentySixthRule(TwentySixthRuleContext ctx) {}

    /**
     * This call and enterEveryRule for the same node receive the same context object. When a
     * subclass overrides both, the generic one has already run by the time this one starts.
     */
    @Override
    public void enterTwentySeventhRule(TwentySeventhRuleContext ctx) {}

    @Override
    public void exitTwentySeventhRule(TwentySeventhRuleContext ctx) {}

    @Override
    public void enterTwentyEighthRule(TwentyEighthRuleContext ctx) {}

    @Override
    public void exitTwentyEighthRule(TwentyEighthRuleContext ctx) {}

    @Override
    public void enterTwentyNinthRule(TwentyNinthRuleContext ctx) {}

    @Override
    public void exitTwentyNinthRule(TwentyNinthRuleContext ctx) {}

    @Override
    public void enterThirtiethRule(ThirtiethRuleContext ctx) {}

    @Override
    public void exitThirtiethRule(ThirtiethRuleContext ctx) {}

    @Override
    public void enterThirtyFirstRule(ThirtyFirstRuleContext ctx) {}

    @Override
    public void exitThirtyFirstRule(ThirtyFirstRuleContext ctx) {}

    @Override
    public void enterThirtySecondRule(ThirtySecondRuleContext ctx) {}

    @Override
    public void exitThirtySecondRule(ThirtySecondRuleContext ctx) {}

    @Override
    public void enterThirtyThirdRule(ThirtyThirdRuleContext ctx) {}

    @Override
    public void exitThirtyThirdRule(ThirtyThirdRuleContext ctx) {}

    @Override
    public void enterThirtyFourthRule(ThirtyFourthRuleContext ctx) {}

    @Override
    public void exitThirtyFourthRule(ThirtyFourthRuleContext ctx) {}

    @Override
    public void enterThirtyFifthRule(ThirtyFifthRuleContext ctx) {}

    @Override
    public void exitThirtyFifthRule(ThirtyFifthRuleContext ctx) {}

    @Override
    public void enterThirtySixthRule(ThirtySixthRuleContext ctx) {}

    @Override
    public void exitThirtySixthRule(ThirtySixthRuleContext ctx) {}

    @Override
    public void enterThirtySeventhRule(ThirtySeventhRuleContext ctx) {}

    @Override
    public void exitThirtySeventhRule(ThirtySeventhRuleContext ctx) {}

    @Override
    public void enterThirtyEighthRule(ThirtyEighthRuleContext ctx) {}

    @Override
    public void exitThirtyEighthRule(ThirtyEighthRuleContext ctx) {}

    @Override
    public void enterThirtyNinthRule(ThirtyNinthRuleContext ctx) {}

    @Override
    public void exitThirtyNinthRule(ThirtyNinthRuleContext ctx) {}

    @Override
    public void enterFortiethRule(FortiethRuleContext ctx) {}

    @Override
    public void exitFortiethRule(FortiethRuleContext ctx) {}

    @Override
    public void enterFortyFirstRule(FortyFirstRuleContext ctx) {}

    @Override
    public void exitFortyFirstRule(FortyFirstRuleContext ctx) {}

    @Override
    public void enterFortySecondRule(FortySecondRuleContext ctx) {}

    @Override
    public void exitFortySecondRule(FortySecondRuleContext ctx) {}

    @Override
    public void enterFortyThirdRule(FortyThirdRuleContext ctx) {}

    @Override
    public void exitFortyThirdRule(FortyThirdRuleContext ctx) {}

    /**
     * Nothing in this class stores the listener's progress, so one instance can be walked over
     * several trees in a row. Any state a subclass adds must be reset between walks if results
     * from one tree should not leak into the next.
     */
    @Override
    public void enterFortyFourthRule(FortyFourthRuleContext ctx) {}

    @Override
    public void exitFortyFourthRule(FortyFourthRuleContext ctx) {}

    @Override
    public void enterFortyFifthRule(FortyFifthRuleContext ctx) {}

    @Override
    public void exitFortyFifthRule(FortyFifthRuleContext ctx) {}

    @Override
    public void enterFortySixthRule(FortySixthRuleContext ctx) {}

    @Override
    public void exitFortySixthRule(FortySixthRuleContext ctx) {}

    @Override
    public void enterFortySeventhRule(FortySeventhRuleContext ctx) {}

    @Override
    public void exitFortySeventhRule(FortySeventhRuleContext ctx) {}

    @Override
    public void enterFortyEighthRule(FortyEighthRuleContext ctx) {}

    @Override
    public void exitFortyEighthRule(FortyEighthRuleContext ctx) {}

    @Override
    public void enterFortyNinthRule(FortyNinthRuleContext ctx) {}

    @Override
    public void exitFortyNinthRule(FortyNinthRuleContext ctx) {}

    @Override
    public void enterFiftiethRule(FiftiethRuleContext ctx) {}

    @Override
    public void exitFiftiethRule(FiftiethRuleContext ctx) {}

    @Override
    public void enterFiftyFirstRule(FiftyFirstRuleContext ctx) {}

    @Override
    public void exitFiftyFirstRule(FiftyFirstRuleContext ctx) {}

    @Override
    public void enterFiftySecondRule(FiftySecondRuleContext ctx) {}

    @Override
    public void exitFiftySecondRule(FiftySecondRuleContext ctx) {}

    @Override
    public void enterFiftyThirdRule(FiftyThirdRuleContext ctx) {}

    @Override
    public void exitFiftyThirdRule(FiftyThirdRuleContext ctx) {}

    @Override
    public void enterFiftyFourthRule(FiftyFourthRuleContext ctx) {}

    @Override
    public void exitFiftyFourthRule(FiftyFourthRuleContext ctx) {}

    @Override
    public void enterFiftyFifthRule(FiftyFifthRuleContext ctx) {}

    @Override
    public void exitFiftyFifthRule(FiftyFifthRuleContext ctx) {}

    @Override
    public void enterFiftySixthRule(FiftySixthRuleContext ctx) {}

    @Override
    public void exitFiftySixthRule(FiftySixthRuleContext ctx) {}

    @Override
    public void enterFiftySeventhRule(FiftySeventhRuleContext ctx) {}

    @Override
    public void exitFiftySeventhRule(FiftySeventhRuleContext ctx) {}

    @Override
    public void enterFiftyEighthRule(FiftyEighthRuleContext ctx) {}

    @Override
    public void exitFiftyEighthRule(FiftyEighthRuleContext ctx) {}

    @Override
    public void enterFiftyNinthRule(FiftyNinthRuleContext ctx) {}

    @Override
    public void exitFiftyNinthRule(FiftyNinthRuleContext ctx) {}

    /**
     * Callbacks run one at a time on the thread that performs the walk. A subclass's fields
     * therefore see the events of one walk in a single strict sequence, with no interleaving.
     */
    @Override
    public void enterSixtiethRule(SixtiethRuleContext ctx) {}

    @Override
    public void exitSixtiethRule(SixtiethRuleContext ctx) {}

    @Override
    public void enterSixtyFirstRule(SixtyFirstRuleContext ctx) {}

    @Override
    public void exitSixtyFirstRule(SixtyFirstRuleContext ctx) {}

    @Override
    public void enterSixtySecondRule(SixtySecondRuleContext ctx) {}

    @Override
    public void exitSixtySecondRule(SixtySecondRuleContext ctx) {}

    @Override
    public void enterSixtyThirdRule(SixtyThirdRuleContext ctx) {}

    @Override
    public void exitSixtyThirdRule(SixtyThirdRuleContext ctx) {}

    @Override
    public void enterSixtyFourthRule(SixtyFourthRuleContext ctx) {}

    @Override
    public void exitSixtyFourthRule(SixtyFourthRuleContext ctx) {}

    @Override
    public void enterSixtyFifthRule(SixtyFifthRuleContext ctx) {}

    @Override
    public void exitSixtyFifthRule(SixtyFifthRuleContext ctx) {}

    @Override
    public void enterSixtySixthRule(SixtySixthRuleContext ctx) {}

    @Override
    public void exitSixtySixthRule(SixtySixthRuleContext ctx) {}

    @Override
    public void enterSixtySeventhRule(SixtySeventhRuleContext ctx) {}

    @Override
    public void exitSixtySeventhRule(SixtySeventhRuleContext ctx) {}

    @Override
    public void enterSixtyEighthRule(SixtyEighthRuleContext ctx) {}

    @Override
    public void exitSixtyEighthRule(SixtyEighthRuleContext ctx) {}

    @Override
    public void enterSixtyNinthRule(SixtyNinthRuleContext ctx) {}

    @Override
    public void exitSixtyNinthRule(SixtyNinthRuleContext ctx) {}

    @Override
    public void enterSeventiethRule(SeventiethRuleContext ctx) {}

    @Override
    public void exitSeventiethRule(SeventiethRuleContext ctx) {}

    /**
     * A rule node that matched nothing has no children, so its enter callback is followed directly
     * by its exit callback with no events between. Code that expects at least one child event per
     * rule has to allow for that.
     */
    @Override
    public void enterArgList(ArgListContext ctx) {}

    /**
     * Token children of this node are reported to visitTerminal between enterArgList and this
     * call, in tree order. A subclass can count or collect them there and settle the total here.
     */
    @Override
    public void exitArgList(ArgListContext ctx) {}

    @Override
    public void enterSeventySecondRule(SeventySecondRuleContext ctx) {}

    @Override
    public void exitSeventySecondRule(SeventySecondRuleContext ctx) {}

    /**
     * Enter and exit are called on the same listener object for all nodes. Fields set while inside
     * one node therefore stay set while its children are walked, unless a nested callback changes
     * them.
     */
    @Override
    public void enterArguments(ArgumentsContext ctx) {}

    @Override
    public void exitArguments(ArgumentsContext ctx) {}

    @Override
    public void enterSeventyFourthRule(SeventyFourthRuleContext ctx) {}

    @Override
    public void exitSeventyFourthRule(SeventyFourthRuleContext ctx) {}

    @Override
    public void enterSeventyFifthRule(SeventyFifthRuleContext ctx) {}

    @Override
    public void exitSeventyFifthRule(SeventyFifthRuleContext ctx) {}

    @Override
    public void enterSeventySixthRule(SeventySixthRuleContext ctx) {}

    @Override
    public void exitSeventySixthRule(SeventySixthRuleContext ctx) {}

    @Override
    public void enterSeventySeventhRule(SeventySeventhRuleContext ctx) {}

    @Override
    public void exitSeventySeventhRule(SeventySeventhRuleContext ctx) {}

    @Override
    public void enterSeventyEighthRule(SeventyEighthRuleContext ctx) {}

    @Override
    public void exitSeventyEighthRule(SeventyEighthRuleContext ctx) {}

    @Override
    public void enterSeventyNinthRule(SeventyNinthRuleContext ctx) {}

    @Override
    public void exitSeventyNinthRule(SeventyNinthRuleContext ctx) {}

    @Override
    public void enterEightiethRule(EightiethRuleContext ctx) {}

    @Override
    public void exitEightiethRule(EightiethRuleContext ctx) {}

    @Override
    public void enterEightyFirstRule(EightyFirstRuleContext ctx) {}

    @Override
    public void exitEightyFirstRule(EightyFirstRuleContext ctx) {}

    @Override
    public void enterEightySecondRule(EightySecondRuleContext ctx) {}

    @Override
    public void exitEightySecondRule(EightySecondRuleContext ctx) {}

    @Override
    public void enterEightyThirdRule(EightyThirdRuleContext ctx) {}

    @Override
    public void exitEightyThirdRule(EightyThirdRuleContext ctx) {}

    @Override
    public void enterEightyFourthRule(EightyFourthRuleContext ctx) {}

    @Override
    public void exitEightyFourthRule(EightyFourthRuleContext ctx) {}

    @Override
    public void enterEightyFifthRule(EightyFifthRuleContext ctx) {}

    @Override
    public void exitEightyFifthRule(EightyFifthRuleContext ctx) {}

    @Override
    public void enterEightySixthRule(EightySixthRuleContext ctx) {}

    @Override
    public void exitEightySixthRule(EightySixthRuleContext ctx) {}

    @Override
    public void enterEightySeventhRule(EightySeventhRuleContext ctx) {}

    /**
     * Exit callbacks of sibling nodes come in left-to-right order, and each sibling's exit
     * precedes the next sibling's enter. At most one branch under a parent is open at any moment.
     */
    @Override
    public void exitEightySeventhRule(EightySeventhRuleContext ctx) {}

    @Override
    public void enterEightyEighthRule(EightyEighthRuleContext ctx) {}

    @Override
    public void exitEightyEighthRule(EightyEighthRuleContext ctx) {}

    @Override
    public void enterEightyNinthRule(EightyNinthRuleContext ctx) {}

    @Override
    public void exitEightyNinthRule(EightyNinthRuleContext ctx) {}

    @Override
    public void enterNinetiethRule(NinetiethRuleContext ctx) {}

    @Override
    public void exitNinetiethRule(NinetiethRuleContext ctx) {}

    @Override
    public void enterNinetyFirstRule(NinetyFirstRuleContext ctx) {}

    @Override
    public void exitNinetyFirstRule(NinetyFirstRuleContext ctx) {}

    @Override
    public void enterNinetySecondRule(NinetySecondRuleContext ctx) {}

    @Override
    public void exitNinetySecondRule(NinetySecondRuleContext ctx) {}

    @Override
    public void enterNinetyThirdRule(NinetyThirdRuleContext ctx) {}

    @Override
    public void exitNinetyThirdRule(NinetyThirdRuleContext ctx) {}

    @Override
    public void enterNinetyFourthRule(NinetyFourthRuleContext ctx) {}

    @Override
    public void exitNinetyFourthRule(NinetyFourthRuleContext ctx) {}

    @Override
    public void enterNinetyFifthRule(NinetyFifthRuleContext ctx) {}

    @Override
    public void exitNinetyFifthRule(NinetyFifthRuleContext ctx) {}

    @Override
    public void enterNinetySixthRule(NinetySixthRuleContext ctx) {}

    @Override
    public void exitNinetySixthRule(NinetySixthRuleContext ctx) {}

    /**
     * A subclass overriding a callback here does not need to call the super method, since it does
     * nothing; calling it anyway has no effect.
     */
    @Override
    public void enterNinetySeventhRule(NinetySeventhRuleContext ctx) {}

    @Override
    public void exitNinetySeventhRule(NinetySeventhRuleContext ctx) {}

    @Override
    public void enterNinetyEighthRule(NinetyEighthRuleContext ctx) {}

    @Override
    public void exitNinetyEighthRule(NinetyEighthRuleContext ctx) {}

    @Override
    public void enterNinetyNinthRule(NinetyNinthRuleContext ctx) {}

    @Override
    public void exitNinetyNinthRule(NinetyNinthRuleContext ctx) {}

    @Override
    public void enterHundredthRule(HundredthRuleContext ctx) {}

    @Override
    public void exitHundredthRule(HundredthRuleContext ctx) {}

    @Override
    public void enterHundredFirstRule(HundredFirstRuleContext ctx) {}

    @Override
    public void exitHundredFirstRule(HundredFirstRuleContext ctx) {}

    @Override
    public void enterHundredSecondRule(HundredSecondRuleContext ctx) {}

    @Override
    public void exitHundredSecondRule(HundredSecondRuleContext ctx) {}

    /**
     * Overriding only the enter half of a pair is enough when data is needed before the children.
     * The matching exit keeps this class's empty body and costs nothing.
     */
    @Override
    public void enterAdditive(AdditiveContext ctx) {}

    /**
     * Worked case for evaluating through a value stack: the operand children push 5 and 7 during
     * their exits. This exit can pop 7 and then 5 and push their sum 12, leaving one value for the
     * parent, with the pops coming in reverse order of the pushes.
     */
    @Override
    public void exitAdditive(AdditiveContext ctx) {}

    @Override
    public void enterHundredFourthRule(HundredFourthRuleContext ctx) {}

    @Override
    public void exitHundredFourthRule(HundredFourthRuleContext ctx) {}

    @Override
    public void enterHundredFifthRule(HundredFifthRuleContext ctx) {}

    @Override
    public void exitHundredFifthRule(HundredFifthRuleContext ctx) {}

    @Override
    public void enterHundredSixthRule(HundredSixthRuleContext ctx) {}

    @Override
    public void exitHundredSixthRule(HundredSixthRuleContext ctx) {}

    @Override
    public void enterHundredSeventhRule(HundredSeventhRuleContext ctx) {}

    @Override
    public void exitHundredSeventhRule(HundredSeventhRuleContext ctx) {}

    @Override
    public void enterHundredEighthRule(HundredEighthRuleContext ctx) {}

    @Override
    public void exitHundredEighthRule(HundredEighthRuleContext ctx) {}

    @Override
    public void enterHundredNinthRule(HundredNinthRuleContext ctx) {}

    @Override
    public void exitHundredNinthRule(HundredNinthRuleContext ctx) {}

    @Override
    public void enterHundredTenthRule(HundredTenthRuleContext ctx) {}

    @Override
    public void exitHundredTenthRule(HundredTenthRuleContext ctx) {}

    @Override
    public void enterHundredEleventhRule(HundredEleventhRuleContext ctx) {}

    @Override
    public void exitHundredEleventhRule(HundredEleventhRuleContext ctx) {}

    @Override
    public void enterHundredTwelfthRule(HundredTwelfthRuleContext ctx) {}

    @Override
    public void exitHundredTwelfthRule(HundredTwelfthRuleContext ctx) {}

    @Override
    public void enterHundredThirteenthRule(HundredThirteenthRuleContext ctx) {}

    @Override
    public void exitHundredThirteenthRule(HundredThirteenthRuleContext ctx) {}

    @Override
    public void enterHundredFourteenthRule(HundredFourteenthRuleContext ctx) {}

    @Override
    public void exitHundredFourteenthRule(HundredFourteenthRuleContext ctx) {}

    @Override
    public void enterHundredFifteenthRule(HundredFifteenthRuleContext ctx) {}

    @Override
    public void exitHundredFifteenthRule(HundredFifteenthRuleContext ctx) {}

    @Override
    public void enterHundredSixteenthRule(HundredSixteenthRuleContext ctx) {}

    @Override
    public void exitHundredSixteenthRule(HundredSixteenthRuleContext ctx) {}

    /**
     * Because every body is empty, an unchanged instance can be passed to a walk as a placeholder.
     * The tree is traversed, but no state changes and nothing is produced.
     */
    @Override
    public void enterHundredSeventeenthRule(HundredSeventeenthRuleContext ctx) {}

    @Override
    public void exitHundredSeventeenthRule(HundredSeventeenthRuleContext ctx) {}

    @Override
    public void enterHundredEighteenthRule(HundredEighteenthRuleContext ctx) {}

    @Override
    public void exitHundredEighteenthRule(HundredEighteenthRuleContext ctx) {}

    @Override
    public void enterHundredNineteenthRule(HundredNineteenthRuleContext ctx) {}

    @Override
    public void exitHundredNineteenthRule(HundredNineteenthRuleContext ctx) {}

    @Override
    public void enterHundredTwentiethRule(HundredTwentiethRuleContext ctx) {}

    @Override
    public void exitHundredTwentiethRule(HundredTwentiethRuleContext ctx) {}

    @Override
    public void enterHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx) {}

    @Override
    public void exitHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx) {}

    @Override
    public void enterHundredTwentySecondRule(HundredTwentySecondRuleContext ctx) {}

    @Override
    public void exitHundredTwentySecondRule(HundredTwentySecondRuleContext ctx) {}

    @Override
    public void enterHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx) {}

    @Override
    public void exitHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx) {}

    @Override
    public void enterHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx) {}

    @Override
    public void exitHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx) {}

    @Override
    public void enterHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx) {}

    @Override
    public void exitHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx) {}

    @Override
    public void enterHundredTwentySixthRule(HundredTwentySixthRuleContext ctx) {}

    @Override
    public void exitHundredTwentySixthRule(HundredTwentySixthRuleContext ctx) {}

    @Override
    public void enterHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx) {}

    @Override
    public void exitHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx) {}

    @Override
    public void enterHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx) {}

    @Override
    public void exitHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx) {}

    @Override
    public void enterHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx) {}

    @Override
    public void exitHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx) {}

    @Override
    public void enterHundredThirtiethRule(HundredThirtiethRuleContext ctx) {}

    @Override
    public void exitHundredThirtiethRule(HundredThirtiethRuleContext ctx) {}

    @Override
    public void enterHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx) {}

    @Override
    public void exitHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx) {}

    @Override
    public void enterHundredThirtySecondRule(HundredThirtySecondRuleContext ctx) {}

    @Override
    public void exitHundredThirtySecondRule(HundredThirtySecondRuleContext ctx) {}

    @Override
    public void enterHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx) {}

    @Override
    public void exitHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx) {}

    @Override
    public void enterHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx) {}

    @Override
    public void exitHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx) {}

    @Override
    public void enterHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx) {}

    @Override
    public void exitHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx) {}

    @Override
    public void enterHundredThirtySixthRule(HundredThirtySixthRuleContext ctx) {}

    @Override
    public void exitHundredThirtySixthRule(HundredThirtySixthRuleContext ctx) {}

    @Override
    public void enterHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx) {}

    @Override
    public void exitHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx) {}

    @Override
    public void enterHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx) {}

    @Override
    public void exitHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx) {}

    @Override
    public void enterHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx) {}

    @Override
    public void exitHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx) {}

    @Override
    public void enterHundredFortiethRule(HundredFortiethRuleContext ctx) {}

    /**
     * This is the last rule-specific exit; together with the enter above it, each rule listed here
     * has a matching no-op pair.
     */
    @Override
    public void exitHundredFortiethRule(HundredFortiethRuleContext ctx) {}

	/**
	 * Runs for every rule node before its rule-specific enter call and receives the node only as a
	 * ParserRuleContext. A subclass that needs to tell rules apart here can use getRuleIndex,
	 * which avoids overriding one method per rule for work that applies to every rule, such as
	 * logging or depth tracking.
	 */
	public void enterEveryRule(ParserRuleContext ctx) {}

	/**
	 * Runs after the rule-specific exit for the same node, so it is the last event for that node.
	 * A depth counter decremented here returns to its value from before enterEveryRule once the
	 * node is finished.
	 */
	public void exitEveryRule(ParserRuleContext ctx) {}

	/**
	 * Called for each token leaf between its parent's enter and exit. The walker tests for error
	 * nodes first, so tokens that came from error recovery go to visitErrorNode instead and never
	 * reach here.
	 */
	public void visitTerminal(TerminalNode node) {}

	/**
	 * With this left empty, syntax errors in the tree pass without notice during a walk. A
	 * subclass that wants to report them overrides this method and can read the offending token
	 * text from the node.
	 */
	public void visitErrorNode(ErrorNode node) {}
}
