/*
 * Holds one Humastar80 test request as six fixed-width fields and converts it to and from the
 * generic lists of DataRecord. getFieldsSize and getFields return lists in the same order, so the
 * value and width at each index belong together. setFields reads the same six positions back from
 * text, turning age and sex into numbers.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.DataRecord;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro de dados do protocolo Humastar80 para o pedido de um teste.
 * Os campos sao os mesmos que abrem o ResultDataRecord (13+16+2+1+22+6).
 */
public class WorkDataRecord implements DataRecord {

    private String pid;
    private String familyName;
    /**
     * Null when never set or when the incoming text is blank.
     */
    private Integer age;
    private Integer sex;
    private String comments;
    private String testName;

    /**
     * Leaves age, sex and comments null; getFields still places those nulls in their slots.
     */
    public WorkDataRecord(String pid, String familyName, String testName) {
        this.pid = pid;
        this.familyName = familyName;
        this.testName = testName;
    }

    public WorkDataRecord() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    // Implementação de DataRecord

    @Override
    public List<Integer> getFieldsSize() {
        // Widths total 60 characters: 13+16+2+1+22+6.
        List<Integer> sizes = new ArrayList<Integer>(6);
        sizes.add(13);	//Position ID
        sizes.add(16);	//Patient Name
        sizes.add(2);	//Age
        sizes.add(1);	//Sex
        sizes.add(22);	//Comments
        sizes.add(6);	//TestName
        return sizes;
    }

    @Override
    public List<Object> getFields() {
        // Age and sex go in as Integer or null, not text; keep this order in step with
        // getFieldsSize.
        List<Object> fields = new ArrayList<Object>(6);
        fields.add(pid);
        fields.add(familyName);
        fields.add(age);
        fields.add(sex);
        fields.add(comments);
        fields.add(testName);
        return fields;
    }

    @Override
    public void setFields(List<String> fields) {
        // Expects at least six entries in record order; a shorter list throws
        // IndexOutOfBoundsException.
        this.pid = fields.get(0);
        this.familyName = fields.get(1);
        // A blank entry gives null; otherwise Integer.valueOf parses it, so "42" gives 42, while
        // letters or embedded spaces throw NumberFormatException.
        this.age = Funcoes.textoVazio(fields.get(2)) ? null : Integer.valueOf(fields.get(2));
        this.sex = Funcoes.textoVazio(fields.get(3)) ? null : Integer.valueOf(fields.get(3));
        this.comments = fields.get(4);
        this.testName = fields.get(5);
    }
}
