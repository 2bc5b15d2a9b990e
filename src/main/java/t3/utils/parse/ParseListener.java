/*
 * Declares an enter and an exit callback for each of 140 rule context classes, 280 methods in all.
 * It builds on ANTLR's ParseTreeListener, whose visitTerminal, visitErrorNode, enterEveryRule and
 * exitEveryRule an implementer must also write, since none of these methods has a default body.
 * Under ANTLR's ParseTreeWalker, a node's enter call comes before the calls for everything beneath
 * it, and its exit call comes after them. The methods return void, so unlike ParseVisitor, a
 * listener hands back results only through its own fields.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener of the shell script tree: one enter and exit per rule, in grammar order.
 */
public interface ParseListener extends ParseTreeListener {

    /**
     * Receives a ProgramContext before any call for the nodes beneath it, so a listener reused
     * across trees can set up its per-walk state here.
     */
    void enterProgram(ProgramContext ctx);

    /**
     * By the time this runs, every node beneath the ProgramContext has been entered and exited, so
     * results a listener gathered in its fields for that subtree are complete.
     */
    void exitProgram(ProgramContext ctx);

    /**
     * The ctx given here is the same object the walker later passes to exitStatement, so a map
     * keyed by the node can carry data from the enter call to the exit call.
     */
    void enterStatement(StatementContext ctx);

    /**
     * If one statement node can lie beneath another, a stack pushed in enterStatement and popped
     * here keeps the pairing right, where a single field would be overwritten by the inner node.
     */
    void exitStatement(StatementContext ctx);

    /**
     * An empty body is a valid implementation: the walker descends into the node's children
     * whatever the listener does, so an empty method skips only this node and not its subtree.
     */
    void enterChain(ChainContext ctx);

    /**
     * A listener cannot stop the descent. The only way to end a walk early from a callback is to
     * throw, and ParseTreeWalker does not catch what a callback throws.
     */
    void exitChain(ChainContext ctx);

    /**
     * From here on, the names count grammar positions: Program, Statement and Chain fill the first
     * three, so FourthRule is the fourth, and only a FourthRuleContext or a subclass can be
     * passed.
     */
    void enterFourthRule(FourthRuleContext ctx);

    void exitFourthRule(FourthRuleContext ctx);

    void enterFifthRule(FifthRuleContext ctx);

    void exitFifthRule(FifthRuleContext ctx);

    void enterSixthRule(SixthRuleContext ctx);

    void exitSixthRule(SixthRuleContext ctx);

    void enterSeventhRule(SeventhRuleContext ctx);

    void exitSeventhRule(SeventhRuleContext ctx);

    /**
     * Each parameter is typed to its own context class, so passing a NinthRuleContext to
     * enterEighthRule fails at compile time rather than at runtime.
     */
    void enterEighthRule(EighthRuleContext ctx);

    void exitEighthRule(EighthRuleContext ctx);

    void enterNinthRule(NinthRuleContext ctx);

    void exitNinthRule(NinthRuleContext ctx);

    void enterTenthRule(TenthRuleContext ctx);

    void exitTenthRule(TenthRuleContext ctx);

    void enterEleventhRule(EleventhRuleContext ctx);

    void exitEleventhRule(EleventhRuleContext ctx);

    void enterTwelfthRule(TwelfthRuleContext ctx);

    void exitTwelfthRule(TwelfthRuleContext ctx);

    void enterThirteenthRule(ThirteenthRuleContext ctx);

    void exitThirteenthRule(ThirteenthRuleContext ctx);

    /**
     * Because every method is abstract, no lambda can implement this interface; only a class with
     * all 280 bodies, plus the four inherited ones, can.
     */
    void enterFourteenthRule(FourteenthRuleContext ctx);

    void exitFourteenthRule(FourteenthRuleContext ctx);

    void enterFifteenthRule(FifteenthRuleContext ctx);

    void exitFifteenthRule(FifteenthRuleContext ctx);

    void enterSixteenthRule(SixteenthRuleContext ctx);

