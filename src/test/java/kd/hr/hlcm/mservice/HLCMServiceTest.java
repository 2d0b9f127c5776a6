/*
 * Runs HLCMService and HLCMQuitRevokeService against the in-memory store, checking both what each
 * call returns and which records it leaves behind. Before every test, setUp calls
 * HLCMExampleStart.register and seed, so the rows the assertions name already exist: contract
 * HT-001, message centre record 601 and person 9001. Two helpers support the tests. One fetches a
 * contract by its number through ContractRepository. The other wraps JSON text as a Base64
 * message-subscription record. Tests then read the results back through MemoryStore or the
 * repository.
 */
package kd.hr.hlcm.mservice;

import static kd.hr.hlcm.HLCMExampleStart.record;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.HLCMExampleStart;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

class HLCMServiceTest {

    /**
     * One service per test-class instance, and JUnit 5 makes a new instance for each test method,
     * so no test sees another's service object.
     */
    private final HLCMService service = new HLCMService();

    @BeforeEach
    void setUp() {
        HLCMExampleStart.register();
        HLCMExampleStart.seed();
    }

    private static DynamicObject contract(String contractNo) {
        return ContractRepository.getInstance().queryByContractNo(contractNo);
    }

    /**
     * The JSON text is Java-serialized to Base64 and stored as msgcontent of a subscription for
     * message centre 601 with subscription number S1.
     */
    private void consume(String content) {
        service.consumerSaveMsg(record("hrcs_msgsub", "msgcenterbo", 601L, "msgsubno", "S1",
                "msgcontent", SerializationUtils.serializeToBase64(content)));
    }

    @Test
    void consumerSaveMsgSavesHiredPersonThenMarksMessageConsumed() {
        // Content without recordId throws KDBizException, and the message centre record must stay
        // at handlestatus "0".
        assertThrows(KDBizException.class, () -> consume("{}"));
        assertEquals("0", MemoryStore.load("hrcs_msgcenter", 601L).get("handlestatus"));
        consume("{\"recordId\":501}");
        // recordId is accepted as numeric text as well as the JSON number used just above.
        consume("{\"recordId\":\"999\"}");
        // Hire persons come back in the order saved: record 501 gives person 9001, and record 999
        // gives person 0.
        assertEquals("[9001, 0]", MemoryStore.query("hlcm_hireperson").stream().map(p -> p.get("person")).toList().toString());
        // After the two successful messages, the message centre record 601 with subscription S1 is
        // marked "1".
        assertEquals("1", MemoryStore.load("hrcs_msgcenter", 601L).get("handlestatus"));
    }

    @Test
    void quitInvalidContractThenQuitRevokeRestoresPreviousVersion() {
        Object id = contract("HT-001").get("id");
        // A HashMap because person_id is replaced below, and Map.of would be immutable; person_id
        // starts as Integer 9001.
        Map<String, Object> quit = new HashMap<>(Map.of("person_id", 9001, "employee_id", 9101L,
                "contractenddate", new Date(), "chgrecord_id", 502L));
        // With an Integer person_id the call reports success false and the contract keeps its id;
        // the same value as a Long, set next, succeeds.
        assertEquals(false, service.quitInvalidContract(quit).get("success"));
        assertEquals(id, contract("HT-001").get("id"));
        quit.put("person_id", 9001L);
        assertEquals(true, service.quitInvalidContract(quit).get("success"));
        assertEquals("invalid", contract("HT-001").get("contractstatus"));

        HLCMQuitRevokeService revoke = new HLCMQuitRevokeService();
        // Calling quitRevoke directly with recordId 502 fails. The same record id sent as a Base64
        // message succeeds; there it is text inside a HashMap.
        assertFalse(revoke.quitRevoke(Map.of("recordId", 502)).isSuccess());
        assertTrue(revoke.consumerSaveMsg(record("hrcs_msgsub", "msgcontent",
                SerializationUtils.serializeToBase64(new HashMap<>(Map.of("recordId", "502"))))).isSuccess());
        // The revoke brings back the contract with the id it had before the quit, and with status
        // effective.
        assertEquals(id, contract("HT-001").get("id"));
        assertEquals("effective", contract("HT-001").get("contractstatus"));
    }

