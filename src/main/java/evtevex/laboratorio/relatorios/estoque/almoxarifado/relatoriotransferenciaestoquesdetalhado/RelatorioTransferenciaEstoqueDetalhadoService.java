/*
 * Builds the grid model for the detailed stock-transfer report. The caller first sets the filter
 * fields, then calls modeloPreenchido, which copies those filters into the DAO, runs its query and
 * turns each result row into a model line. Rows that repeat the same transfer and material are
 * dropped. Afterwards getModelo returns the filled model. Each call replaces the previous model.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado.relatoriotransferenciaestoquesdetalhado;

import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.ModeloGridTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioTransferenciaEstoqueDetalhadoService {

	/**
	 * Each name here is both a model column name and a result-set column label, so the query must
	 * return a column with every one of these labels or getObject throws SQLException.
	 */
	private final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{ 
	    "codigoMaterial", 
		"descricaoMaterial",
		"observacaoMaterial",
		"inativoMaterial",
		"codigoUnidadeMedida",
		"descricaoUnidadeMedida",
		"valorUltimaCompraMaterial",
		"dataUltimaCompraMaterial",
		"codigoCelulaDestino",
		"codigoCelulaOrigem",
		"descricaoCelulaDestino",
		"descricaoCelulaOrigem",
		"inativaCelulaOrigem",
		"inativaCelulaDestino",
		"baixaAutomaticaCelulaDestino",
		"baixaAutomaticaCelulaOrigem",
		"codigoTransferencia",
		"dataHoraTransferencia",
		"codigoUsuarioTransferencia",
		"quantidadeTransferencia",
		"totalPeps",
		"totalUeps",
		"totalCmc",
		"quantidadeTransferenciaLote",
		"codigoLote",
		"numeroLote",
		"dataLote",
		"validadeLote"
	});

	/**
	 * One DAO per service, so the filters written by definirFiltrosSelecionadosPeloUsuario stay on
	 * it between calls.
	 */
	private final RelatorioTransferenciaEstoqueDetalhadoDao dao = new RelatorioTransferenciaEstoqueDetalhadoDao();

	private String[] filiaisSelecionadas;
	private String[] celulasOrigemSelecionadas;
	private String[] celulasDestinoSelecionadas;
	private String[] materiaisSelecionados;
	private String[] tiposMateriaisSelecionados;
	private String dataInicialInformada;
	private String dataFinalInformada;

	/**
	 * Null until modeloPreenchido runs the first time.
	 */
	private ModeloGridTable modelo;

	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		return this.dao.getLayoutRelatorio(codigoModuloAcesso);
	}

	/**
	 * Returns true when the query gave at least one row and false when it gave none; the model is
	 * created before the query either way, so it is empty, not null, after a call with no rows.
	 */
	public boolean modeloPreenchido() throws SQLException {
		// The filters must reach the DAO before recuperarDados, or the query runs with whatever
		// the DAO held before.
		definirFiltrosSelecionadosPeloUsuario();
		modelo = new ModeloGridTable(campos);
		ResultSet resultadoConsulta = dao.recuperarDados();

		// Maps a transfer code to the material codes already added for it; it lives only for this
		// call, so duplicates are detected only within one run.
		Map<Integer, List<Integer>> adicionados = new HashMap<Integer, List<Integer>>();
		
		if (resultadoConsulta.next()) {
			do {
				// The helper returns the same map it was given, so this putAll copies the map onto
				// itself.
				adicionados.putAll(converterRegistroParaModelo(resultadoConsulta, adicionados));
			} while (resultadoConsulta.next());
			return true;
		}

		return false;
	}

	/**
	 * Adds one result row to the model unless its transfer and material pair is already recorded,
	 * and returns the tracking map.
	 */
	private Map<Integer, List<Integer>> converterRegistroParaModelo(ResultSet resultadoConsulta,
			Map<Integer, List<Integer>> codMaterialColumn) throws SQLException {

		Object[] o = new Object[campos.length];
			for (int i = 0; i < campos.length; i++) {
				// findColumn gives the model position for each name, so the array follows the
				// model's column order rather than the order of campos.
				o[modelo.findColumn(campos[i])] = resultadoConsulta.getObject(campos[i]);
				
			}
			// ignora registros repetidos da mesma transferencia e material
			if (!codMaterialColumn.isEmpty() && codMaterialColumn.containsKey(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoTransferencia")))) {
				if(codMaterialColumn.get(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoTransferencia"))).contains(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoMaterial")))){
					return codMaterialColumn;
				}else if (codMaterialColumn.containsKey(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoTransferencia"))) && codMaterialColumn.get(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoTransferencia"))).contains(resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoMaterial")))){
					return codMaterialColumn;
				}
			}
			// Replaces the list for this transfer with a one-element list holding only the current
			// material. With rows (T1,M1), (T1,M2), (T1,M1), the third row is added again because
			// the list is [M2] by then. Both columns must hold Integer values, or the cast throws
			// ClassCastException.
			codMaterialColumn.put((Integer) resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoTransferencia")),Arrays.asList((Integer) resultadoConsulta.getObject(resultadoConsulta.findColumn("codigoMaterial"))));	
		
		modelo.addLine(o);
		return codMaterialColumn;
	}
	
	private void definirFiltrosSelecionadosPeloUsuario() {
		dao.setCelulasDestinoSelecionadas(this.celulasDestinoSelecionadas);
		dao.setCelulasOrigemSelecionadas(this.celulasOrigemSelecionadas);
		dao.setDataFinalInformada(this.dataFinalInformada);
		dao.setDataInicialInformada(this.dataInicialInformada);
		dao.setFiliaisSelecionadas(this.filiaisSelecionadas);
		dao.setMateriaisSelecionados(this.materiaisSelecionados);
		dao.setTiposMateriaisSelecionados(this.tiposMateriaisSelecionados);
	}

	public String[] getCampos() {
		return campos;
	}

	public String[] getFiliaisSelecionadas() {
		return filiaisSelecionadas;
	}

	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}

	public String[] getCelulasOrigemSelecionadas() {
		return celulasOrigemSelecionadas;
	}

	public void setCelulasOrigemSelecionadas(String[] celulasOrigemSelecionadas) {
		this.celulasOrigemSelecionadas = celulasOrigemSelecionadas;
	}

	public String[] getCelulasDestinoSelecionadas() {
		return celulasDestinoSelecionadas;
	}

	public void setCelulasDestinoSelecionadas(String[] celulasDestinoSelecionadas) {
		this.celulasDestinoSelecionadas = celulasDestinoSelecionadas;
	}

	public String[] getMateriaisSelecionados() {
		return materiaisSelecionados;
	}

	public void setMateriaisSelecionados(String[] materiaisSelecionados) {
		this.materiaisSelecionados = materiaisSelecionados;
	}

	public String[] getTiposMateriaisSelecionados() {
		return tiposMateriaisSelecionados;
	}

	public void setTiposMateriaisSelecionados(String[] tiposMateriaisSelecionados) {
		this.tiposMateriaisSelecionados = tiposMateriaisSelecionados;
	}

	public String getDataInicialInformada() {
		return dataInicialInformada;
	}

	public void setDataInicialInformada(String dataInicialInformada) {
		this.dataInicialInformada = dataInicialInformada;
	}

	public String getDataFinalInformada() {
		return dataFinalInformada;
	}

	public void setDataFinalInformada(String dataFinalInformada) {
		this.dataFinalInformada = dataFinalInformada;
	}

	public ModeloGridTable getModelo() {
		return this.modelo;
	}
}
