/*
 * Maps table bairro, keyed by branch and text code bai_codigo, and also serves as
 * DadosEspeciaisNFSe data, which asks for a label for the table and a label for the record.
 * Setters record their field name through addCampoAlterado. toVO builds a BairroVO from the code
 * and the description.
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
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("bairro")
public class BairroBean extends AbstractThreadBean implements DadosEspeciaisNFSe {

	/**
	 * Of the two key columns, only codigo carries DataBaseMostImportantKey; filial is a key and a
	 * foreign key without that mark.
	 */
	@DataBaseField("bai_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseMostImportantKey
	private String codigo;
	
	@DataBaseField("bai_descricao")
	private String descricao;
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
		
	public String getCodigo() {
		return codigo;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	@Override
	public AbstractThreadBean toVO() {
		BairroVO bai = new BairroVO();
		bai.setCodigo(this.codigo);
		bai.setDescricao(this.descricao);
		return bai;
	}

	@Override
	public String getDescricaoTabela() {
		return "Bairro";
	}
	
	@Override
	public String getDescricaoCadastro() {
		return this.descricao;
	}
	
	
}