    @Test
    void queryContractsChecksTypesBeforeFiltering() {
        // Both arguments are String arrays: name Li Lei with employee number E001 or E009 finds
        // HT-001 first.
        List<Map<String, Object>> found = (List<Map<String, Object>>) service.queryContracts(
                Map.of("name", new String[]{"Li Lei"}, "empnumber", new String[]{"E001", "E009"})).get("contracts");
        assertEquals("HT-001", found.get(0).get("contractno"));
        // A name that matches nothing gives an empty list, not null or an error.
        assertEquals(List.of(), service.queryContracts(Map.of("name", new String[]{"x"})).get("contracts"));
        // A plain String where a String array is expected fails the type check: success false, an
        // errorMsg, and still an empty contracts list.
        Map<String, Object> bad = service.queryContracts(Map.of("name", "Li Lei"));
        assertEquals(false, bad.get("success"));
        assertTrue(((String) bad.get("errorMsg")).startsWith("argument name must be"));
        assertEquals(List.of(), bad.get("contracts"));
    }

    @Test
    void reviseVersionAppliesWholeBatchOrRollsItBack() {
        Long boid = contract("HT-001").getLong("boid");
        // The second row's unknown boid 404 fails the whole batch, so the department 5 from the
        // first row must not survive.
        Map<String, Object> failed = service.reviseVersion(List.of(Map.of("boid", boid, "department", 5L), Map.of("boid", 404L)));
        assertEquals(false, failed.get("success"));
        assertEquals(null, contract("HT-001").get("department"));
        // Two rows for the same boid in one batch both apply, so job 31 and position 41 end up on
        // the same contract.
        assertEquals(true, service.reviseVersion(List.of(Map.of("boid", boid, "job", 31L), Map.of("boid", boid, "position", 41L))).get("success"));
        assertEquals(31L, contract("HT-001").get("job"));
        assertEquals(41L, contract("HT-001").get("position"));
    }

    @Test
    void generateContractSavesCurrentVersions() {
        // HT-001 is changed on this object and passed to generateContract together with HT-002, a
        // new contract that has no id yet.
        DynamicObject changed = contract("HT-001");
        changed.set("job", 77L);
        assertEquals(true, service.generateContract(List.of(changed, record("hlcm_contract", "contractno", "HT-002"))).get("success"));
        assertEquals(77L, contract("HT-001").get("job"));
        assertEquals(2, ContractRepository.getInstance().queryCurrent().size());
        assertNotNull(contract("HT-002"));
    }

    @Test
    void abandonSignProcessNeedsExistingCause() {
        // A HashMap because terminateCauseId is replaced below; cause 8 is rejected with this
        // exact message.
        Map<String, Object> info = new HashMap<>(Map.of("personIds", List.of(9004L, 9003L), "protocolTypes", List.of("labor"),
                "terminateCauseId", 8L));
        assertEquals("terminateCauseId is not exist",
                assertThrows(IllegalArgumentException.class, () -> service.abandonSignProcess(info)).getMessage());
        // Adds a labor apply record for person 9003 in status failed, which must stay failed while
        // record 1003 becomes abandoned with cause 7.
        MemoryStore.save(record("hlcm_contractapplybase", "id", 1002L, "person", 9003L, "protocoltype", "labor", "signstatus", "failed"));
        info.put("terminateCauseId", 7L);
        service.abandonSignProcess(info);
        assertEquals(7L, MemoryStore.load("hlcm_contractapplybase", 1003L).get("terminatecause"));
        assertEquals("abandoned", MemoryStore.load("hlcm_contractapplybase", 1003L).get("signstatus"));
        assertEquals("failed", MemoryStore.load("hlcm_contractapplybase", 1002L).get("signstatus"));
    }

    @Test
    void replaceKeywordGenFileWritesFilledFile() throws Exception {
        // Apply record 1001 with index 1 gives a PDF named after the contract number and employee
        // name; its text must hold both filled-in values.
        Map<String, String> file = service.replaceKeywordGenFile(1001L, 1, true, true);
        assertEquals("HT-102_Han Mei.pdf", file.get("fileName"));
        try (PDDocument pdf = Loader.loadPDF(new File(file.get("filePath")))) {
            String text = new PDFTextStripper().getText(pdf);
            // The extracted text is passed as the failure message, so a failing run shows what the
            // PDF contained.
            assertTrue(text.contains("Contract HT-102") && text.contains("Employee Han Mei (E002)"), text);
        }
        // Record 1002 with index 0 and both flags false gives the file name labour.txt.
        assertEquals("labour.txt", service.replaceKeywordGenFile(1002L, 0, false, false).get("fileName"));
        // Index 2 is rejected with this message, so a valid index must be below 2.
        assertEquals("index must < 2", assertThrows(IllegalArgumentException.class,
                () -> service.replaceKeywordGenFile(1001L, 2, false, false)).getMessage());
    }
}
