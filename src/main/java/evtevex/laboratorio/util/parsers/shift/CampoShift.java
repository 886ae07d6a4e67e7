package evtevex.laboratorio.util.parsers.shift;

/**
 * Um campo (apelido) de uma versão de exame Shift, com o exame e a versão a que pertence.
 */
public class CampoShift {
	private String codExame;
	private Integer versao;
	private String apelido;
	private String descricaoApelido;

	public String getCodExame() {
		return codExame;
	}

	public void setCodExame(String codExame) {
		this.codExame = codExame;
	}

	public Integer getVersao() {
		return versao;
	}

	public void setVersao(Integer versao) {
		this.versao = versao;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getDescricaoApelido() {
		return descricaoApelido;
	}

	public void setDescricaoApelido(String descricaoApelido) {
		this.descricaoApelido = descricaoApelido;
	}
}
