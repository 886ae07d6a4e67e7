/*
 * Holds the patient and order data for one sample and turns it into a fixed-width text record for
 * sending. Callers fill the fields through setters, two of which throw on out-of-range codes, and
 * then call getMsgEnvio, which joins every field in a fixed order with fixed widths. The sample
 * number alone is used as the object's string form and hash code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class AnalysisInformationFormat2 {

    /**
     * The first two distinction codes are fixed at "S" and "2". The third has no default and must
     * be set before getMsgEnvio, or the text "null" is appended in its place.
     */
    private String textDistinctionCode1 = "S";
    private String textDistinctionCode2 = "2";
    private String textDistinctionCode3;
    private Integer informationStatus;
    private Date dateOrdered;
    private String sampleNo;
    private String rackNo;
    private String tubePosition;
    private Integer inquiryMode;
    private String patientID;
    private String lastName;
    private String firstName;
    private Integer sex;
    private Date birthday;
    private String patientComments;
    private String doctor;
    private String ward;
    /**
     * Eleven '0' characters that are appended at the end of every record.
     */
    private String reserved = StringUtil.repeteCaractere('0', 11);

    public String getTextDistinctionCode3() {
        return textDistinctionCode3;
    }

    public void setTextDistinctionCode3(String textDistinctionCode3) {
        this.textDistinctionCode3 = textDistinctionCode3;
    }

    public Integer getInformationStatus() {
        return informationStatus;
    }

    public void setInformationStatus(Integer informationStatus) throws Exception {
        // Accepts only 0, 1 or 2. Null or any other value throws, and the message shows the
        // rejected value, for example "recebido 3".
        if (informationStatus == null || informationStatus > 2 || informationStatus < 0)
            throw new Exception(String.format("Status da informação inválido deve ser 0, 1 ou 2 recebido %s", String.valueOf(informationStatus)));
        this.informationStatus = informationStatus;
    }

    public Date getDateOrdered() {
        return dateOrdered;
    }

    public void setDateOrdered(Date dateOrdered) {
        // A null argument is replaced by the current time, so once this setter has been called the
        // order date is not null. If it is never called, the field stays null.
        if (dateOrdered == null)
            dateOrdered = Calendar.getInstance().getTime();
        this.dateOrdered = dateOrdered;
    }

    public String getSampleNo() {
        return sampleNo;
    }

    public void setSampleNo(String sampleNo) {
        this.sampleNo = sampleNo;
    }

    public String getrackNo() {
        return rackNo;
    }

    public void setrackNo(String rackNo) {
        this.rackNo = rackNo;
    }

    public String getTubePosition() {
        return tubePosition;
    }

    public void setTubePosition(String tubePosition) {
        this.tubePosition = tubePosition;
    }

    public Integer getInquiryMode() {
        return inquiryMode;
    }

    public void setInquiryMode(Integer inquiryMode) throws Exception {
        // Accepts only 1 or 2. Null, 0 or 3 throws.
        if (inquiryMode == null || inquiryMode > 2 || inquiryMode < 1)
            throw new Exception(String.format("Modo de consulta inválido deve ser 1 ou 2 recebido %s", String.valueOf(inquiryMode)));
        this.inquiryMode = inquiryMode;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getPatientComments() {
        return patientComments;
    }

    public void setPatientComments(String patientComments) {
        this.patientComments = patientComments;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getMsgEnvio() {
        // Appends each field in record order, so changing the width of one field moves every field
        // after it. sampleNo, rackNo and tubePosition are trimmed, so all three must be non-null
        // when this runs.
        StringBuilder msg = new StringBuilder();

        msg.append(textDistinctionCode1);
        msg.append(textDistinctionCode2);
        msg.append(textDistinctionCode3);
        // An Integer is appended as its decimal text, so status 1 becomes the single character
        // "1". The inquiry mode and sex values are appended the same way.
        msg.append(informationStatus);
        // Dates are written as eight digits, year then month then day.
        msg.append(Funcoes.formataData("yyyyMMdd", dateOrdered));
        // The sample and rack numbers are trimmed and padded to 15 and 6 characters with the
        // ESQUERDA option, while the patient fields below use DIREITA.
        msg.append(Funcoes.preencheVazio(sampleNo.trim(), 15, Funcoes.ESQUERDA));
        msg.append(Funcoes.preencheVazio(rackNo.trim(), 6, Funcoes.ESQUERDA));
        // The tube position is padded with zeros to two characters.
        msg.append(Funcoes.preencheZero(tubePosition.trim(), 2));
        msg.append(inquiryMode);
        msg.append(Funcoes.preencheVazio(patientID, 16, Funcoes.DIREITA));
        msg.append(Funcoes.preencheVazio(lastName, 20, Funcoes.DIREITA));
        msg.append(Funcoes.preencheVazio(firstName, 20, Funcoes.DIREITA));
        msg.append(sex);
        // A missing birthday is written as eight spaces, so the fields after it keep their
        // offsets.
        msg.append(birthday != null ? Funcoes.formataData("yyyyMMdd", birthday) : StringUtil.repeteCaractere(' ', 8));
        msg.append(Funcoes.preencheVazio(patientComments, 100, Funcoes.DIREITA));
        msg.append(Funcoes.preencheVazio(doctor, 20, Funcoes.DIREITA));
        msg.append(Funcoes.preencheVazio(ward, 20, Funcoes.DIREITA));
        msg.append(reserved);

        return msg.toString();
    }

    @Override
    public String toString() {
        // toString and hashCode both use only sampleNo, so each throws when it is null, and
        // objects with the same sample number get the same hash.
        return this.sampleNo.toString();
    }

    @Override
    public int hashCode() {
        return this.sampleNo.hashCode();
    }

}
