/*
 * Runs the contract services end to end without the real platform. register puts the service
 * objects into HRMServiceHelper. seed wipes MemoryStore and fills it with users, a change record,
 * a message, a terminate cause, a template, one current contract and three sign bills. main then
 * drives each step by service and method name through call or consume. seed must run after
 * register and before any call, because each step reads and changes the records it saved, and the
 * unit tests reuse seed and record for the same data.
 */
package kd.hr.hlcm;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.mservice.HLCMEContractNotifyService;
import kd.hr.hlcm.mservice.HLCMQuitRevokeService;
import kd.hr.hlcm.mservice.HLCMService;
import kd.hr.hpfs.HPFSPersonChgService;
import kd.hr.hrcs.HRCSMsgService;

/**
 * Plays the hosting platform: registers the services, puts a few records in the store and calls the jobs.
 */
public class HLCMExampleStart {

    /**
     * Each service is registered under an app key and an interface name, and call later finds the
     * hlcm ones by those two names.
     */
    public static void register() {
        HRMServiceHelper.register("hlcm", "IHLCMService", new HLCMService());
        HRMServiceHelper.register("hlcm", "IHLCMQuitRevokeService", new HLCMQuitRevokeService());
        HRMServiceHelper.register("hlcm", "IHLCMEContractNotifyService", new HLCMEContractNotifyService());
        HRMServiceHelper.register("hpfs", "IHPFSPersonChgService", new HPFSPersonChgService());
        HRMServiceHelper.register("hrcs", "IHRCSMsgService", new HRCSMsgService());
    }

    /**
     * Builds an entity from alternating name and value arguments, so record("bos_user", "id", 1L)
     * sets id to 1L; an odd count of fields runs past the array on the last name, and a name that
     * is not a String fails the cast.
     */
    public static DynamicObject record(String entityName, Object... fields) {
        DynamicObject obj = new DynamicObject(entityName);
        for (int i = 0; i < fields.length; i += 2) {
            obj.set((String) fields[i], fields[i + 1]);
        }
        return obj;
    }

    /**
     * Sign bills: 1001 in batch multi-task mode (rows HT-101, HT-102), 1002 (HT-201) and 1003 (HT-301) single.
     */
    public static void seed() {
        // Clearing first makes every run and every test start from the same records, whatever an
        // earlier run changed.
        MemoryStore.clear();
        // User 1 carries number E002, the same as the bills' empnumber, and user 2 is the one each
        // bill names as modifier.
        MemoryStore.save(record("bos_user", "id", 1L, "number", "E002", "name", "Han Mei"));
        MemoryStore.save(record("bos_user", "id", 2L, "number", "admin", "name", "HR Admin"));
        MemoryStore.save(record("hpfs_chgrecord", "id", 501L, "person", 9001L));
        MemoryStore.save(record("hrcs_msgcenter", "id", 601L, "msgsubno", "S1", "handlestatus", "0"));
        MemoryStore.save(record("hlcm_terminatercause", "id", 7L));
        // The placeholders are filled per row in SignManageServiceImpl: contractno comes from the
        // entry row, and empname and empnumber from the bill, so row HT-101 of bill 1001 renders
        // as Contract HT-101 then Employee Han Mei (E002).
        MemoryStore.save(record("hlcm_contracttemplate", "id", 801L, "name", "labour",
                "content", "Contract ${contractno}\nEmployee ${empname} (${empnumber})"));
        // Goes through hisVersionChange rather than a plain save so the contract gets an id, a
        // boid and the current-version flag that ContractRepository queries filter on.
        IContractHisModel.getInstance().hisVersionChange(new DynamicObject[]{record("hlcm_contract", "contractno",
                "HT-001", "person", 9001L, "employee", 9101L, "name", "Li Lei", "empnumber", "E001",
                "protocoltype", "labor", "ermanorg", 10L, "contractstatus", "effective")});
        bill(1001L, "batchmultask", 9002L, "HT-101", "HT-102");
        bill(1002L, "single", 9003L, "HT-201");
        bill(1003L, "single", 9004L, "HT-301");
    }

    private static void bill(Long id, String signMode, Long person, String... contractNos) {
        // Every bill starts in signing for protocol type labor with the same employee data and
        // user 2 as modifier; its rows go into the entryentity collection and are stored with the
        // bill in one save.
        DynamicObject bill = record("hlcm_contractapplybase", "id", id, "signmode", signMode, "person", person,
                "empnumber", "E002", "empname", "Han Mei", "protocoltype", "labor", "signstatus", "signing",
                "modifier", record("bos_user", "id", 2L));
        for (String contractNo : contractNos) {
            bill.getDynamicObjectCollection("entryentity").add(record("hlcm_contractapplybase_entry",
                    "contractno", contractNo, "signstatus", "signing", "template", 801L));
        }
        MemoryStore.save(bill);
    }

