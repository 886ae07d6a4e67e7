package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.util.Funcoes;

/**
 * Dados detalhes da requisição do exame
 * OBR – Observation Request
 */
public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // Entry i is OBR field i+1, so all 32 positions must stay in order. Every date is
        // formatted as 14 digits (yyyyMMddHHmmss), and a null date stays null rather than being
        // formatted.
        String[] fields = {String.valueOf(getId()), //1 Order identifier, starting 1
            getPlacerOrderNumber(),    //2 Placer Order Number
            getFilterOrderNumber(),    //3 Filler Order Number
            getUniversalServiceId(),    //4 Universal Service ID
            getPriority(),    //5 Priority
            getRequestDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getRequestDateTime())
                                            : null, //6 Requested Date/Time (YYYYMMDDHHMMSS)	
            getObservationDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTime())
                                            : null, //7 Observation Date/Time (YYYYMMDDHHMMSS)
            getObservationDateTimeEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getObservationDateTimeEnd())
                                            : null, //8 Observation End Date/Time (YYYYMMDDHHMMSS)
            getCollectionVolume(),    //9 Collection Volume
            getCollectorIdentifier(),     //10 Collector Identifier
            getSpecimenAction(),    //11 Specimen Action Code
            getDangerCode(),    //12 Danger Code
            getRelevationClinicalInfo(),    //13 Relevant Clinical Information
            getSpecimenReceiveDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getSpecimenReceiveDateTime())
                                            : null, //14 Specimen Received Date/Time (YYYYMMDDHHMMSS)
            getSpecimenSource(),    //15 Specimen Source
            getOrderingProvider(),    //16 Ordering Provider
            getOrderCallbackPhoneNumber(),    //17 Order Callback Phone Number
            getPlacerField1(),     //18 Placer Field 1
            getPlacerField2(),    //19 Placer Field 2
            getFillerField1(),    //20 Filler Field 1
            getFillerField2(),    //21 Filler Field 2
            getResultStatusDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getResultStatusDateTime())
                                            : null, //22 Results Rpt Status Chng - Date/Time (YYYYMMDDHHMMSS)
            getChargePractice(),    //23 Charge to Practice
            getDiagnosticServSect(),    //24 Diagnostic Serv Sect ID
            getResultStatus(),     //25 Result Status
            getParentStatus(),    //26 Parent Result Status
            getQuantityTiming(),    //27 Quantity/Timing
            getResultCopiesTo(),    //28 Result Copies to
            getParent(),    //29 Parent
            getTransportationMode(),    //30 Transportation mode
            getReasonForStudy(),    //31 Reason for Study
            getPrincipalResultInterpreter()    //32 Principal Result Interpreter
        };

        // Unset fields are returned as null entries, not empty strings.
        return fields;
    }

}