    void exitSixteenthRule(SixteenthRuleContext ctx);

    void enterSeventeenthRule(SeventeenthRuleContext ctx);

    void exitSeventeenthRule(SeventeenthRuleContext ctx);

    void enterEighteenthRule(EighteenthRuleContext ctx);

    void exitEighteenthRule(EighteenthRuleContext ctx);

    void enterNineteenthRule(NineteenthRuleContext ctx);

    void exitNineteenthRule(NineteenthRuleContext ctx);

    void enterTwentiethRule(TwentiethRuleContext ctx);

    void exitTwentiethRule(TwentiethRuleContext ctx);

    /**
     * CallChain fills the twenty-first position: TwentiethRule precedes it and TwentySecondRule
     * follows, so the numbered names skip 21 rather than restart.
     */
    void enterCallChain(CallChainContext ctx);

    /**
     * Like every exit here, this sees a node whose whole subtree has already been walked.
     */
    void exitCallChain(CallChainContext ctx);

    void enterTwentySecondRule(TwentySecondRuleContext ctx);

    void exitTwentySecondRule(TwentySecondRuleContext ctx);

    void enterTwentyThirdRule(TwentyThirdRuleContext ctx);

    void exitTwentyThirdRule(TwentyThirdRuleContext ctx);

    void enterTwentyFourthRule(TwentyFourthRuleContext ctx);

    void exitTwentyFourthRule(TwentyFourthRuleContext ctx);

    void enterTwentyFifthRule(TwentyFifthRuleContext ctx);

    void exitTwentyFifthRule(TwentyFifthRuleContext ctx);

    void enterTwentySixthRule(TwentySixthRuleContext ctx);

    void exitTwentySixthRule(TwentySixthRuleContext ctx);

    void enterTwentySeventhRule(TwentySeventhRuleContext ctx);

    void exitTwentySeventhRule(TwentySeventhRuleContext ctx);

    void enterTwentyEighthRule(TwentyEighthRuleContext ctx);

    void exitTwentyEighthRule(TwentyEighthRuleContext ctx);

    void enterTwentyNinthRule(TwentyNinthRuleContext ctx);

    void exitTwentyNinthRule(TwentyNinthRuleContext ctx);

    void enterThirtiethRule(ThirtiethRuleContext ctx);

    void exitThirtiethRule(ThirtiethRuleContext ctx);

    void enterThirtyFirstRule(ThirtyFirstRuleContext ctx);

    void exitThirtyFirstRule(ThirtyFirstRuleContext ctx);

    void enterThirtySecondRule(ThirtySecondRuleContext ctx);

    void exitThirtySecondRule(ThirtySecondRuleContext ctx);

    /**
     * Adding a method to this interface breaks the build of every implementing class until it is
     * written there as well, because none of these methods has a default body.
     */
    void enterThirtyThirdRule(ThirtyThirdRuleContext ctx);

    void exitThirtyThirdRule(ThirtyThirdRuleContext ctx);

    void enterThirtyFourthRule(ThirtyFourthRuleContext ctx);

    void exitThirtyFourthRule(ThirtyFourthRuleContext ctx);

    void enterThirtyFifthRule(ThirtyFifthRuleContext ctx);

    void exitThirtyFifthRule(ThirtyFifthRuleContext ctx);

    void enterThirtySixthRule(ThirtySixthRuleContext ctx);

    void exitThirtySixthRule(ThirtySixthRuleContext ctx);

    void enterThirtySeventhRule(ThirtySeventhRuleContext ctx);

    void exitThirtySeventhRule(ThirtySeventhRuleContext ctx);

    void enterThirtyEighthRule(ThirtyEighthRuleContext ctx);

    void exitThirtyEighthRule(ThirtyEighthRuleContext ctx);

    void enterThirtyNinthRule(ThirtyNinthRuleContext ctx);

    void exitThirtyNinthRule(ThirtyNinthRuleContext ctx);

    void enterFortiethRule(FortiethRuleContext ctx);

