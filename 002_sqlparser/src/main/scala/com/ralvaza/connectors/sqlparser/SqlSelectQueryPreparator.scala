/*
 * Merges an extra condition into the WHERE clause of a parsed SELECT and renders the result as SQL
 * text, changing the given statement in place.
 */
package com.ralvaza.connectors.sqlparser

import net.sf.jsqlparser.expression.Parenthesis
import net.sf.jsqlparser.expression.operators.conditional.AndExpression
import net.sf.jsqlparser.parser.CCJSqlParserUtil
import net.sf.jsqlparser.schema.Column
import net.sf.jsqlparser.statement.select.SelectExpressionItem
import SqlImplicitConversion._
import collection.JavaConversions._

object SqlSelectQueryPreparator {

    def prepareQuery(statement: net.sf.jsqlparser.statement.Statement, where: String): String = {
        val selectBody = statement.getSelectBody
        val selectItems = selectBody.getSelectItems
        val whereExpression = CCJSqlParserUtil.parseCondExpression(where)
        // The condition's left side must be a column, as in "total > 5"; otherwise the implicit
        // casts throw.
        val whereColumnName = whereExpression.getLeftExpression.getColumnName
        // Maps each aliased select item to its column's qualified name, e.g. "t.amount AS total"
        // gives total -> t.amount; an aliased item that is not a plain column fails the cast.
        val aliases: Map[String, String] =
            selectItems.collect {
                case item: SelectExpressionItem if item.getAlias != null =>
                    val expression: Column = item.getExpression
                    item.getAlias.getName -> expression.getFullyQualifiedName
            }.toMap
        // When the condition refers to a select alias, point it at the aliased column instead
        val aliasToFullColumnName: Option[String] = aliases.get(whereColumnName)
        if (aliasToFullColumnName.isDefined) {
            whereExpression.getLeftExpression.setColumnName(aliasToFullColumnName.get)
        }
        if (selectBody.getWhere == null) {
            selectBody.setWhere(whereExpression)
        }
        else selectBody.setWhere(new AndExpression(new Parenthesis(selectBody.getWhere), whereExpression))
        selectBody.toString
    }
}
