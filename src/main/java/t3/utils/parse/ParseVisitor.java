/*
 * Declares a visit method returning T for each of the same 140 rule context classes that
 * ParseListener covers. It builds on ANTLR's ParseTreeVisitor, whose visit, visitChildren,
 * visitTerminal and visitErrorNode an implementer must also provide, since none has a default body
 * here. Unlike a listener, a visit method decides whether to go deeper, by calling visit on chosen
 * children or by calling visitChildren, and it hands its result back to its caller. A subtree it
 * never visits is never seen. With T as Void, methods return null and act only by side effect.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor of the shell script tree: one visit per rule, in grammar order.
 */
public interface ParseVisitor<T> extends ParseTreeVisitor<T> {

    /**
     * The value returned here is the T handed back to the caller for a ProgramContext node.
     */
    T visitProgram(ProgramContext ctx);

    T visitStatement(StatementContext ctx);

    /**
     * Recursion depth follows tree depth, because each visit method that descends calls back into
     * visit before it returns, so a very deep tree can exhaust the Java stack.
     */
    T visitChain(ChainContext ctx);

    /**
     * The numbered names mirror ParseListener's: FourthRule is the fourth position, after Program,
     * Statement and Chain.
     */
    T visitFourthRule(FourthRuleContext ctx);

    T visitFifthRule(FifthRuleContext ctx);

    T visitSixthRule(SixthRuleContext ctx);

    T visitSeventhRule(SeventhRuleContext ctx);

    T visitEighthRule(EighthRuleContext ctx);

    T visitNinthRule(NinthRuleContext ctx);

    T visitTenthRule(TenthRuleContext ctx);

    T visitEleventhRule(EleventhRuleContext ctx);

    T visitTwelfthRule(TwelfthRuleContext ctx);

    T visitThirteenthRule(ThirteenthRuleContext ctx);

    T visitFourteenthRule(FourteenthRuleContext ctx);

    T visitFifteenthRule(FifteenthRuleContext ctx);

    T visitSixteenthRule(SixteenthRuleContext ctx);

    T visitSeventeenthRule(SeventeenthRuleContext ctx);

    T visitEighteenthRule(EighteenthRuleContext ctx);

    T visitNineteenthRule(NineteenthRuleContext ctx);

    T visitTwentiethRule(TwentiethRuleContext ctx);

    /**
     * CallChain fills the twenty-first position, so this method sits between visitTwentiethRule
     * and visitTwentySecondRule.
     */
    T visitCallChain(CallChainContext ctx);

    T visitTwentySecondRule(TwentySecondRuleContext ctx);

    T visitTwentyThirdRule(TwentyThirdRuleContext ctx);

    T visitTwentyFourthRule(TwentyFourthRuleContext ctx);

    T visitTwentyFifthRule(TwentyFifthRuleContext ctx);

    T visitTwentySixthRule(TwentySixthRuleContext ctx);

    T visitTwentySeventhRule(TwentySeventhRuleContext ctx);

    T visitTwentyEighthRule(TwentyEighthRuleContext ctx);

    T visitTwentyNinthRule(TwentyNinthRuleContext ctx);

    T visitThirtiethRule(ThirtiethRuleContext ctx);

    T visitThirtyFirstRule(ThirtyFirstRuleContext ctx);

    T visitThirtySecondRule(ThirtySecondRuleContext ctx);

    T visitThirtyThirdRule(ThirtyThirdRuleContext ctx);

    T visitThirtyFourthRule(ThirtyFourthRuleContext ctx);

    T visitThirtyFifthRule(ThirtyFifthRuleContext ctx);

    T visitThirtySixthRule(ThirtySixthRuleContext ctx);

    T visitThirtySeventhRule(ThirtySeventhRuleContext ctx);

    T visitThirtyEighthRule(ThirtyEighthRuleContext ctx);

    T visitThirtyNinthRule(ThirtyNinthRuleContext ctx);

