package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento PID - <br/>
 * Classe para representar o segmento <b>PID</b> (identificação do paciente) de uma mensagem HL7.
 */
public class MessageSegmentPid implements MessageSegment {

    // Atributos
    private Integer id;
    private String patientID;
    private String patientIdentifierList;
    private String patientName;
    /**
     * Data de nascimento já no texto que vai na mensagem (ex.: yyyyMMdd).
     */
    private String dataOfBirth;
    private String sex;
    private String patientAlias;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.PID;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getPatientIdentifierList() {
        return patientIdentifierList;
    }

    public void setPatientIdentifierList(String patientIdentifierList) {
        this.patientIdentifierList = patientIdentifierList;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setDataOfBirth(String dataOfBirth) {
        this.dataOfBirth = dataOfBirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPatientAlias(String patientAlias) {
        this.patientAlias = patientAlias;
    }

    /**
     * Obtém os valores dos campos do segmento (PID-1 a PID-9). PID-4 e PID-6 vão vazios.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                getId() != null ? String.valueOf(getId()) : null,
                getPatientID(),
                getPatientIdentifierList(),
                null,
                patientName,
                null,
                dataOfBirth,
                getSex(),
                patientAlias
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        String id = campo(fields, 1);
        setId(id != null && id.trim().matches("\\d{1,9}") ? Integer.valueOf(id.trim()) : null);
        setPatientID(campo(fields, 2));
        setPatientIdentifierList(campo(fields, 3));
        setPatientName(campo(fields, 5));
        setDataOfBirth(campo(fields, 7));
        setSex(campo(fields, 8));
        setPatientAlias(campo(fields, 9));
    }

    private static String campo(String[] fields, int posicao) {
        return fields.length > posicao ? fields[posicao] : null;
    }
}
