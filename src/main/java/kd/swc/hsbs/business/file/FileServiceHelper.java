/*
 * Maintains the salary-file related display configuration and the preset data that follows from
 * it. genSalaryFileRelateSet fills defaults into the caller's parameter map, finds or creates the
 * hsbs_filedetaildisplayset record for the page, and then makes sure an hbss_paramwhitelist entry
 * exists. For pages with a datastatus property it also makes sure an hsbs_relatepanelset entry
 * exists. The ids of newly created records are collected per entity name in presetDataMap and
 * returned. genRelatePreDataForButton reruns the preset step for a stored record, and
 * reOrderSalaryFileRelateSet rewrites order and visibility; the public entry points except
 * genRelatePreDataForButton report outcomes in maps with success, data and message keys.
 */
package kd.swc.hsbs.business.file;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections.MapUtils;

public class FileServiceHelper {

    private static final Log LOG = LogFactory.getLog(FileServiceHelper.class);

    /**
     * ----------------param key------------------
     */

    /**
     * 页面编码
     */
    private static final String PAGE_NUMBER = "pagenumber";

    /**
     * 主属性标识
     */
    private static final String MAIN_PROP_KEY = "mainpropkey";

    /**
     * 列表标识
     */
    private static final String LIST_FORM_ID = "listformid";

    /**
     * 数据的业务类型（1档案 2员工 3人员），未传时根据实体取值，取不到默认档案类型
     */
    private static final String DATA_QUERY_TYPE = "dataquerytype";

    /**
     * 展示类型
     */
    private static final String SHOW_TYPE = "showtype";

    /**
     * ----------------param value------------------
     */

    /**
     * 列表
     */
    private static final String SHOW_TYPE_LIST = "2";

    /**
     * 档案类型
     */
    private static final String DATA_QUERY_TYPE_FILE = "1";

    /**
     * 员工类型
     */
    private static final String DATA_QUERY_TYPE_EMPLOYEE = "2";

    /**
     * 人员类型
     */
    private static final String DATA_QUERY_TYPE_PERSON = "3";

    /**
     * 实体标识
     */
    private static final String ENTITY_TYPE = "entitytype";

    /**
     * 规则：页面编码-_  + “flex”
     */
    private static final String PAGE_EMBED_FLEX_KEY = "pageembedflexkey";

    /**
     * Caption of the embedded flex. When absent, dealSalaryFileRelateSet takes the
     * bos_entityobject name of the page, and genRelatePanelSet builds the history panel name from
     * it.
     */
    private static final String PAGE_EMBED_FLEX_NAME = "pageembedflexname";

    /**
     * 实体对应的业务类型
     */
    private static final Map<String, String> dataQueryTypeOfEntity;

    static {
        // Lookup used only when the caller sends no dataquerytype; entities not listed here fall
        // back to the file type "1".
        dataQueryTypeOfEntity = Maps.newHashMapWithExpectedSize(8);
        dataQueryTypeOfEntity.put("hsas_salaryfile", DATA_QUERY_TYPE_FILE);
        dataQueryTypeOfEntity.put("hcdm_adjfileinfo", DATA_QUERY_TYPE_FILE);
        dataQueryTypeOfEntity.put("hcsi_sinsurfile", DATA_QUERY_TYPE_FILE);
        dataQueryTypeOfEntity.put("itc_taxfile", DATA_QUERY_TYPE_FILE);

        dataQueryTypeOfEntity.put("hsas_employee", DATA_QUERY_TYPE_EMPLOYEE);
        dataQueryTypeOfEntity.put("hrpi_employee", DATA_QUERY_TYPE_EMPLOYEE);

        dataQueryTypeOfEntity.put("hrpi_person", DATA_QUERY_TYPE_PERSON);
        dataQueryTypeOfEntity.put("hsas_personhr", DATA_QUERY_TYPE_PERSON);
    }

