package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util;

import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.PrologueDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.ResultDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.WorkDataRecord;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser de DataRecord. 
 */
public class DataRecordParser {

    /**
     * Tipo de DataRecord. 
     */
    public enum Type {

        PROLOGUE, RESULT, WORK
    };

    /**
     * Converte uma String para um DataRecord.
     * @param type Tipo do DataRecord a ser criado.
     * @param string String a ser parseada.
     * @return DataRecord parseado.
     */
    public DataRecord stringToDataRecord(Type type, String string) {
        // create returns null only for a type with no case in its switch, and then this method
        // returns null without parsing.
        DataRecord dataRecord = create(type);

        if (dataRecord != null) {
            List<Integer> sizes = dataRecord.getFieldsSize();
            List<String> fields = new ArrayList<String>(sizes.size());

            int percorrido = 0;
            for (int size : sizes) {
                // A field that does not fit entirely becomes "" and the offset still moves past its
                // width, so later fields keep their positions. For example, Prologue's single
                // 5-wide field read from "12" gives "".
                if (percorrido + size > string.length()) {
                    fields.add("");
                    percorrido += size;
                    continue;
                }
                // The offset advances only after the end index is taken. An offset of 13 with size
                // 16 reads chars 13..28 and leaves the offset at 29.
                fields.add(string.substring(percorrido, percorrido += size).trim());
            }

            dataRecord.setFields(fields);
        }
        return dataRecord;
    }

    /**
     * Converte um DataRecord para uma String.
     * @param dataRecord
     * @param stringBuilder
     */
    public void dataRecordToString(DataRecord dataRecord, StringBuilder stringBuilder) {
        List<Integer> sizes = dataRecord.getFieldsSize();
        List<Object> fields = dataRecord.getFields();

        String field;
        for (int i = 0; i < sizes.size(); i++) {
            // A missing or null field is written as "", so the output always gets one slot per
            // entry in sizes.
            field = (i < fields.size() && fields.get(i) != null ? fields.get(i).toString() : "");
            // Longer values are cut to the field width so later fields keep their positions.
            if (field.length() > sizes.get(i)) {
                field = field.substring(0, sizes.get(i));
            }
            stringBuilder.append(Funcoes.preencheVazio(field, sizes.get(i), 1));
        }
    }

    /**
     * Converte um DataRecord para uma String.
     * @param dataRecord
     * @return 
     */
    public String dataRecordToString(DataRecord dataRecord) {
        StringBuilder stringBuilder = new StringBuilder();
        dataRecordToString(dataRecord, stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Cria um data record a partir de um tipo.
     * @param type
     * @return 
     */
    private DataRecord create(Type type) {
        switch (type) {
            case PROLOGUE:
                return new PrologueDataRecord();
            case RESULT:
                return new ResultDataRecord();
            case WORK:
                return new WorkDataRecord();
        }
        return null;
    }
}
