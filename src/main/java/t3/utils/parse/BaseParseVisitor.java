/*
 * Walks an ANTLR parse tree by descending into the children of every grammar rule node, so a
 * subclass can override only the rules it needs and let the rest recurse. Each rule method hands
 * its context to the inherited visitChildren, which starts from defaultResult (null unless
 * overridden), visits the children left to right, and folds each child's value in with
 * aggregateResult, which by default keeps the newest one. An unchanged node therefore yields its
 * last visited child's value, or null when it has none. The class holds no fields, so one instance
 * can walk many trees without carrying anything between them.
 */
package t3.utils.parse;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Visitor whose every rule method just visits the node's children.
 */
public class BaseParseVisitor extends AbstractParseTreeVisitor implements ParseVisitor {
	
        /**
         * When a walk starts at a program node, this is the value the caller finally gets back.
         * With no method overridden anywhere, every token leaf returns defaultResult through
         * visitTerminal, so the walk as a whole returns null until some override produces a value.
         */
        @Override
        public Object visitProgram(ProgramContext ctx) { return visitChildren(ctx); }

        /**
         * Overriding this one method changes only how statement nodes are handled, and their
         * ancestors still reach them through visitChildren. An override that returns without
         * calling visitChildren skips every node below the statement, since nothing else descends
         * for it.
         */
        @Override
        public Object visitStatement(StatementContext ctx) { return visitChildren(ctx); }

        /**
         * Worked case: a chain node has three children whose visits return "a", null and "c".
         * aggregateResult replaces the running value each time, giving "a", then null, then "c",
         * so "c" comes back. Had the last child returned null, null would be the result even
         * though an earlier child produced "a".
         */
        @Override
        public Object visitChain(ChainContext ctx) { return visitChildren(ctx); }