    T visitFortiethRule(FortiethRuleContext ctx);

    T visitFortyFirstRule(FortyFirstRuleContext ctx);

    T visitFortySecondRule(FortySecondRuleContext ctx);

    T visitFortyThirdRule(FortyThirdRuleContext ctx);

    T visitFortyFourthRule(FortyFourthRuleContext ctx);

    T visitFortyFifthRule(FortyFifthRuleContext ctx);

    T visitFortySixthRule(FortySixthRuleContext ctx);

    T visitFortySeventhRule(FortySeventhRuleContext ctx);

    T visitFortyEighthRule(FortyEighthRuleContext ctx);

    T visitFortyNinthRule(FortyNinthRuleContext ctx);

    T visitFiftiethRule(FiftiethRuleContext ctx);

    T visitFiftyFirstRule(FiftyFirstRuleContext ctx);

    T visitFiftySecondRule(FiftySecondRuleContext ctx);

    T visitFiftyThirdRule(FiftyThirdRuleContext ctx);

    T visitFiftyFourthRule(FiftyFourthRuleContext ctx);

    T visitFiftyFifthRule(FiftyFifthRuleContext ctx);

    T visitFiftySixthRule(FiftySixthRuleContext ctx);

    T visitFiftySeventhRule(FiftySeventhRuleContext ctx);

    T visitFiftyEighthRule(FiftyEighthRuleContext ctx);

    T visitFiftyNinthRule(FiftyNinthRuleContext ctx);

    T visitSixtiethRule(SixtiethRuleContext ctx);

    T visitSixtyFirstRule(SixtyFirstRuleContext ctx);

    T visitSixtySecondRule(SixtySecondRuleContext ctx);

    T visitSixtyThirdRule(SixtyThirdRuleContext ctx);

    T visitSixtyFourthRule(SixtyFourthRuleContext ctx);

    T visitSixtyFifthRule(SixtyFifthRuleContext ctx);

    T visitSixtySixthRule(SixtySixthRuleContext ctx);

    T visitSixtySeventhRule(SixtySeventhRuleContext ctx);

    T visitSixtyEighthRule(SixtyEighthRuleContext ctx);

    T visitSixtyNinthRule(SixtyNinthRuleContext ctx);

    T visitSeventiethRule(SeventiethRuleContext ctx);

    /**
     * ArgList is position 71, and Arguments, two below it, is position 73;
     * IndexCallContext.arguments() yields an ArgumentsContext, the type visitArguments takes.
     */
    T visitArgList(ArgListContext ctx);

    T visitSeventySecondRule(SeventySecondRuleContext ctx);

    /**
     * A visitor that evaluates an index node can call visit on the ArgumentsContext from
     * IndexCallContext.arguments(). That accessor returns null when the child is absent, so check
     * the result first, since visit calls a method on the tree it is given.
     */
    T visitArguments(ArgumentsContext ctx);

    T visitSeventyFourthRule(SeventyFourthRuleContext ctx);

    T visitSeventyFifthRule(SeventyFifthRuleContext ctx);

    T visitSeventySixthRule(SeventySixthRuleContext ctx);

    T visitSeventySeventhRule(SeventySeventhRuleContext ctx);

    T visitSeventyEighthRule(SeventyEighthRuleContext ctx);

    T visitSeventyNinthRule(SeventyNinthRuleContext ctx);

    T visitEightiethRule(EightiethRuleContext ctx);

    T visitEightyFirstRule(EightyFirstRuleContext ctx);

    T visitEightySecondRule(EightySecondRuleContext ctx);

    T visitEightyThirdRule(EightyThirdRuleContext ctx);

    T visitEightyFourthRule(EightyFourthRuleContext ctx);

    T visitEightyFifthRule(EightyFifthRuleContext ctx);

    T visitEightySixthRule(EightySixthRuleContext ctx);

    /**
     * Results flow through return values rather than fields, so a visitor that keeps no fields can
     * be reused across trees without any reset.
     */
    T visitEightySeventhRule(EightySeventhRuleContext ctx);

