/*
 * Converts an Observation Request segment into its ordered field values, one array slot per field,
 * 32 in all. Every date field uses one compact timestamp format.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.util.Funcoes;

/**
 * Segmento Observation Request.
 */
public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    /**
     * Shared by all five date fields below, so a change here changes every date in the segment.
     */
    private static final String FORMATO_DATA = "yyyyMMddHHmmss";

    public String[] getFields() {
        // Position is meaning here: inserting or removing one entry shifts every field after it.
        return new String[] {
                String.valueOf(this.getId()),
                this.getPlacerOrderNumber(),
                this.getFilterOrderNumber(),
                this.getUniversalServiceId(),
                this.getPriority(),
                this.getRequestDateTime() != null ? Funcoes.formataData(FORMATO_DATA, this.getRequestDateTime()) : null,
                this.getObservationDateTime() != null ? Funcoes.formataData(FORMATO_DATA, this.getObservationDateTime()) : null,
                this.getObservationDateTimeEnd() != null ? Funcoes.formataData(FORMATO_DATA, this.getObservationDateTimeEnd()) : null,
                this.getCollectionVolume(),
                this.getCollectorIdentifier(),
                this.getSpecimenAction(),
                this.getDangerCode(),
                this.getRelevationClinicalInfo(),
                this.getSpecimenReceiveDateTime() != null ? Funcoes.formataData(FORMATO_DATA, this.getSpecimenReceiveDateTime()) : null,
                this.getSpecimenSource(),
                this.getOrderingProvider(),
                this.getOrderCallbackPhoneNumber(),
                this.getPlacerField1(),
                this.getPlacerField2(),
                this.getFillerField1(),
                this.getFillerField2(),
                this.getResultStatusDateTime() != null ? Funcoes.formataData(FORMATO_DATA, this.getResultStatusDateTime()) : null,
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
