/*
 * Maps each field of the outgoing pending-samples request to its prefixed XML element name, which
 * the request builder reads through getTag and opens and closes in its own sequence, regardless of
 * constant order.
 */
package evtevex.service.triagem.externo;

public enum DBCamposEnviaAmostraProcedimentos{
    
    TAG_ENVIA_AMOSTRAS_PROCEDIMENTOS_PENDENTES("diag:EnviaAmostrasProcedimentosPendentes"),
    TAG_REQUEST("diag:request"),
    TAG_CODIGO_APOIADO("diag:CodigoApoiado"),
    TAG_CODIGO_SENHA_INTEGRACAO("diag:CodigoSenhaIntegracao"),
    TAG_AMOSTRAS("diag:Amostras"),
    TAG_NOME_PACIENTES("diag:NomePaciente"),
    TAG_NUMERO_ATENDIMENTO_APOIADO("diag:NumeroAtendimentoApoiado"),
    TAG_NUMERO_ATENDIMENTO_DB("diag:NumeroAtendimentoDB"),
    TAG_DATA_HORA_PEDIDO("diag:DataHoraPedido"),
    TAG_LISTA_PROCEDIMENTO_MPP("diag:ListaProcedimentoMPP"),
    TAG_CT_PROCEDIMENTO_MPP_V2("diag:ct_ProcedimentoMPP_v2"),
    TAG_CODIGO_EXAME_DB("diag:CodigoExameDB"),
    TAG_SEQUENCIA_EXAME_DB("diag:SequenciaExameDB"),
    TAG_STATUS("diag:Status");

    /**
     * Element name with the diag prefix, which only resolves because the envelope written before
     * the body declares that prefix.
     */
    private String tag;
    
    private DBCamposEnviaAmostraProcedimentos(String tag) {
        this.tag = tag;
    }
    
    public String getTag(){
        return tag;
    }
}
