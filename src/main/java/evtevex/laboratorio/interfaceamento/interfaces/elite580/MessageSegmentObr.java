/*
 * Turns an OBR observation request into the ordered field values sent for the Elite 580. The set
 * id comes first, then the order numbers, service, priority and the request and observation times.
 * Specimen, provider, placer and filler fields, result status, timing and study details follow.
 * Array position gives field position.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.util.Funcoes;

/**
 * Observation Request Segment (OBR)
 */
public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // Every date field goes through the same null check. A missing date stays null, and a
        // present one becomes 14 digits with yyyyMMddHHmmss: four for the year and two each for
        // month, day, hour, minute and second.
        String[] fields = {
            String.valueOf(getId()),
            getPlacerOrderNumber(),
            getFilterOrderNumber(),
            getUniversalServiceId(),
            getPriority(),
            (getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime()) : null),
            (getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime()) : null),
            (getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd()) : null),
            getCollectionVolume(),
            getCollectorIdentifier(),
            getSpecimenAction(),
            getDangerCode(),
            getRelevationClinicalInfo(),
            (getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime()) : null),
            getSpecimenSource(),
            getOrderingProvider(),
            getOrderCallbackPhoneNumber(),
            getPlacerField1(),
            getPlacerField2(),
            getFillerField1(),
            getFillerField2(),
            (getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime()) : null),
            getChargePractice(),
            getDiagnosticServSect(),
            getResultStatus(),
            getParentStatus(),
            getQuantityTiming(),
            getResultCopiesTo(),
            getParent(),
            getTransportationMode(),
            getReasonForStudy(),
            getPrincipalResultInterpreter()
        };

        return fields;
    }
}
