/*
 * Maps a cancellation reason keyed by filial and codigo, carrying a description, a justification
 * flag and an NFS-e code. Each setter records the changed field through addCampoAlterado. The bean
 * also serves DadosEspeciaisNFSe: getDescricaoCadastro and toString both return descricao, and
 * getDescricaoTabela returns a fixed label. toVO copies a subset of the fields into a
 * MotivoCancelamentoVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;

@DataBaseTable("motivoscancelamentos")
public class MotivoCancelamentoBean extends AbstractThreadBean implements DadosEspeciaisNFSe {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("mov_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseMostImportantKey
	private Integer codigo;
	
	@DataBaseField("mov_descricao")
	private String descricao;
	
	@DataBaseField("mov_exigejustificativa")
	private Boolean exigeJustificativa;	

	/**
	 * A free-text code column, kept apart from the integer codigo key.
	 */
	@DataBaseField("mov_codigonfse")
	private String codigoNfse;
	
	public String getCodigoNfse() {
		return codigoNfse;
	}

	public void setCodigoNfse(String codigoNfse) {
		this.codigoNfse = codigoNfse;
		addCampoAlterado("codigoNfse");
	}

	public MotivoCancelamentoBean() {
		super();
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	public Boolean getExigeJustificativa() {
		return exigeJustificativa;
	}

	public void setExigeJustificativa(Boolean exigeJustificativa) {
		this.exigeJustificativa = exigeJustificativa;
		addCampoAlterado("exigeJustificativa");
	}

	@Override
	public String toString() {
		// Returns null when no description has been set, so a list or combo that shows this bean
		// would render it as "null".
		return descricao;
	}

	@Override
	public AbstractThreadBean toVO() {
		// Copies codigo, descricao, filial and codigoNfse; exigeJustificativa is not passed to the
		// VO.
		MotivoCancelamentoVO motivoVO = new MotivoCancelamentoVO();
		motivoVO.setCodigo(codigo);
		motivoVO.setDescricao(descricao);
		motivoVO.setFilial(filial);
		motivoVO.setCodigoNfse(codigoNfse);
		return motivoVO;
	}

	@Override
	public String getDescricaoCadastro() {
		return descricao;
	}

	@Override
	public String getDescricaoTabela() {
		// A fixed label, the same for every instance, unlike getDescricaoCadastro, which varies
		// per record.
		return "Motivo de cancelamento";
	}	
	
}
