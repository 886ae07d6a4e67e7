package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

import evtevex.util.Funcoes;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // Unlike MSH, there is no offset here: index i holds OBR field i+1. Position is the field
        // number, so the 32 entries must stay in order and none can be dropped.
        final String[] fields = {
                // 1 - Set id
                String.valueOf(this.getId()),
                 // 2 - Placer Order Number
                this.getPlacerOrderNumber(),
                // 3 - Filter Order Number
                this.getFilterOrderNumber(),
                // 4 - Universal Service id
                this.getUniversalServiceId(),
                // 5 - Priority
                this.getPriority(),
                // 6 - Requested Date/ Time
                this.getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getRequestDateTime()) : null,
                // 7 - Observation Date/ Time
                this.getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getObservationDateTime()) : null,
                // 8 - Observation End Date/ Time
                this.getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getObservationDateTimeEnd()) : null,
                // 9 - Collection Volume
                this.getCollectionVolume(),
                // 10 - Collector Identifier
                this.getCollectorIdentifier(),
                // 11 - Specimen Action Code
                this.getSpecimenAction(),
                // 12 - Danger Code
                this.getDangerCode(),
                // 13 - Relevant Clinical Information
                this.getRelevationClinicalInfo(),
                // 14 - Specimen Received Date/ Time
                this.getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getSpecimenReceiveDateTime()) : null,
                // 15 - Specimen Source
                this.getSpecimenSource(),
                // 16 - Ordering Provider
                this.getOrderingProvider(),
                // 17 - Order Callback Phone Number
                this.getOrderCallbackPhoneNumber(),
                // 18 - Placer Field 1
                this.getPlacerField1(),
                // 19 - Placer Field 2
                this.getPlacerField2(),
                // 20 - Filler Field 1
                this.getFillerField1(),
                // 21 - Filler Field 2
                this.getFillerField2(),
                // 22 - Results Rpt/ Status Chng - Date/ Time
                this.getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", this.getResultStatusDateTime()) : null,
                // 23 - Charge to Practice
                this.getChargePractice(),
                // 24 - Diagnostic Serv Sect id
                this.getDiagnosticServSect(),
                // 25 - Result Status
                this.getResultStatus(),
                // 26 - Parent Result
                this.getParentStatus(),
                // 27 - Quantity/ Timing
                this.getQuantityTiming(),
                // 28 - Result Copies To
                this.getResultCopiesTo(),
                // 29 - Parent
                this.getParent(),
                // 30 - Transportation Mode
                this.getTransportationMode(),
                // 31 - Reason for Study
                this.getReasonForStudy(),
                // 32 - Principal Result Interpreter
                this.getPrincipalResultInterpreter()
        };
        return fields;
    }
}
