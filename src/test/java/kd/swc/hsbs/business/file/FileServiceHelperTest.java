/*
 * Drives FileServiceHelper's generation of salary-file display sets and their related preset data
 * against records and entity metadata set up once in deploy. genSalaryFileRelateSet takes a
 * parameter map with a page number and optional overrides. It creates a display set, a parameter
 * whitelist and, for some pages, a related panel, and reports the new ids per entity name under
 * data.presetDataMap. genRelatePreDataForButton redoes the preset data from a saved display set,
 * and reOrderSalaryFileRelateSet rewrites the index and visibility of display sets or panels.
 */
package kd.swc.hsbs.business.file;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.load;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class FileServiceHelperTest {

    /**
     * This is the entity type whose relatepageinfo is hsas_salaryfile, kept so a generated display
     * set can be checked to point at it.
     */
    private static DynamicObject salaryFileType;

    @BeforeAll
    static void deploy() {
        // The current user 77 is what the creator field of generated records receives.
        RequestContext.get().setCurrUserId(77L);
        save("bos_devportal_bizapp", "id", 3001L, "number", "hsas");
        DynamicObject hsbsApp = save("bos_devportal_bizapp", "id", 3002L, "number", "hsbs");
        DynamicObject salaryFile = save("bos_entityobject", "id", "hsas_salaryfile", "number", "hsas_salaryfile");
        DynamicObject adjFile = save("bos_entityobject", "id", "hcdm_adjfileinfo", "number", "hcdm_adjfileinfo");
        salaryFileType = save("hsbs_entitytype", "relatepageinfo", salaryFile);
        save("hsbs_entitytype", "relatepageinfo", adjFile);
        for (String page : List.of("hsas_filehis", "hsas_fileaudit", "hcdm_adjhis")) {
            save("bos_entityobject", "id", page, "number", page, "name", "Page " + page, "bizappid", hsbsApp);
            // Each page is registered under app "hsas" with an org field and a "file" field. The
            // file field refers to hcdm_adjfileinfo for the hcdm page and to hsas_salaryfile
            // otherwise, and becomes the display set's mainpropkey and the panel's mainpropname.
            EntityMetadataCache.register(new MainEntityType(page, "hsas", new BasedataProp("org", "bos_org"),
                new BasedataProp("file", page.startsWith("hcdm") ? "hcdm_adjfileinfo" : "hsas_salaryfile"),
                () -> "datastatus"));
        }
        // hsas_fileplain is registered with no fields at all, so its mainpropkey must come from
        // the parameters.
        EntityMetadataCache.register(new MainEntityType("hsas_fileplain", "hsas"));
    }

    private static Map<String, Object> param(Object... namesAndValues) {
        Map<String, Object> param = new HashMap<>();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            param.put((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return param;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Long>> generate(Map<String, Object> param) {
        Map<String, Object> result = FileServiceHelper.genSalaryFileRelateSet(param);
        assertEquals(true, result.get("success"));
        return (Map<String, List<Long>>) ((Map<String, Object>) result.get("data")).get("presetDataMap");
    }

    private static DynamicObject findOne(String entityName, String property, Object value) {
        // Returns the matching record, or null when none matches, as the assertNull checks rely
        // on.
        return new SWCDataServiceHelper(entityName).queryOne("", new QFilter(property, "=", value).toArray());
    }

    @Test
    void historyPageGetsDisplaySetWhitelistAndPanelOnce() {
        Map<String, List<Long>> created = generate(param("pagenumber", "hsas_filehis", "entitytype", "hsas_salaryfile"));

        DynamicObject set = load("hsbs_filedetaildisplayset", created.get("hsbs_filedetaildisplayset").get(0));
        // With no override, the flex key is the page number without underscores plus "flex", and
        // the flex name is the page's entity name.
        assertEquals("hsasfilehisflex", set.getString("pageembedflexkey"));
        assertEquals("Page hsas_filehis", set.getString("pageembedflexname"));
        assertEquals("file", set.getString("mainpropkey"));
        assertEquals("1", set.getString("dataquerytype"));
        assertEquals(id(salaryFileType), set.getLong("entitytype.id"));
        // The first display set under this entity type gets index 1000.
        assertEquals(1000, set.getInt("index"));
        assertEquals(77L, set.getLong("creator"));
        DynamicObject white = load("hbss_paramwhitelist", created.get("hbss_paramwhitelist").get(0));
        assertEquals("hsas_filehis", white.getString("basedata"));
        // The whitelist's app is 3001, the "hsas" app the page metadata was registered under, not
        // the page's bizappid 3002.
        assertEquals(3001L, white.getLong("app.id"));
        assertEquals("hsas_salaryfile", white.getString("refbasedata"));
        assertEquals(List.of("audit", "enable", "log"), white.getDynamicObjectCollection("entryentity").stream()
            .map(entry -> entry.getString("paramtype")).collect(Collectors.toList()));
        DynamicObject panel = load("hsbs_relatepanelset", created.get("hsbs_relatepanelset").get(0));
        // The panel name is the page name with "历史" appended. Its entitytype is 1010 for this hsas
        // page and 1020 for the hcdm page in the next test.
        assertEquals("Page hsas_filehis历史", panel.getString("name"));
        assertEquals("hsas_filehis", panel.getString("pageinfo"));
        assertEquals("file", panel.getString("mainpropname"));
        assertEquals(1010L, panel.getLong("entitytype"));
        assertEquals(1000, panel.getInt("index"));

        // Generating the same page again creates nothing, so presetDataMap comes back empty.
        assertEquals(Map.of(), generate(param("pagenumber", "hsas_filehis", "entitytype", "hsas_salaryfile")));
        // An empty page number succeeds with an empty data map and no presetDataMap key at all.
        assertEquals(Map.of("success", true, "data", Map.of()), FileServiceHelper.genSalaryFileRelateSet(param("pagenumber", "")));
    }

    @Test
    void displaySetTakesDefaultsFromItsEntityAndShowType() {
        // showtype "2" yields listformid hsbp_filemultidata_list, and the given flex key and name
        // are kept as passed.
        generate(param("pagenumber", "hcdm_adjhis", "entitytype", "hcdm_adjfileinfo", "showtype", "2",
            "pageembedflexkey", "adjflex", "pageembedflexname", "Adjustments"));
        generate(param("pagenumber", "hsas_fileplain", "entitytype", "hcdm_adjfileinfo", "dataquerytype", "3",
            "mainpropkey", "person", "showtype", "1"));
        // hsas_fileplain is generated twice. The assertions show the second call only replaced the
        // flex name; showtype stays "1" and listformid stays null.
        generate(param("pagenumber", "hsas_fileplain", "showtype", "2", "pageembedflexname", "Renamed"));

        DynamicObject list = findOne("hsbs_filedetaildisplayset", "pagenumber", "hcdm_adjhis");
        assertEquals("hsbp_filemultidata_list", list.getString("listformid"));
        assertEquals(List.of("adjflex", "Adjustments", "file", "1", 1000), List.of(list.getString("pageembedflexkey"),
            list.getString("pageembedflexname"), list.getString("mainpropkey"), list.getString("dataquerytype"), list.getInt("index")));
        assertEquals(1020L, findOne("hsbs_relatepanelset", "pageinfo", "hcdm_adjhis").getLong("entitytype"));
        DynamicObject plain = findOne("hsbs_filedetaildisplayset", "pagenumber", "hsas_fileplain");
        // This second set under hcdm_adjfileinfo gets index 1010, one step of 10 after hcdm_adjhis
        // took 1000.
        assertEquals(List.of("hsasfileplainflex", "Renamed", "person", "3", "1", 1010), List.of(plain.getString("pageembedflexkey"),
            plain.getString("pageembedflexname"), plain.getString("mainpropkey"), plain.getString("dataquerytype"),
            plain.getString("showtype"), plain.getInt("index")));
        assertNull(plain.get("listformid"));
        // No panel is created for hsas_fileplain, though its whitelist is.
        assertNull(findOne("hsbs_relatepanelset", "pageinfo", "hsas_fileplain"));
        assertEquals("hsas_fileplain", findOne("hbss_paramwhitelist", "basedata", "hsas_fileplain").getString("basedata"));
    }

    @Test
    void buttonRedoesPresetDataWithTheAppsDefaultEvent() {
        // This is the hsas app's default event; after the button runs, a copy with the same
        // evententity exists for app 3002.
        save("hrcs_appdefaultevent", "actionapp", record("id", 3001L, "number", "hsas"), "evententity", "hsas_event");
        DynamicObject set = save("hsbs_filedetaildisplayset", "pagenumber", "hsas_fileaudit",
            "entitytype", record("id", 1L, "relatepageinfo", record("id", "hsas_salaryfile")),
            "mainpropkey", "file", "pageembedflexname", "Audit", "index", 1020, "isselfembedpage", "0");
        // A set with isselfembedpage "1" gets no preset data from the button, as the final
        // assertNull shows.
        DynamicObject embedded = save("hsbs_filedetaildisplayset", "pagenumber", "hsas_fileembed", "isselfembedpage", "1");

        FileServiceHelper.genRelatePreDataForButton(id(set));

        assertEquals("hsas_event", findOne("hrcs_appdefaultevent", "actionapp", 3002L).getString("evententity"));
        assertEquals("hsas_salaryfile", findOne("hbss_paramwhitelist", "basedata", "hsas_fileaudit").getString("refbasedata"));
        assertEquals("Audit历史", findOne("hsbs_relatepanelset", "pageinfo", "hsas_fileaudit").getString("name"));
        // An id with no display set throws KDBizException.
        assertThrows(KDBizException.class, () -> FileServiceHelper.genRelatePreDataForButton(987654321L));
        FileServiceHelper.genRelatePreDataForButton(id(embedded));
        assertNull(findOne("hbss_paramwhitelist", "basedata", "hsas_fileembed"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void reorderStoresTenfoldIndexAndHidesSetsOrPanels() {
        DynamicObject first = save("hsbs_filedetaildisplayset", "index", 1000, "ishide", false);
        DynamicObject second = save("hsbs_filedetaildisplayset", "index", 1010, "ishide", true);
        DynamicObject panel = save("hsbs_relatepanelset", "index", 1000, "enable", "1");
        Map<Long, Map<String, Object>> order = new HashMap<>();
        order.put(id(first), Map.of("index", 2, "ishide", true));
        // The second set is given no values; it ends with index 10 and ishide false.
        order.put(id(second), new HashMap<>());

        Map<String, Object> result = FileServiceHelper.reOrderSalaryFileRelateSet(param("data", order));
        // configType "relatepanelset" switches the target to panels, where index 3 is stored as 30
        // and ishide true becomes enable "0".
        FileServiceHelper.reOrderSalaryFileRelateSet(param("configType", "relatepanelset",
            "data", Map.of(id(panel), Map.of("index", 3, "ishide", true))));

        assertEquals(true, result.get("success"));
        // The result lists the updated ids under the display set's entity name.
        assertEquals(List.of(id(first), id(second)), ((Map<String, List<Long>>) result.get("data")).get("hsbs_filedetaildisplayset"));
        assertEquals(20, load("hsbs_filedetaildisplayset", id(first)).getInt("index"));
        assertEquals(true, load("hsbs_filedetaildisplayset", id(first)).getBoolean("ishide"));
        assertEquals(10, load("hsbs_filedetaildisplayset", id(second)).getInt("index"));
        assertFalse(load("hsbs_filedetaildisplayset", id(second)).getBoolean("ishide"));
        assertEquals(30, load("hsbs_relatepanelset", id(panel)).getInt("index"));
        assertEquals("0", load("hsbs_relatepanelset", id(panel)).getString("enable"));
    }
}