    /**
     * The returned map always carries success. On success, data holds presetDataMap; on failure,
     * message holds the exception text and nothing is thrown. An empty pagenumber is not an error
     * and yields success with an empty data map.
     */
    public static Map<String, Object> genSalaryFileRelateSet(Map<String, Object> param) {

        Map<String, Object> result = new HashMap<>();

        // Validation changes param in place, filling in dataquerytype, mainpropkey and listformid.
        // It writes success into result only when there is nothing to do, and that key is the
        // early-return signal checked next.
        validateParamForGenSalaryFileRelateSet(param, result);
        if (result.containsKey("success")) {
            return result;
        }

        // The whole generation runs in a new transaction. genFileRelatePreData opens a further new
        // transaction inside it for the HR parameter step and commits that one separately.
        TXHandle txHandle = TX.requiresNew();
        try {

            Map<String, Object> data = genSalaryFileRelateSetCore(param);

            result.put("success", Boolean.TRUE);
            result.put("data", data);
        } catch (Exception ex) {

            // Marking rollback before close discards the display-set and panel writes made here.
            // The whitelist record was already committed in its own transaction, so it stays.
            txHandle.markRollback();

            LOG.error("SalaryFileServiceHelper...genSalaryFileRelateSet.error：", ex);
            result.put("success", Boolean.FALSE);
            result.put("message", ex.getMessage());

        } finally {
            txHandle.close();
        }

        return result;
    }

    private static void validateParamForGenSalaryFileRelateSet(Map<String, Object> param, Map<String, Object> result) {

        // Without a page number no metadata or record can be looked up, so the call ends as a
        // successful no-op.
        String pageNumber = MapUtils.getString(param, PAGE_NUMBER);
        if (StringUtils.isEmpty(pageNumber)) {

            result.put("success", true);
            result.put("data", new HashMap<>(0));
            return;
        }

        /**
         * 未传业务类型时根据实体补全
         */
        String bizEntity = MapUtils.getString(param, ENTITY_TYPE);
        String dataQueryType = MapUtils.getString(param, DATA_QUERY_TYPE);
        // Example: with no dataquerytype and entitytype hrpi_employee the value becomes "2"; with
        // the entitytype absent or unlisted it becomes "1".
        if (StringUtils.isEmpty(dataQueryType)) {

            dataQueryType = dataQueryTypeOfEntity.get(bizEntity);
            if (StringUtils.isEmpty(dataQueryType)) {
                param.put(DATA_QUERY_TYPE, DATA_QUERY_TYPE_FILE);
            } else {
                param.put(DATA_QUERY_TYPE, dataQueryType);
            }
        }

        /**
         * 未传mainPropKey时取指向该实体的第一个基础资料属性
         */
        String mainPropKey = MapUtils.getString(param, MAIN_PROP_KEY);
        if (StringUtils.isEmpty(mainPropKey)) {

            // Takes the first base-data property of the page entity whose referenced type name
            // equals the entitytype param. If none matches, mainpropkey stays unset and the
            // display set is created without it.
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(pageNumber);
            DataEntityPropertyCollection properties = entityType.getProperties();
            Iterator<IDataEntityProperty> iterator = properties.iterator();
            while (iterator.hasNext()) {
                IDataEntityProperty property = iterator.next();
                if (!(property instanceof BasedataProp)) {
                    continue;
                }
                if (((BasedataProp) property).getComplexType().getName().equals(bizEntity)) {
                    param.put(MAIN_PROP_KEY, property.getName());
                    break;
                }
            }
        }

        /**
         * 列表展示时补全列表标识
         */
        String listFormId = MapUtils.getString(param, LIST_FORM_ID);
        if (StringUtils.isEmpty(listFormId)) {
            String showType = MapUtils.getString(param, SHOW_TYPE);
            // Only the list show type "2" gets a default list form; other show types leave
            // listformid empty.
            if (SHOW_TYPE_LIST.equals(showType)) {
                param.put(LIST_FORM_ID, "hsbp_filemultidata_list");
            }

        }

    }

    /**
     * Order matters: the display-set record must exist before genFileRelatePreData reads its page
     * number, flex caption, main property key, entity type and index.
     */
    private static Map<String, Object> genSalaryFileRelateSetCore(Map<String, Object> param) {

        Map<String, Object> result = new HashMap<>();
        Map<String, Object> presetDataMap = new HashMap<>();

        DynamicObject setDy = dealSalaryFileRelateSet(param, presetDataMap);

        genFileRelatePreData(setDy, presetDataMap);

        result.put("presetDataMap", presetDataMap);
        return result;
    }

