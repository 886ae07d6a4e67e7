/*
 * Maps one row of the examerequisicaosetor table, linking a requisition's exam and collection
 * material to a sector, the user and the operation, with a date-time. Column names, key membership
 * and not-null rules come from the annotations on each field; the class adds only plain accessors.
 * Only the branch and the code form the primary key, so the other references are ordinary foreign
 * keys.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

@DataBaseTable("examerequisicaosetor")
public class ExameRequisicaoSetorVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	/**
	 * An Integer code that, together with the branch, identifies the row; it is boxed, so it reads
	 * null before it is set.
	 */
	@DataBaseField("ert_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Holds the requisition as a bare Integer code, unlike the exam, material, sector and user,
	 * which are held as value objects.
	 */
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private Integer requisicao;

	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO material;

	@DataBaseField("set_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private SetorVO setor;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	/**
	 * The only column here without the not-null marker, so a null situation is allowed.
	 */
	@DataBaseField("ert_situacaomaterial")
	private String situacaoMaterial;

	@DataBaseField("ert_operacao")
	@DataBaseFieldNotNull
	private String operacao;

	/**
	 * Marked with FieldTimeStamp as well as not-null; the value is a java.util.Date, which carries
	 * both a date and a time.
	 */
	@DataBaseField("ert_datahora")
	@DataBaseFieldNotNull
	@FieldTimeStamp
	private Date dataHora;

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

	public Integer getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public String getSituacaoMaterial() {
		return situacaoMaterial;
	}

	public void setSituacaoMaterial(String situacaoMaterial) {
		this.situacaoMaterial = situacaoMaterial;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
}
