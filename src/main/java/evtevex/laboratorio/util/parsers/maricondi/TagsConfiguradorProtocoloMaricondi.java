/*
 * Names the tag strings of the Maricondi protocol configuration; each constant carries its tag
 * text, and toString returns that text so a constant can stand in for its tag.
 */
package evtevex.laboratorio.util.parsers.maricondi;

/**
 * Título: TagsConfiguradorProtocoloMaricondi
 * Descrição: tags para interface de configuração do Maricondi 
 */
public enum TagsConfiguradorProtocoloMaricondi
{
    TAG_MATRIX("matrix"),
    TAG_EMPRESA("empresa"),
    TAG_LOTE("lote"),    
    TAG_ENVIAR_UTILIZANDO_WEBSERVICE("enviarLoteWebservice"),
    TAG_ENVIO_AUTOMATICO_REQUISICAO("envioAutomatico"),
    TAG_ENDERECO_WEBSERVICE("enderecoWebService"),
    TAG_CONFIGURADOR_CABECALHO_ETIQUETA("configuradorCabecalho"),
    TAG_ENVIAR_LOTE_PELA_REQUISICAO("enviarLotePelaRequisicao"),
    TAG_CODIGO_PROTOCOLO("codigoProtocolo"),
    TAG_CHAVE("chave");
    
    /**
     * Fixed by the constructor and never reassigned.
     */
    private String tag;
    
    TagsConfiguradorProtocoloMaricondi(String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }
    
    /**
     * Returns the tag rather than the constant name, so TAG_CHAVE prints as "chave".
     */
    @Override
    public String toString()
    {
        return this.getTag();
    }
    
    
    
}
