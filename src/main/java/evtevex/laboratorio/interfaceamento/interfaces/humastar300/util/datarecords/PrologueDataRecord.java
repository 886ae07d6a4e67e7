/*
 * Holds one integer, a line count, as a single fixed-width data record five characters wide.
 * dataRecordToString reads the widths from getFieldsSize and the values from getFields, cuts each
 * value to its width and pads it with Funcoes.preencheVazio. stringToDataRecord slices the input
 * by the same widths, trims each slice and hands the list to setFields, which parses the first
 * entry as an int.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.DataRecord;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

public class PrologueDataRecord implements DataRecord {

    private int numberOfLines;

    public PrologueDataRecord(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    public PrologueDataRecord() {
    }

    /**
     * @return the numberOfLines
     */
    public int getNumberOfLines() {
        return numberOfLines;
    }

    /**
     * @param numberOfLines the numberOfLines to set
     */
    public void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    @Override
    public List<Integer> getFieldsSize() {
        List<Integer> sizes = new ArrayList<Integer>(1);
        // Width of the only field; both building and parsing the record place the count by this
        // list.
        sizes.add(5); //Number of line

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
        // Throws NumberFormatException on a blank slice, which is what stringToDataRecord passes
        // when the input is shorter than five characters.
        numberOfLines = Integer.parseInt(fields.get(0));
    }

    @Override
    public String dataRecordToString() {
        List<Integer> sizes = this.getFieldsSize();
        List<Object> fields = this.getFields();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sizes.size(); i++) {
            int size = sizes.get(i);
            //TODO: Verificaçãod e tamanho mínimo e max ???
            String field = i < fields.size() && fields.get(i) != null
                    ? fields.get(i).toString() : "";

            // Cuts the value to the field width so the record keeps its layout; for example,
            // 123456 becomes 12345.
            if (field.length() > size) {
                field = field.substring(0, size);
            }

            builder.append(Funcoes.preencheVazio(field, sizes.get(i), 1));
        }

        return builder.toString();
    }

    @Override
    public void stringToDataRecord(String string) {
        List<Integer> sizes = this.getFieldsSize();
        List<String> fields = new ArrayList<String>(sizes.size());

        int percorrido = 0;
        for (int size : sizes) {
            // A slice that would run past the end of the input becomes an empty field instead of
            // raising StringIndexOutOfBoundsException.
            if (percorrido + size > string.length()) {
                fields.add("");
            } else {
                fields.add(string.substring(percorrido, percorrido + size).trim());
            }
            // Advances by the full width even for a short input, so later fields line up with the
            // layout and not with the input length.
            percorrido += size;
        }

        this.setFields(fields);
    }
}
