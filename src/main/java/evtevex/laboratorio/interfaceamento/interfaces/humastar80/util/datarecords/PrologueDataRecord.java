/*
 * Holds the line count carried by a prologue record, laid out for DataRecordParser as one field 5
 * characters wide, so a count longer than five digits is cut to its first five characters when the
 * record is written.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.DataRecord;

import java.util.ArrayList;
import java.util.List;

public class PrologueDataRecord implements DataRecord {

    private int numberOfLines;

    public PrologueDataRecord(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    public PrologueDataRecord() {
    }

    public int getNumberOfLines() {
        return this.numberOfLines;
    }

    public void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    @Override
    public List<Integer> getFieldsSize() {
        List<Integer> sizes = new ArrayList<Integer>(1);
        sizes.add(5);
        return sizes;
    }

    @Override
    public List<Object> getFields() {
        List<Object> fields = new ArrayList<Object>(1);
        fields.add(numberOfLines);
        return fields;
    }

    @Override
    public void setFields(List<String> fields) {
        // The parser trims the field first, so "   12" gives 12; an empty field (input shorter
        // than 5 characters) or non-digit text makes parseInt throw NumberFormatException.
        numberOfLines = Integer.parseInt(fields.get(0));
    }
}
