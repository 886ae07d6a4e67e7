/*
 * Maps a row of examematcoleta describing one way to collect an exam in a branch. Each row gives
 * the material, delivery deadline and methodology, whether it is the default option, collection
 * instructions, a slide count, required-patient-data flags and two limit texts. Branch, exam,
 * material, deadline and methodology together form the primary key, so one exam can have several
 * rows that differ only in deadline or methodology. Only branch and exam are also marked as
 * foreign keys. toString reduces the row to its exam code.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Bean do ExameMatColetaVO
 */
@DataBaseTable(value = "examematcoleta")
public class ExameMatColetaVO extends AbstractThreadVO {

	/**
	 * No-argument constructor; every field starts null, including the Boolean flags.
	 */
	public ExameMatColetaVO() {
		super();
	}

	/**
	 * Filial
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Exame à se proceder a coleta
	 */
	@DataBaseField(value = "exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exame;

	/**
	 * Material a ser utilizado na coleta
	 */
	@DataBaseField(value = "mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO material;
	
	/**
	 * Prazo de entrega
	 */
	@DataBaseField(value = "prz_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private PrazoEntregaVO prazoEntrega;
	
	/**
	 * Metodologia
	 */
	@DataBaseField(value = "met_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MetodologiaVO metodologia;
	
	/**
	 * Indica se esta opção é a opção padrão deste exame
	 */
	@DataBaseField(value = "emc_default")
	private Boolean padrao;
	
	/**
	 * Instruções para realização da coleta
	 */
	@DataBaseField(value = "emc_instrucaocoleta")
	private String instrucoesColeta;
	
	/**
	 * Integer rather than int, so an unset slide count stays null instead of reading as zero.
	 */
	@DataBaseField(value = "emc_quantidadelaminas")
	private Integer quantidadeLaminas;
	
	/**
	 * This flag and the obriga flags below are Boolean wrappers with three states: true, false and
	 * null. Unboxing a null into a boolean throws NullPointerException, so callers must handle
	 * null before testing the value.
	 */
	@DataBaseField(value = "emc_solicitarJejum")
	private Boolean solicitarJejum;
	
	@DataBaseField(value = "emc_obrigadum")
	private Boolean obrigaDum;
	
	@DataBaseField(value = "emc_obrigapeso")
	private Boolean obrigaPeso;
	
	@DataBaseField(value = "emc_obrigaaltura")
	private Boolean obrigaAltura;
	
	@DataBaseField(value = "emc_obrigavolume")
	private Boolean obrigaVolume;
	
	@DataBaseField(value = "emc_obrigatempodiurese")
	private Boolean obrigaTempoDiurese;
	
	@DataBaseField(value = "emc_limitequantificacao")
	private String limiteQuantificacao;
	
	/**
	 * The field name differs from its column: limiteDeDeteccao is stored in emc_referencia.
	 */
	@DataBaseField(value = "emc_referencia")
	private String limiteDeDeteccao;

	public Integer getQuantidadeLaminas() {
		return quantidadeLaminas;
	}

	public void setQuantidadeLaminas(Integer quantidadeLaminas) {
		this.quantidadeLaminas = quantidadeLaminas;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getInstrucoesColeta() {
		return instrucoesColeta;
	}

	public void setInstrucoesColeta(String instrucoesColeta) {
		this.instrucoesColeta = instrucoesColeta;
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

	public Boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
	}

	public PrazoEntregaVO getPrazoEntrega() {
		return prazoEntrega;
	}

	public void setPrazoEntrega(PrazoEntregaVO prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
	}

	public Boolean getSolicitarJejum() {
		return solicitarJejum;
	}

	public void setSolicitarJejum(Boolean solicitarJejum) {
		this.solicitarJejum = solicitarJejum;
	}

	public Boolean getObrigaDum() {
		return obrigaDum;
	}

	public void setObrigaDum(Boolean obrigaDum) {
		this.obrigaDum = obrigaDum;
	}

	public Boolean getObrigaPeso() {
		return obrigaPeso;
	}

	public void setObrigaPeso(Boolean obrigaPeso) {
		this.obrigaPeso = obrigaPeso;
	}

	public Boolean getObrigaAltura() {
		return obrigaAltura;
	}

	public void setObrigaAltura(Boolean obrigaAltura) {
		this.obrigaAltura = obrigaAltura;
	}

	public Boolean getObrigaVolume() {
		return obrigaVolume;
	}

	public void setObrigaVolume(Boolean obrigaVolume) {
		this.obrigaVolume = obrigaVolume;
	}

	public Boolean getObrigaTempoDiurese() {
		return obrigaTempoDiurese;
	}

	public void setObrigaTempoDiurese(Boolean obrigaTempoDiurese) {
		this.obrigaTempoDiurese = obrigaTempoDiurese;
	}

	/**
	 * Returns the exam code when an exam is set and an empty string otherwise. If the exam exists
	 * but its code is null, the result is null. Example: an exam with code "ABC" gives "ABC"; no
	 * exam gives "".
	 */
	@Override
	public String toString() {
		if (this.exame != null) {
			return this.exame.getCodigo();
		}
		return "";
	}

	public String getLimiteQuantificacao() {
		return limiteQuantificacao;
	}

	public void setLimiteQuantificacao(String limiteQuantificacao) {
		this.limiteQuantificacao = limiteQuantificacao;
	}

	public String getLimiteDeDeteccao() {
		return limiteDeDeteccao;
	}

	public void setLimiteDeDeteccao(String limiteDeDeteccao) {
		this.limiteDeDeteccao = limiteDeDeteccao;
	}

}