    T visitEightyEighthRule(EightyEighthRuleContext ctx);

    T visitEightyNinthRule(EightyNinthRuleContext ctx);

    T visitNinetiethRule(NinetiethRuleContext ctx);

    T visitNinetyFirstRule(NinetyFirstRuleContext ctx);

    T visitNinetySecondRule(NinetySecondRuleContext ctx);

    T visitNinetyThirdRule(NinetyThirdRuleContext ctx);

    T visitNinetyFourthRule(NinetyFourthRuleContext ctx);

    T visitNinetyFifthRule(NinetyFifthRuleContext ctx);

    T visitNinetySixthRule(NinetySixthRuleContext ctx);

    T visitNinetySeventhRule(NinetySeventhRuleContext ctx);

    T visitNinetyEighthRule(NinetyEighthRuleContext ctx);

    T visitNinetyNinthRule(NinetyNinthRuleContext ctx);

    T visitHundredthRule(HundredthRuleContext ctx);

    T visitHundredFirstRule(HundredFirstRuleContext ctx);

    T visitHundredSecondRule(HundredSecondRuleContext ctx);

    /**
     * Additive is position 103. If an implementation extends ANTLR's AbstractParseTreeVisitor and
     * only calls visitChildren here, it gets the last child's result by default, so any combining
     * of child results has to be written in this method.
     */
    T visitAdditive(AdditiveContext ctx);

    T visitHundredFourthRule(HundredFourthRuleContext ctx);

    T visitHundredFifthRule(HundredFifthRuleContext ctx);

    T visitHundredSixthRule(HundredSixthRuleContext ctx);

    T visitHundredSeventhRule(HundredSeventhRuleContext ctx);

    T visitHundredEighthRule(HundredEighthRuleContext ctx);

    T visitHundredNinthRule(HundredNinthRuleContext ctx);

    T visitHundredTenthRule(HundredTenthRuleContext ctx);

    T visitHundredEleventhRule(HundredEleventhRuleContext ctx);

    T visitHundredTwelfthRule(HundredTwelfthRuleContext ctx);

    T visitHundredThirteenthRule(HundredThirteenthRuleContext ctx);

    T visitHundredFourteenthRule(HundredFourteenthRuleContext ctx);

    T visitHundredFifteenthRule(HundredFifteenthRuleContext ctx);

    T visitHundredSixteenthRule(HundredSixteenthRuleContext ctx);

    T visitHundredSeventeenthRule(HundredSeventeenthRuleContext ctx);

    T visitHundredEighteenthRule(HundredEighteenthRuleContext ctx);

    T visitHundredNineteenthRule(HundredNineteenthRuleContext ctx);

    /**
     * The type allows a visit method to return null, so a caller that combines child results must
     * handle null as a possible value of T.
     */
    T visitHundredTwentiethRule(HundredTwentiethRuleContext ctx);

    T visitHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx);

    T visitHundredTwentySecondRule(HundredTwentySecondRuleContext ctx);

    T visitHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx);

    T visitHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx);

    T visitHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx);

    T visitHundredTwentySixthRule(HundredTwentySixthRuleContext ctx);

    T visitHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx);

    T visitHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx);

    T visitHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx);

    T visitHundredThirtiethRule(HundredThirtiethRuleContext ctx);

    T visitHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx);

    T visitHundredThirtySecondRule(HundredThirtySecondRuleContext ctx);

    T visitHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx);

    T visitHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx);

    T visitHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx);

    T visitHundredThirtySixthRule(HundredThirtySixthRuleContext ctx);

    T visitHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx);

    T visitHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx);

    T visitHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx);

    /**
     * HundredFortiethRule is the 140th and last position, and each visit method here has an enter
     * and exit pair of the same name in ParseListener.
     */
    T visitHundredFortiethRule(HundredFortiethRuleContext ctx);

}
