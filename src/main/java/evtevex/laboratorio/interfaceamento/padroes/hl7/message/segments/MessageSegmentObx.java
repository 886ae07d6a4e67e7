/*
 * Holds the fields of an OBX observation-result segment and converts them to and from the string
 * array the message code exchanges. setFields reads position n as OBX-n and turns numeric, coded
 * and date-time text into Integer, enum, Float and Date values. It leaves null wherever the text
 * is absent or does not parse. getFields turns those values back into seventeen strings in OBX-1
 * to OBX-17 order. The two nested enums map OBX-2 and OBX-8 codes to constants and back through
 * their id strings.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Segmento OBX - <br/>
 * Classe para representar o segmento <b>OBX</b> (resultado de observação) de uma mensagem HL7.
 */
public class MessageSegmentObx implements MessageSegment {

    /**
     * Used both to format and to parse dates, so its fourteen characters must match the substring
     * length taken in data.
     */
    private static final String MASCARA_DATA_HORA = "yyyyMMddHHmmss";

    // Atributos
    private Integer id;
    /**
     * Kept as an enum, so a received OBX-2 code that ValueType does not list is stored as null and
     * goes back out as null.
     */
    private ValueType valueType;
    private String observationId;
    private String observationSubId;
    private String observationValue;
    private String units;
    private String referenceRange;
    private AbnormalFlag abnormalFlag;
    private Integer probability;
    private String natureAbnormalTest;
    private String observeResultStatus;
    private Date dateLastObserveNormalValues;
    /**
     * Filled from OBX-13 only when that field is a plain decimal number, as checked in setFields.
     */
    private Float userDefinedAccessChecks;
    private Date dateObservation;
    private String producerId;
    private String responsibleObserver;
    private String observationMethod;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.OBX;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public String getObservationId() {
        return observationId;
    }

    public void setObservationId(String observationId) {
        this.observationId = observationId;
    }

    public String getObservationSubId() {
        return observationSubId;
    }

    public void setObservationSubId(String observationSubId) {
        this.observationSubId = observationSubId;
    }

    public String getObservationValue() {
        return observationValue;
    }

