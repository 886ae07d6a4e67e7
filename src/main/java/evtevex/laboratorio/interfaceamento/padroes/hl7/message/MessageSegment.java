package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

//XXX Desenvolver fields para permitir acesso ao conteúdo do campo por m e n.
public interface MessageSegment {

    /**
     * Retorna o tipo do segmento
     * @return tipo do segmento
     */
    MessageSegmentType getType();

    /**
     * Retorna os campos do segmento.
     *
     * @return Campos
     */
    String[] getFields();
    
    /**
     * Define os campos do segmento.
     *
     * @param fields Campos
     */
    void setFields(String[] fields);

}
