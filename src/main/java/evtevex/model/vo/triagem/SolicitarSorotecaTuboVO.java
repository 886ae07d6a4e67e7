/*
 * Value object for the solicitarsorotecatubo table, describing one requested tube. All nine fields
 * are annotated as primary key, not null and foreign key, so the whole row forms one composite key
 * and none of the fields may be left unset. Branch and rack are referenced as value objects, while
 * exam, material, request, recipient and eso_codigo are held as bare codes. Accessors only store
 * and return the fields.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;

@DataBaseTable("solicitarsorotecatubo")
public class SolicitarSorotecaTuboVO extends AbstractThreadVO {

	/**
	 * Branch mapped to fil_codigo; a second FilialVO field below maps to fil_kodigo, so take care
	 * not to swap the two when setting them.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("sso_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer codigo;
	
	/**
	 * Second branch reference, stored in fil_kodigo and independent of filial; both are part of
	 * the key.
	 */
	@DataBaseField("fil_kodigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filialTubo;
	
	@DataBaseField("ett_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private EstanteVO estante;
	
	/**
	 * The exam code is a String while the other bare codes are Integer, so the column types
	 * differ.
	 */
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private String exame;
	
	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer material;
	
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer requisicao;
	
	/**
	 * The recipient is an Integer code here, not a RecipienteVO as in the other triagem classes.
	 */
	@DataBaseField("rec_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer recipiente;
	
	@DataBaseField("eso_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer codigoSoroteca;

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

	public FilialVO getFilialTubo() {
		return filialTubo;
	}

	public void setFilialTubo(FilialVO filialTubo) {
		this.filialTubo = filialTubo;
	}

	public EstanteVO getEstante() {
		return estante;
	}

	public void setEstante(EstanteVO estante) {
		this.estante = estante;
	}

	public String getExame() {
		return exame;
	}

	public void setExame(String exame) {
		this.exame = exame;
	}

	public Integer getMaterial() {
		return material;
	}

	public void setMaterial(Integer material) {
		this.material = material;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}

	public Integer getRecipiente() {
		return recipiente;
	}

	public void setRecipiente(Integer recipiente) {
		this.recipiente = recipiente;
	}

	public Integer getCodigoSoroteca() {
		return codigoSoroteca;
	}

	public void setCodigoSoroteca(Integer codigoSoroteca) {
		this.codigoSoroteca = codigoSoroteca;
	}
}
