/*
 * Maps OBX result segments between string field arrays and the typed properties of the inherited
 * HL7 segment, formatting and parsing the last-normal-values date with a single pattern. getFields
 * writes ten entries in a fixed order. setFields reads positions 1 to 13 of a received array, and
 * takes each one only if the array is long enough, else null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cst240plus;

import evtevex.util.Funcoes;

public class MessageSegmentObx extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx {

    /**
     * Fourteen digits running from year down to second, with no separators; the same pattern is
     * used to write and to parse the date.
     */
    private static final String FORMATO_DATA = "yyyyMMddHHmmss";

    @Override
    public String[] getFields() {
        return new String[]{
                    String.valueOf(getId()),/*idRequisicao*/
                    getValueType().getId()/* ValueType*/,
                    getObservationId()/* IdObservacao*/,
                    getObservationSubId()/*SubIDObservacao*/,
                    getObservationValue()/*ObservationValue*/,
                    getUnits()/*Unidade*/,
                    getReferenceRange()/*refrencia*/,
                    getAbnormalFlag() != null ? getAbnormalFlag().getId() : null/*AbnormalFlags*/,
                    getObserveResultStatus() /*ResultStatus*/,
                    getDateLastObserveNormalValues() != null ? Funcoes.formataData(FORMATO_DATA, getDateLastObserveNormalValues()) : null};
    }

    @Override
    public void setFields(String[] fields) {
            //         1      2              3          4              5         6        7        8        9         10         11        12        13      
        //<FS>OBX<FS>ValueType<FS>IdRequisicao<FS>IdObservacao<FS>SubIDObservacao<FS>ObservationValue<FS>Unidade<FS><FS>refrencia<FS><FS>AbnormalFlags <FS>ResultStatus<FS><FS><FS><FS><FS>DateofLastObserveNormalValues<fs>
        // 2             3            4        10     8     5     7            13  
        //OBX|ValueType|idRequisicao|IdObservacao|SubId|value|unidade|?|refrencia|?|?|AbnormalFlags |ResultStatus|?|?|?|?|?|DateofLastObserveNormalValues

        setValueType(fields.length > 1 ? MessageSegmentObx.ValueType.getValueById(fields[1]) : null); /* ValueType*/
        // A non-numeric or empty value here makes Integer.valueOf throw NumberFormatException.
        setId(fields.length > 2 ? Integer.valueOf(fields[2]) : null);        /*idRequisicao*/
        setObservationId(fields.length > 3 ? fields[3] : null);/* IdObservacao*/
        setObservationValue(fields.length > 4 ? fields[4] : null);/*ObservationValue*/
        setUnits(fields.length > 5 ? fields[5] : null);/*Unidade*/
        // Position 6 is not read; the reference range comes from position 7.
        setReferenceRange(fields.length > 7 ? fields[7] : null);/*refrencia*/
        // An empty flag gives null instead of being looked up.
        setAbnormalFlag(fields.length > 8 && !fields[8].isEmpty() ? MessageSegmentObx.AbnormalFlag.getValueById(fields[8]) : null);/*AbnormalFlags*/
        setObserveResultStatus(fields.length > 9 ? fields[9] : null); /*ResultStatus*/
        // The date is parsed only when position 13 exists, is non-empty and passes
        // Funcoes.verificaDataHora; otherwise it is null. Example: a 10-entry array takes the flag
        // from position 8 and the status from position 9, and leaves this date null.
        setDateLastObserveNormalValues(fields.length > 13 && !fields[13].isEmpty() && Funcoes.verificaDataHora(fields[13]) ? Funcoes.getData(FORMATO_DATA, fields[13]) : null);/*DateofLastObserveNormalValues*/
    }
}
