/*
 * Converts an HL7 OBR segment between its typed fields and a string array. getFields writes the
 * values in order starting with the set id, formats each date as a 14-digit yyyyMMddHHmmss string
 * and leaves unset ones null. setFields reads the same values from an array shifted up by one:
 * input position n+1 feeds output position n, and position 0 is not read. It stops at the first
 * missing position or group, so later fields keep their current values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.util.Funcoes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageSegmentObr extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObr {

    @Override
    public String[] getFields() {
        // There are forty-seven entries, and entry k here is read back from position k+1 by
        // setFields.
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
            getPrincipalResultInterpreter(),
            getAssistantResultInterpreter(),
            getTechician(),
            getTranscriptionist(),
            (getScheduledDateTime() != null ? Funcoes.formataData("yyyyMMddHHmmss", getScheduledDateTime()) : null),
            (getNumberSamplesContainers() != null ? getNumberSamplesContainers().toString() : null),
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
        
        return fields;            
    }
    
    @Override
    public void setFields(String[] fields){
        // The specimen receive time at position 14 is parsed first; the broad catch turns a
        // too-short array, an empty string or an unparsable value into null, and the result is
        // stored only when the array reaches position 14.
        Date specimentReceiveDateTime = null;
        try{
            specimentReceiveDateTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fields[14]);
        }catch(Exception e){
            specimentReceiveDateTime = null;
        }
        // A set id that Funcoes.isNumeric rejects is skipped and the current id kept.
        if (Funcoes.isNumeric(fields[1]))
            this.setId(Integer.parseInt(fields[1]));
        // Positions 2 to 4 are read without a length check, so the array must hold at least five
        // entries.
        this.setPlacerOrderNumber(fields[2]);
        this.setFilterOrderNumber(fields[3]);
        this.setUniversalServiceId(fields[4]);
        // Positions 5 to 18 each have their own length check, so a shorter array ends the update
        // there.
        if(fields.length > 5){
            this.setPriority(fields[5]);
            // An empty date or one shorter than 14 characters becomes null and is not parsed.
            if(fields.length > 6) this.setRequestDateTime((!fields[6].isEmpty() && fields[6].length() >= 14?Funcoes.getData("yyyyMMddHHmmss", fields[6]):null));
            if(fields.length > 7) this.setObservationDateTime((!fields[7].isEmpty() && fields[7].length() >= 14?Funcoes.getData("yyyyMMddHHmmss", fields[7]):null));
            if(fields.length > 8) this.setObservationDateTimeEnd((!fields[8].isEmpty() && fields[8].length() >= 14?Funcoes.getData("yyyyMMddHHmmss", fields[8]):null));
            if(fields.length > 9) this.setCollectionVolume(fields[9]);
            if(fields.length > 10) this.setCollectorIdentifier(fields[10]);
            if(fields.length > 11) this.setSpecimenAction(fields[11]);
            if(fields.length > 12) this.setDangerCode(fields[12]);
            if(fields.length > 13) this.setRelevationClinicalInfo(fields[13]);
            if(fields.length > 14) this.setSpecimenReceiveDateTime(specimentReceiveDateTime);
            if(fields.length > 15) this.setSpecimenSource(fields[15]);
            if(fields.length > 16) this.setOrderingProvider(fields[16]);
            if(fields.length > 17) this.setOrderCallbackPhoneNumber(fields[17]);
            if(fields.length > 18) this.setPlacerField1(fields[18]);
            // From position 19 on, values are read in groups that share one length check, so the
            // array must reach the end of any group it enters: above 19 it needs at least 21
            // entries, above 22 at least 25, and above 25 at least 29.
            if(fields.length > 19){
                this.setPlacerField2(fields[19]);
                this.setFillerField1(fields[20]);
                if(fields.length > 21){
                    this.setFillerField2(fields[21]);
                    if(fields.length > 22){
                        // Unlike positions 6 to 8, this date is parsed whenever it is non-empty,
                        // with no length check.
                        this.setResultStatusDateTime((fields[22].isEmpty()?null:Funcoes.getData("yyyyMMddHHmmss", fields[22])));
                        this.setChargePractice(fields[23]);
                        this.setDiagnosticServSect(fields[24]);
                        if(fields.length > 25){
                            this.setResultStatus(fields[25]);
                            this.setParentStatus(fields[26]);
                            this.setQuantityTiming(fields[27]);
                            this.setResultCopiesTo(fields[28]);
                            // Position 29 has its own check inside the group for positions 25 to
                            // 28.
                            if(fields.length > 29){
                                this.setParent(fields[29]);
                            }
                        }
                        // These checks sit inside the position-22 group, so positions 30 and up
                        // are read only when positions 22 to 24 were read too.
                        if(fields.length > 30){
                            this.setTransportationMode(fields[30]);
                            this.setReasonForStudy(fields[31]);
                            this.setPrincipalResultInterpreter(fields[32]);
                        }
                        // Above 33 the array must reach position 37; a non-empty position 37 goes
                        // through Integer.parseInt, so it must hold a plain integer or
                        // NumberFormatException is thrown.
                        if(fields.length > 33){
                            this.setAssistantResultInterpreter(fields[33]);
                            this.setTechician(fields[34]);
                            this.setTranscriptionist(fields[35]);
                            this.setScheduledDateTime((fields[36].isEmpty()?null:Funcoes.getData("yyyyMMddHHmmss", fields[36])));
                            this.setNumberSamplesContainers((fields[37].isEmpty()?null:Integer.parseInt(fields[37])));
                            // Above 38, positions 38 to 46 are all read, so the array needs at
                            // least 47 entries; only position 47 has its own check.
                            if(fields.length > 38){
                                this.setTransportLogisticsCollectedSample(fields[38]);
                                this.setCollectorsComment(fields[39]);
                                this.setTransportArrangementResponsibility(fields[40]);
                                this.setTransportArranged(fields[41]);
                                this.setEscortRequired(fields[42]);
                                this.setPlannedPatientTransportComment(fields[43]);
                                this.setOrderingFacilityName(fields[44]);
                                this.setOrderingFacilityAddress(fields[45]);
                                this.setOrderingFacilityPhoneNumber(fields[46]);
                                if(fields.length >= 48){
                                    this.setOrderingProviderAddress(fields[47]);
                                }
                            }
                        }
                    }
                }
            }   
        }
    }
}
