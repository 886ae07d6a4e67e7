package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.DataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro de dados do pacote de interfaceamento Humastar300 para resultados
 * de exame.
 */
public class ResultDataRecord implements DataRecord {
    private String pid;
    private String testName;
    private int resultType;
    private String result;
    private String unit;

    /**
     * @return the pid
     */
    public String getPid() {
        return pid;
    }

    /**
     * @param pid the pid to set
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * @return the testName
     */
    public String getTestName() {
        return testName;
    }

    /**
     * @param testName the testName to set
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * @return the resultType
     */
    public int getResultType() {
        return resultType;
    }

    /**
     * @param resultType the resultType to set
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
    
    public boolean isResultOk() {
        // Only result types 0, 1 and 2 count as a usable result.
        return resultType >= 0 && resultType <= 2;
    }

    /**
     * @param result the result to set
     */
    public void setResult(String result) {
        this.result = result;
    }
    
    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public List<Integer> getFieldsSize() {
        List<Integer> sizes = new ArrayList<Integer>(15);
        // Fifteen widths that add up to 131; stringToDataRecord splits on '|' and does not use
        // them.
        sizes.add(13); //Position ID(13)
		sizes.add(16);	//Order No.
		sizes.add(12);	//Patient ID
		sizes.add(2);	//Sequence No
		sizes.add(1);	//Control No
		sizes.add(4);	//Serial
		sizes.add(22);	//Patient Name
		sizes.add(1);	//Rack No.
		sizes.add(6);	//TestName
		sizes.add(2);	//Result Type
		sizes.add(10);	//Result
		sizes.add(10);	//Unit
		sizes.add(10);	//Reference
		sizes.add(10);	//Time
        sizes.add(12);	//Time

        return sizes;
    }

    @Override
    public List<Object> getFields() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFields(List<String> fields) {
        // Only positions 0, 8, 9, 10 and 11 are read, so fewer than 12 fields throws
        // IndexOutOfBoundsException. Values are not trimmed, so a padded or non-numeric result
        // type throws NumberFormatException.
        pid = fields.get(0);
        testName = fields.get(8);
        resultType = Integer.valueOf(fields.get(9));
        result = fields.get(10);
        unit = fields.get(11);
    }

    @Override
    public String dataRecordToString() {
        return "";
    }

    @Override
    public void stringToDataRecord(String string) {
        // String.split drops trailing empty fields, so empty columns at the end reduce the count
        // that setFields depends on.
        String[] campos = string.split("\\|");
        List<String> fields = new ArrayList<String>(15);
        for (String c : campos) {
            fields.add(c);
        }

        this.setFields(fields);
    }

    
}
