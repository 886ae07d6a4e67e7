/*
 * Links a billing error to optional detail text and an optional exam. A non-null exam makes
 * isExame true and lets getGuia return its guide code; without one, getGuia returns null.
 */
package evtevex.comum.dados.faturamento;

public class DetalhamentoErroFaturamento {
	private AbstractErroFaturamento erro;
	private String detalheErro=null;
	private DadosExameFaturamento exame = null;
	
	public DetalhamentoErroFaturamento(AbstractErroFaturamento erro,String detalheErro,DadosExameFaturamento exame) {
		this.erro=erro;
		this.detalheErro=detalheErro;
		this.exame=exame;
	}
	
	public AbstractErroFaturamento getErro() {
		return erro;
	}

	public String getDetalheErro() {
		return detalheErro;
	}
	
	public boolean isExame() {
		return exame!=null;
	}
	
	public String getGuia() {
		return exame==null?null:exame.getCodigoGuia();
	}
	
	public DadosExameFaturamento getExame() {
		return exame;
	}

	@Override
	public String toString() {
		// Appends the detail right after the error text with no separator; a null detail adds
		// nothing.
		return erro.toString() + (detalheErro==null?"":detalheErro);
	}
}
