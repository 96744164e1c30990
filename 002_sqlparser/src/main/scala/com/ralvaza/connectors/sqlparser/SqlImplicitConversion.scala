/*
 * Implicit downcasts from general JSqlParser AST types to the concrete classes whose getters the
 * query preparator calls.
 */
package com.ralvaza.connectors.sqlparser

import net.sf.jsqlparser.expression.{BinaryExpression, Expression}
import net.sf.jsqlparser.schema.Column
import net.sf.jsqlparser.statement.Statement
import net.sf.jsqlparser.statement.select.{PlainSelect, Select, SelectBody, SelectExpressionItem, SelectItem}

object SqlImplicitConversion {

    /**
     * Each conversion is a bare cast, so a statement that is not a SELECT, or a node of any other
     * class, fails with ClassCastException where it is used.
     */
    implicit def statement2Select(statement: Statement): Select = statement.asInstanceOf[Select]

    implicit def selectBodyToPlainSelect(selectBody: SelectBody): PlainSelect = selectBody.asInstanceOf[PlainSelect]

    implicit def whereExpressionToBinaryExpression(expression: Expression): BinaryExpression = expression.asInstanceOf[BinaryExpression]

    implicit def binaryExpressionToColumn(expression: Expression): Column = expression.asInstanceOf[Column]

    implicit def selectItemToSelectExpressionItem(selectItem: SelectItem): SelectExpressionItem = selectItem.asInstanceOf[SelectExpressionItem]

}
