package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento DSP - <br/>
 * Classe para representar o segmento <b>DSP</b> (linha de dados exibidos) de uma mensagem HL7.<br/>
 * Ex.: "DSP|1||010001234501|||".
 */
public class MessageSegmentDsp implements MessageSegment {

    // Atributos
    private Integer id;
    private String dataLine;

    public MessageSegmentDsp() {
    }

    public MessageSegmentDsp(String dataLine) {
        this.dataLine = dataLine;
    }

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.DSP;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDataLine() {
        return dataLine;
    }

    public void setDataLine(String dataLine) {
        this.dataLine = dataLine;
    }

    /**
     * Obtém os valores dos campos do segmento (DSP-1 a DSP-5); só o DSP-1 e o DSP-3 são usados.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                getId() != null ? String.valueOf(getId()) : null,
                null,
                getDataLine(),
                null,
                null
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        String id = fields.length > 1 ? fields[1] : null;
        setId(id != null && id.trim().matches("\\d{1,9}") ? Integer.valueOf(id.trim()) : null);
        setDataLine(fields.length > 3 ? fields[3] : null);
    }
}
