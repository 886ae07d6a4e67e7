/*
 * Groups string keys, from names such as message, header, body and registros down to per-record
 * and per-exam names, as package- or subclass-visible constants of a final class that cannot be
 * instantiated. Several values repeat those of the other key holder in this package (tipoOperacao,
 * codigoTabela, codigoExame), so changing one constant does not change the other.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos;

public final class CamposIntegracaoValeDosSinos {

    protected static final String MESSAGE = "message";

    protected static final String HEADER = "header";

    protected static final String OPERADORA_ORIGEM = "operadoraOrigem";

    protected static final String PRESTADOR_ORIGEM = "prestadorOrigem";

    protected static final String SISTEMA_ORIGEM = "sistemaOrigem";

    protected static final String DATA_HORA = "dataHora";

    protected static final String BODY = "body";

    protected static final String REGISTROS = "registros";

    protected static final String TIPO_OPERACAO = "tipoOperacao";

    protected static final String NR_CARTAO_BENEFICARIO = "nrCartaoBeneficiario";

    protected static final String NR_EXECUCAO_OPERADORA = "nrExecucaoOperadora";

    protected static final String NR_PROTOCOLO = "nrProtocolo";

    protected static final String CODIGO_PROFISSIONAL_RESPONSAVEL = "codigoProfissionalResponsavel";

    protected static final String CBOS_PROFISSIONAL_RESPONSAVEL = "cbosProfissionalResponsavel";

    protected static final String EXAMES = "exames";

    protected static final String CODIGO_TABELA = "codigoTabela";

    protected static final String CODIGO_EXAME = "codigoExame";

    /**
     * The constant name and its value differ: QUANTIDADE holds the short key qtde, so search by
     * the value when tracing where this key appears.
     */
    protected static final String QUANTIDADE = "qtde";

    protected static final String SEQUENCIAL_EXECUCAO = "sequencialExecucao";

    protected static final String ANEXO = "anexo";

    protected static final String FORMATO_ARQUIVO = "formatoArquivo";

    protected static final String STATUS = "status";

    protected static final String MOTIVO = "motivo";

    /**
     * Construtor da classe.
     */
    private CamposIntegracaoValeDosSinos() {
	super();
	throw new IllegalStateException("Classe de Utilidade");
    }
}
