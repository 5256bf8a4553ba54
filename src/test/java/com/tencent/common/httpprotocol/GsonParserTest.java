/*
 * Parses sample replies with GsonParser into PageableResult<Item> and checks how loose input is
 * read. Each value is coerced to its field's declared type, and nulls become empty defaults. Null
 * entries of data are dropped, the paging fields are kept, and broken or null text gives null. One
 * more test registers RuntimeTypeAdapterFactory with Gson to read and write a subtype chosen by a
 * type label.
 */
package com.tencent.common.httpprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.common.model.protocol.RuntimeTypeAdapterFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading the JSON replies of the HTTP protocols: loose value types, null-free lists, paging fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonParserTest {

    /**
     * Has one field of each kind that the coercions are checked against.
     */
    static class Item {
        String name;
        int count;
        long uin;
        double score;
        boolean top;
        List<Integer> tags;
    }

    /**
     * One parser serves every test; the anonymous TypeToken subclass keeps the generic type
     * PageableResult<Item>.
     */
    private static final GsonParser<PageableResult<Item>> PAGE_PARSER =
            new GsonParser<>(new TypeToken<PageableResult<Item>>() {}.getType());

    @Test
    public void valuesOfLooseTypesAreReadAsTheFieldsType() {
        // Lenient JSON with unquoted keys and single quotes, where each value has the wrong type
        // for its field. uin is 8589934592, which is 2^33 and fits only in a long.
        PageableResult<Item> page = PAGE_PARSER.parse("{code:'0', data:[{name:true, count:'12', uin:'8589934592',"
                + " score:'2.5', top:'true', tags:null}, {name:null, count:'x', uin:null, score:true, top:'false',"
                + " tags:[1,null,'3']}]}");

        Item first = page.getData().get(0);
        assertEquals("true", first.name);
        assertEquals(12, first.count);
        assertEquals(8589934592L, first.uin);
        assertEquals(2.5, first.score, 0);
        assertTrue(first.top);
        // A null list reads as an empty list, not as null.
        assertTrue(first.tags.isEmpty());
        Item second = page.getData().get(1);
        // Second item: a null name gives "", the unparsable 'x' gives 0, a null uin gives 0 and
        // boolean true gives score 1.0. In tags the null becomes 0 and '3' becomes 3.
        assertEquals("", second.name);
        assertEquals(0, second.count);
        assertEquals(0L, second.uin);
        assertEquals(1.0, second.score, 0);
        assertFalse(second.top);
        assertEquals(Arrays.asList(1, 0, 3), second.tags);
    }

    @Test
    public void pageKeepsItsCursorAndDropsNullEntries() {
        PageableResult<Item> page = PAGE_PARSER.parse(
                "{\"code\":0,\"msg\":null,\"data\":[null,{\"name\":\"a\"},null],\"has_next\":true,\"next_cursor\":\"c2\"}");
        assertEquals(0, page.getErrorCode());
        // A null msg reads as the empty string.
        assertEquals("", page.getErrorMsg());
        // The two nulls in data are dropped, leaving the one item.
        assertEquals(1, page.getData().size());
        assertEquals("a", page.getData().get(0).name);
        assertTrue(page.hasNext());
        assertEquals("c2", page.getNextCursor());

        // With no has_next field the page reports false, and null data reads as an empty list.
        PageableResult<Item> last = PAGE_PARSER.parse("{\"code\":3,\"data\":null}");
        assertEquals(3, last.getErrorCode());
        assertTrue(last.getData().isEmpty());
        assertFalse(last.hasNext());
    }

    static class Shape {
        String name;
    }

    static class Circle extends Shape {
        int r;
    }

    @Test
    public void labelledValueReadsAndWritesAsItsRegisteredSubtype() {
        // The factory picks the class by the type field; the label circle is registered for
        // Circle.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(Shape.class, "type").registerSubtype(Circle.class, "circle")).create();
        Shape shape = gson.fromJson("{\"type\":\"circle\",\"name\":\"c\",\"r\":2}", Shape.class);
        assertEquals(2, ((Circle) shape).r);
        // Writing puts the label first, then the subclass's r, then the inherited name.
        assertEquals("{\"type\":\"circle\",\"r\":2,\"name\":\"c\"}", gson.toJson(shape, Shape.class));
    }

    @Test
    public void brokenJsonGivesNoResult() {
        // Input that ends in the middle of a value gives null rather than an exception.
        assertNull(PAGE_PARSER.parse("{\"code\":0,\"data\":[{\"name\":"));
        assertNull(PAGE_PARSER.parse(null));
    }
}
