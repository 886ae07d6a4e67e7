/*
 * Serializes an OBR observation request into 32 positional text values. The segment's numeric id
 * comes first, followed by the order, timing, specimen and result fields as plain strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // Five values are date-times: request, observation start, observation end, specimen
        // receipt and result status. Each is null-checked and formatted as 14 digits in
        // yyyyMMddHHmmss order, so a value at 9:05:03 renders its time part as 090503. The other
        // fields are copied as they are, nulls included. Comments such as //06 give the field
        // position, one more than the array index.
        String[] fields = new String[]{
            String.valueOf(this.getId()), //01
            this.getPlacerOrderNumber(), //02
            this.getFilterOrderNumber(), //03
            this.getUniversalServiceId(), //04
            this.getPriority(), //05
            ((this.getRequestDateTime() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getRequestDateTime()) : null), //06
            ((this.getObservationDateTime() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getObservationDateTime()) : null), //07
            ((this.getObservationDateTimeEnd() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getObservationDateTimeEnd()) : null), //08
            this.getCollectionVolume(), //09
            this.getCollectorIdentifier(), //10
            this.getSpecimenAction(), //11
            this.getDangerCode(), //12
            this.getRelevationClinicalInfo(), //13
            ((this.getSpecimenReceiveDateTime() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getSpecimenReceiveDateTime()) : null), //14
            this.getSpecimenSource(), //15
            this.getOrderingProvider(), //16
            this.getOrderCallbackPhoneNumber(), //17
            this.getPlacerField1(), //18
            this.getPlacerField2(), //19
            this.getFillerField1(), //20
            this.getFillerField2(), //21
            ((this.getResultStatusDateTime() != null)
            ? Funcoes.formataData("yyyyMMddHHmmss", this.getResultStatusDateTime()) : null), //22
            this.getChargePractice(), //23
            this.getDiagnosticServSect(), //24
            this.getResultStatus(), //25
            this.getParentStatus(), //26
            this.getQuantityTiming(), //27
            this.getResultCopiesTo(), //28
            this.getParent(), //29
            this.getTransportationMode(), //30
            this.getReasonForStudy(), //31
            this.getPrincipalResultInterpreter() //32
        };

        return fields;
    }

}
