/*
 * Checks the electronic contract notifications against the data HLCMExampleStart.seed writes
 * before each test. Each test sends notifications by contract number, then reads the sign bills,
 * entry rows, contracts and invalidation records back from MemoryStore. Some tests also check the
 * RequestContext user the service switched to. Errors are read from the KDBizException message.
 */
package kd.hr.hlcm.mservice;

import static kd.hr.hlcm.HLCMExampleStart.record;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.HLCMExampleStart;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;

class HLCMEContractNotifyServiceTest {

    private final HLCMEContractNotifyService service = new HLCMEContractNotifyService();

    @BeforeEach
    void setUp() {
        HLCMExampleStart.seed();
    }

    private static DynamicObject bill(long id) {
        return MemoryStore.load("hlcm_contractapplybase", id);
    }

    private static Object rowField(int index, String field) {
        return bill(1001L).getDynamicObjectCollection("entryentity").get(index).get(field);
    }

    /**
     * Runs the call expecting KDBizException and returns its message, failing the test when none
     * is thrown.
     */
    private static String errorOf(Runnable call) {
        return assertThrows(KDBizException.class, call::run).getMessage();
    }

    @Test
    void signNotifyMarksEmployeeSignatureActingAsEmployee() throws InterruptedException {
        service.signNotify("HT-102");
        // A second thread takes and releases the lock named by bill id 1001; it ends within the
        // five second join only if signNotify released that lock.
        Thread other = new Thread(() -> {
            DLock lock = DLock.create("1001");
            lock.lock();
            lock.unlock();
        });
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
        // User 1 is the one whose number E002 matches the bills' empnumber.
        assertEquals("1", RequestContext.get().getUserId());
        assertEquals("Han Mei", RequestContext.get().getUserName());
        // Only row 1, holding HT-102, changes; row 0 stays in signing.
        assertEquals("empsigned", rowField(1, "signstatus"));
        assertEquals("signing", rowField(0, "signstatus"));
        service.signNotify("HT-201");
        assertEquals("empsigned", bill(1002L).get("signstatus"));
    }

    @Test
    void signNotifyOfExistingContractCompletesPendingInvalidation() {
        // HT-001 is the seeded Li Lei contract, which has no sign bill.
        DynamicObject record = MemoryStore.save(record("hlcm_contractrecord", "recordstatus", "pending",
                "contract", ContractRepository.getInstance().queryByContractNo("HT-001").get("id")));
        service.signNotify("HT-001");
        assertEquals("invalid", ContractRepository.getInstance().queryByContractNo("HT-001").get("contractstatus"));
        assertEquals("completed", MemoryStore.load("hlcm_contractrecord", record.getLong("id")).get("recordstatus"));
    }

    @Test
    void companySignNotifySavesContractActingAsCachedUserElseModifier() {
        // Company signing before the employee signature is refused, while an unknown contract
        // number raises no error.
        assertEquals("employee has not signed HT-101", errorOf(() -> service.companySignNotify("HT-101")));
        service.companySignNotify("HT-404");
        service.signNotify("HT-101");
        service.signNotify("HT-201");
        // The cached entry for bill 1001 names user 1; bill 1002 has none, so the service acts as
        // that bill's modifier, user 2.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm").put("COMPANY_SIGN_1001", "1");
        service.companySignNotify("HT-101");
        assertEquals("1", RequestContext.get().getUserId());
        assertEquals("signed", rowField(0, "signstatus"));
        service.companySignNotify("HT-201");
        assertEquals("HR Admin", RequestContext.get().getUserName());
        assertEquals("signed", bill(1002L).get("signstatus"));
        assertEquals("effective", ContractRepository.getInstance().queryByContractNo("HT-101").get("contractstatus"));
        // 9003 is the person of bill 1002, copied into the new contract.
        assertEquals(9003L, ContractRepository.getInstance().queryByContractNo("HT-201").get("person"));
    }

    @Test
    void failNotifiesMarkRowWithCombKeyOrBill() {
        service.signFailNotify(Map.of("contractNo", "HT-101"));
        service.companySignFailNotify(Map.of("contractNo", "HT-102"));
        service.companySignFailNotify(Map.of("contractNo", "HT-201"));
        // Row 0 failed at the employee step and row 1 at the company step; single bill 1002 is
        // marked on the bill itself.
        assertEquals(BusinessStatusEnum.PSIGN.getCombKey(), rowField(0, "businesstype"));
        assertEquals(BusinessStatusEnum.CSIGN.getCombKey(), rowField(1, "businesstype"));
        assertEquals("failed", rowField(1, "signstatus"));
        assertEquals("failed", bill(1002L).get("signstatus"));
    }

    @Test
    void failNotifiesRejectMissingBlankOrUnknownContractNo() {
        // A missing key, a blank number and a number no bill holds each raise their own message.
        assertEquals("contractNo is null", errorOf(() -> service.signFailNotify(new HashMap<>())));
        assertEquals("contractNo is empty", errorOf(() -> service.companySignFailNotify(Map.of("contractNo", " "))));
        assertEquals("signBill not exists", errorOf(() -> service.signFailNotify(Map.of("contractNo", "HT-404"))));
    }
}
