/*
 * Lays out the GTS 2800 form of the HL7 OBR segment as an ordered array of field strings. The set
 * id comes first, then order numbers, service id, dates, specimen and provider data, and result
 * status fields.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

  @Override
  public String[] getFields()  {
    // The five date fields use the yyyyMMddHHmmss pattern, giving fourteen digits from year to
    // second, and become null when unset. The id is turned into text with String.valueOf, and
    // every other getter is passed through as it is.
    String[] fields = {
        String.valueOf(getId()),
        getPlacerOrderNumber(),
        getFilterOrderNumber(),
        getUniversalServiceId(),
        getPriority(),
        getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime()) : null,
        getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime()) : null,
        getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd()) : null,
        getCollectionVolume(),
        getCollectorIdentifier(),
        getSpecimenAction(),
        getDangerCode(),
        getRelevationClinicalInfo(),
        getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime()) : null,
        getSpecimenSource(),
        getOrderingProvider(),
        getOrderCallbackPhoneNumber(),
        getPlacerField1(),
        getPlacerField2(),
        getFillerField1(),
        getFillerField2(),
        getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime()) : null,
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
