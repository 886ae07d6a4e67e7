/*
 * Carries a flat set of request, payer, billing, plan and exam values with plain getters and
 * setters, plus read-only getters that turn some of them into display strings through Tipos and
 * Funcoes. No method validates a field or derives one field from another: totals, paid amounts,
 * balances and percentages are each stored as given, so whoever fills the object must keep them
 * consistent. Two accessor pairs use names that differ from their backing fields. The two Date
 * getters for card validity and repasse guide validity swap the stored Date for a copy on each
 * read.
 */
package evtevex.model.vo.recepcao;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;

import java.util.Date;

public class PendenciasPacienteVO {
	
	
	/**
	 * Primitive int, double and boolean fields start at 0, 0.0 and false, so an unset code or
	 * amount cannot be told apart from a real zero; String and Date fields start as null.
	 */
	private int codigoFilial;
	private int codigoRequisicao;
	private String usuario;
	private Date dataRequisicao;
	private Date dataEntregaRequisicao;
	private String guiaSituacaoRequisicao;
	private String medicoRequisicao;
	private String convenioRequisicao;
	private String destinoRequisicao;
	private double valorTotalRequisicao;
	private double valorPagoRequisicao;
	/**
	 * Stored on its own: nothing here computes it from valorTotalRequisicao and
	 * valorPagoRequisicao, so after changing either of those the caller must set this too. For
	 * example, setting total 150.00 and paid 100.00 leaves the balance at whatever was last set,
	 * not 50.00.
	 */
	private double saldoDevedorRequisicao;
	private String guiaRequisicao;
	private String guiaPrincipalRequisicao;
	/**
	 * deveGuiaRequisicao, deveGuiaRepasse and deveGuiaExame are three separate flags, and none of
	 * them is derived from the others.
	 */
	private boolean deveGuiaRequisicao;
	private int codigoPaciente;
	private String nomePagador;
	private String cpfPagador;
	private String notaCaixa;
	private double vlrExames;
	private double vlrMateriais;
	/**
	 * desconto and vlrDesconto, and likewise acrescimo and vlrAcrescimo, are independent doubles;
	 * setting one never updates the other.
	 */
	private double desconto;
	private double vlrDesconto;
	private double acrescimo;
	private double vlrAcrescimo;
	private double totalTaxa;
	/**
	 * Read and written only through getGuiaPrincipalRepasse and setGuiaPrincipalRepasse, so code
	 * that looks properties up by name sees guiaPrincipalRepasse, not guiaPrincipal.
	 */
	private String guiaPrincipal;
	private String guiaRepasse;
	private String matriculaRepasse;
	private boolean deveGuiaRepasse;
	private Date validadeCarteira;
	/**
	 * Exposed as the property validadeGuiaRepasse through getValidadeGuiaRepasse and
	 * setValidadeGuiaRepasse; no accessor uses the name validadeGuia.
	 */
	private Date validadeGuia;
	private String nomePlanoRepasse;
	private int codigoConvenio;
	private String codigoExame;
	private String descricaoExame;
	private String situacaoExame;
	private String guiaExame;
	private int codigoMaterialExame;
	private String abreviaturaMaterialExame;
	private int qntPorGuiaExame;
	/**
	 * These are booleans, unlike dataGuiaExame and dataValidadeGuiaExame below, which hold the
	 * actual Dates; the two pairs are set independently.
	 */
	private boolean codigoGuiaExame;
	private boolean validadeGuiaExame;
	private Date dataGuiaExame;
	private Date dataValidadeGuiaExame;
	private boolean deveGuiaExame;
	
	
	public int getCodigoFilial() {
		return codigoFilial;
	}
	public void setCodigoFilial(int codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	public int getCodigoRequisicao() {
		return codigoRequisicao;
	}
	public void setCodigoRequisicao(int codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public Date getDataRequisicao() {
		return dataRequisicao;
	}
	public void setDataRequisicao(Date dataRequisicao) {
		this.dataRequisicao = dataRequisicao;
	}
	public Date getDataEntregaRequisicao() {
		return dataEntregaRequisicao;
	}
	public void setDataEntregaRequisicao(Date dataEntregaRequisicao) {
		this.dataEntregaRequisicao = dataEntregaRequisicao;
	}
	public String getGuiaSituacaoRequisicao() {
		return guiaSituacaoRequisicao;
	}
	public void setGuiaSituacaoRequisicao(String guiaSituacaoRequisicao) {
		this.guiaSituacaoRequisicao = guiaSituacaoRequisicao;
	}
	public String getMedicoRequisicao() {
		return medicoRequisicao;
	}
	public void setMedicoRequisicao(String medicoRequisicao) {
		this.medicoRequisicao = medicoRequisicao;
	}
	public String getConvenioRequisicao() {
		return convenioRequisicao;
	}
	public void setConvenioRequisicao(String convenioRequisicao) {
		this.convenioRequisicao = convenioRequisicao;
	}
	public String getDestinoRequisicao() {
		return destinoRequisicao;
	}
	public void setDestinoRequisicao(String destinoRequisicao) {
		this.destinoRequisicao = destinoRequisicao;
	}
	public double getValorTotalRequisicao() {
		return valorTotalRequisicao;
	}
	public void setValorTotalRequisicao(double valorTotalRequisicao) {
		this.valorTotalRequisicao = valorTotalRequisicao;
	}
	public double getValorPagoRequisicao() {
		return valorPagoRequisicao;
	}
	public void setValorPagoRequisicao(double valorPagoRequisicao) {
		this.valorPagoRequisicao = valorPagoRequisicao;
	}
	public double getSaldoDevedorRequisicao() {
		return saldoDevedorRequisicao;
	}
	public void setSaldoDevedorRequisicao(double saldoDevedorRequisicao) {
		this.saldoDevedorRequisicao = saldoDevedorRequisicao;
	}
	public String getGuiaRequisicao() {
		return guiaRequisicao;
	}
	public void setGuiaRequisicao(String guiaRequisicao) {
		this.guiaRequisicao = guiaRequisicao;
	}
	public String getGuiaPrincipalRequisicao() {
		return guiaPrincipalRequisicao;
	}
	public void setGuiaPrincipalRequisicao(String guiaPrincipalRequisicao) {
		this.guiaPrincipalRequisicao = guiaPrincipalRequisicao;
	}
	public boolean isDeveGuiaRequisicao() {
		return deveGuiaRequisicao;
	}
	public void setDeveGuiaRequisicao(boolean deveGuiaRequisicao) {
		this.deveGuiaRequisicao = deveGuiaRequisicao;
	}
	public int getCodigoPaciente() {
		return codigoPaciente;
	}
	public void setCodigoPaciente(int codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}
	public String getNomePagador() {
		return nomePagador;
	}
	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
	}
	public String getCpfPagador() {
		return cpfPagador;
	}
	public void setCpfPagador(String cpfPagador) {
		this.cpfPagador = cpfPagador;
	}
	public String getNotaCaixa() {
		return notaCaixa;
	}
	public void setNotaCaixa(String notaCaixa) {
		this.notaCaixa = notaCaixa;
	}
	public double getVlrExames() {
		return vlrExames;
	}
	public void setVlrExames(double vlrExames) {
		this.vlrExames = vlrExames;
	}
	public double getVlrMateriais() {
		return vlrMateriais;
	}
	public void setVlrMateriais(double vlrMateriais) {
		this.vlrMateriais = vlrMateriais;
	}
	public double getDesconto() {
		return desconto;
	}
	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}
	public double getVlrDesconto() {
		return vlrDesconto;
	}
	public void setVlrDesconto(double vlrDesconto) {
		this.vlrDesconto = vlrDesconto;
	}
	public double getAcrescimo() {
		return acrescimo;
	}
	public void setAcrescimo(double acrescimo) {
		this.acrescimo = acrescimo;
	}
	public double getVlrAcrescimo() {
		return vlrAcrescimo;
	}
	public void setVlrAcrescimo(double vlrAcrescimo) {
		this.vlrAcrescimo = vlrAcrescimo;
	}
	public double getTotalTaxa() {
		return totalTaxa;
	}
	public void setTotalTaxa(double totalTaxa) {
		this.totalTaxa = totalTaxa;
	}
	public String getGuiaPrincipalRepasse() {
		return guiaPrincipal;
	}
	public void setGuiaPrincipalRepasse(String guiaPrincipal) {
		this.guiaPrincipal = guiaPrincipal;
	}
	public String getGuiaRepasse() {
		return guiaRepasse;
	}
	public void setGuiaRepasse(String guiaRepasse) {
		this.guiaRepasse = guiaRepasse;
	}
	public String getMatriculaRepasse() {
		return matriculaRepasse;
	}
	public void setMatriculaRepasse(String matriculaRepasse) {
		this.matriculaRepasse = matriculaRepasse;
	}
	public boolean isDeveGuiaRepasse() {
		return deveGuiaRepasse;
	}
	public void setDeveGuiaRepasse(boolean deveGuiaRepasse) {
		this.deveGuiaRepasse = deveGuiaRepasse;
	}
	/**
	 * When Funcoes.objectIsNull reports the field as set, a new Date with the same millisecond
	 * value replaces the stored one before it is returned. The caller therefore gets the instance
	 * this object now holds, and each call swaps in a fresh one; a null field comes back as null.
	 */
	public Date getValidadeCarteira() {
		if(!Funcoes.objectIsNull(validadeCarteira))
			validadeCarteira = new Date(validadeCarteira.getTime());
		
		return validadeCarteira;
	}
	/**
	 * Stores the reference passed in without copying it, unlike the getter, which replaces it on
	 * the next read.
	 */
	public void setValidadeCarteira(Date validadeCarteira) {
		this.validadeCarteira = validadeCarteira;
	}
	/**
	 * Applies the same read-time copy as getValidadeCarteira, here to the validadeGuia field.
	 */
	public Date getValidadeGuiaRepasse() {
		
		if(!Funcoes.objectIsNull(validadeGuia))
			validadeGuia = new Date(validadeGuia.getTime());
		
		return validadeGuia;
	}
	public void setValidadeGuiaRepasse(Date validadeGuia) {
		this.validadeGuia = validadeGuia;
	}
	public String getNomePlanoRepasse() {
		return nomePlanoRepasse;
	}
	public void setNomePlanoRepasse(String nomePlanoRepasse) {
		this.nomePlanoRepasse = nomePlanoRepasse;
	}
	public int getCodigoConvenio() {
		return codigoConvenio;
	}
	public void setCodigoConvenio(int codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}
	public String getCodigoExame() {
		return codigoExame;
	}
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	public String getDescricaoExame() {
		return descricaoExame;
	}
	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
	}
	public String getSituacaoExame() {
		return situacaoExame;
	}
	public void setSituacaoExame(String situacaoExame) {
		this.situacaoExame = situacaoExame;
	}
	public String getGuiaExame() {
		return guiaExame;
	}
	public void setGuiaExame(String guiaExame) {
		this.guiaExame = guiaExame;
	}
	public int getCodigoMaterialExame() {
		return codigoMaterialExame;
	}
	public void setCodigoMaterialExame(int codigoMaterialExame) {
		this.codigoMaterialExame = codigoMaterialExame;
	}
	public String getAbreviaturaMaterialExame() {
		return abreviaturaMaterialExame;
	}
	public void setAbreviaturaMaterialExame(String abreviaturaMaterialExame) {
		this.abreviaturaMaterialExame = abreviaturaMaterialExame;
	}
	public int getQntPorGuiaExame() {
		return qntPorGuiaExame;
	}
	public void setQntPorGuiaExame(int qntPorGuiaExame) {
		this.qntPorGuiaExame = qntPorGuiaExame;
	}
	public boolean isCodigoGuiaExame() {
		return codigoGuiaExame;
	}
	public void setCodigoGuiaExame(boolean codigoGuiaExame) {
		this.codigoGuiaExame = codigoGuiaExame;
	}
	public boolean isValidadeGuiaExame() {
		return validadeGuiaExame;
	}
	public void setValidadeGuiaExame(boolean validadeGuiaExame) {
		this.validadeGuiaExame = validadeGuiaExame;
	}
	/**
	 * Returns the stored Date directly, without the copy step used by getValidadeCarteira and
	 * getValidadeGuiaRepasse.
	 */
	public Date getDataGuiaExame() {
		return dataGuiaExame;
	}
	public void setDataGuiaExame(Date dataGuiaExame) {
		this.dataGuiaExame = dataGuiaExame;
	}
	public Date getDataValidadeGuiaExame() {
		return dataValidadeGuiaExame;
	}
	public void setDataValidadeGuiaExame(Date dataValidadeGuiaExame) {
		this.dataValidadeGuiaExame = dataValidadeGuiaExame;
	}
	public boolean isDeveGuiaExame() {
		return deveGuiaExame;
	}
	public void setDeveGuiaExame(boolean deveGuiaExame) {
		this.deveGuiaExame = deveGuiaExame;
	}

	/**
	 * Builds the display value for situacaoExame through Tipos.tipoSituacaoExame; there is no
	 * matching setter, and each call reads the current raw value.
	 */
	public String getSituacaoExameFormatada() {
		return Tipos.tipoSituacaoExame(situacaoExame);
	}
	/**
	 * Formats the raw dates through Funcoes.formataData on every call with nothing cached, so a
	 * later setDataRequisicao or setDataEntregaRequisicao shows up at once.
	 */
	public String getDataRequisicaoFormatada() {
		return Funcoes.formataData(dataRequisicao);
	}
	public String getDataEntregaRequisicaoFormatada() {
		return Funcoes.formataData(dataEntregaRequisicao);
	}
	/**
	 * Money values go through Funcoes.formataDecimal with 2 as the second argument. The three
	 * formatted getters read the stored doubles, so the balance shown comes from
	 * saldoDevedorRequisicao, not from total minus paid.
	 */
	public String getValorTotalRequisicaoFormatada() {
		return Funcoes.formataDecimal(valorTotalRequisicao, 2);
	}
	public String getValorPagoRequisicaoFormatada() {
		return Funcoes.formataDecimal(valorPagoRequisicao, 2);
	}
	public String getSaldoDevedorRequisicaoFormatada() {
		return Funcoes.formataDecimal(saldoDevedorRequisicao, 2);
	}	
}
