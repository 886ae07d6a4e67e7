/*
 * Maps rows of the examelayoutmetodo table, whose key widens the examelayout key with a met_codigo
 * column. The nine key fields are the four object keys, the four ela_ age columns, and
 * metodologia, each marked primary key, foreign key and not null. The four ela_ columns use the
 * same column names as ExameLayoutBean. The five elm_ strings are plain columns. Every setter
 * stores its value and then calls the inherited addCampoAlterado with the field's own name. toVO
 * copies only the key fields into an ExameLayoutMetodoVO.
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
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("examelayoutmetodo")
public class ExameLayoutMetodoBean extends AbstractThreadBean {
	
	/**
	 * filial, exame, layout and matColeta use the same four key columns as ExameLayoutBean, though
	 * layout is declared before matColeta here.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull	
	private FilialVO filial;
	
	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull	
	private ExameVO exame;
	
	@DataBaseField("lay_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull	
	private LayoutVO layout;
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;
	
	/**
	 * These age columns belong to the key in this table. Their Java names idadeInicial and
	 * idadeInicioTipo differ from idadeIni and idadeIniTipo in ExameLayoutBean, although the
	 * column names ela_idadeini and ela_idadeinitipo are the same.
	 */
	@DataBaseField("ela_idadeini")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer idadeInicial;
	
	@DataBaseField("ela_idadefim")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer idadeFim;
	
	@DataBaseField("ela_idadeinitipo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private String idadeInicioTipo;
	
	@DataBaseField("ela_idadefimtipo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private String idadeFimTipo;
	
	/**
	 * met_codigo is the only key column this table adds to the eight it shares with examelayout,
	 * so two rows with the same layout key differ by methodology.
	 */
	@DataBaseField("met_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MetodologiaVO metodologia;
	
	/**
	 * The five elm_ columns, from formato through mapa, have no key or not-null annotation, and
	 * toVO does not copy any of them.
	 */
	@DataBaseField("elm_formato")
	private String formato;
	
	@DataBaseField("elm_normal")
	private String normal;
	
	@DataBaseField("elm_exportartexto")
	private String exportarTexto;
	
	@DataBaseField("elm_dadosbrutos")
	private String dadosBrutos;

	@DataBaseField("elm_mapa")
	private String mapa;	
	
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Assigns the field first and then records it with addCampoAlterado. In every setter of this
	 * class the string passed equals the Java field name, not the column name; for example,
	 * setMatColeta passes "matColeta" rather than "mco_codigo".
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public LayoutVO getLayout() {
		return layout;
	}

	public void setLayout(LayoutVO layout) {
		this.layout = layout;
		addCampoAlterado("layout");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	public Integer getIdadeInicial() {		
		return idadeInicial;
	}

	public void setIdadeInicial(Integer idadeInicial) {
		this.idadeInicial = idadeInicial;
		addCampoAlterado("idadeInicial");
	}

	public Integer getIdadeFim() {
		return idadeFim;
	}

	public void setIdadeFim(Integer idadeFim) {
		this.idadeFim = idadeFim;
		addCampoAlterado("idadeFim");
	}

	public String getIdadeInicioTipo() {
		return idadeInicioTipo;
	}

	public void setIdadeInicioTipo(String idadeInicioTipo) {
		this.idadeInicioTipo = idadeInicioTipo;
		addCampoAlterado("idadeInicioTipo");
	}

	public String getIdadeFimTipo() {
		return idadeFimTipo;
	}

	public void setIdadeFimTipo(String idadeFimTipo) {
		this.idadeFimTipo = idadeFimTipo;
		addCampoAlterado("idadeFimTipo");
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
		addCampoAlterado("metodologia");
	}
	
	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
		addCampoAlterado("formato");
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
		addCampoAlterado("normal");
	}

	public String getExportarTexto() {
		return exportarTexto;
	}

	public void setExportarTexto(String exportarTexto) {
		this.exportarTexto = exportarTexto;
		addCampoAlterado("exportarTexto");
	}

	/**
	 * Creates an ExameLayoutMetodoVO and copies the nine key fields into it. The order of the
	 * calls does not matter, since each one sets a separate property. The declared return type
	 * AbstractThreadBean requires ExameLayoutMetodoVO to extend it.
	 */
	@Override
	public AbstractThreadBean toVO() {
		
		ExameLayoutMetodoVO elm = new ExameLayoutMetodoVO();
		elm.setExame(exame);
		elm.setFilial(filial);
		elm.setIdadeFim(idadeFim);
		elm.setIdadeFimTipo(idadeFimTipo);
		elm.setIdadeInicial(idadeInicial);
		elm.setIdadeInicioTipo(idadeInicioTipo);
		elm.setLayout(layout);
		elm.setMatColeta(matColeta);
		elm.setMetodologia(metodologia);
		
		return elm;
	}

	/**
	 * The accessors for dadosBrutos and mapa come after toVO but follow the same
	 * assign-then-addCampoAlterado pattern as the other setters.
	 */
	public String getDadosBrutos() {
		return dadosBrutos;
	}

	public void setDadosBrutos(String dadosBrutos) {
		this.dadosBrutos = dadosBrutos;
		addCampoAlterado("dadosBrutos");
	}

	public String getMapa() {
		return mapa;
	}

	public void setMapa(String mapa) {
		this.mapa = mapa;
		addCampoAlterado("mapa");
	}	

}
