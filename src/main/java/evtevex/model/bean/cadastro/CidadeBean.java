/*
 * Maps table cidades: a city keyed by branch and integer cid_codigo, with name, uf, codigoIbge and
 * an e-mail column. It exposes labels through DadosEspeciaisNFSe. Setters assign without calling
 * addCampoAlterado, and toVO copies all six fields into a new CidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("cidades")
public class CidadeBean extends AbstractThreadBean implements DadosEspeciaisNFSe{
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("cid_codigo")
	@DataBasePrimaryKey
	@DataBaseMostImportantKey
	@DataBaseFieldNotNull
	private Integer codigo;
	@DataBaseField("cid_nome")
	private String nome;
	/**
	 * uf is a plain String; nothing here limits its length or its value.
	 */
	@DataBaseField("cid_uf")
	private String uf;
	/**
	 * codigoIbge is a separate Integer from the key codigo, so the two can hold different numbers
	 * for the same city. Neither is derived from the other.
	 */
	@DataBaseField("cid_codigoibge")
	private Integer codigoIbge;
	@DataBaseField("cid_emaillaudooficial")
	private String emaillaudooficial;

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

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public Integer getCodigoIbge() {
		return codigoIbge;
	}

	public void setCodigoIbge(Integer codigoIbge) {
		this.codigoIbge = codigoIbge;
	}

	public String getEmaillaudooficial() {
		return emaillaudooficial;
	}

	public void setEmaillaudooficial(String emaillaudooficial) {
		this.emaillaudooficial = emaillaudooficial;
	}

	@Override
	public AbstractThreadBean toVO() {
		CidadeVO cid = new CidadeVO();
		cid.setCodigo(this.codigo);
		cid.setFilial(this.filial);
		cid.setNome(this.nome);
		cid.setUf(this.uf);
		cid.setCodigoIbge(this.codigoIbge);
		cid.setEmaillaudooficial(this.emaillaudooficial);
		return cid;
	}

	@Override
	public String getDescricaoCadastro() {
		return this.nome;
	}

	@Override
	public String getDescricaoTabela() {
		return "Cidade";
	}
	
	
}