    /**
     * 按已有配置生成关联预置数据
     *
     * @param id
     */
    public static void genRelatePreDataForButton(Object id) {

        // Unlike genSalaryFileRelateSet, this path throws KDBizException for an unknown id. It
        // opens no transaction around the panel step, and the presetDataMap it fills is never
        // returned.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");
        DynamicObject dy = serviceHelper.queryOne(id);
        if (dy == null) {
            throw new KDBizException("data not exists!");
        }

        // Self-embedded pages get neither the default event nor any preset data.
        if (dy.getBoolean("isselfembedpage")) {
            return;
        }
        genHisModelAppDefaultEvent(dy);

        Map<String, Object> presetDataMap = new HashMap<>();
        genFileRelatePreData(dy, presetDataMap);

    }

    /**
     * Makes sure the page's business app has an hrcs_appdefaultevent by copying evententity from
     * the event of the app that owns the page metadata. The metadata app id is matched against
     * actionapp.number, while the new record's actionapp is the bizappid.id that bos_entityobject
     * stores for the page. Nothing is saved if the app already has an event or no source event is
     * found.
     */
    private static void genHisModelAppDefaultEvent(DynamicObject dy) {

        String sourceBizAppNumber = EntityMetadataCache.getDataEntityType(dy.getString(
            PAGE_NUMBER))
            .getAppId();

        SWCDataServiceHelper entityobjectHelper = new SWCDataServiceHelper("bos_entityobject");
        QFilter entityFilter = new QFilter("id", "=", dy.getString(PAGE_NUMBER));
        DynamicObject entityDy = entityobjectHelper.queryOne("id,bizappid.id",
            entityFilter.toArray());
        String bizAppId = entityDy.getString("bizappid.id");
        SWCDataServiceHelper appDefaultEventHelper = new SWCDataServiceHelper(
            "hrcs_appdefaultevent");
        QFilter qFilter = new QFilter("actionapp", "in", bizAppId);
        boolean isExists = appDefaultEventHelper.isExists(qFilter.toArray());
        if (!isExists) {
            DynamicObject appDefaultEventDy = appDefaultEventHelper.generateEmptyDynamicObject();
            appDefaultEventDy.set("actionapp", bizAppId);
            QFilter originalFilter = new QFilter("actionapp.number", "in",
                sourceBizAppNumber);
            DynamicObject originalDy = appDefaultEventHelper.queryOne("evententity",
                originalFilter.toArray());
            if (originalDy != null) {
                appDefaultEventDy.set("evententity", originalDy.get("evententity"));
                appDefaultEventHelper.saveOne(appDefaultEventDy);
            }
        }

    }

    /**
     * The HR parameter step commits in a new transaction of its own, so its whitelist survives a
     * later failure in genRelatePanelSet or a rollback by the caller. An exception inside it is
     * rethrown after rollback, and the panel step is then skipped.
     */
    private static void genFileRelatePreData(DynamicObject setDy, Map<String, Object> presetDataMap) {

        TXHandle txHandle = TX.requiresNew();
        try {

            genHRParameterConfig(setDy, presetDataMap);

            txHandle.commit();

        } catch (Exception ex) {
            txHandle.markRollback();

            throw ex;
        } finally {
            txHandle.close();
        }

        genRelatePanelSet(setDy, presetDataMap);
    }