    void exitFortiethRule(FortiethRuleContext ctx);

    void enterFortyFirstRule(FortyFirstRuleContext ctx);

    void exitFortyFirstRule(FortyFirstRuleContext ctx);

    void enterFortySecondRule(FortySecondRuleContext ctx);

    void exitFortySecondRule(FortySecondRuleContext ctx);

    void enterFortyThirdRule(FortyThirdRuleContext ctx);

    void exitFortyThirdRule(FortyThirdRuleContext ctx);

    void enterFortyFourthRule(FortyFourthRuleContext ctx);

    void exitFortyFourthRule(FortyFourthRuleContext ctx);

    void enterFortyFifthRule(FortyFifthRuleContext ctx);

    void exitFortyFifthRule(FortyFifthRuleContext ctx);

    /**
     * The walker takes children in index order, so the calls for an earlier sibling's whole
     * subtree finish before a later sibling's enter. Data one sibling needs from another must wait
     * in a field until then.
     */
    void enterFortySixthRule(FortySixthRuleContext ctx);

    void exitFortySixthRule(FortySixthRuleContext ctx);

    void enterFortySeventhRule(FortySeventhRuleContext ctx);

    void exitFortySeventhRule(FortySeventhRuleContext ctx);

    void enterFortyEighthRule(FortyEighthRuleContext ctx);

    void exitFortyEighthRule(FortyEighthRuleContext ctx);

    void enterFortyNinthRule(FortyNinthRuleContext ctx);

    void exitFortyNinthRule(FortyNinthRuleContext ctx);

    void enterFiftiethRule(FiftiethRuleContext ctx);

    void exitFiftiethRule(FiftiethRuleContext ctx);

    void enterFiftyFirstRule(FiftyFirstRuleContext ctx);

    void exitFiftyFirstRule(FiftyFirstRuleContext ctx);

    void enterFiftySecondRule(FiftySecondRuleContext ctx);

    void exitFiftySecondRule(FiftySecondRuleContext ctx);

    void enterFiftyThirdRule(FiftyThirdRuleContext ctx);

    void exitFiftyThirdRule(FiftyThirdRuleContext ctx);

    void enterFiftyFourthRule(FiftyFourthRuleContext ctx);

    void exitFiftyFourthRule(FiftyFourthRuleContext ctx);

    void enterFiftyFifthRule(FiftyFifthRuleContext ctx);

    void exitFiftyFifthRule(FiftyFifthRuleContext ctx);

    void enterFiftySixthRule(FiftySixthRuleContext ctx);

    void exitFiftySixthRule(FiftySixthRuleContext ctx);

    void enterFiftySeventhRule(FiftySeventhRuleContext ctx);

    void exitFiftySeventhRule(FiftySeventhRuleContext ctx);

    void enterFiftyEighthRule(FiftyEighthRuleContext ctx);

    void exitFiftyEighthRule(FiftyEighthRuleContext ctx);

    void enterFiftyNinthRule(FiftyNinthRuleContext ctx);

    void exitFiftyNinthRule(FiftyNinthRuleContext ctx);

    /**
     * ctx.getParent() gives the enclosing node, which lets a callback tell which larger rule this
     * node sits in without tracking that itself.
     */
    void enterSixtiethRule(SixtiethRuleContext ctx);

    void exitSixtiethRule(SixtiethRuleContext ctx);

    void enterSixtyFirstRule(SixtyFirstRuleContext ctx);

    void exitSixtyFirstRule(SixtyFirstRuleContext ctx);

    void enterSixtySecondRule(SixtySecondRuleContext ctx);

    void exitSixtySecondRule(SixtySecondRuleContext ctx);

    void enterSixtyThirdRule(SixtyThirdRuleContext ctx);

    void exitSixtyThirdRule(SixtyThirdRuleContext ctx);

    void enterSixtyFourthRule(SixtyFourthRuleContext ctx);

    void exitSixtyFourthRule(SixtyFourthRuleContext ctx);

