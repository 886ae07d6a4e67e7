/*
 * Lists the configuration steps of the electronic billing flow, from token and password request
 * through eligibility, procedure request, status query, cancellation and confirmation. Each
 * constant pairs a code string with a readable description, and each is* method tests whether this
 * value is one particular constant.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

public enum TipoConfigurarElegibilidade {
		TIPO_SOLICITACAO_TOKEN_SENHA("configuracaoSolicitarTokenSenha", "Configurando solicitação de token/senha"),
	    TIPO_ELEGIBILIDADE("configuracaoElegibilidade", "Configurando elegibilidade"),
	    TIPO_SOLICITAR_PROCEDIMENTOS("configuracaoProcedimento", "Configurando solicitação/autorização de procedimentos"),
	    TIPO_SOLICITAR_STATUS_AUTORIZACAO("configuracaoAutorizacao", "Configurando status autorização (consulta)"),
	    TIPO_CANCELAR_PROCEDIMENTO("configuracaoCancelarProcedimento","Configurando cancelamento de autorização de procedimentos"),
	    TIPO_CONFIRMAR_PROCEDIMENTO("configuracaoConfirmarProcedimento", "Configurando confirmação de procedimentos");

	    /**
	     * The code is an identifier string such as "configuracaoElegibilidade"; the description is
	     * the progress text for that step.
	     */
	    private String codigo;
	    private String descricao;

	    private TipoConfigurarElegibilidade(String codigo, String descricao) {
	        this.codigo = codigo;
	        this.descricao = descricao;
	    }

	    public String getCodigo() {
	        return codigo;
	    }

	    public String getDescricao() {
	        return descricao;
	    }

	    /**
	     * Enum constants are singletons, so this equals check is an identity test; each is* method
	     * below works the same way for its own constant.
	     */
	    public boolean isSolicitacaoTokenSenha() {
	        return this.equals(TIPO_SOLICITACAO_TOKEN_SENHA);
	    }

	    public boolean isElegibilidade() {
	        return this.equals(TIPO_ELEGIBILIDADE);
	    }
	    
	    public boolean isProcedimento() {
	        return this.equals(TIPO_SOLICITAR_PROCEDIMENTOS);
	    }
	    
	    public boolean isAutorizacao() {
	        return this.equals(TIPO_SOLICITAR_STATUS_AUTORIZACAO);
	    }
	    
	    public boolean isCancelamento() {
	        return this.equals(TIPO_CANCELAR_PROCEDIMENTO);
	    }
	    
	    public boolean isConfirmarProcedimentos() {
	        return this.equals(TIPO_CONFIRMAR_PROCEDIMENTO);
	    }
	}
