/*
 * Checks that the top-retailers query parses a canned JSON response, fed in through an okio
 * buffer, and reports the coordinates it was built with as its variables.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.Input
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GetTopRetailersQueryTest {

    @Test
    fun parsesTheTopRetailersOfAResponse() {
        val json = """{"data":{"topRetailers":{"__typename":"RetailerList","took":3,"total":2,"result":[
            {"__typename":"Retailer","id":"12","image":"http://127.0.0.1/logo/12.png","name":"Fruta Fresca"},
            {"__typename":"Retailer","id":"13","image":null,"name":"Hogar Plus"}]}}}"""
        val query = GetTopRetailersQuery(Input.fromNullable(40.4), Input.fromNullable(-3.7))

        val retailers = query.parse(Buffer().writeUtf8(json)).data!!.topRetailers!!.result!!

        assertEquals(listOf("12", "13"), retailers.map { it!!.id })
        assertEquals("Fruta Fresca", retailers[0]!!.name)
        // The JSON null image must come back as null rather than fail the parse.
        assertNull(retailers[1]!!.image)
        assertEquals(mapOf("latitude" to 40.4, "longitud" to -3.7), query.variables().valueMap())
    }
}
