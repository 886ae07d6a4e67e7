package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.datarecords;

import evtevex.laboratorio.interfaceamento.interfaces.humastar300.util.DataRecord;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Registro de dados do protocolo Humastar300 para informações do pedido.
 */
public class WorkDataRecord implements DataRecord {

    private String pid;
    private String familyName;
    private String firstName;
    private Integer age;
    private Integer sex;
    private String acceptTime;
    private String comments;
    private Integer sampleType;
    private Set<String> testName;

    /**
     * firstName, acceptTime and comments stay null here and are written as empty fields.
     */
    public WorkDataRecord(String pid, String familyName, Integer age, Integer sex, Integer sampleType, Set<String> testName) {
        this.pid = pid;
        this.familyName = familyName;
        this.age = age;
        this.sex = sex;
        this.sampleType = sampleType;
        this.testName = testName;
    }

    public WorkDataRecord() {
    }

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
     * @return the familyName
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * @param familyName the familyName to set
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return the age
     */
    public Integer getAge() {
        return age;
    }

    /**
     * @param age the age to set
     */
    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * @return the sex
     */
    public Integer getSex() {
        return sex;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * @return the acceptTime
     */
    public String getAcceptTime() {
        return acceptTime;
    }

    /**
     * @param acceptTime the acceptTime to set
     */
    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * @return the sampleType
     */
    public Integer getSampleType() {
        return sampleType;
    }

    /**
     * @param sampleType the sampleType to set
     */
    public void setSampleType(Integer sampleType) {
        this.sampleType = sampleType;
    }

    /**
     * @return the testName
     */
    public Set<String> getTestName() {
        return testName;
    }

    /**
     * @param testName the testName to set
     */
    public void setTestName(Set<String> testName) {
        this.testName = testName;
    }

    @Override
    public List<Integer> getFieldsSize() {
        List<Integer> sizes = new ArrayList<Integer>(9);
        sizes.add(13); //Position ID(13)
        sizes.add(16);	//Order No.
        sizes.add(12);	//Patient ID
        sizes.add(2);	//Sequence No
        sizes.add(1);	//Control No
        sizes.add(4);	//Serial
        sizes.add(22);	//Patient Name
        sizes.add(1);	//Rack No.
        sizes.add(6);	//TestName

        return sizes;
    }

    @Override
    public List<Object> getFields() {
        // Values are paired by index with the widths in getFieldsSize: pid 13, familyName 16,
        // firstName 12, age 2, sex 1, acceptTime 4, comments 22, sampleType 1, test names 6.
        List<Object> fields = new ArrayList<Object>(9);
        
        fields.add(pid);
        fields.add(familyName);
        fields.add(firstName);
        fields.add(age);
        fields.add(sex);
        fields.add(acceptTime);
        fields.add(comments);
        fields.add(sampleType);
        fields.add(testName);
        
        return fields;
    }

    @Override
    public void setFields(List<String> fields) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String dataRecordToString() {
        List<Integer> sizes = this.getFieldsSize();
        List<Object> fields = this.getFields();
        
        StringBuilder builder = new StringBuilder();
        
        // Fields are joined with '|', with no separator before the first field or after the last
        // one.
        for (int i = 0; i < sizes.size(); i++) {
            int size = sizes.get(i);
            //TODO: minimo é o valor do próximo size
            //TODO: Verificaçãod e tamanho mínimo e max ???
            String field = i < fields.size() && fields.get(i) != null
                    ? fields.get(i).toString() : "";
            
            // Values longer than their width are cut; for example, a 20-letter family name keeps
            // only its first 16 characters.
            if (field.length() > size) {
                field = field.substring(0, size);
            }
            
            if (i > 0) builder.append("|");
            if (i == 8) {
                // Relies on getFields putting the Set itself at index 8.
                Set<String> exames = (Set<String>) fields.get(i);
                // A null set leaves the record ending in a bare '|'.
                if (exames != null) {
                    for (String e : exames) {
                        builder.append('\u00b0').append(e).append('\u00a7');
                    }
                }
                
            } else {
                builder.append(Funcoes.preencheVazio(field, sizes.get(i), 1));
            }
        }
        
        return builder.toString();
    }

    @Override
    public void stringToDataRecord(String string) {
    }
}
