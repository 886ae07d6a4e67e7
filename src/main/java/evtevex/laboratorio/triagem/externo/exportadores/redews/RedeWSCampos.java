/*
 * Maps each element of the Rede WS XML to its tag name and a maximum character count, so code that
 * builds the message can look up the tag and cut a value to the allowed length. A negative limit
 * means the field has no limit. Container elements such as listas, exames and amostras all carry
 * -1. Several constants share the same tag text ("nome", "descricao", "valor", "codigo"), so a tag
 * does not identify a constant on its own.
 */
package evtevex.laboratorio.triagem.externo.exportadores.redews;

/**
 *
 * Enum com o tamanho máximo de caracteres aceitos no XML da Rede WS
 *
 */
public enum RedeWSCampos {

    LISTA_PEDIDO_LAB(-1, "listaPedidoLab"), PEDIDOLAB(-1, "pedidoLab"), PEDIDO(-1, "pedido"), ORDEM_SERVICO(50, "ordemServico"), ORDEM_SERVICO_APOIO(-1, "ordemServicoApoio"),
    PACIENTE(-1, "paciente"), PAC_CODIGO(50, "codigo"), PAC_NOME(100, "nome"), PAC_SEXO(1, "sexo"), PAC_DATA_NASCIMENTO(10, "dtNascimento"), PAC_ALTURA(-1, "altura"), PAC_PESO(50, "peso"), PAC_DUM(10, "dum"), PAC_CNS(50, "cns"), PAC_MEDICAMENTO(2000, "medicamento"), PAC_ANAMNESE(50, "anamnese"),
    EXAMES(-1, "exames"), EXAME(-1, "exame"), EXA_CODIGO_APOIO(50, "codigoApoio"), EXA_CODIGO_LIS_ORIGEM(50, "codigoLISOrigem"), EXA_DESCRICAO(100, "descricao"), EXA_DESC_MATERIAL(-1, "descMaterial"),
    INFORMACOES_PRE_ANALITICAS(-1, "informacoesPreAnaliticas"), INFORMACAO_PRE_ANALITICA(-1, "informacaoPreAnalitica"), INF_PRE_IDENTIFICADOR(-1, "identificador"),
    INF_PRE_VALOR(50, "valor"), AMOSTRAS(-1, "amostras"), AMOSTRA(-1, "amostra"), AMOSTRA_CODIGO_BARRA(50, "codigoBarra"), AMOSTRA_RECIPIENTE(50, "recipiente"),
    /**
     * MED_UF allows 2 characters and EXA_URGENTE allows 1, so longer values are cut to those
     * sizes.
     */
    MEDICOS(-1, "medicos"), MEDICO(-1, "medico"), MED_NOME(50, "nome"), MED_CRM(50, "crm"), MED_CONSELHO(50, "conselho"), MED_UF(2, "uf"), EXA_URGENTE(1, "urgente"),
    LIBERACAO(-1, "liberacao"), LIBERACAO_DATA(-1, "data"), LIBERACAO_HORA(-1, "hora"), LIBERACAO_NOME_RESPONSAVEL(-1, "nomeResponsavel"), RESULTADO(-1, "resultado"), RESULTADO_LAB(-1, "resultadoLab"),
    RESULTADO_DESCRICAO(-1, "descricao"), RESULTADO_APELIDO(-1, "apelido"), RESULTADO_VALOR(-1, "valor"), RESULTADO_METODOLOGIA(-1, "metodologia"), RESULTADO_UNIDADE_MEDIDA(-1, "unidadeMedida"),
    RESULTADO_VALOR_REFERENCIA(-1, "valorReferencia"), RESULTADO_CULTURA_POSITIVA(-1, "culturaPositiva"), RESULTADO_TSA_REALIZADO(-1, "tsaRealizado"), RESULTADO_NOTA_LAUDO(-1, "notaLaudo"),
    /**
     * The Requisicao group uses capitalized tag names, unlike the lowercase tags above.
     */
    REQUISICAO(-1, "Requisicao"), REQ_CODIGO_OS(-1, "CodigoOs"), REQ_PEDIDO_LAB(-1, "PedidoLab"), REQ_PROCEDIMENTOS(-1, "Procedimentos"), REQ_PROCEDIMENTO(-1, "Procedimento"),
    REQ_PROCEDIEMNTO_CODIGO(-1, "Codigo");

    /**
     * Character limit used by getConteudoTagTamanhoMaximo; -1 marks an unlimited field.
     */
    private int tamanhoMaximo;
    private String tag;

    private RedeWSCampos(int tamanhoMaximo, String tag) {
        this.tamanhoMaximo = tamanhoMaximo;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    // tamanho máximo negativo indica campo sem limite
    public String getConteudoTagTamanhoMaximo(String conteudo) {
        // With a limit of 1, as in PAC_SEXO, "MF" becomes "M". With -1, as in PAC_ALTURA, the text
        // comes back unchanged, even when it is null. A null value on a limited field throws
        // NullPointerException at length().
        return tamanhoMaximo >= 0 && conteudo.length() > tamanhoMaximo ? conteudo.substring(0, tamanhoMaximo) : conteudo;
    }
}
