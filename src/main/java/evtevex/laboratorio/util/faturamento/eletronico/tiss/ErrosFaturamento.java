/*
 * Validation errors for TISS billing, grouped by the XML section they concern: header, guide,
 * beneficiary, requester, executor, procedure and totals. Each constant pairs a numeric code,
 * returned by getCodigoErro from AbstractErroFaturamento, with a Portuguese message that toString
 * returns. Joining a constant into text therefore gives the message, not the constant name.
 */
package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.comum.dados.faturamento.AbstractErroFaturamento;

public enum ErrosFaturamento implements AbstractErroFaturamento {
    //Cabecalho
    CNPJ_CODIGO_PRESTADOR_OPERADORA(1, "CNPJ ou Código do Prestador na Operadora não informado."),
    DESTINO(2, "Registro ANS do destino não informado."),
    //Dados da Guia
    IDENTIFICACAO_FONTE_PAGADORA(3, "Registro ANS da guia não informada."),
    /**
     * Messages ending in "para o exame " keep a trailing space, so an exam identifier a caller
     * appends stays separated from the text. The same holds for the other messages that end this
     * way.
     */
    DATA_EMISSAO_GUIA(4, "Data de emissão da guia não informada para o exame "),
    NUMERO_GUIA_PRESTADOR(5, "Número da guia não informado para o exame "),
    //Beneficiario
    BENEFICIARIO_CARTEIRINHA(6, "Número da carteirinha do beneficiário não informado."),
    BENEFICIARIO_NOME_BENEFICIARIO(7, "Nome do beneficiário não informado."),
    BENEFICIARIO_PLANO(8, "Nome do plano do beneficiário não informado."),
    //Solicitante
    SOLICITANTE_CODIGO_OPERADORA_CRM(9, "CRM do médico solicitante não informado (obrigatório por configuração)."),
    SOLICITANTE_CONSELHO(10, "O conselho do médico solicitante não foi informado."),
    SOLICITANTE_NUMERO(11, "O número do conselho do médico solicitante não foi informado."),
    SOLICITANTE_UF(12, "O estado do conselho do médico solicitante não foi informado."),
    SOLICITANTE_NOME(13, "O nome do médico solicitante não foi informado."),
    //Dados executante
    EXECUTANTE_NOME(14, "A razão social do executante não foi informada."),
    //Procedimento
    PROCEDIMENTO_AMB(15, "Código AMB não informado para o exame "),
    PROCEDIMENTO_TABELA(16, "Tipo de tabela não informada para o exame "),
    PROCEDIMENTO_DATA(17, "Data do procedimento não informada para o exame "),
    PROCEDIMENTO_QUANTIDADE(18, "A quantidade realizada do procedimento não foi informada."),
    //Valor total servicos executados
    VALOR_SERVICO_EXECUTADO(29, "Valor do serviço executado não informado para o exame "),
    VALOR_TOTAL_GERAL(20, "O valor total dos serviços executados não foi informado."),
    //Requisição Repetida
    GUIA_REPETIDA(21, "A guia já foi utilizada nas seguintes requisições: "),
    //Requisição com tamanho menor 
    GUIA_TAMANHO_MINIMO(22, "O número da guia não possui o tamanho mínimo."),
    //Informações dos médicos solicitantes.
    SOLICITANTE_CPF(23, "Código na Operadora, CPF, Conselho, CRM e UF do médico solicitante não informados."),
    SOLICITANTE_CONSELHO_INVALIDO(24, "O conselho do médico solicitante não é permitido para o TISS."),
    SOLICITANTE_CODIGO_OPERADORA_CPF(25, "Código na operadora ou CPF do médico solicitante não informado (obrigatório por configuração)."),
    //Código CNES Filial Executante
    CNES_FILIAL_EXECUTANTE(26, "CNES do executante não informado (obrigatório para o TISS)"),
    //Data de autorizacao nulo
    DATA_AUTORIZACAO_NAO_INFORMADA(27, "A data da autorização da guia não foi informada.");

    /**
     * These initial values are always replaced, because every constant passes through the
     * constructor.
     */
    private int codigoErro = 0;
    private String descricao = null;

    /**
     * The Integer argument is unboxed into the int field; every constant passes a literal, so no
     * null reaches it.
     */
    private ErrosFaturamento(Integer codigoErro, String descricao) {
        this.codigoErro = codigoErro;
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // Returns the message rather than name(); call name() where the constant identifier is
        // needed.
        return descricao;
    }

    @Override
    public int getCodigoErro() {
        return codigoErro;
    }
}