    /**
     * 关联面板
     *
     * @param setDy
     * @param presetDataMap
     */
    private static void genRelatePanelSet(DynamicObject setDy, Map<String, Object> presetDataMap) {

        SWCDataServiceHelper relateHelper = new SWCDataServiceHelper("hsbs_relatepanelset");

        // One panel per page: an existing hsbs_relatepanelset whose pageinfo is the page number
        // stops the step, so repeated calls create nothing more.
        QFilter panelFilter = new QFilter("pageinfo", "=", setDy.get(PAGE_NUMBER));
        boolean panelIsExists = relateHelper.isExists(panelFilter.toArray());
        if (panelIsExists) {
            return;
        }

        // getSelectProperties returns one string, so this is a substring test. Only pages whose
        // property list contains the text datastatus get a history panel.
        String props = SWCHisBaseDataHelper.getSelectProperties(setDy.getString(PAGE_NUMBER));
        if (props.contains("datastatus")) {

            DynamicObject panelDy = relateHelper.generateEmptyDynamicObject();
            panelDy.set("number", setDy.get(PAGE_NUMBER));
            // Fills the resource pattern with the flex caption, so a caption X yields X followed
            // by the localized word for history.
            panelDy.set("name", ResManager.loadKDString("{0}历史", "FileServiceHelper_0",
                "swc-hsbs-business",
                setDy.get(PAGE_EMBED_FLEX_NAME)));
            panelDy.set("pageinfo", setDy.get(PAGE_NUMBER));
            panelDy.set("url", "hsas_salaryfileside");

            panelDy.set("pagetype", "3");
            panelDy.set("mainpropname", setDy.get("mainpropkey"));
            panelDy.set("status", "C");
            panelDy.set("enable", "1");
            // entitytype设置成hsbs_entitytype.id
            String relatepageinfoId = setDy.getString("entitytype.relatepageinfo.id");
            long entityTypeId = 1010;
            if (relatepageinfoId != null && relatepageinfoId.contains("hcdm")) {
                entityTypeId = 1020;
            }
            panelDy.set("entitytype", entityTypeId);

            // Copies the index computed by dealSalaryFileRelateSet, which keeps the panel at the
            // same position as its display set.
            panelDy.set("index", setDy.getInt("index"));

            panelDy.set("creator", RequestContext.get().getCurrUserId());
            relateHelper.saveOne(panelDy);

            // Only newly created records are reported, keyed by entity name, in the same way as
            // the other steps.
            List<Long> setIds = new ArrayList<>(10);
            setIds.add(panelDy.getLong("id"));
            presetDataMap.put(relateHelper.getEntityName(), setIds);
        }

    }

    /**
     * HR参数配置
     *
     * @param setDy
     * @param presetDataMap
     */
    private static void genHRParameterConfig(DynamicObject setDy, Map<String, Object> presetDataMap) {

        SWCDataServiceHelper paramHelper = new SWCDataServiceHelper("hbss_parameterconfig");
        SWCDataServiceHelper whiteHelper = new SWCDataServiceHelper("hbss_paramwhitelist");
        SWCDataServiceHelper appHelper = new SWCDataServiceHelper("bos_devportal_bizapp");

        QFilter paramFilter = new QFilter("basedatafield", "=", setDy.get(PAGE_NUMBER));
        QFilter whiteFilter = new QFilter("basedata", "=", setDy.get(PAGE_NUMBER));

        // Either a parameter config keyed by basedatafield or a whitelist keyed by basedata means
        // the page is already configured, and the step writes nothing.
        boolean paramIsExists = paramHelper.isExists(paramFilter.toArray());
        boolean whiteIsExists = whiteHelper.isExists(whiteFilter.toArray());

        if (paramIsExists || whiteIsExists) {
            return;
        }

        DynamicObject whiteDy = whiteHelper.generateEmptyDynamicObject();
        whiteDy.set("basedata", setDy.get(PAGE_NUMBER));

        // The metadata app id is used as the filter on bizapp number. The app field receives
        // whatever queryOne returns for that filter.
        String bizAppId = EntityMetadataCache.getDataEntityType(setDy.getString(PAGE_NUMBER))
            .getAppId();
        QFilter qFilter = new QFilter("number", "=", bizAppId);
        DynamicObject bizAppDy = appHelper.queryOne("id,number,bizcloud.id", qFilter.toArray());
        whiteDy.set("app", bizAppDy);

        String mainEntityId = setDy.getString("entitytype.relatepageinfo.id");
        whiteDy.set("refbasedata", mainEntityId);

        // The new whitelist gets three entries, audit, enable and log, each with modifyenable 0
        // and a single-space default value.
        DynamicObjectCollection entries = whiteHelper.generateEmptyEntryCollection(whiteDy,
            "entryentity");
        DynamicObject auditEntry = entries.addNew();
        auditEntry.set("paramtype", "audit");
        auditEntry.set("modifyenable", "0");
        auditEntry.set("defval", " ");
        DynamicObject enableEntry = entries.addNew();
        enableEntry.set("paramtype", "enable");
        enableEntry.set("modifyenable", "0");
        enableEntry.set("defval", " ");
        DynamicObject logEntry = entries.addNew();
        logEntry.set("paramtype", "log");
        logEntry.set("modifyenable", "0");
        logEntry.set("defval", " ");

        whiteHelper.saveOne(whiteDy);

        List<Long> setIds = new ArrayList<>(10);
        setIds.add(whiteDy.getLong("id"));
        presetDataMap.put(whiteHelper.getEntityName(), setIds);

    }

