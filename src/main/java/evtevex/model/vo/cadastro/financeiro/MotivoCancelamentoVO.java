/*
 * Holds a motivoscancelamentos row with a FilialVO plus integer key, a description, a Boolean
 * exigeJustificativa flag and a text codigoNfse. The accessors only read and assign.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela motivoscancelamentos (mesmas colunas de MotivoCancelamentoBean).
 */
@DataBaseTable(value = "motivoscancelamentos")
public class MotivoCancelamentoVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "mov_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseMostImportantKey
	private Integer codigo;

	@DataBaseField(value = "mov_descricao")
	private String descricao;

	/**
	 * Boxed Boolean, so a test such as if (getExigeJustificativa()) throws NullPointerException
	 * when the value is null.
	 */
	@DataBaseField(value = "mov_exigejustificativa")
	private Boolean exigeJustificativa;

	/**
	 * Stored as String, so the characters are kept as given, leading zeros included.
	 */
	@DataBaseField(value = "mov_codigonfse")
	private String codigoNfse;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getExigeJustificativa() {
		return exigeJustificativa;
	}

	public void setExigeJustificativa(Boolean exigeJustificativa) {
		this.exigeJustificativa = exigeJustificativa;
	}

	public String getCodigoNfse() {
		return codigoNfse;
	}

	public void setCodigoNfse(String codigoNfse) {
		this.codigoNfse = codigoNfse;
	}

}
