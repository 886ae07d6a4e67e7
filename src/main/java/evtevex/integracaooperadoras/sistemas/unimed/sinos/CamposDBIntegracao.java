/*
 * Holds a fixed set of string keys, one per constant, visible only within the package and to
 * subclasses. The class is final and cannot be instantiated, so the values are read only through
 * the static fields.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos;

public final class CamposDBIntegracao {

    protected static final String OPERACAO = "operacao";

    protected static final String CODIGO = "codigo";

    protected static final String CODIGO_EXAME = "codigoExame";

    protected static final String CODIGO_MATERIAL = "codigoMaterial";

    protected static final String CODIGO_FILIAL = "codigoFilial";

    protected static final String CODIGO_LOG = "codigoLog";

    protected static final String CODIGO_CONVENIO = "codigoConvenio";

    protected static final String CODIGO_TABELA = "codigoTabela";

    protected static final String CODIGO_AMB = "codigoAmb";

    protected static final String TIPO_OPERACAO = "tipoOperacao";

    protected static final String RETORNO = "retorno";

    protected static final String SITUACAO = "situacao";

    protected static final String REQUISICAO = "requisicao";

    protected static final String CBOS_MEDICO = "cbosMedico";

    protected static final String CRM_MEDICO = "crmMedico";

    protected static final String GUIA = "guia";

    protected static final String CARTAO = "cartao";

    /**
     * Construtor da classe.
     */
    private CamposDBIntegracao() {
	super();
	// Throwing here, after the implicit super call, stops creation even through reflection, which
	// can bypass the private modifier; every attempt ends in IllegalStateException.
	throw new IllegalStateException("Classe de Utilidade");
    }
}