    /**
     * Prints the result of one call, or the message of a RuntimeException, so one failing step
     * does not stop main; the app key is always hlcm.
     */
    private static void call(String service, String method, Object... args) {
        try {
            System.out.println(method + " -> " + HRMServiceHelper.invokeHRService("hlcm", service, method, args));
        } catch (RuntimeException e) {
            System.out.println(method + " failed: " + e.getMessage());
        }
    }

    /**
     * Wraps content as a message sub-record for message 601 with sub number S1, the pair seeded
     * into hrcs_msgcenter, with the content serialized to Base64 as msgcontent.
     */
    private static void consume(String service, Object content) {
        call(service, "consumerSaveMsg", record("hrcs_msgsub", "msgcenterbo", 601L, "msgsubno", "S1",
                "msgcontent", SerializationUtils.serializeToBase64(content)));
    }

    public static void main(String[] args) {
        String hlcm = "IHLCMService";
        String notify = "IHLCMEContractNotifyService";
        register();
        seed();
        // Record 501 exists and names person 9001; 999 matches no seeded change record.
        consume(hlcm, "{\"recordId\":501}");
        consume(hlcm, "{\"recordId\":999}");
        System.out.println(MemoryStore.query("hlcm_hireperson") + " " + MemoryStore.load("hrcs_msgcenter", 601L));
        Map<String, Object> liLei = Map.of("name", new String[]{"Li Lei"});
        // The same person id is passed once as an Integer and once as a Long, each time with
        // change record 502.
        for (Object personId : new Object[]{9001, 9001L}) {
            call(hlcm, "quitInvalidContract", Map.of("person_id", personId, "employee_id", 9101L,
                    "contractenddate", new Date(), "chgrecord_id", 502L));
        }
        call(hlcm, "queryContracts", liLei);
        call(hlcm, "queryContracts", Map.of("name", "x"));
        // 502 is the change record id the two quitInvalidContract calls passed.
        call("IHLCMQuitRevokeService", "quitRevoke", Map.of("recordId", 502));
        consume("IHLCMQuitRevokeService", new HashMap<>(Map.of("recordId", 502L)));
        Long boid = MemoryStore.query("hlcm_contract").get(0).getLong("boid");
        call(hlcm, "reviseVersion", List.of(Map.of("boid", boid, "job", 31L), Map.of("boid", 404L)));
        // Both entries name the same boid, so that contract is revised twice in a row.
        call(hlcm, "reviseVersion", List.of(Map.of("boid", boid, "job", 31L), Map.of("boid", boid, "position", 41L)));
        call(hlcm, "generateContract", List.of(record("hlcm_contract", "contractno", "HT-002")));
        call(hlcm, "queryContracts", liLei);
        // Cause 8 is absent from the seeded terminate causes and 7 is present; person 9004 holds
        // bill 1003, a labor bill in signing.
        for (Long cause : new Long[]{8L, 7L}) {
            call(hlcm, "abandonSignProcess", Map.of("personIds", List.of(9004L), "protocolTypes", List.of("labor"),
                    "terminateCauseId", cause));
        }
        // Bill 1001 has two entry rows, so index 0 is its first row and index 2 lies past the end.
        call(hlcm, "replaceKeywordGenFile", 1001L, 0, true, true);
        call(hlcm, "replaceKeywordGenFile", 1001L, 2, true, true);
        // One batch multi-task bill and one single bill, each signed by the employee and then by
        // the company.
        for (String no : new String[]{"HT-101", "HT-201"}) {
            call(notify, "signNotify", no);
            call(notify, "companySignNotify", no);
        }
        // HT-102 has had no employee signature at this point.
        call(notify, "companySignNotify", "HT-102");
        call(notify, "signFailNotify", Map.of("contractNo", "HT-102"));
        call(notify, "companySignFailNotify", Map.of("contractNo", "HT-102"));
        // Attaches a pending invalidation record to the contract now current for HT-201, which
        // ContractRecordService finds by contract id.
        MemoryStore.save(record("hlcm_contractrecord", "recordstatus", "pending",
                "contract", ContractRepository.getInstance().queryByContractNo("HT-201").get("id")));
        call(notify, "signNotify", "HT-201");
        MemoryStore.query("hlcm_contractapplybase").forEach(System.out::println);
        // singletonMap allows the null value that Map.of rejects; queryContracts drops null-valued
        // entries, so this asks with no filter at all.
        call(hlcm, "queryContracts", Collections.singletonMap("job", null));
    }
}
