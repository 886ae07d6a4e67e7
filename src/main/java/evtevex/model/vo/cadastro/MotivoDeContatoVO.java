/*
 * Value object for table motivocontato, keyed by filial plus an integer code, with a description
 * and a boolean flag. It implements DadosEspeciaisNFSe the same way as MotivoAlteracaoVO,
 * returning its description and a constant label.
 */
package evtevex.model.vo.cadastro;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * 
 * Razão da solicitação do contato
 * 
 **/
@DataBaseTable("motivocontato")
public class MotivoDeContatoVO extends AbstractThreadVO implements DadosEspeciaisNFSe {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("mct_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("mct_descricao")
	private String descricao;
	
	/**
	 * The Java name and accessors say exigirMotivo, but the annotated column is
	 * mct_exigeobservacao, so code calling getExigirMotivo gets that column's value.
	 */
	@DataBaseField("mct_exigeobservacao")
	private Boolean exigirMotivo;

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

	public Boolean getExigirMotivo() {
		return exigirMotivo;
	}

	public void setExigirMotivo(Boolean exigirMotivo) {
		this.exigirMotivo = exigirMotivo;
	}

	@Override
	public String getDescricaoCadastro() {
		return descricao;
	}

	/**
	 * Returns this literal for every instance; nothing in the object affects it.
	 */
	@Override
	public String getDescricaoTabela() {
		return "Motivo de cancelamento";
	}

}
