/*
 * Maps one row of the examematcoletajalis table, keyed by branch, layout, exam and collection
 * material, whose other columns hold collection texts, storage data and required-data flags. The
 * DataBase annotations tie each field to a column and mark the key. Each setter stores its value
 * and then reports the field name to the inherited addCampoAlterado, so the base class is told
 * which fields changed. toVO builds a lighter ExameMatColetaEvtevexVO that holds only the four key
 * references.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaEvtevexVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

/**
 * A row is identified by all four primary-key references together, so one exam may appear in
 * several rows as long as branch, layout or material differ. Only those four fields carry the
 * not-null marker; every other column may be null.
 */
@DataBaseTable("examematcoletajalis")
public class ExameMatColetaEvtevexBean extends AbstractThreadBean {

	/**
	 * Held as a whole FilialVO reference although its column is the fil_codigo code column. The
	 * foreign-key annotation marks it as a link to another table, and the next three key fields
	 * follow the same pattern.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private LayoutVO layout;

	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;

	/**
	 * The fields from here down are plain data columns with no key or not-null annotation, so each
	 * may be null when the bean has not set it.
	 */
	@DataBaseField("emc_pergunta")
	private String pergunta;

	@DataBaseField("emc_preparo")
	private String preparo;

	@DataBaseField("emc_prepamostra")
	private String prepamostra;

	@DataBaseField("emc_inadequada")
	private String inadequada;

	@DataBaseField("emc_descricaoprazo")
	private String descricaoPrazo;

	@DataBaseField("emc_descricaometodo")
	private String descricaoMetodo;

	@DataBaseField("emc_conservacao")
	private String conservacao;

	/**
	 * Uses Integer rather than int so that an unset day count stays null instead of defaulting to
	 * zero.
	 */
	@DataBaseField("emc_diasconserva")
	private Integer diasConserva;

	/**
	 * Both temperature bounds are kept as text, so no numeric range or ordering between the
	 * initial and final value is checked here.
	 */
	@DataBaseField("emc_temperaturainicial")
	private String temperaturaInicial;

	@DataBaseField("emc_temperaturafinal")
	private String temperaturaFinal;

	@DataBaseField("emc_referencia")
	private String referencia;

	/**
	 * The flags from here down are Boolean wrappers with three states: true, false and null for
	 * not set. Callers that unbox them into boolean must handle null.
	 */
	@DataBaseField("emc_solicitarjejum")
	private Boolean solicitarJejum;

	@DataBaseField("emc_obrigamedicamento")
	private Boolean obrigaMedicamento;

	@DataBaseField("emc_instrcoleta")
	private String instrucaoColeta;

	@DataBaseField("emc_obrigadum")
	private Boolean obrigaDum;

	@DataBaseField("emc_obrigapeso")
	private Boolean obrigaPeso;

	@DataBaseField("emc_obrigaaltura")
	private Boolean obrigaAltura;

	@DataBaseField("emc_obrigavolume")
	private Boolean obrigaVolume;

	@DataBaseField("emc_obrigatempodiurese")
	private Boolean obrigaTempoDiurese;

	@DataBaseField("emc_descricaomaterial")
	private String descricaoMaterial;

	public FilialVO getFilial() {
		return this.filial;
	}