    void enterSixtyFifthRule(SixtyFifthRuleContext ctx);

    void exitSixtyFifthRule(SixtyFifthRuleContext ctx);

    void enterSixtySixthRule(SixtySixthRuleContext ctx);

    void exitSixtySixthRule(SixtySixthRuleContext ctx);

    void enterSixtySeventhRule(SixtySeventhRuleContext ctx);

    void exitSixtySeventhRule(SixtySeventhRuleContext ctx);

    void enterSixtyEighthRule(SixtyEighthRuleContext ctx);

    void exitSixtyEighthRule(SixtyEighthRuleContext ctx);

    void enterSixtyNinthRule(SixtyNinthRuleContext ctx);

    void exitSixtyNinthRule(SixtyNinthRuleContext ctx);

    void enterSeventiethRule(SeventiethRuleContext ctx);

    void exitSeventiethRule(SeventiethRuleContext ctx);

    /**
     * ArgList takes the seventy-first position, between SeventiethRule and SeventySecondRule.
     */
    void enterArgList(ArgListContext ctx);

    void exitArgList(ArgListContext ctx);

    void enterSeventySecondRule(SeventySecondRuleContext ctx);

    void exitSeventySecondRule(SeventySecondRuleContext ctx);

    /**
     * Arguments takes the seventy-third position. The child that IndexCallContext.arguments()
     * returns is an ArgumentsContext, the type this pair receives.
     */
    void enterArguments(ArgumentsContext ctx);

    /**
     * Under the walker, the enter and exit for an index node's ArgumentsContext both fall between
     * the enterEveryRule and exitEveryRule calls for that IndexCallContext, since the arguments
     * node is its child.
     */
    void exitArguments(ArgumentsContext ctx);

    void enterSeventyFourthRule(SeventyFourthRuleContext ctx);

    void exitSeventyFourthRule(SeventyFourthRuleContext ctx);

    void enterSeventyFifthRule(SeventyFifthRuleContext ctx);

    void exitSeventyFifthRule(SeventyFifthRuleContext ctx);

    void enterSeventySixthRule(SeventySixthRuleContext ctx);

    void exitSeventySixthRule(SeventySixthRuleContext ctx);

    void enterSeventySeventhRule(SeventySeventhRuleContext ctx);

    void exitSeventySeventhRule(SeventySeventhRuleContext ctx);

    void enterSeventyEighthRule(SeventyEighthRuleContext ctx);

    void exitSeventyEighthRule(SeventyEighthRuleContext ctx);

    void enterSeventyNinthRule(SeventyNinthRuleContext ctx);

    void exitSeventyNinthRule(SeventyNinthRuleContext ctx);

    void enterEightiethRule(EightiethRuleContext ctx);

    void exitEightiethRule(EightiethRuleContext ctx);

    void enterEightyFirstRule(EightyFirstRuleContext ctx);

    void exitEightyFirstRule(EightyFirstRuleContext ctx);

    /**
     * Enter calls run in pre-order and exit calls in post-order. For a node with two children the
     * sequence is: enter parent, enter and exit first child, enter and exit second child, exit
     * parent.
     */
    void enterEightySecondRule(EightySecondRuleContext ctx);

    void exitEightySecondRule(EightySecondRuleContext ctx);

    void enterEightyThirdRule(EightyThirdRuleContext ctx);

    void exitEightyThirdRule(EightyThirdRuleContext ctx);

    void enterEightyFourthRule(EightyFourthRuleContext ctx);

    void exitEightyFourthRule(EightyFourthRuleContext ctx);

    void enterEightyFifthRule(EightyFifthRuleContext ctx);

    void exitEightyFifthRule(EightyFifthRuleContext ctx);

    void enterEightySixthRule(EightySixthRuleContext ctx);

    void exitEightySixthRule(EightySixthRuleContext ctx);

    void enterEightySeventhRule(EightySeventhRuleContext ctx);

    void exitEightySeventhRule(EightySeventhRuleContext ctx);

    void enterEightyEighthRule(EightyEighthRuleContext ctx);

