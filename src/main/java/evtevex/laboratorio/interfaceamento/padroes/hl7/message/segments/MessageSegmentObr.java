/*
 * Holds an HL7 OBR observation request as typed attributes and converts it to and from an array of
 * field values. getFields returns the 47 values OBR-1 to OBR-47 at indexes 0 to 46, turning
 * Integer attributes into decimal text and Date attributes into the 14-digit timestamp. setFields
 * reads a split segment whose position 0 is the segment name, so position n maps to OBR-n. The
 * helpers campo, inteiro and data do the per-field work of setFields: a bounds check, strict
 * integer parsing and timestamp parsing. Everything else is plain text kept as received.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Segmento OBR - <br/>
 * Classe para representar o segmento <b>OBR</b> (pedido de observação) de uma mensagem HL7.<br/>
 * Os atributos seguem a ordem dos campos, do OBR-1 ao OBR-47.
 */
public class MessageSegmentObr implements MessageSegment {

    /**
     * Timestamp mask shared by getFields and data; its 14 characters match the length data
     * requires before it parses anything.
     */
    private static final String MASCARA_DATA_HORA = "yyyyMMddHHmmss";

    // Atributos
    private Integer id;
    /**
     * String attributes are kept exactly as received, with no trimming and no splitting into
     * components, so any ^ separators stay inside the text.
     */
    private String placerOrderNumber;
    private String filterOrderNumber;
    private String universalServiceId;
    private String priority;
    /**
     * The six Date attributes (request, observation start and end, specimen receipt, result status
     * and scheduled) all use the same mask on output and go through data on input.
     */
    private Date requestDateTime;
    private Date observationDateTime;
    private Date observationDateTimeEnd;
    private String collectionVolume;
    private String collectorIdentifier;
    private String specimenAction;
    private String dangerCode;
    private String relevationClinicalInfo;
    private Date specimenReceiveDateTime;
    private String specimenSource;
    private String orderingProvider;
    private String orderCallbackPhoneNumber;
    private String placerField1;
    private String placerField2;
    private String fillerField1;
    private String fillerField2;
    private Date resultStatusDateTime;
    private String chargePractice;
    private String diagnosticServSect;
    private String resultStatus;
    private String parentStatus;
    private String quantityTiming;
    private String resultCopiesTo;
    private String parent;
    private String transportationMode;
    private String reasonForStudy;
    private String principalResultInterpreter;
    private String assistantResultInterpreter;
    private String techician;
    private String transcriptionist;
    private Date scheduledDateTime;
    /**
     * The only Integer besides id. It is parsed by inteiro, so leading zeros are lost on a round
     * trip: 007 is read as 7 and written back as 7.
     */
    private Integer numberSamplesContainers;
    private String transportLogisticsCollectedSample;
    private String collectorsComment;
    private String transportArrangementResponsibility;
    private String transportArranged;
    private String escortRequired;
    private String plannedPatientTransportComment;
    private String orderingFacilityName;
    private String orderingFacilityAddress;
    private String orderingFacilityPhoneNumber;
    private String orderingProviderAddress;

