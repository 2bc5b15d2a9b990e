/*
 * Default visits for the shell script tree. Each context class's visitIn hands a ShellBaseVisitor
 * to its matching method here, and each method here returns visitChildren(ctx), so a plain
 * instance walks the whole subtree. To act on one kind of node, subclass this and override that
 * method; every other kind keeps descending as before. An override that never calls visitChildren,
 * or visit on the children it wants, ends the walk at that node. The value each default returns is
 * whatever visitChildren yields as BaseParseVisitor defines it.
 */
package t3.utils.shell.script.parse;

import t3.utils.parse.BaseParseVisitor;

/**
 * Visitor of the shell script tree with a visit for each kind of node, each visiting the node's
 * children; the kinds of t3.utils.parse come from BaseParseVisitor.
 */
public class ShellBaseVisitor extends BaseParseVisitor {

    /**
     * The default hands back visitChildren's result over all operands and operator tokens, so an
     * override that needs the operands' values has to visit them one by one.
     */
    public Object visitAdditiveExpression(AdditiveExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitAliasName(AliasNameContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitAnonymousFunctionDecl(AnonymousFunctionDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitArgumentList(ArgumentListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitArrayLiteral(ArrayLiteralContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitArrowFunction(ArrowFunctionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitAssignmentExpression(AssignmentExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitAssignmentOperatorExpression(AssignmentOperatorExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBitAndExpression(BitAndExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBitOrExpression(BitOrExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBitShiftExpression(BitShiftExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBitXOrExpression(BitXOrExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * An override here that skips visitChildren hides every statement inside the block, and any
     * nested blocks with them.
     */
    public Object visitBlock(BlockContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBody(BodyContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBraceList(BraceListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitBreakStatement(BreakStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitCaseBlock(CaseBlockContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitCaseClause(CaseClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitClassDeclaration(ClassDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitClassElement(ClassElementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitClassExpression(ClassExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitClassTail(ClassTailContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitContinueStatement(ContinueStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDebuggerStatement(DebuggerStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDeclaratorItem(DeclaratorItemContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDefaultClause(DefaultClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDeleteExpression(DeleteExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitDoStatement(DoStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitElementList(ElementListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitEmptyStatement(EmptyStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitEos(EosContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitEqualityExpression(EqualityExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExportDeclaration(ExportDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExportDefaultDeclaration(ExportDefaultDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExportFromBlock(ExportFromBlockContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitExprList(ExprList ctx) {
        return visitChildren(ctx);
    }

    public Object visitExtraClause(ExtraClauseContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitForInStatement(ForInStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitForOfStatement(ForOfStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Reached from ForStatementContext.visitIn; the body is a ChainContext child, so an override
     * that skips visitChildren also skips the loop body.
     */
    public Object visitForStatement(ForStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Reached from FunctionBodyContext.visitIn; bodies are children of FunctionHeadContext,
     * MethodDefinitionContext, PropertyGetterContext and PropertySetterContext, so one override
     * here covers all of them.
     */
    public Object visitFunctionBody(FunctionBodyContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * FunctionDeclContext overrides visitIn, so a named function comes here rather than to
     * whatever its parent AnonymousFunctionContext dispatches to.
     */
    public Object visitFunctionDecl(FunctionDeclContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitFunctionExpression(FunctionExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The head's IdentifierContext, ParamListContext and FunctionBodyContext children are visited
     * from inside this call, so visitParamList and visitFunctionBody nest within it.
     */
    public Object visitFunctionHead(FunctionHeadContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitGetter(GetterContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The default visits the argument list and every statement child regardless of any condition,
     * since it only walks structure.
     */
    public Object visitIfStatement(IfStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * A nested ImportFromContext holds its own string literal, reached through visitImportFrom
     * during this descent rather than directly here.
     */
    public Object visitImportFromBlock(ImportFromBlockContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitImportFrom(ImportFromContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitImportNamespace(ImportNamespaceContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Top of an import subtree: the default moves on to visitImportFromBlock and from there to the
     * namespace and from nodes.
     */
    public Object visitImportStatement(ImportStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitInExpression(InExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitInstanceofExpression(InstanceofExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitLabelledStatement(LabelledStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The node's StringBodyContext child, when present, is handed on to visitStringBody during
     * this call.
     */
    public Object visitLiteralExpression(LiteralExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitLogicalAndExpression(LogicalAndExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitLogicalOrExpression(LogicalOrExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * An accessor method carries a GetterContext or SetterContext child, so visitGetter or
     * visitSetter runs inside this call for it.
     */
    public Object visitMethodDefinition(MethodDefinitionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitMultiplicativeExpression(MultiplicativeExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitNotExpression(NotExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitObjectLiteral(ObjectLiteralContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Operands sit under both OptionalOperandExpressionContext and
     * OptionalOperandStatementContext, so an override here sees operands of keyword expressions
     * and statements alike.
     */
    public Object visitOperand(OperandContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Child 0 is the keyword token, so the default reaches it through the terminal-node visit
     * before the node's remaining children.
     */
    public Object visitOperandStatement(OperandStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitOptionalOperandExpression(OptionalOperandExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitOptionalOperandStatement(OptionalOperandStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Runs for each ParamContext under a ParamListContext and for the single parameter of a
     * PropertySetterContext; the default value expression, if any, is visited as a child.
     */
    public Object visitParam(ParamContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Parameters and any RestContext are visited in source order, so visitParam and visitRest
     * calls interleave as the source has them.
     */
    public Object visitParamList(ParamListContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPropertyExpressionAssignment(PropertyExpressionAssignmentContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPropertyGetter(PropertyGetterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPropertyName(PropertyNameContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitPropertySetter(PropertySetterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitRelationalExpression(RelationalExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitRest(RestContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitReturnStatement(ReturnStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSetter(SetterContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitStringBody(StringBodyContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSubject(SubjectContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitSwitchStatement(SwitchStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTarget(TargetContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTargetStatement(TargetStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The default visits the condition and both branches and returns visitChildren's result, not
     * the value of the branch a condition would pick.
     */
    public Object visitTernaryExpression(TernaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitThrowStatement(ThrowStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTryStatement(TryStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitTypeofExpression(TypeofExpressionContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitVarModifier(VarModifierContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitVoidExpression(VoidExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The default visits the condition and body once each as tree nodes; nothing here repeats per
     * iteration.
     */
    public Object visitWhileStatement(WhileStatementContext ctx) {
        return visitChildren(ctx);
    }

    public Object visitWithStatement(WithStatementContext ctx) {
        return visitChildren(ctx);
    }
}