    /**
     * Finds the display set by page number and loads all its select properties, so later steps can
     * read nested fields such as entitytype.relatepageinfo.id. When no record exists, it builds
     * and saves one from param; when one exists, it only updates the flex caption if one was
     * passed. Only a new record's id goes into presetDataMap.
     */
    private static DynamicObject dealSalaryFileRelateSet(Map<String, Object> param, Map<String, Object> presetDataMap) {

        String pageNumber = MapUtils.getString(param, PAGE_NUMBER);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");
        DynamicObject setDy = serviceHelper.queryOne(
            SWCHisBaseDataHelper.getSelectProperties(serviceHelper.getEntityName()),
            new QFilter[]{
                new QFilter(PAGE_NUMBER, "=", pageNumber)});
        if (setDy == null) {

            setDy = serviceHelper.generateEmptyDynamicObject();
            setDy.set(PAGE_NUMBER, pageNumber);
            String showType = MapUtils.getString(param, SHOW_TYPE);
            setDy.set("showtype", showType);

            String mainPropKey = MapUtils.getString(param, MAIN_PROP_KEY);
            if (!StringUtils.isEmpty(mainPropKey)) {
                setDy.set("mainpropkey", mainPropKey);
            }

            String listFormId = MapUtils.getString(param, LIST_FORM_ID);
            if (!StringUtils.isEmpty(listFormId)) {
                setDy.set("listformid", listFormId);
            }

            String dataQueryType = MapUtils.getString(param, DATA_QUERY_TYPE);
            if (StringUtils.isEmpty(dataQueryType)) {
                setDy.set("dataquerytype", showType);
            } else {
                setDy.set("dataquerytype", dataQueryType);
            }

            SWCDataServiceHelper entityTypeHelper = new SWCDataServiceHelper("hsbs_entitytype");
            // The entitytype param is matched against relatepageinfo.number. If no hsbs_entitytype
            // matches, entitytype and index stay unset on the new record.
            DynamicObject entityTypeObj = entityTypeHelper.queryOne("id,relatepageinfo",
                new QFilter(
                    "relatepageinfo.number", "=",
                    MapUtils.getString(param, ENTITY_TYPE)).toArray());
            if (null != entityTypeObj) {
                setDy.set("entitytype", entityTypeObj);

                Long entityTypeId = entityTypeObj.getLong("id");
                // The highest index within the same entity type is read by sorting descending. A
                // new record goes 10 after it, so 1030 gives 1040, and the first record of a type
                // starts at 1000. This matches the spacing of ten that reOrderSalaryFileRelateSet
                // writes.
                DynamicObject setLastDy = serviceHelper.queryOne("index",
                    new QFilter("entitytype.id", "=",
                        entityTypeId).toArray(),
                    "index desc");
                if (setLastDy == null) {
                    setDy.set("index", 1000);
                } else {
                    setDy.set("index", setLastDy.getInt("index") + 10);
                }
            }

            setDy.set("creator", RequestContext.get().getCurrUserId());

            String pageEmbedFlexKey = MapUtils.getString(param, PAGE_EMBED_FLEX_KEY);
            if (StringUtils.isEmpty(pageEmbedFlexKey)) {
                // Example: page hsas_salaryfile with no flex key gives hsassalaryfileflex.
                setDy.set("pageembedflexkey", String.valueOf(pageNumber).replace("_", "") + "flex");
            } else {
                setDy.set("pageembedflexkey", pageEmbedFlexKey);
            }

            String pageEmbedFlexName = MapUtils.getString(param, PAGE_EMBED_FLEX_NAME);
            if (StringUtils.isEmpty(pageEmbedFlexName)) {

                // The caption defaults to the entity object's name for this page number, and to
                // the page number itself if that entity is not found.
                SWCDataServiceHelper entityHelper = new SWCDataServiceHelper("bos_entityobject");
                DynamicObject entityDy = entityHelper.queryOne("name",
                    new QFilter[]{new QFilter("number", "=", pageNumber)});
                if (entityDy != null) {
                    setDy.set("pageembedflexname", entityDy.getString("name"));
                } else {
                    setDy.set("pageembedflexname", pageNumber);
                }

            } else {
                setDy.set("pageembedflexname", pageEmbedFlexName);
            }

            setDy.set("enable", "1");
            setDy.set("isselfembedpage", "0");
            setDy.set("creator", RequestContext.get().getCurrUserId());
            serviceHelper.saveOne(setDy);

            List<Long> setIds = new ArrayList<>(10);
            setIds.add(setDy.getLong("id"));
            presetDataMap.put(serviceHelper.getEntityName(), setIds);
        } else {
            // An existing record keeps all its settings except the caption, and its id is not
            // reported as preset data.
            String pageEmbedFlexName = MapUtils.getString(param, PAGE_EMBED_FLEX_NAME);
            if (!StringUtils.isEmpty(pageEmbedFlexName)) {
                setDy.set("pageembedflexname", pageEmbedFlexName);

                serviceHelper.saveOne(setDy);
            }

        }

        return setDy;
    }

