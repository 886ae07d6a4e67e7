/*
 * Audmax-specific HL7 OBX segment that converts between a raw field array and the inherited
 * segment properties. Dates are written and read with the pattern yyyyMMddHHmmss. getFields writes
 * the id at index 0 and the value type at index 1. setFields reads its own positions: 1 value
 * type, 2 id, 3 observation id, 4 value, 5 units, 7 reference range, 8 abnormal flag, 9 status and
 * 13 date. Each read is guarded by the array length, so a short array leaves the later properties
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolutionrede;

import evtevex.util.Funcoes;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx
{
    private static final String FORMATO_DATA = "yyyyMMddHHmmss";
    
    @Override
    public String[] getFields()
    {
        // The abnormal flag and the date become null entries when unset, rather than causing a
        // call on null.
        return new String[]{
            String.valueOf(getId()),
            getValueType().getId(),
            getObservationId(),
            getObservationSubId(),
            getObservationValue(),
            getUnits(),
            getReferenceRange(),
            getAbnormalFlag() != null ? getAbnormalFlag().getId() : null,
            getObserveResultStatus(),
            getDateLastObserveNormalValues() != null ? Funcoes.formataData(FORMATO_DATA, getDateLastObserveNormalValues()) : null
        };
    }
    
    @Override
    public void setFields(String[] fields)
    {
        setValueType(fields.length > 1 ? ValueType.getValueById(fields[1]) : null);
        // Integer.valueOf throws NumberFormatException if this field is empty or not numeric, and
        // the remaining setters are then skipped.
        setId(fields.length > 2 ? Integer.valueOf(fields[2]) : null);
        setObservationId(fields.length > 3 ? fields[3] : null);
        setObservationValue(fields.length > 4 ? fields[4] : null);
        setUnits(fields.length > 5 ? fields[5] : null);
        setReferenceRange(fields.length > 7 ? fields[7] : null);
        // An empty flag maps to null without a lookup. A length of 9 or more is needed for index 8
        // to exist.
        setAbnormalFlag(fields.length > 8 && !fields[8].isEmpty() ? AbnormalFlag.getValueById(fields[8]) : null);
        setObserveResultStatus(fields.length > 9 ? fields[9] : null);
        // The date is parsed only when field 13 exists, is not empty and passes
        // Funcoes.verificaDataHora. Otherwise the property is set to null.
        setDateLastObserveNormalValues(fields.length > 13 && !fields[13].isEmpty() && Funcoes.verificaDataHora(fields[13]) ? Funcoes.getData(FORMATO_DATA, fields[13]) : null);
    }
    
}