	/**
	 * Each setter first assigns and then passes the Java field name, not the column name, to the
	 * inherited addCampoAlterado. Every setter in this class keeps that pairing, so a renamed or
	 * added field needs its string kept in step.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public LayoutVO getLayout() {
		return this.layout;
	}

	public void setLayout(LayoutVO layout) {
		this.layout = layout;
		this.addCampoAlterado("layout");
	}

	public ExameVO getExame() {
		return this.exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return this.matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		this.addCampoAlterado("matColeta");
	}

	public String getPergunta() {
		return this.pergunta;
	}

	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
		this.addCampoAlterado("pergunta");
	}

	public String getPreparo() {
		return this.preparo;
	}

	public void setPreparo(String preparo) {
		this.preparo = preparo;
		this.addCampoAlterado("preparo");
	}

	public String getPrepamostra() {
		return this.prepamostra;
	}

	public void setPrepamostra(String prepamostra) {
		this.prepamostra = prepamostra;
		this.addCampoAlterado("prepamostra");
	}

	public String getInadequada() {
		return this.inadequada;
	}

	public void setInadequada(String inadequada) {
		this.inadequada = inadequada;
		this.addCampoAlterado("inadequada");
	}

	public String getDescricaoPrazo() {
		return this.descricaoPrazo;
	}

	public void setDescricaoPrazo(String descricaoPrazo) {
		this.descricaoPrazo = descricaoPrazo;
		this.addCampoAlterado("descricaoPrazo");
	}

	public String getDescricaoMetodo() {
		return this.descricaoMetodo;
	}

	public void setDescricaoMetodo(String descricaoMetodo) {
		this.descricaoMetodo = descricaoMetodo;
		this.addCampoAlterado("descricaoMetodo");
	}

	public String getConservacao() {
		return this.conservacao;
	}

	public void setConservacao(String conservacao) {
		this.conservacao = conservacao;
		this.addCampoAlterado("conservacao");
	}

	public Integer getDiasConserva() {
		return this.diasConserva;
	}

	public void setDiasConserva(Integer diasConserva) {
		this.diasConserva = diasConserva;
		this.addCampoAlterado("diasConserva");
	}

	public String getTemperaturaInicial() {
		return this.temperaturaInicial;
	}

	public void setTemperaturaInicial(String temperaturaInicial) {
		this.temperaturaInicial = temperaturaInicial;
		this.addCampoAlterado("temperaturaInicial");
	}

	public String getTemperaturaFinal() {
		return this.temperaturaFinal;
	}

	public void setTemperaturaFinal(String temperaturaFinal) {
		this.temperaturaFinal = temperaturaFinal;
		this.addCampoAlterado("temperaturaFinal");
	}

	public String getReferencia() {
		return this.referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
		this.addCampoAlterado("referencia");
	}

	/**
	 * Returns the wrapper as stored, so the result can be null; every Boolean getter in this class
	 * uses the is prefix.
	 */
	public Boolean isSolicitarJejum() {
		return this.solicitarJejum;
	}

	public void setSolicitarJejum(Boolean solicitarJejum) {
		this.solicitarJejum = solicitarJejum;
		this.addCampoAlterado("solicitarJejum");
	}

	public Boolean isObrigaMedicamento() {
		return this.obrigaMedicamento;
	}

	public void setObrigaMedicamento(Boolean obrigaMedicamento) {
		this.obrigaMedicamento = obrigaMedicamento;
		this.addCampoAlterado("obrigaMedicamento");
	}

	public String getInstrucaoColeta() {
		return this.instrucaoColeta;
	}

	public void setInstrucaoColeta(String instrucaoColeta) {
		this.instrucaoColeta = instrucaoColeta;
		this.addCampoAlterado("instrucaoColeta");
	}

	public Boolean isObrigaDum() {
		return this.obrigaDum;
	}

	public void setObrigaDum(Boolean obrigaDum) {
		this.obrigaDum = obrigaDum;
		this.addCampoAlterado("obrigaDum");
	}

	public Boolean isObrigaPeso() {
		return this.obrigaPeso;
	}

	public void setObrigaPeso(Boolean obrigaPeso) {
		this.obrigaPeso = obrigaPeso;
		this.addCampoAlterado("obrigaPeso");
	}

	public Boolean isObrigaAltura() {
		return this.obrigaAltura;
	}

	public void setObrigaAltura(Boolean obrigaAltura) {
		this.obrigaAltura = obrigaAltura;
		this.addCampoAlterado("obrigaAltura");
	}

	public Boolean isObrigaVolume() {
		return this.obrigaVolume;
	}

	public void setObrigaVolume(Boolean obrigaVolume) {
		this.obrigaVolume = obrigaVolume;
		this.addCampoAlterado("obrigaVolume");
	}

	public Boolean isObrigaTempoDiurese() {
		return this.obrigaTempoDiurese;
	}

	public void setObrigaTempoDiurese(Boolean obrigaTempoDiurese) {
		this.obrigaTempoDiurese = obrigaTempoDiurese;
		this.addCampoAlterado("obrigaTempoDiurese");
	}

	public String getDescricaoMaterial() {
		return this.descricaoMaterial;
	}

	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
		this.addCampoAlterado("descricaoMaterial");
	}

	/**
	 * Builds the VO from the four key references only. Descriptive texts, storage data and flags
	 * are left out, so the result identifies a row without carrying its content.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatColetaEvtevexVO emc = new ExameMatColetaEvtevexVO();
		emc.setExame(this.exame);
		emc.setFilial(this.filial);
		emc.setLayout(this.layout);
		emc.setMatColeta(this.matColeta);

		// Returned under the AbstractThreadBean type, so callers need a cast to reach
		// ExameMatColetaEvtevexVO methods.
		return emc;
	}

}
