/*
 * Moves sign bills through their statuses in MemoryStore and turns company signatures and
 * invalidations into contract versions. Single-mode steps set the status on the bill itself, and
 * multi-task steps on the entry row holding the contract number. mark saves the whole bill either
 * way, since rows live in it. The employee signature must come first: companySign refuses until
 * its target is empsigned, then starts a new contract chain through IContractHisModel.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;

public class SignManageServiceImpl implements ISignManageService {

    static final SignManageServiceImpl INSTANCE = new SignManageServiceImpl();
    private static final String SIGN_STATUS = "signstatus";
    private static final String EMP_SIGNED = "empsigned";
    /**
     * Matches ${word} with word characters only and captures the word; ${a-b} does not match and
     * stays in the text as written.
     */
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{(\\w+)}");

    /**
     * Sign bills of those persons and protocol types that are still in signing end as abandoned.
     */
    @Override
    public void abandonSignProcess(List<Long> personIds, List<String> protocolTypes, Long terminateCauseId) {
        // A bill must pass all three filters, so only bills still in signing change; signed or
        // already abandoned ones are skipped.
        for (DynamicObject bill : MemoryStore.query(ContractApplyRepository.ENTITY, new QFilter("person", "in", personIds),
                new QFilter("protocoltype", "in", protocolTypes), new QFilter(SIGN_STATUS, "=", "signing"))) {
            bill.set(SIGN_STATUS, "abandoned");
            bill.set("terminatecause", terminateCauseId);
            MemoryStore.save(bill);
        }
    }

    /**
     * Fills the ${keyword}s of the row's template with the row's, else the bill's, values.
     */
    @Override
    public Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject entryRow,
                                                     boolean isAlterFileName, boolean isToPdf) {
        // The row's own template id chooses the template, so rows of one bill may render different
        // templates.
        DynamicObject template = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", null,
                entryRow.getLong("template"));
        Matcher matcher = KEYWORD.matcher(template.getString("content"));
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            // A keyword missing from the row falls back to the bill and then to an empty string;
            // quoteReplacement keeps $ and backslashes in values literal.
            Object value = entryRow.get(matcher.group(1));
            value = value != null ? value : signBill.get(matcher.group(1));
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(text);
        // With isAlterFileName the name is contract number and employee name, HT-101_Han Mei.pdf
        // for row 0 of bill 1001, else the template name, labour.txt; a file of the same name in
        // the temp directory is overwritten.
        String fileName = (isAlterFileName ? entryRow.getString("contractno") + "_" + signBill.getString("empname")
                : template.getString("name")) + (isToPdf ? ".pdf" : ".txt");
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        try {
            if (isToPdf) {
                writePdf(text.toString(), file);
            } else {
                Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Write failures surface as an unchecked exception, so the interface method needs no
            // throws clause.
            throw new UncheckedIOException(e);
        }
        // Returns the bare file name and the absolute path of the file written.
        return Map.of("fileName", fileName, "filePath", file.getAbsolutePath());
    }

    /**
     * Lays the text on one page in 12 point Helvetica from (50, 740), moving 16 points down for
     * each line; try-with-resources closes the stream and document even when a write fails.
     */
    private static void writePdf(String text, File file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                stream.beginText();
                stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                stream.newLineAtOffset(50, 740);
                for (String line : text.split("\n")) {
                    stream.showText(line);
                    stream.newLineAtOffset(0, -16);
                }
                stream.endText();
            }
            document.save(file);
        }
    }

    @Override
    public void empSignComplete(DynamicObject signBill) {
        // In single mode the bill itself carries the sign status.
        mark(signBill, signBill, EMP_SIGNED);
    }

    @Override
    public void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo) {
        mark(signBill, row(signBill, contractNo), EMP_SIGNED);
    }

    @Override
    public String companySignNotify(String contractNo) {
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
        // The bill found by contract number is itself the target of the status check and mark, as
        // for single bills.
        return companySign(signBill, signBill, contractNo);
    }

    @Override
    public String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo) {
        return companySign(signBill, row(signBill, contractNo), contractNo);
    }

    @Override
    public void signFailNotifyHandler(DynamicObject signBill) {
        mark(signBill, signBill, "failed");
    }

    @Override
    public void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType) {
        // The failed step's business type is stored on the row before the status, and both are
        // saved with the bill.
        DynamicObject row = row(signBill, contractNo);
        row.set("businesstype", businessType);
        mark(signBill, row, "failed");
    }

    @Override
    public void invalidateComplete(DynamicObject contract, DynamicObject invalidateRecord) {
        // The contract becomes a new invalid version before the record is marked completed.
        contract.set("contractstatus", "invalid");
        IContractHisModel.getInstance().hisVersionChange(new DynamicObject[]{contract});
        invalidateRecord.set("recordstatus", "completed");
        MemoryStore.save(invalidateRecord);
    }

    private static DynamicObject row(DynamicObject signBill, String contractNo) {
        // Takes the first row with that contract number; when no row matches, orElseThrow raises
        // NoSuchElementException.
        return signBill.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> contractNo.equals(row.getString("contractno"))).findFirst().orElseThrow();
    }

    /**
     * Sets the sign status of the bill or one of its rows and saves the bill.
     */
    private static void mark(DynamicObject signBill, DynamicObject signed, String status) {
        signed.set(SIGN_STATUS, status);
        MemoryStore.save(signBill);
    }

    /**
     * Once the employee has signed, marks the company signature and saves the contract as a current version.
     */
    private static String companySign(DynamicObject signBill, DynamicObject signed, String contractNo) {
        // A refusal comes back as a message, while an empty string means success.
        if (!EMP_SIGNED.equals(signed.getString(SIGN_STATUS))) {
            return "employee has not signed " + contractNo;
        }
        mark(signBill, signed, "signed");
        // The contract has no boid, so hisVersionChange starts a new chain; HT-201 gives person
        // 9003 and name Han Mei from bill 1002.
        DynamicObject contract = new DynamicObject(ContractRepository.ENTITY);
        contract.set("contractno", contractNo);
        contract.set("name", signBill.get("empname"));
        for (String field : new String[]{"person", "employee", "empnumber", "protocoltype"}) {
            contract.set(field, signBill.get(field));
        }
        contract.set("contractstatus", "effective");
        IContractHisModel.getInstance().hisVersionChange(new DynamicObject[]{contract});
        return "";
    }
}
