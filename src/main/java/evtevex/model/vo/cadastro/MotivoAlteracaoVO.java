/*
 * Value object for table motivoalteracao, keyed by filial plus an integer code, with a description
 * and a flag for whether a reason is required. Through DadosEspeciaisNFSe it exposes two texts:
 * the row's own description and a fixed table label.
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

@DataBaseTable("motivoalteracao")
public class MotivoAlteracaoVO extends AbstractThreadVO implements DadosEspeciaisNFSe {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("mva_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("mva_descricao")
	private String descricao;
	
	/**
	 * Boxed and without a default, so getExigirMotivo returns null until a value is set.
	 */
	@DataBaseField("mva_exigirmotivo")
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

	/**
	 * Returns the same field as getDescricao, so it stays null until setDescricao is called.
	 */
	@Override
	public String getDescricaoCadastro() {
		return this.descricao;
	}

	/**
	 * A constant label, the same for every instance whatever its field values.
	 */
	@Override
	public String getDescricaoTabela() {
		return "Motivo de cancelamento";
	}

}
