/*
 * Row of loteexternorequisicao that places a request in an external batch for one external lab,
 * plus optional text fields, a reversal date and user, and a sequence number. The four key fields
 * are all marked not null; the other six are nullable. Fields here carry a VO suffix, and each
 * setter passes that exact name, such as "filialVO", to the inherited addCampoAlterado, so a
 * rename must change both.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

/**
 * Requisicao enviada em um lote externo (laboratorio de apoio). A chave e filial, lote,
 * requisicao e laboratorio externo; filialOrigem e a filial da requisicao (fil_kodigo).
 */
@DataBaseTable("loteexternorequisicao")
public class LoteExternoRequisicaoVO extends AbstractThreadVO {

	/**
	 * Together with lae_codigo below, fil_codigo and lex_codigo repeat the three key columns of
	 * LoteExternoVO, so a batch is identified the same way in both tables.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filialVO;

	@DataBaseField("lex_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LoteExternoVO loteExternoVO;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicaoVO;

	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LabExternoVO labExternoVO;

	@DataBaseField("fil_kodigo")
	@DataBaseForeignKey
	private FilialVO filialOrigemVO;

	/**
	 * Plain text in leq_retornows; nothing here parses it or limits its length.
	 */
	@DataBaseField("leq_retornows")
	private String retornoWS;

	/**
	 * Kept as a String, so codes with leading zeros or letters are stored unchanged.
	 */
	@DataBaseField("leq_codigoreqapoio")
	private String codigoReqApoio;

	@DataBaseField("leq_dataestorno")
	@FieldDate
	private Date dataEstorno;

	@DataBaseField("usr_codestorno")
	@DataBaseForeignKey
	private UsuarioVO usuarioEstorno;

	/**
	 * Nullable Integer; the lower-case r in the name is repeated in the string its setter records.
	 */
	@DataBaseField("leq_sequencialrequisicao")
	private Integer sequencialrequisicao;

	public FilialVO getFilialVO() {
		return filialVO;
	}

	public void setFilialVO(FilialVO filialVO) {
		this.filialVO = filialVO;
		this.addCampoAlterado("filialVO");
	}

	public LoteExternoVO getLoteExternoVO() {
		return loteExternoVO;
	}

	public void setLoteExternoVO(LoteExternoVO loteExternoVO) {
		this.loteExternoVO = loteExternoVO;
		this.addCampoAlterado("loteExternoVO");
	}

	public RequisicaoVO getRequisicaoVO() {
		return requisicaoVO;
	}

	public void setRequisicaoVO(RequisicaoVO requisicaoVO) {
		this.requisicaoVO = requisicaoVO;
		this.addCampoAlterado("requisicaoVO");
	}

	public LabExternoVO getLabExternoVO() {
		return labExternoVO;
	}

	public void setLabExternoVO(LabExternoVO labExternoVO) {
		this.labExternoVO = labExternoVO;
		this.addCampoAlterado("labExternoVO");
	}

	public FilialVO getFilialOrigemVO() {
		return filialOrigemVO;
	}

	public void setFilialOrigemVO(FilialVO filialOrigemVO) {
		this.filialOrigemVO = filialOrigemVO;
		this.addCampoAlterado("filialOrigemVO");
	}

	public String getRetornoWS() {
		return retornoWS;
	}

	public void setRetornoWS(String retornoWS) {
		this.retornoWS = retornoWS;
		this.addCampoAlterado("retornoWS");
	}

	public String getCodigoReqApoio() {
		return codigoReqApoio;
	}

	public void setCodigoReqApoio(String codigoReqApoio) {
		this.codigoReqApoio = codigoReqApoio;
		this.addCampoAlterado("codigoReqApoio");
	}

	public Date getDataEstorno() {
		return dataEstorno;
	}

	public void setDataEstorno(Date dataEstorno) {
		this.dataEstorno = dataEstorno;
		this.addCampoAlterado("dataEstorno");
	}

	public UsuarioVO getUsuarioEstorno() {
		return usuarioEstorno;
	}

	public void setUsuarioEstorno(UsuarioVO usuarioEstorno) {
		this.usuarioEstorno = usuarioEstorno;
		this.addCampoAlterado("usuarioEstorno");
	}

	public Integer getSequencialrequisicao() {
		return sequencialrequisicao;
	}

	public void setSequencialrequisicao(Integer sequencialrequisicao) {
		this.sequencialrequisicao = sequencialrequisicao;
		this.addCampoAlterado("sequencialrequisicao");
	}
}