    public void setObservationValue(String observationValue) {
        this.observationValue = observationValue;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getReferenceRange() {
        return referenceRange;
    }

    public void setReferenceRange(String referenceRange) {
        this.referenceRange = referenceRange;
    }

    public AbnormalFlag getAbnormalFlag() {
        return abnormalFlag;
    }

    public void setAbnormalFlag(AbnormalFlag abnormalFlag) {
        this.abnormalFlag = abnormalFlag;
    }

    public Integer getProbability() {
        return probability;
    }

    public void setProbability(Integer probability) {
        this.probability = probability;
    }

    public String getNatureAbnormalTest() {
        return natureAbnormalTest;
    }

    public void setNatureAbnormalTest(String natureAbnormalTest) {
        this.natureAbnormalTest = natureAbnormalTest;
    }

    public String getObserveResultStatus() {
        return observeResultStatus;
    }

    public void setObserveResultStatus(String observeResultStatus) {
        this.observeResultStatus = observeResultStatus;
    }

    public Date getDateLastObserveNormalValues() {
        return dateLastObserveNormalValues;
    }

    public void setDateLastObserveNormalValues(Date dateLastObserveNormalValues) {
        this.dateLastObserveNormalValues = dateLastObserveNormalValues;
    }

    public Float getUserDefinedAccessChecks() {
        return userDefinedAccessChecks;
    }

    public void setUserDefinedAccessChecks(Float userDefinedAccessChecks) {
        this.userDefinedAccessChecks = userDefinedAccessChecks;
    }

    public Date getDateObservation() {
        return dateObservation;
    }

    public void setDateObservation(Date dateObservation) {
        this.dateObservation = dateObservation;
    }

    public String getProducerId() {
        return producerId;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public String getResponsibleObserver() {
        return responsibleObserver;
    }

    public void setResponsibleObserver(String responsibleObserver) {
        this.responsibleObserver = responsibleObserver;
    }

    public String getObservationMethod() {
        return observationMethod;
    }

    public void setObservationMethod(String observationMethod) {
        this.observationMethod = observationMethod;
    }

    /**
     * Obtém os valores dos campos do segmento (OBX-1 a OBX-17).
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Index 0 here is OBX-1, with no slot for the segment name, whereas setFields expects the
        // name at index 0. Each null entry is a field with no value. Dates leave in
        // MASCARA_DATA_HORA form and numbers go through String.valueOf, so a Float of 1.5 becomes
        // "1.5".
        String[] fields = {
                getId() != null ? String.valueOf(getId()) : null,
                getValueType() != null ? getValueType().getId() : null,
                getObservationId(),
                getObservationSubId(),
                getObservationValue(),
                getUnits(),
                getReferenceRange(),
                getAbnormalFlag() != null ? getAbnormalFlag().getId() : null,
                getProbability() != null ? String.valueOf(getProbability()) : null,
                getNatureAbnormalTest(),
                getObserveResultStatus(),
                getDateLastObserveNormalValues() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getDateLastObserveNormalValues()) : null,
                getUserDefinedAccessChecks() != null ? String.valueOf(getUserDefinedAccessChecks()) : null,
                getDateObservation() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getDateObservation()) : null,
                getProducerId(),
                getResponsibleObserver(),
                getObservationMethod()
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento e a
     * posição n é o OBX-n. Campos ausentes ficam nulos.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // campo returns null past the end of the array, so a short segment leaves the trailing
        // fields null instead of throwing.
        setId(inteiro(campo(fields, 1)));
        // The code is compared as received, without trimming and case-sensitively, so " NM" or
        // "nm" yields null; a missing field also yields null.
        setValueType(ValueType.getValueById(campo(fields, 2)));
        setObservationId(campo(fields, 3));
        setObservationSubId(campo(fields, 4));
        setObservationValue(campo(fields, 5));
        setUnits(campo(fields, 6));
        setReferenceRange(campo(fields, 7));
        // Unlike OBX-2, the flag is trimmed before lookup, so " H " maps to HIGH; an unknown code
        // such as "X" still gives null.
        setAbnormalFlag(Funcoes.textoVazio(campo(fields, 8)) ? null : AbnormalFlag.getValueById(campo(fields, 8).trim()));
        setProbability(inteiro(campo(fields, 9)));
        setNatureAbnormalTest(campo(fields, 10));
        setObserveResultStatus(campo(fields, 11));
        // Only the first fourteen characters are parsed, so a longer value with a zone suffix
        // keeps its date and time, while a shorter one gives null.
        setDateLastObserveNormalValues(data(campo(fields, 12)));
        String verificacao = campo(fields, 13);
        // A comma is accepted as the decimal separator: "1,5" becomes 1.5 and "-2" becomes -2.0.
        // "1." or ".5" fail the pattern and give null rather than reaching Float.valueOf.
        setUserDefinedAccessChecks(verificacao != null && verificacao.trim().replace(',', '.').matches("-?\\d+(\\.\\d+)?")
                ? Float.valueOf(verificacao.trim().replace(',', '.')) : null);
        setDateObservation(data(campo(fields, 14)));
        setProducerId(campo(fields, 15));
        setResponsibleObserver(campo(fields, 16));
        setObservationMethod(campo(fields, 17));
    }

    private static String campo(String[] fields, int posicao) {
        // The bounds check lets setFields accept arrays of any length, including one holding only
        // the segment name.
        return fields.length > posicao ? fields[posicao] : null;
    }

    private static Integer inteiro(String texto) {
        // Allowing at most nine digits keeps the value inside int range, so "123" gives 123, while
        // "-1", "1.0" or a ten-digit number give null rather than an exception.
        return texto != null && texto.trim().matches("\\d{1,9}") ? Integer.valueOf(texto.trim()) : null;
    }

    // Só converte a data/hora quando vier completa
    private static Date data(String texto) {
        // For example, a twelve-character value that stops at the minutes gives null rather than a
        // partial date.
        return texto != null && texto.length() >= 14 ? Funcoes.getData(MASCARA_DATA_HORA, texto.substring(0, 14)) : null;
    }

    // Tipos de valor do OBX-2 (tabela 0125 do HL7)
    public enum ValueType {

        NUMERIC("NM"),
        STRING("ST"),
        IS("IS"),
        CODED_ENTRY("CE"),
        CODED_WITH_EXCEPTIONS("CWE"),
        TEXT("TX"),
        FORMATTED_TEXT("FT"),
        ENCAPSULATED_DATA("ED"),
        STRUCTURED_NUMERIC("SN"),
        DATE("DT"),
        TIME_STAMP("TS");

        private String id;

        ValueType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * This is a linear search comparing ids exactly. A null or unmatched id returns null,
         * which setFields stores and getFields sends back as null.
         */
        public static ValueType getValueById(String id) {
            for (ValueType valueType : values()) {
                if (valueType.getId().equals(id))
                    return valueType;
            }
            return null;
        }
    }

    // Indicadores de anormalidade do OBX-8 (tabela 0078 do HL7)
    public enum AbnormalFlag {

        LOW("L"),
        HIGH("H"),
        LOWER_PANIC("LL"),
        HIGHER_PANIC("HH"),
        BELOW_LOW_SCALE("<"),
        ABOVE_HIGH_SCALE(">"),
        NORMAL("N"),
        ABNORMAL("A"),
        VERY_ABNORMAL("AA"),
        SIGNIFICANT_CHANGE_UP("U"),
        SIGNIFICANT_CHANGE_DOWN("D"),
        BETTER("B"),
        WORSE("W");

        private String id;

        AbnormalFlag(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * The exact comparison keeps "L" apart from "LL" and "A" apart from "AA". An unmatched id
         * returns null.
         */
        public static AbnormalFlag getValueById(String id) {
            for (AbnormalFlag abnormalFlag : values()) {
                if (abnormalFlag.getId().equals(id))
                    return abnormalFlag;
            }
            return null;
        }
    }
}