        /**
         * The return type is Object because the class extends the raw AbstractParseTreeVisitor.
         * Whoever calls a visit method therefore has to cast the value, and a subclass cannot
         * narrow the type through a generic parameter.
         */
        @Override
        public Object visitFourthRule(FourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFifthRule(FifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixthRule(SixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventhRule(SeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEighthRule(EighthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Before each child, the inherited loop calls shouldVisitNextChild with the value so far.
         * It answers true by default, so every child is visited, but a subclass can override it to
         * stop once, say, a non-null value has been found.
         */
        @Override
        public Object visitNinthRule(NinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTenthRule(TenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEleventhRule(EleventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwelfthRule(TwelfthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirteenthRule(ThirteenthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Token children are visited as well, through visitTerminal, which returns defaultResult.
         * So when a rule's last child is a token, that trailing null replaces whatever value a
         * sub-rule before it returned.
         */
        @Override
        public Object visitFourteenthRule(FourteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFifteenthRule(FifteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixteenthRule(SixteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventeenthRule(SeventeenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEighteenthRule(EighteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNineteenthRule(NineteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentiethRule(TwentiethRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Each child is dispatched through its own accept method with this visitor, so an override
         * in a subclass is reached from here too. Nested nodes are walked depth first, with each
         * child's subtree finished before the next child starts.
         */
        @Override
        public Object visitCallChain(CallChainContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentySecondRule(TwentySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentyThirdRule(TwentyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentyFourthRule(TwentyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentyFifthRule(TwentyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentySixthRule(TwentySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentySeventhRule(TwentySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentyEighthRule(TwentyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitTwentyNinthRule(TwentyNinthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Descending uses the Java call stack, several frames for each level of nested rules.
         * Extremely deep input nesting can therefore end in a StackOverflowError rather than a
         * result.
         */
        @Override
        public Object visitThirtiethRule(ThirtiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyFirstRule(ThirtyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtySecondRule(ThirtySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyThirdRule(ThirtyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyFourthRule(ThirtyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyFifthRule(ThirtyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtySixthRule(ThirtySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtySeventhRule(ThirtySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyEighthRule(ThirtyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitThirtyNinthRule(ThirtyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortiethRule(FortiethRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Replacing aggregateResult changes every method here at once. For instance, with
         * defaultResult returning 0 and aggregateResult adding integers, a node whose children
         * yield 2 and 3 builds 0, then 2, then 5, and returns 5.
         */
        @Override
        public Object visitFortyFirstRule(FortyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortySecondRule(FortySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortyThirdRule(FortyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortyFourthRule(FortyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortyFifthRule(FortyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortySixthRule(FortySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortySeventhRule(FortySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortyEighthRule(FortyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFortyNinthRule(FortyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftiethRule(FiftiethRuleContext ctx) { return visitChildren(ctx); }

        /**
         * visitChildren counts the children once before its loop and visits only those nodes, so
         * each child is visited exactly once per call. Calling visitChildren twice from an
         * override walks the subtree twice and repeats its side effects.
         */
        @Override
        public Object visitFiftyFirstRule(FiftyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftySecondRule(FiftySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftyThirdRule(FiftyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftyFourthRule(FiftyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftyFifthRule(FiftyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftySixthRule(FiftySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftySeventhRule(FiftySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitFiftyEighthRule(FiftyEighthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Children are taken by index from 0 upward. Side effects of overridden methods, such as
         * appending to a buffer, therefore happen in the same left-to-right order as the children
         * appear in the tree.
         */
        @Override
        public Object visitFiftyNinthRule(FiftyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtiethRule(SixtiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyFirstRule(SixtyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtySecondRule(SixtySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyThirdRule(SixtyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyFourthRule(SixtyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyFifthRule(SixtyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtySixthRule(SixtySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtySeventhRule(SixtySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyEighthRule(SixtyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSixtyNinthRule(SixtyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventiethRule(SeventiethRuleContext ctx) { return visitChildren(ctx); }

        /**
         * A node with no children returns defaultResult untouched, because the child loop never
         * runs. With the defaults that is null, the same value a node gets when all its children
         * returned null, so the result alone cannot tell those two cases apart.
         */
        @Override
        public Object visitArgList(ArgListContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventySecondRule(SeventySecondRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Children that are error nodes left by parser recovery go to visitErrorNode, which also
         * returns defaultResult. A node holding a recovered syntax error therefore still returns
         * normally instead of failing.
         */
        @Override
        public Object visitArguments(ArgumentsContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventyFourthRule(SeventyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventyFifthRule(SeventyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventySixthRule(SeventySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventySeventhRule(SeventySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventyEighthRule(SeventyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitSeventyNinthRule(SeventyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightiethRule(EightiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightyFirstRule(EightyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightySecondRule(EightySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightyThirdRule(EightyThirdRuleContext ctx) { return visitChildren(ctx); }

        /**
         * An override that still wants its subtree walked can call visitChildren itself. It can
         * then post-process the value, for example by wrapping it, before returning it to the
         * parent's aggregation.
         */
        @Override
        public Object visitEightyFourthRule(EightyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightyFifthRule(EightyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightySixthRule(EightySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightySeventhRule(EightySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightyEighthRule(EightyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitEightyNinthRule(EightyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetiethRule(NinetiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetyFirstRule(NinetyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetySecondRule(NinetySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetyThirdRule(NinetyThirdRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Nothing here records which nodes were visited. Any state a subclass needs across nodes,
         * such as a symbol table, has to live in the subclass's own fields.
         */
        @Override
        public Object visitNinetyFourthRule(NinetyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetyFifthRule(NinetyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetySixthRule(NinetySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetySeventhRule(NinetySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetyEighthRule(NinetyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitNinetyNinthRule(NinetyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredthRule(HundredthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredFirstRule(HundredFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredSecondRule(HundredSecondRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Worked case for a node whose children are a sub-rule returning 5, a token, and a
         * sub-rule returning 7: the running value goes 5, null, 7, so 7 is returned. The 5 is lost
         * unless an override combines the values.
         */
        @Override
        public Object visitAdditive(AdditiveContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredFourthRule(HundredFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredFifthRule(HundredFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredSixthRule(HundredSixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredSeventhRule(HundredSeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredEighthRule(HundredEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredNinthRule(HundredNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTenthRule(HundredTenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredEleventhRule(HundredEleventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwelfthRule(HundredTwelfthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirteenthRule(HundredThirteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredFourteenthRule(HundredFourteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredFifteenthRule(HundredFifteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredSixteenthRule(HundredSixteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredSeventeenthRule(HundredSeventeenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredEighteenthRule(HundredEighteenthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Every method here is public and non-final. A subclass can call super.visitX(ctx) from
         * its own override to fall back on plain descent for some nodes while handling others
         * itself.
         */
        @Override
        public Object visitHundredNineteenthRule(HundredNineteenthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentiethRule(HundredTwentiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyFirstRule(HundredTwentyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentySecondRule(HundredTwentySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyThirdRule(HundredTwentyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyFourthRule(HundredTwentyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyFifthRule(HundredTwentyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentySixthRule(HundredTwentySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentySeventhRule(HundredTwentySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyEighthRule(HundredTwentyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredTwentyNinthRule(HundredTwentyNinthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtiethRule(HundredThirtiethRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyFirstRule(HundredThirtyFirstRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtySecondRule(HundredThirtySecondRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyThirdRule(HundredThirtyThirdRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyFourthRule(HundredThirtyFourthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyFifthRule(HundredThirtyFifthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtySixthRule(HundredThirtySixthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtySeventhRule(HundredThirtySeventhRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyEighthRule(HundredThirtyEighthRuleContext ctx) { return visitChildren(ctx); }

        @Override
        public Object visitHundredThirtyNinthRule(HundredThirtyNinthRuleContext ctx) { return visitChildren(ctx); }

        /**
         * Like every other method in the class, this one only descends. A subclass that overrides
         * nothing still walks the full tree and gets null back from it.
         */
        @Override
        public Object visitHundredFortiethRule(HundredFortiethRuleContext ctx) { return visitChildren(ctx); }

}
