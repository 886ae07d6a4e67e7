package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.util.Funcoes;

import java.util.ArrayList;

/**
 * Segmento SAC - <br/>
 * Classe para representar o segmento <b>SAC</b> de uma mensagem HL7.
 */
public class MessageSegmentSac implements MessageSegment {

    // Fields
    private String id;

    // Methods
    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.SAC;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // There is always exactly one entry. When id is null, String.valueOf yields the
        // four-character text "null" rather than a null entry.
        ArrayList<String> listaFields = new ArrayList<String>();
        listaFields.add(String.valueOf(getId()));
        return listaFields.toArray(new String[listaFields.size()]);
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // The id is read from position 3, so the array needs at least 4 entries. When
        // Funcoes.textoVazio reports the text empty, id keeps its previous value.
        if (!Funcoes.textoVazio(fields[3])) {
            setId(fields[3]);
        }
    }

    // Getters and Setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
