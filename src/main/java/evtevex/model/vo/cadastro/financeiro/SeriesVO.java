/*
 * Represents one row of series, tagged with filial and codigo as the key. Codigo is also marked
 * @DataBaseMostImportantKey. Three Boolean flags are read through getters that turn null into
 * false, so unset columns act as off. The class implements DadosEspeciaisNFSe with a fixed table
 * label and uses descricao as both the record label and toString.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("series")
public class SeriesVO extends AbstractThreadVO implements DadosEspeciaisNFSe {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("ser_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseMostImportantKey
	private String codigo;

	@DataBaseField("ser_descricao")
	@DataBaseFieldNotNull
	private String descricao;
	
	@DataBaseField("ser_relacionarnfse")
	private Boolean relacionarNfse;
	
	@DataBaseField("ser_imprimirnota")
	private Boolean imprimirNota;	

	@DataBaseField("ser_solicitarrps")
	private Boolean solicitarRps;	

	/**
	 * The return type is Boolean, but this never returns null: a null field gives false.
	 */
	public Boolean isImprimirNota() {
		if(imprimirNota == null){
			return false;
		}
		return imprimirNota;
	}

	/**
	 * Storing null is allowed, but it reads back as false, so callers cannot tell an unset flag
	 * from false.
	 */
	public void setImprimirNota(Boolean imprimirNota) {
		this.imprimirNota = imprimirNota;
	}

	public Boolean isRelacionarNfse() {
		if(relacionarNfse == null){
			return false;
		}
		return relacionarNfse;
	}

	public void setRelacionarNfse(Boolean relacionarNfse) {
		this.relacionarNfse = relacionarNfse;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Override
	public String toString() {
		return this.descricao;
	}
	
	@Override
	public String getDescricaoTabela() {
		// This is a fixed label, the same for every instance whatever its field values.
		return "S\u00e9rie";
	}

	@Override
	public String getDescricaoCadastro() {
		return this.descricao;
	}

	/**
	 * Same null-to-false rule as the two is- methods, but with a get- prefix.
	 */
	public Boolean getSolicitarRps() {
		if(this.solicitarRps == null){
			return false;
		}
		return solicitarRps;
	}

	public void setSolicitarRps(Boolean solicitarRps) {
		this.solicitarRps = solicitarRps;
	}
	
}