    /**
     * Rewrites order and visibility for records of hsbs_filedetaildisplayset or
     * hsbs_relatepanelset. configEntityKey takes precedence; otherwise configType relatepanelset
     * selects the panel entity and any other value selects the display set. param data maps each
     * record id to an item with index and ishide.
     */
    public static Map<String, Object> reOrderSalaryFileRelateSet(Map<String, Object> param) {

        Map<String, Object> result = new HashMap<>();

        String entityKey = MapUtils.getString(param, "configEntityKey");
        if (StringUtils.isEmpty(entityKey)) {
            String configType = MapUtils.getString(param, "configType");
            if ("relatepanelset".equals(configType)) {
                entityKey = "hsbs_relatepanelset";
            } else {
                entityKey = "hsbs_filedetaildisplayset";
            }
        }

        boolean isFileDetail = "hsbs_filedetaildisplayset".equals(entityKey);

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityKey);

        @SuppressWarnings("unchecked")
        Map<Long, Map<String, Object>> data = (Map<Long, Map<String, Object>>) param.get("data");
        DynamicObject[] query = serviceHelper.query("id, index, ishide, enable",
            new QFilter("id", "in", data.keySet()).toArray());
        // Ids in data with no matching record are skipped silently; only the queried records are
        // changed, saved and reported.
        for (DynamicObject object : query) {
            long id = object.getLong("id");
            // The lookup finds an item only when the map key is a Long. A missing item yields
            // index 10 and not hidden, because MapUtils returns the defaults for a null map.
            Map<String, Object> item = data.get(id);

            // Positions are stored multiplied by ten: item index 3 becomes 30 and a missing index
            // becomes 10, leaving gaps like those dealSalaryFileRelateSet uses when appending.
            int index = MapUtils.getIntValue(item, "index", 1);
            object.set("index", index * 10);

            boolean isHide = MapUtils.getBooleanValue(item, "ishide", false);
            // Display sets keep the flag in ishide, while panels express it through enable, with
            // "0" for hidden and "1" for shown.
            if (isFileDetail) {
                object.set("ishide", isHide);
            } else {
                object.set("enable", isHide ? "0" : "1");
            }
        }

        // Only the save runs in the new transaction. The changes above exist only in memory until
        // then, so a failed save leaves stored records untouched and returns success false with
        // the message.
        TXHandle txHandle = TX.requiresNew();
        try {
            serviceHelper.save(query);

            Map<String, List<Long>> resData = new HashMap<>(2);
            resData.put(entityKey,
                Arrays.stream(query).map(ele -> ele.getLong("id")).collect(Collectors.toList()));

            result.put("success", Boolean.TRUE);
            result.put("data", resData);
        } catch (Exception ex) {

            txHandle.markRollback();

            LOG.error("SalaryFileServiceHelper...reOrderSalaryFileRelateSet.error：", ex);
            result.put("success", Boolean.FALSE);
            result.put("message", ex.getMessage());

        } finally {
            txHandle.close();
        }

        return result;

    }

}
