/*
 * Holds one row of a recoleta requisitions report and shares its data through the map exposed by
 * getDados and setDados. Values are stored as Object, so each reader must cast to the type it
 * expects. A key that is missing yields null from HashMap.get.
 */
package evtevex.model.vo.relatorio;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class RelatorioRequisicoesRecoletaVO {

	/**
	 * Starts as an empty map, so a new instance never returns null from getDados; that holds only
	 * until setDados is called with null.
	 */
	private HashMap<String, Object> dados = new HashMap<String, Object>();

	private int codigoRequisicao;
	/**
	 * Date-only values use java.util.Date, instants use java.sql.Timestamp and times of day use
	 * java.sql.Time.
	 */
	private Date dataRequisicao;
	private Timestamp dataEntregaExameRequisicao;
	private String codigoRequisicaoComCodigoExame;
	private Timestamp dataColetaExameRequisicao;
	private Date dataFaturaRequisicao;
	private boolean urgenteRequisicao;
	private Date dataEntregaRequisicao;
	private String dadosClinicosRequisicao;
	private String notaCaixaRequisicao;
	private String observacaoRequisicao;
	private String totalPagoRequisicao;
	private String totalRequisicao;
	private String totalTaxaRequisicao;
	private Time horaEntregaRequisicao;
	private Time horaFaturaRequisicao;
	private Time horaRequisicao;
	private boolean gestanteRequisicao;
	private Date dumRequisicao;
	private String matriculaRequisicao;
	private String anomesIdadeRequisicao;
	private int idadeRequisicao;
	private boolean avisarPacienteRequisicao;
	private String senhaWebRequisicao;
	private String titularRequisicao;
	private String alturaRequisicao;
	private String pesoRequisicao;
	private String valorAcrescimoRequisicao;
	private String percentualAcrescimoRequisicao;
	private String valorDescontoRequisicao;
	private String percentualDescontoRequisicao;
	private boolean coletadoRequisicao;
	private Date dataAberturaRequisicao;
	private boolean neonatoRequisicao;
	private Date validadeGuiaRequisicao;
	private String guiaRequisicao;
	private boolean imprimirSeparadoRequisicao;
	private String quartoRequisicao;
	private String leitoRequisicao;
	private String motivoRecoleta;
	private String codigoAla;
	private String descricaoAla;
	private String situacaoExameRequisicao;
	private String entregueParaExameRequisicao;
	private Timestamp dataAssinaturaExameRequisicao;
	private Timestamp dataDigitacaoExameRequisicao;
	private Timestamp dataEntregueExameRequisicao;
	private Timestamp dataImpressaoExameRequisicao;
	private Timestamp dataFaturaExameRequisicao;
	private String valorTotalExameRequisicao;
	private String valorFaturaExameRequisica;
	private String valorExameRequisicao;
	private String valorCustoSimplesExameAtual;
	private String valorCustosSimplesExameHistorico;
	private String valorCHExameExameRequisicaoOriginal;
	private String valorCHExameExameRequisicao;
	private boolean materialExternoExameRequisica;
	private boolean interfaceadoExameRequisicao;
	private String loteReagenteExameRequisicao;
	private String quantidadeReagenteExameRequisicao;
	private String valorCHExameRequisicaoOriginal;
	private String valorCHExameRequisicao;
	private String valorMaterialExameRequisicao;
	private String valorPagoBalcaoExameRequisica;
	private Timestamp dataImpressaoMapaExameRequisicao;
	private String codigoAutorizacaoExameRequisicao;
	private Timestamp dataInsercaoExameRequisicao;
	private String observacaoExameRequisicao;

	/**
	 * Returns the live map, not a copy, so puts and removes made by the caller change this
	 * object's data directly.
	 */
	public HashMap<String, Object> getDados() {
		return dados;
	}

	/**
	 * Keeps the caller's map by reference and drops the previous one; later changes made through
	 * either reference are seen by both.
	 */
	public void setDados(HashMap<String, Object> dados) {
		this.dados = dados;
	}

}
