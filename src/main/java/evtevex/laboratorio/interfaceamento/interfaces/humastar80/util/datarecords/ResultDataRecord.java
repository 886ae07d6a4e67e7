/*
 * Reads a result line from the equipment as nine fixed-width fields totalling 84 characters, of
 * which setFields keeps five: pid, test name, result type, result and unit. The record is only
 * read: the parser fills it through setFields, and the getters expose the values afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.DataRecord;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

/**
 * Data record que representa um registro de resultado recebido do
 * equipamento.
 *
 */
public class ResultDataRecord implements DataRecord {

    private String pid;
    private String testName;
    private int resultType;
    private String result;
    private String unit;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getResult() {
        return result;
    }

    /**
     * A result type of 0 counts as OK; since a blank type column is stored as 1, a blank type is
     * never OK.
     */
    public boolean isResultOk() {
        return resultType == 0;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    
    
    // Implementação de DataRecord

    @Override
    public List<Integer> getFieldsSize() {
        // Widths in column order; the offset of a field is the sum of the widths before it, e.g.
        // testName starts at 13+16+2+1+22 = 54 and spans 6 characters, and the type column starts
        // at 60.
        List<Integer> sizes = new ArrayList<Integer>(9);
        sizes.add(13);
        sizes.add(16);
        sizes.add(2);
        sizes.add(1);
        sizes.add(22);
        sizes.add(6);
        sizes.add(2);
        sizes.add(16);
        sizes.add(6);
        return sizes;
    }

    @Override
    public List<Object> getFields() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFields(List<String> fields) {
        // Fields 1 to 4 are cut by the parser but ignored here; the list must hold at least nine
        // entries, which the parser always provides.
        this.pid = fields.get(0);
        this.testName = fields.get(5);
        if (!Funcoes.textoVazio(fields.get(6))) {
            // The trimmed 2-character column must be numeric here, otherwise Integer.valueOf
            // throws NumberFormatException.
            this.resultType = Integer.valueOf(fields.get(6));
        } else {
            this.resultType = 1;
        }
        this.result = fields.get(7);
        this.unit = fields.get(8);
    }
}
