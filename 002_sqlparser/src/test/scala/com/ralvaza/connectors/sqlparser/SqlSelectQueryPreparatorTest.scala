/*
 * Checks that prepareQuery ANDs a condition string onto a parsed SELECT's WHERE, and how it treats
 * the condition's left side.
 */
package com.ralvaza.connectors.sqlparser

import net.sf.jsqlparser.parser.CCJSqlParserUtil
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class SqlSelectQueryPreparatorTest {

    @Test
    def aliasIsResolvedAndAndedWithExistingWhere(): Unit = {
        val statement = CCJSqlParserUtil.parse("SELECT t.a AS x, b FROM t WHERE c = 1")
        // Alias x maps back to t.a, and the existing WHERE is wrapped in parentheses.
        assertEquals("SELECT t.a AS x, b FROM t WHERE (c = 1) AND t.a = 5",
            SqlSelectQueryPreparator.prepareQuery(statement, "x = 5"))
        // An OR in the existing WHERE stays intact inside the parentheses.
        val withOr = CCJSqlParserUtil.parse("SELECT id FROM items WHERE id > 3 OR id < 1")
        assertEquals("SELECT id FROM items WHERE (id > 3 OR id < 1) AND id <> 7",
            SqlSelectQueryPreparator.prepareQuery(withOr, "id <> 7"))
    }

    @Test
    def conditionWithoutColumnOnItsLeftThrows(): Unit = {
        val statement = CCJSqlParserUtil.parse("SELECT a FROM t")
        // A literal on the condition's left makes prepareQuery throw ClassCastException.
        assertThrows(classOf[ClassCastException], () => SqlSelectQueryPreparator.prepareQuery(statement, "5 = a"))
    }
}
