/*
 * Maps one row of the interfaceexmreqcomplexo table to a bean. Six object references, each
 * annotated not null, foreign key and primary key, together identify the row, and 37 further
 * columns hold text values. Every setter assigns its field and then passes that field's Java name
 * to addCampoAlterado, inherited from AbstractThreadBean, so changes are recorded by field name
 * rather than by column name. toVO turns the bean into an InterfaceExmReqComplexoVO that carries
 * only the six key references.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqComplexoVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/** Implementação Bean para InterfaceExmReqComplexo
 */
@DataBaseTable("interfaceexmreqcomplexo")
public class InterfaceExmReqComplexoBean extends AbstractThreadBean {
	
	/**
	 * Creates an empty bean with every field null; callers fill the six key fields through the
	 * setters, since each is annotated not null.
	 */
	public InterfaceExmReqComplexoBean() {}

	/**
	 * This is the first of the six key fields. The key columns fil_codigo, int_codigo, exa_codigo,
	 * mco_codigo, req_codigo and rec_codigo carry the same names in the other two beans of this
	 * package.
	 */
	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The literal passed here must stay equal to the field name filial, and the same holds for
		// each setter below.
		addCampoAlterado("filial");
	}
	
	@DataBaseField(value="int_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private InterfaceVO interfaceamento;
	
	public InterfaceVO getInterfaceamento() {
		return interfaceamento;
	}
	public void setInterfaceamento(InterfaceVO interfaceamento) {
		this.interfaceamento = interfaceamento;
		addCampoAlterado("interfaceamento");
	}
	
	/**
	 * The field is named exame although its column is exa_codigo, and the name given to
	 * addCampoAlterado follows the field, so it is exame.
	 */
	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	public ExameVO getExame() {
		return exame;
	}
	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}
	
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;
	
	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}
	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}
	
	/**
	 * requisicao and recipiente complete the six-part key, so a row with the same requisicao but a
	 * different recipiente is a separate row.
	 */
	@DataBaseField(value="req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;
	
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}
	
	@DataBaseField(value="rec_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RecipienteVO recipiente;
	
	public RecipienteVO getRecipiente() {
		return recipiente;
	}
	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
		addCampoAlterado("recipiente");
	}
	
	/**
	 * This is the first of 37 text columns, all prefixed irc_. None is marked as key or not null,
	 * so each may be null, and the values are held as String with no parsing, range check or
	 * trimming in this class.
	 */
	@DataBaseField(value="irc_pdw")
	private String pdw;
	
	public String getPdw() {
		return pdw;
	}
	public void setPdw(String pdw) {
		// Stores the value as given, even null or empty, and marks pdw changed without comparing
		// it to the previous value.
		this.pdw = pdw;
		addCampoAlterado("pdw");
	}
	
	@DataBaseField(value="irc_pct")
	private String pct;
	
	public String getPct() {
		return pct;
	}
	public void setPct(String pct) {
		this.pct = pct;
		addCampoAlterado("pct");
	}
	
	@DataBaseField(value="irc_mpv")
	private String mpv;
	
	public String getMpv() {
		return mpv;
	}
	public void setMpv(String mpv) {
		this.mpv = mpv;
		addCampoAlterado("mpv");
	}
	
	@DataBaseField(value="irc_plt")
	private String plt;
	
	public String getPlt() {
		return plt;
	}
	public void setPlt(String plt) {
		this.plt = plt;
		addCampoAlterado("plt");
	}
	
	/**
	 * retc and retp are separate columns whose names differ only in the final letter. The same c/p
	 * pairing recurs for lyac/lyap, bac/bap, eoc/eop, moc/mop, lyc/lyp, nesc/nesp, nebc/nebp,
	 * mmic/mmip, mic/mip, pmic/pmip and blc/blp, and each member has its own setter and
	 * changed-field entry.
	 */
	@DataBaseField(value="irc_retc")
	private String retc;
	
	public String getRetc() {
		return retc;
	}
	public void setRetc(String retc) {
		this.retc = retc;
		addCampoAlterado("retc");
	}
	
	@DataBaseField(value="irc_retp")
	private String retp;
	
	public String getRetp() {
		return retp;
	}
	public void setRetp(String retp) {
		this.retp = retp;
		addCampoAlterado("retp");
	}
	
	/**
	 * From here to rbc the columns stand alone rather than in c/p pairs.
	 */
	@DataBaseField(value="irc_hdw")
	private String hdw;
	
	public String getHdw() {
		return hdw;
	}
	public void setHdw(String hdw) {
		this.hdw = hdw;
		addCampoAlterado("hdw");
	}
	
	@DataBaseField(value="irc_rdw")
	private String rdw;
	
	public String getRdw() {
		return rdw;
	}
	public void setRdw(String rdw) {
		this.rdw = rdw;
		addCampoAlterado("rdw");
	}
	
	@DataBaseField(value="irc_mchc")
	private String mchc;
	
	public String getMchc() {
		return mchc;
	}
	public void setMchc(String mchc) {
		this.mchc = mchc;
		addCampoAlterado("mchc");
	}
	
	@DataBaseField(value="irc_mch")
	private String mch;
	
	public String getMch() {
		return mch;
	}
	public void setMch(String mch) {
		this.mch = mch;
		addCampoAlterado("mch");
	}
	
	@DataBaseField(value="irc_mcv")
	private String mcv;
	
	public String getMcv() {
		return mcv;
	}
	public void setMcv(String mcv) {
		this.mcv = mcv;
		addCampoAlterado("mcv");
	}
	
	@DataBaseField(value="irc_hct")
	private String hct;
	
	public String getHct() {
		return hct;
	}
	public void setHct(String hct) {
		this.hct = hct;
		addCampoAlterado("hct");
	}
	
	@DataBaseField(value="irc_hgb")
	private String hgb;
	
	public String getHgb() {
		return hgb;
	}
	public void setHgb(String hgb) {
		this.hgb = hgb;
		addCampoAlterado("hgb");
	}
	
	@DataBaseField(value="irc_rbc")
	private String rbc;
	
	public String getRbc() {
		return rbc;
	}
	public void setRbc(String rbc) {
		this.rbc = rbc;
		addCampoAlterado("rbc");
	}
	
	/**
	 * Each member of a pair is set on its own: setting lyac does not touch lyap, so a caller
	 * filling a pair must call both setters.
	 */
	@DataBaseField(value="irc_lyac")
	private String lyac;
	
	public String getLyac() {
		return lyac;
	}
	public void setLyac(String lyac) {
		this.lyac = lyac;
		addCampoAlterado("lyac");
	}
	
	@DataBaseField(value="irc_lyap")
	private String lyap;

	public String getLyap() {
		return lyap;
	}
	public void setLyap(String lyap) {
		this.lyap = lyap;
		addCampoAlterado("lyap");
	}
	
	@DataBaseField(value="irc_bac")
	private String bac;
	
	public String getBac() {
		return bac;
	}
	public void setBac(String bac) {
		this.bac = bac;
		addCampoAlterado("bac");
	}
	
	@DataBaseField(value="irc_bap")
	private String bap;
	
	public String getBap() {
		return bap;
	}
	public void setBap(String bap) {
		this.bap = bap;
		addCampoAlterado("bap");
	}
	
	@DataBaseField(value="irc_eoc")
	private String eoc;
	
	public String getEoc() {
		return eoc;
	}
	public void setEoc(String eoc) {
		this.eoc = eoc;
		addCampoAlterado("eoc");
	}
	
	@DataBaseField(value="irc_eop")
	private String eop;
	
	public String getEop() {
		return eop;
	}
	public void setEop(String eop) {
		this.eop = eop;
		addCampoAlterado("eop");
	}
	
	@DataBaseField(value="irc_moc")
	private String moc;
	
	public String getMoc() {
		return moc;
	}
	public void setMoc(String moc) {
		this.moc = moc;
		addCampoAlterado("moc");
	}
	
	@DataBaseField(value="irc_mop")
	private String mop;
	
	public String getMop() {
		return mop;
	}
	public void setMop(String mop) {
		this.mop = mop;
		addCampoAlterado("mop");
	}
	
	@DataBaseField(value="irc_lyc")
	private String lyc;
	
	public String getLyc() {
		return lyc;
	}
	public void setLyc(String lyc) {
		this.lyc = lyc;
		addCampoAlterado("lyc");
	}
	
	@DataBaseField(value="irc_lyp")
	private String lyp;
	
	public String getLyp() {
		return lyp;
	}
	public void setLyp(String lyp) {
		this.lyp = lyp;
		addCampoAlterado("lyp");
	}
	
	@DataBaseField(value="irc_nesc")
	private String nesc;
	
	public String getNesc() {
		return nesc;
	}
	public void setNesc(String nesc) {
		this.nesc = nesc;
		addCampoAlterado("nesc");
	}
	
	@DataBaseField(value="irc_nesp")
	private String nesp;
	
	public String getNesp() {
		return nesp;
	}
	public void setNesp(String nesp) {
		this.nesp = nesp;
		addCampoAlterado("nesp");
	}
	
	@DataBaseField(value="irc_nebc")
	private String nebc;
	
	public String getNebc() {
		return nebc;
	}
	public void setNebc(String nebc) {
		this.nebc = nebc;
		addCampoAlterado("nebc");
	}
	
	@DataBaseField(value="irc_nebp")
	private String nebp;
	
	public String getNebp() {
		return nebp;
	}
	public void setNebp(String nebp) {
		this.nebp = nebp;
		addCampoAlterado("nebp");
	}
	
	@DataBaseField(value="irc_mmic")
	private String mmic;
	
	public String getMmic() {
		return mmic;
	}
	public void setMmic(String mmic) {
		this.mmic = mmic;
		addCampoAlterado("mmic");
	}
	
	@DataBaseField(value="irc_mmip")
	private String mmip;
	
	public String getMmip() {
		return mmip;
	}
	public void setMmip(String mmip) {
		this.mmip = mmip;
		addCampoAlterado("mmip");
	}
	
	@DataBaseField(value="irc_mic")
	private String mic;
	
	public String getMic() {
		return mic;
	}
	public void setMic(String mic) {
		this.mic = mic;
		addCampoAlterado("mic");
	}
	
	@DataBaseField(value="irc_mip")
	private String mip;
	
	public String getMip() {
		return mip;
	}
	public void setMip(String mip) {
		this.mip = mip;
		addCampoAlterado("mip");
	}
	
	@DataBaseField(value="irc_pmic")
	private String pmic;
	
	public String getPmic() {
		return pmic;
	}
	public void setPmic(String pmic) {
		this.pmic = pmic;
		addCampoAlterado("pmic");
	}
	
	@DataBaseField(value="irc_pmip")
	private String pmip;
	
	public String getPmip() {
		return pmip;
	}
	public void setPmip(String pmip) {
		this.pmip = pmip;
		addCampoAlterado("pmip");
	}
	
	@DataBaseField(value="irc_blc")
	private String blc;
	
	public String getBlc() {
		return blc;
	}
	public void setBlc(String blc) {
		this.blc = blc;
		addCampoAlterado("blc");
	}
	
	@DataBaseField(value="irc_blp")
	private String blp;
	
	public String getBlp() {
		return blp;
	}
	public void setBlp(String blp) {
		this.blp = blp;
		addCampoAlterado("blp");
	}
	
	@DataBaseField(value="irc_wbc")
	private String wbc;
	
	public String getWbc() {
		return wbc;
	}
	public void setWbc(String wbc) {
		this.wbc = wbc;
		addCampoAlterado("wbc");
	}

	@Override
	public AbstractThreadBean toVO() {
		// Builds a new VO and sets only the six key references on it. None of the 37 text columns,
		// pdw through wbc, is set, so the VO holds whatever defaults its own class gives those
		// fields.
		InterfaceExmReqComplexoVO erc = new InterfaceExmReqComplexoVO();
		erc.setExame(this.exame);
		erc.setFilial(this.filial);
		erc.setInterfaceamento(this.interfaceamento);
		erc.setMatColeta(this.matColeta);
		erc.setRecipiente(this.recipiente);
		erc.setRequisicao(this.requisicao);
		
		// The result is returned as AbstractThreadBean, so callers that need VO-specific methods
		// must cast it to InterfaceExmReqComplexoVO.
		return erc;
	}
	
}
