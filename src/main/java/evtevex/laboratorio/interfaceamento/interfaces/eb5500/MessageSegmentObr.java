/*
 * Supplies the OBR field values for the EB5500 messages in positional order. The set id becomes
 * text, and each date-time field becomes a 14-digit yyyyMMddHHmmss string, or null when it is
 * unset.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    /**
     * Pattern for the end, specimen receipt and result status date-times; the request and
     * observation date-times pass the same pattern as a literal, so changing this constant leaves
     * those two as they are.
     */
    private static final String MASCARA_DATA_HORA = "yyyyMMddHHmmss";

    @Override
    public String[] getFields() {
        // Entry order is the segment's field order, so inserting or removing an entry shifts every
        // later field; only the five date-time entries are reformatted, and the rest are passed
        // through as stored.
        return new String[]{
                    this.getId() + "",
                    this.getPlacerOrderNumber(),
                    this.getFilterOrderNumber(),
                    this.getUniversalServiceId(),
                    this.getPriority(),
                    this.getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getRequestDateTime()) : null,
                    this.getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getObservationDateTime()) : null,
                    this.getObservationDateTimeEnd() != null ? Funcoes.formataData(MASCARA_DATA_HORA, this.getObservationDateTimeEnd()) : null,
                    this.getCollectionVolume(),
                    this.getCollectorIdentifier(),
                    this.getSpecimenAction(),
                    this.getDangerCode(),
                    this.getRelevationClinicalInfo(),
                    this.getSpecimenReceiveDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, this.getSpecimenReceiveDateTime()) : null,
                    this.getSpecimenSource(),
                    this.getOrderingProvider(),
                    this.getOrderCallbackPhoneNumber(),
                    this.getPlacerField1(),
                    this.getPlacerField2(),
                    this.getFillerField1(),
                    this.getFillerField2(),
                    this.getResultStatusDateTime() != null ? Funcoes.formataData(MASCARA_DATA_HORA, this.getResultStatusDateTime()) : null,
                    this.getChargePractice(),
                    this.getDiagnosticServSect(),
                    this.getResultStatus(),
                    this.getParentStatus(),
                    this.getQuantityTiming(),
                    this.getResultCopiesTo(),
                    this.getParent(),
                    this.getTransportationMode(),
                    this.getReasonForStudy(),
                    this.getPrincipalResultInterpreter()
                };
    }
}
