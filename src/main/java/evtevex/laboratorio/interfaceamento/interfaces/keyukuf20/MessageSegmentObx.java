/*
 * Converts an HL7 OBX result segment between typed fields and a string array. getFields writes
 * eleven values, from the set id to the result status, with null entries for an unset abnormal
 * flag or probability. setFields fills more fields than getFields writes. When present, it reads
 * two dates, a numeric check value, the producer, the observer and the method from positions 12 to
 * 17.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.util.Funcoes;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {
    private String probability;
    
    @Override
    public String[] getFields() {
        String[] fields = {
            String.valueOf(getId()),
            getValueType().getId(),
            getObservationId(),
            getObservationSubId(),
            getObservationValue(),
            getUnits(),
            getReferenceRange(),
            (getAbnormalFlag() != null ? getAbnormalFlag().getId() : null),
            (getProbability()  != null ? String.valueOf(getProbability()) : null),
            getNatureAbnormalTest(),
            getObserveResultStatus()
        };
        
        return fields;            
    }    
 
    @Override
    public void setFields(String[] fields) {
        // Input positions are one higher than the output positions of getFields, except the
        // nature of the abnormal test, read from position 7, which the listener stores as the
        // quantitative result. Any trailing position that is missing sets null.
        this.setId((fields.length > 1?Integer.valueOf(fields[1]):null));
        this.setValueType((fields.length > 2?ValueType.getValueById(fields[2]):null));
        this.setObservationId((fields.length > 3?fields[3]:null));
        this.setObservationSubId((fields.length > 4?(fields[4]):null));
        this.setObservationValue((fields.length > 5?(fields[5]):null));
        this.setUnits((fields.length > 6?(fields[6]):null));
        this.setReferenceRange((fields.length > 7?(fields[7]):null));
        // An empty flag counts as absent and is not looked up.
        this.setAbnormalFlag((fields.length > 8 && !fields[8].isEmpty()?AbnormalFlag.getValueById(fields[8]):null));
        this.setNatureAbnormalTest((fields.length > 7 && !fields[7].isEmpty() ?fields[7]:null));
        this.setObserveResultStatus((fields.length > 11?(fields[11]):null));
        if(fields.length > 12){
            // A date is parsed only when Funcoes.verificaDataHora accepts it; otherwise null is
            // stored.
            this.setDateLastObserveNormalValues((!fields[12].isEmpty() && Funcoes.verificaDataHora(fields[12])?Funcoes.getData("yyyyMMddHHmmss", fields[12]):null));
            if(fields.length > 13){
                // A value that Funcoes.isNumeric rejects leaves the field untouched. An accepted
                // one has its commas turned into dots, written back into the caller's array, so
                // Float.valueOf, which knows only the dot separator, reads 1,5 as 1.5.
                if(Funcoes.isNumeric(fields[13])){
                    if (!fields[13].isEmpty() && fields[13].contains(",")){
                        fields[13] = fields[13].replaceAll(",", ".");
                    }
                    this.setUserDefinedAccessChecks((fields[13].isEmpty() ? null : Float.valueOf(fields[13])));
                }
                // From position 14 on, each field has its own nested check, so a shorter array
                // ends the update there.
                if(fields.length > 14){
                    this.setDateObservation((!fields[14].isEmpty() && Funcoes.verificaDataHora(fields[14])?Funcoes.getData("yyyyMMddHHmmss", fields[14]):null));
                    if(fields.length > 15){
                        this.setProducerId(fields[15]);
                        if(fields.length > 16){
                            this.setResponsibleObserver(fields[16]);
                            if(fields.length > 17){
                                this.setObservationMethod(fields[17]);
                            }
                        }
                    }
                }
            }
        }
    }
}
