package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

/**
 * Maps to examesetor and links an exam to a sector within a branch. The three references together
 * form the key.
 */
@DataBaseTable("examesetor")
public class ExameSetorBean extends AbstractThreadBean {

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("set_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private SetorVO setor;

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("ese_printmapa")
	private Boolean imprimirMapa;

	@DataBaseField("ese_default")
	private Boolean padrao;

	@DataBaseField("ese_printetqcoleta")
	private Boolean imprimirEtqColeta;

	@DataBaseField("ese_printetqtriagem")
	private Boolean imprimirEtqTriagem;

	/**
	 * @return the exame
	 */
	public ExameVO getExame() {
		return exame;
	}

	/**
	 * @param exame
	 *            the exame to set
	 */
	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	/**
	 * @return the setor
	 */
	public SetorVO getSetor() {
		return setor;
	}

	/**
	 * @param setor
	 *            the setor to set
	 */
	public void setSetor(SetorVO setor) {
		this.setor = setor;
		this.addCampoAlterado("setor");
	}

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the imprimirMapa
	 */
	public Boolean isImprimirMapa() {
		// Returns the boxed value, which may be null. Unboxing it straight into a boolean would
		// throw NullPointerException. The same applies to the other flag getters.
		return imprimirMapa;
	}

	/**
	 * @param imprimirMapa
	 *            the imprimirMapa to set
	 */
	public void setImprimirMapa(Boolean imprimirMapa) {
		this.imprimirMapa = imprimirMapa;
		this.addCampoAlterado("imprimirMapa");
	}

	/**
	 * @return the padrao
	 */
	public Boolean getPadrao() {
		// Unlike the other three flags, this getter uses the get prefix rather than is.
		return padrao;
	}

	/**
	 * @param padrao
	 *            the padrao to set
	 */
	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
		this.addCampoAlterado("padrao");
	}

	/**
	 * @return the imprimirEtqColeta
	 */
	public Boolean isImprimirEtqColeta() {
		return imprimirEtqColeta;
	}

	/**
	 * @param imprimirEtqColeta
	 *            the imprimirEtqColeta to set
	 */
	public void setImprimirEtqColeta(Boolean imprimirEtqColeta) {
		this.imprimirEtqColeta = imprimirEtqColeta;
		this.addCampoAlterado("imprimirEtqColeta");
	}

	/**
	 * @return the imprimirEtqTriagem
	 */
	public Boolean isImprimirEtqTriagem() {
		return imprimirEtqTriagem;
	}

	/**
	 * @param imprimirEtqTriagem
	 *            the imprimirEtqTriagem to set
	 */
	public void setImprimirEtqTriagem(Boolean imprimirEtqTriagem) {
		this.imprimirEtqTriagem = imprimirEtqTriagem;
		this.addCampoAlterado("imprimirEtqTriagem");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// Only the three key references go into the VO. The print and default flags are not
		// copied.
		ExameSetorVO ese = new ExameSetorVO();
		ese.setExame(exame);
		ese.setFilial(filial);
		ese.setSetor(setor);
		return ese;
	}

}
