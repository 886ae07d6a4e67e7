/*
 * Serializes OBR fields in the GTS 1600 layout as 32 entries for OBR-1 to OBR-32. The set ID is
 * turned into text. Each date-time field is formatted yyyyMMddHHmmss or left null when unset. All
 * other getters are passed through unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // Array index i holds OBR-(i + 1), so inserting or removing an entry shifts every later
        // field. Formatted times are 14 digits: four-digit year, then two digits each for month,
        // day, hour, minute and second, with no separators.
        String fields[] = {(getId() + ""), // 1
                getPlacerOrderNumber(), // 2
                getFilterOrderNumber(), // 3
                getUniversalServiceId(), // 4
                getPriority(), // 5
                (getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime()) : null), // 6
                (getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime()) : null), // 7
                (getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd())
                        : null), // 8
                getCollectionVolume(), // 9
                getCollectorIdentifier(), // 10
                getSpecimenAction(), // 11
                getDangerCode(), // 12
                getRelevationClinicalInfo(), // 13
                (getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime())
                        : null), // 14
                getSpecimenSource(), // 15
                getOrderingProvider(), // 16
                getOrderCallbackPhoneNumber(), // 17
                getPlacerField1(), // 18
                getPlacerField2(), // 19
                getFillerField1(), // 20
                getFillerField2(), // 21
                (getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime()) : null), // 22
                getChargePractice(), // 23
                getDiagnosticServSect(), // 24
                getResultStatus(), // 25
                getParentStatus(), // 26
                getQuantityTiming(), // 27
                getResultCopiesTo(), // 28
                getParent(), // 29
                getTransportationMode(), // 30
                getReasonForStudy(), // 31
                getPrincipalResultInterpreter() // 32
        };
        return fields;
    }

}