    void exitEightyEighthRule(EightyEighthRuleContext ctx);

    void enterEightyNinthRule(EightyNinthRuleContext ctx);

    void exitEightyNinthRule(EightyNinthRuleContext ctx);

    void enterNinetiethRule(NinetiethRuleContext ctx);

    void exitNinetiethRule(NinetiethRuleContext ctx);

    void enterNinetyFirstRule(NinetyFirstRuleContext ctx);

    void exitNinetyFirstRule(NinetyFirstRuleContext ctx);

    void enterNinetySecondRule(NinetySecondRuleContext ctx);

    void exitNinetySecondRule(NinetySecondRuleContext ctx);

    void enterNinetyThirdRule(NinetyThirdRuleContext ctx);

    void exitNinetyThirdRule(NinetyThirdRuleContext ctx);

    void enterNinetyFourthRule(NinetyFourthRuleContext ctx);

    void exitNinetyFourthRule(NinetyFourthRuleContext ctx);

    void enterNinetyFifthRule(NinetyFifthRuleContext ctx);

    void exitNinetyFifthRule(NinetyFifthRuleContext ctx);

    void enterNinetySixthRule(NinetySixthRuleContext ctx);

    void exitNinetySixthRule(NinetySixthRuleContext ctx);

    void enterNinetySeventhRule(NinetySeventhRuleContext ctx);

    void exitNinetySeventhRule(NinetySeventhRuleContext ctx);

    void enterNinetyEighthRule(NinetyEighthRuleContext ctx);

    void exitNinetyEighthRule(NinetyEighthRuleContext ctx);

    void enterNinetyNinthRule(NinetyNinthRuleContext ctx);

    void exitNinetyNinthRule(NinetyNinthRuleContext ctx);

    void enterHundredthRule(HundredthRuleContext ctx);

    void exitHundredthRule(HundredthRuleContext ctx);

    void enterHundredFirstRule(HundredFirstRuleContext ctx);

    void exitHundredFirstRule(HundredFirstRuleContext ctx);

    void enterHundredSecondRule(HundredSecondRuleContext ctx);

    void exitHundredSecondRule(HundredSecondRuleContext ctx);

    /**
     * Additive takes the 103rd position. No method here has a parameter typed ExpressionContext,
     * IndexCallContext, MemberCallContext, NameContext or LiteralContext, so a listener can react
     * to those nodes in enterEveryRule or exitEveryRule by testing the node's class.
     */
    void enterAdditive(AdditiveContext ctx);

    /**
     * Any value a listener computes for an AdditiveContext has to be stored, for example in
     * ANTLR's ParseTreeProperty keyed by ctx, because the method returns nothing for a parent to
     * pick up.
     */
    void exitAdditive(AdditiveContext ctx);

    /**
     * The hundred-range names resume after Additive with HundredFourthRule, so the numbered names
     * again skip exactly one position, 103.
     */
    void enterHundredFourthRule(HundredFourthRuleContext ctx);

    void exitHundredFourthRule(HundredFourthRuleContext ctx);

    void enterHundredFifthRule(HundredFifthRuleContext ctx);

    void exitHundredFifthRule(HundredFifthRuleContext ctx);

    void enterHundredSixthRule(HundredSixthRuleContext ctx);

    void exitHundredSixthRule(HundredSixthRuleContext ctx);

    void enterHundredSeventhRule(HundredSeventhRuleContext ctx);

    void exitHundredSeventhRule(HundredSeventhRuleContext ctx);

    void enterHundredEighthRule(HundredEighthRuleContext ctx);

    void exitHundredEighthRule(HundredEighthRuleContext ctx);

    void enterHundredNinthRule(HundredNinthRuleContext ctx);

    void exitHundredNinthRule(HundredNinthRuleContext ctx);

    void enterHundredTenthRule(HundredTenthRuleContext ctx);

    void exitHundredTenthRule(HundredTenthRuleContext ctx);

    void enterHundredEleventhRule(HundredEleventhRuleContext ctx);