    @Override
    public MessageSegmentType getType() {
        // Reports OBR so code that dispatches on segment type, as the message classes here do for
        // their own segments, can recognise this segment.
        return MessageSegmentType.OBR;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Any Integer is stored here, including a negative one, which getFields writes with its sign
     * although inteiro reads only unsigned digits.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlacerOrderNumber() {
        return placerOrderNumber;
    }

    public void setPlacerOrderNumber(String placerOrderNumber) {
        this.placerOrderNumber = placerOrderNumber;
    }

    public String getFilterOrderNumber() {
        return filterOrderNumber;
    }

    public void setFilterOrderNumber(String filterOrderNumber) {
        this.filterOrderNumber = filterOrderNumber;
    }

    public String getUniversalServiceId() {
        return universalServiceId;
    }

    public void setUniversalServiceId(String universalServiceId) {
        this.universalServiceId = universalServiceId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Date getters and setters pass the object reference itself, so changing a returned Date
     * changes the value this segment will format.
     */
    public Date getRequestDateTime() {
        return requestDateTime;
    }

    /**
     * Setters store the value as given; null clears the attribute and makes getFields return null
     * at that position.
     */
    public void setRequestDateTime(Date requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public Date getObservationDateTime() {
        return observationDateTime;
    }

    public void setObservationDateTime(Date observationDateTime) {
        this.observationDateTime = observationDateTime;
    }

    public Date getObservationDateTimeEnd() {
        return observationDateTimeEnd;
    }

    public void setObservationDateTimeEnd(Date observationDateTimeEnd) {
        this.observationDateTimeEnd = observationDateTimeEnd;
    }

    public String getCollectionVolume() {
        return collectionVolume;
    }

    public void setCollectionVolume(String collectionVolume) {
        this.collectionVolume = collectionVolume;
    }

    public String getCollectorIdentifier() {
        return collectorIdentifier;
    }

    public void setCollectorIdentifier(String collectorIdentifier) {
        this.collectorIdentifier = collectorIdentifier;
    }

    public String getSpecimenAction() {
        return specimenAction;
    }

    public void setSpecimenAction(String specimenAction) {
        this.specimenAction = specimenAction;
    }

    public String getDangerCode() {
        return dangerCode;
    }

    public void setDangerCode(String dangerCode) {
        this.dangerCode = dangerCode;
    }

    public String getRelevationClinicalInfo() {
        return relevationClinicalInfo;
    }

    public void setRelevationClinicalInfo(String relevationClinicalInfo) {
        this.relevationClinicalInfo = relevationClinicalInfo;
    }

    public Date getSpecimenReceiveDateTime() {
        return specimenReceiveDateTime;
    }

    public void setSpecimenReceiveDateTime(Date specimenReceiveDateTime) {
        this.specimenReceiveDateTime = specimenReceiveDateTime;
    }

    public String getSpecimenSource() {
        return specimenSource;
    }

    public void setSpecimenSource(String specimenSource) {
        this.specimenSource = specimenSource;
    }

    public String getOrderingProvider() {
        return orderingProvider;
    }

    public void setOrderingProvider(String orderingProvider) {
        this.orderingProvider = orderingProvider;
    }

    public String getOrderCallbackPhoneNumber() {
        return orderCallbackPhoneNumber;
    }

    public void setOrderCallbackPhoneNumber(String orderCallbackPhoneNumber) {
        this.orderCallbackPhoneNumber = orderCallbackPhoneNumber;
    }

    public String getPlacerField1() {
        return placerField1;
    }

    public void setPlacerField1(String placerField1) {
        this.placerField1 = placerField1;
    }

    public String getPlacerField2() {
        return placerField2;
    }

    public void setPlacerField2(String placerField2) {
        this.placerField2 = placerField2;
    }

    public String getFillerField1() {
        return fillerField1;
    }

    public void setFillerField1(String fillerField1) {
        this.fillerField1 = fillerField1;
    }

    public String getFillerField2() {
        return fillerField2;
    }

    public void setFillerField2(String fillerField2) {
        this.fillerField2 = fillerField2;
    }

    public Date getResultStatusDateTime() {
        return resultStatusDateTime;
    }

    public void setResultStatusDateTime(Date resultStatusDateTime) {
        this.resultStatusDateTime = resultStatusDateTime;
    }

    public String getChargePractice() {
        return chargePractice;
    }

    public void setChargePractice(String chargePractice) {
        this.chargePractice = chargePractice;
    }

    public String getDiagnosticServSect() {
        return diagnosticServSect;
    }

    public void setDiagnosticServSect(String diagnosticServSect) {
        this.diagnosticServSect = diagnosticServSect;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getParentStatus() {
        return parentStatus;
    }

    public void setParentStatus(String parentStatus) {
        this.parentStatus = parentStatus;
    }

    public String getQuantityTiming() {
        return quantityTiming;
    }

    public void setQuantityTiming(String quantityTiming) {
        this.quantityTiming = quantityTiming;
    }

    public String getResultCopiesTo() {
        return resultCopiesTo;
    }

    public void setResultCopiesTo(String resultCopiesTo) {
        this.resultCopiesTo = resultCopiesTo;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getTransportationMode() {
        return transportationMode;
    }

    public void setTransportationMode(String transportationMode) {
        this.transportationMode = transportationMode;
    }

    public String getReasonForStudy() {
        return reasonForStudy;
    }

    public void setReasonForStudy(String reasonForStudy) {
        this.reasonForStudy = reasonForStudy;
    }

    public String getPrincipalResultInterpreter() {
        return principalResultInterpreter;
    }

    public void setPrincipalResultInterpreter(String principalResultInterpreter) {
        this.principalResultInterpreter = principalResultInterpreter;
    }

    public String getAssistantResultInterpreter() {
        return assistantResultInterpreter;
    }

    public void setAssistantResultInterpreter(String assistantResultInterpreter) {
        this.assistantResultInterpreter = assistantResultInterpreter;
    }

    public String getTechician() {
        return techician;
    }

    public void setTechician(String techician) {
        this.techician = techician;
    }

    public String getTranscriptionist() {
        return transcriptionist;
    }

    public void setTranscriptionist(String transcriptionist) {
        this.transcriptionist = transcriptionist;
    }

    public Date getScheduledDateTime() {
        return scheduledDateTime;
    }

    public void setScheduledDateTime(Date scheduledDateTime) {
        this.scheduledDateTime = scheduledDateTime;
    }

    public Integer getNumberSamplesContainers() {
        return numberSamplesContainers;
    }

    public void setNumberSamplesContainers(Integer numberSamplesContainers) {
        this.numberSamplesContainers = numberSamplesContainers;
    }

    public String getTransportLogisticsCollectedSample() {
        return transportLogisticsCollectedSample;
    }

    public void setTransportLogisticsCollectedSample(String transportLogisticsCollectedSample) {
        this.transportLogisticsCollectedSample = transportLogisticsCollectedSample;
    }

    public String getCollectorsComment() {
        return collectorsComment;
    }

    public void setCollectorsComment(String collectorsComment) {
        this.collectorsComment = collectorsComment;
    }

    public String getTransportArrangementResponsibility() {
        return transportArrangementResponsibility;
    }

    public void setTransportArrangementResponsibility(String transportArrangementResponsibility) {
        this.transportArrangementResponsibility = transportArrangementResponsibility;
    }

    public String getTransportArranged() {
        return transportArranged;
    }

    public void setTransportArranged(String transportArranged) {
        this.transportArranged = transportArranged;
    }

    public String getEscortRequired() {
        return escortRequired;
    }

    public void setEscortRequired(String escortRequired) {
        this.escortRequired = escortRequired;
    }

    public String getPlannedPatientTransportComment() {
        return plannedPatientTransportComment;
    }

    public void setPlannedPatientTransportComment(String plannedPatientTransportComment) {
        this.plannedPatientTransportComment = plannedPatientTransportComment;
    }

    public String getOrderingFacilityName() {
        return orderingFacilityName;
    }

    public void setOrderingFacilityName(String orderingFacilityName) {
        this.orderingFacilityName = orderingFacilityName;
    }

    public String getOrderingFacilityAddress() {
        return orderingFacilityAddress;
    }

    public void setOrderingFacilityAddress(String orderingFacilityAddress) {
        this.orderingFacilityAddress = orderingFacilityAddress;
    }

    public String getOrderingFacilityPhoneNumber() {
        return orderingFacilityPhoneNumber;
    }

    public void setOrderingFacilityPhoneNumber(String orderingFacilityPhoneNumber) {
        this.orderingFacilityPhoneNumber = orderingFacilityPhoneNumber;
    }

    public String getOrderingProviderAddress() {
        return orderingProviderAddress;
    }

    public void setOrderingProviderAddress(String orderingProviderAddress) {
        this.orderingProviderAddress = orderingProviderAddress;
    }

    /**
     * Obtém os valores dos campos do segmento (OBR-1 a OBR-47).
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Index i holds OBR-(i+1): index 0 is the set id, index 3 is OBR-4 universal service id,
        // index 24 is OBR-25 result status and index 46 is OBR-47. setFields reads the same field
        // at index i+1. Inserting a value out of OBR order would shift every later field, so the
        // list must follow the OBR numbering.
        String[] fields = {
                getId() != null ? String.valueOf(getId()) : null,
                getPlacerOrderNumber(),
                getFilterOrderNumber(),
                getUniversalServiceId(),
                getPriority(),
                getRequestDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getRequestDateTime()) : null,
                getObservationDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getObservationDateTime()) : null,
                getObservationDateTimeEnd() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getObservationDateTimeEnd()) : null,
                getCollectionVolume(),
                getCollectorIdentifier(),
                getSpecimenAction(),
                getDangerCode(),
                getRelevationClinicalInfo(),
                getSpecimenReceiveDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getSpecimenReceiveDateTime()) : null,
                getSpecimenSource(),
                getOrderingProvider(),
                getOrderCallbackPhoneNumber(),
                getPlacerField1(),
                getPlacerField2(),
                getFillerField1(),
                getFillerField2(),
                getResultStatusDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getResultStatusDateTime()) : null,
                getChargePractice(),
                getDiagnosticServSect(),
                getResultStatus(),
                getParentStatus(),
                getQuantityTiming(),
                getResultCopiesTo(),
                getParent(),
                getTransportationMode(),
                getReasonForStudy(),
                getPrincipalResultInterpreter(),
                getAssistantResultInterpreter(),
                getTechician(),
                getTranscriptionist(),
                getScheduledDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, getScheduledDateTime()) : null,
                getNumberSamplesContainers() != null ? String.valueOf(getNumberSamplesContainers()) : null,
                getTransportLogisticsCollectedSample(),
                getCollectorsComment(),
                getTransportArrangementResponsibility(),
                getTransportArranged(),
                getEscortRequired(),
                getPlannedPatientTransportComment(),
                getOrderingFacilityName(),
                getOrderingFacilityAddress(),
                getOrderingFacilityPhoneNumber(),
                getOrderingProviderAddress()
        };
        // A new array is built on each call, and it always has 47 entries however many of them are
        // null.
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento e a
     * posição n é o OBR-n. Campos ausentes ficam nulos.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // OBR-1 goes through inteiro, so a blank or non-numeric set id becomes null and comes back
        // out of getFields as null.
        setId(inteiro(campo(fields, 1)));
        // OBR-2 to OBR-5 are copied as untrimmed text.
        setPlacerOrderNumber(campo(fields, 2));
        setFilterOrderNumber(campo(fields, 3));
        setUniversalServiceId(campo(fields, 4));
        setPriority(campo(fields, 5));
        // OBR-6, OBR-7 and OBR-8 are timestamps; a value shorter than 14 characters, such as a
        // date without a time, is stored as null.
        setRequestDateTime(data(campo(fields, 6)));
        setObservationDateTime(data(campo(fields, 7)));
        setObservationDateTimeEnd(data(campo(fields, 8)));
        // OBR-9 to OBR-13 are plain text; the collection volume is not parsed as a number.
        setCollectionVolume(campo(fields, 9));
        setCollectorIdentifier(campo(fields, 10));
        setSpecimenAction(campo(fields, 11));
        setDangerCode(campo(fields, 12));
        setRelevationClinicalInfo(campo(fields, 13));
        // OBR-14 is the only timestamp between OBR-9 and OBR-21.
        setSpecimenReceiveDateTime(data(campo(fields, 14)));
        setSpecimenSource(campo(fields, 15));
        setOrderingProvider(campo(fields, 16));
        setOrderCallbackPhoneNumber(campo(fields, 17));
        setPlacerField1(campo(fields, 18));
        setPlacerField2(campo(fields, 19));
        setFillerField1(campo(fields, 20));
        setFillerField2(campo(fields, 21));
        // OBR-22 is parsed as a timestamp with the same 14-character minimum as the others.
        setResultStatusDateTime(data(campo(fields, 22)));
        setChargePractice(campo(fields, 23));
        setDiagnosticServSect(campo(fields, 24));
        // OBR-25 is kept as raw text; no code set is checked here.
        setResultStatus(campo(fields, 25));
        setParentStatus(campo(fields, 26));
        setQuantityTiming(campo(fields, 27));
        // OBR-28 to OBR-35 are copied as text, like OBR-26 and OBR-27 above.
        setResultCopiesTo(campo(fields, 28));
        setParent(campo(fields, 29));
        setTransportationMode(campo(fields, 30));
        setReasonForStudy(campo(fields, 31));
        setPrincipalResultInterpreter(campo(fields, 32));
        setAssistantResultInterpreter(campo(fields, 33));
        setTechician(campo(fields, 34));
        setTranscriptionist(campo(fields, 35));
        // The OBR-36 timestamp and the OBR-37 count are the last typed conversions; every later
        // field is plain text.
        setScheduledDateTime(data(campo(fields, 36)));
        setNumberSamplesContainers(inteiro(campo(fields, 37)));
        setTransportLogisticsCollectedSample(campo(fields, 38));
        setCollectorsComment(campo(fields, 39));
        setTransportArrangementResponsibility(campo(fields, 40));
        setTransportArranged(campo(fields, 41));
        setEscortRequired(campo(fields, 42));
        setPlannedPatientTransportComment(campo(fields, 43));
        setOrderingFacilityName(campo(fields, 44));
        setOrderingFacilityAddress(campo(fields, 45));
        setOrderingFacilityPhoneNumber(campo(fields, 46));
        // OBR-47 is the last field read, and any extra positions in the input are ignored.
        setOrderingProviderAddress(campo(fields, 47));
    }

    /**
     * Bounds check shared by setFields: a segment that stops early, for example after OBR-4,
     * leaves OBR-5 onward null instead of throwing.
     */
    private static String campo(String[] fields, int posicao) {
        return fields.length > posicao ? fields[posicao] : null;
    }

    /**
     * Accepts one to nine digits after trimming, which always fits in an int, so Integer.valueOf
     * cannot overflow. A sign, a decimal point, empty text or ten or more digits gives null: " 12
     * " yields 12, while 1234567890 yields null.
     */
    private static Integer inteiro(String texto) {
        return texto != null && texto.trim().matches("\\d{1,9}") ? Integer.valueOf(texto.trim()) : null;
    }

    // Só converte a data/hora quando vier completa
    private static Date data(String texto) {
        // Only the first 14 characters are parsed, so a value ending in a zone offset loses it,
        // and an 8-character date-only value gives null.
        return texto != null && texto.length() >= 14 ? Funcoes.getData(MASCARA_DATA_HORA, texto.substring(0, 14)) : null;
    }
}