    void exitHundredEleventhRule(HundredEleventhRuleContext ctx);

    void enterHundredTwelfthRule(HundredTwelfthRuleContext ctx);

    void exitHundredTwelfthRule(HundredTwelfthRuleContext ctx);

    void enterHundredThirteenthRule(HundredThirteenthRuleContext ctx);

    void exitHundredThirteenthRule(HundredThirteenthRuleContext ctx);

    /**
     * An exception that escapes a callback leaves the listener's fields as they stood at that
     * point, so state built up for unfinished nodes must be reset before the listener walks
     * another tree.
     */
    void enterHundredFourteenthRule(HundredFourteenthRuleContext ctx);

    void exitHundredFourteenthRule(HundredFourteenthRuleContext ctx);

    void enterHundredFifteenthRule(HundredFifteenthRuleContext ctx);

    void exitHundredFifteenthRule(HundredFifteenthRuleContext ctx);

    void enterHundredSixteenthRule(HundredSixteenthRuleContext ctx);

    void exitHundredSixteenthRule(HundredSixteenthRuleContext ctx);

    void enterHundredSeventeenthRule(HundredSeventeenthRuleContext ctx);

    void exitHundredSeventeenthRule(HundredSeventeenthRuleContext ctx);

    void enterHundredEighteenthRule(HundredEighteenthRuleContext ctx);

    void exitHundredEighteenthRule(HundredEighteenthRuleContext ctx);

    void enterHundredNineteenthRule(HundredNineteenthRuleContext ctx);

    void exitHundredNineteenthRule(HundredNineteenthRuleContext ctx);

    void enterHundredTwentiethRule(HundredTwentiethRuleContext ctx);

    void exitHundredTwentiethRule(HundredTwentiethRuleContext ctx);

    void enterHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx);

    void exitHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx);

    /**
     * One listener instance can be passed to several walks in turn. ParseTreeWalker keeps no state
     * of its own between them, so any carry-over lives only in the listener's fields.
     */
    void enterHundredTwentySecondRule(HundredTwentySecondRuleContext ctx);

    void exitHundredTwentySecondRule(HundredTwentySecondRuleContext ctx);

    void enterHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx);

    void exitHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx);

    void enterHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx);

    void exitHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx);

    void enterHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx);

    void exitHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx);

    void enterHundredTwentySixthRule(HundredTwentySixthRuleContext ctx);

    void exitHundredTwentySixthRule(HundredTwentySixthRuleContext ctx);

    void enterHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx);

    void exitHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx);

    void enterHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx);

    void exitHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx);

    void enterHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx);

    void exitHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx);

    void enterHundredThirtiethRule(HundredThirtiethRuleContext ctx);

    void exitHundredThirtiethRule(HundredThirtiethRuleContext ctx);

    void enterHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx);

    void exitHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx);

    void enterHundredThirtySecondRule(HundredThirtySecondRuleContext ctx);

    void exitHundredThirtySecondRule(HundredThirtySecondRuleContext ctx);

    void enterHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx);

    void exitHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx);

    void enterHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx);

    void exitHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx);

    void enterHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx);

    void exitHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx);

    void enterHundredThirtySixthRule(HundredThirtySixthRuleContext ctx);

    void exitHundredThirtySixthRule(HundredThirtySixthRuleContext ctx);

    void enterHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx);

    void exitHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx);

    void enterHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx);

    void exitHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx);

    void enterHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx);

    void exitHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx);

    /**
     * HundredFortiethRule is the 140th and last position. An enter and an exit for each of 140
     * rules make the 280 methods an implementer must write, besides the four from
     * ParseTreeListener.
     */
    void enterHundredFortiethRule(HundredFortiethRuleContext ctx);

    /**
     * Appending a new rule means adding both an enter and an exit here and a matching visit in
     * ParseVisitor; otherwise the two interfaces no longer cover the same 140 rules.
     */
    void exitHundredFortiethRule(HundredFortiethRuleContext ctx);

}
