/*
 * Holds the report's filter selections, forwards them to the DAO and turns the query result into a
 * ModeloGridTable whose columns are a fixed field list. Callers set the filters, then call
 * modeloPreenchido. That pushes the filters to the DAO, creates a fresh model and fills it row by
 * row, so getModelo reflects only the last call. Most values are read by field name from the
 * result set. Address-type fields are translated, multi-guide codes come from a second DAO call
 * per row, and fields the query lacks stay null.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento.relatoriorequisicoesconferidas;

import evtevex.comum.Tipos;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.ModeloGridTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class RelatorioRequisicoesConferidasService {
	
	/**
	 * Order matters: it fixes both the model's column order and the position of each value in
	 * every row array. Each name is also looked up as a result-set column label, except
	 * codigosMultiGuias, which is computed.
	 */
	private final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codRequisicao",
	        "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
	        "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao", "totalRequisicao", "totalTaxaRequisicao",
	        "horaEntregaRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
	        "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao", "avisarPacienteRequisicao",
	        "senhaWebRequisicao", "titularRequisicao", "alturaRequisicao", "pesoRequisicao", "valorAcrescimoRequisicao",
	        "percentualAcrescimoRequisicao", "valorDescontoRequisicao", "percentualDescontoRequisicao", "coletadoRequisicao",
	        "dataAberturaRequisicao", "neonatoRequisicao", "validadeGuiaRequisicao", "guiaRequisicao",
	        "tipoUltimoPagamentoRequisicao", "complementoDestinoRequisicao", "quartoRequisicao", "leitoRequisicao",
	        "situacaoExameRequisicao", "entregueParaExameRequisicao", "dataAssinaturaExameRequisicao",
	        "dataDigitacaoExameRequisicao", "dataColeta", "dataEntregueExameRequisicao", "dataRecoletaExameRequisicao",
	        "motivoRecoletaExameRequisicao", "dataRepeticaoExameRequisicao", "dataEtiquetaTriagemExameRequisicao",
	        "naoFaturarExameRequisicao", "urgenteExameRequisicao", "dataImpressaoExameRequisicao",
	        "dataFaturaExameRequisicao", "valorTotalExameRequisicao", "valorFaturarExameRequisicao", "valorExame",
	        "valorCHExameExameRequisicaoOriginal", "valorCHExameExameRequisicao", "materialExternoExameRequisicao",
	        "dataEntregaExameRequisicao", "interfaceadoExameRequisicao", "loteReagenteExameRequisicao",
	        "quantidadeReagenteExameRequisicao", "valorCHExameRequisicaoOriginal", "valorCHExameRequisicao",
	        "valorMaterialExameRequisicao", "valorPagoBalcaoExameRequisicao", "dataImpressaoMapaExameRequisicao",
	        "codigoAutorizacaoExameRequisicao", "dataInsercaoExameRequisicao", "observacaoExameRequisicao",
	        "dataCortesiaExameRequisicao", "serialReagenteExameRequisicao", "autorizarExameRequisicao",
	        "tempoJejumExameRequisicao", "descricaoMaterialInformadoExameRequisicao",
	        "observacaoPrazoCarenciaExameRequisicao", "deveGuiaRequisicao", "deveGuiaExameRequisicao",
	        "dataGuiaExameRequisicao", "numeroGuia", "validadeGuia", "avisarPacienteExameRequisicao", "codigosMultiGuias",
	        "codigoUsuarioRequisicao", "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao",
	        "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino", "impressoraDestino", "naoImprimirDestino",
	        "cepDestino", "complementoDestino", "enderecoDestino", "foneDestino", "enviarWebDestino",
	        "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoColeta", "descricaoColeta",
	        "complementoColeta", "cepColeta", "enderecoColeta", "foneColeta", "codigoCidadeColeta", "descricaoCidadeColeta",
	        "estadoCidadeColeta", "codigoSetor", "descricaoSetor", "responsavelSetor", "siglaSetor", "corSetor",
	        "codigoUsuarioSetor", "nomeUsuarioSetor", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
	        "cnpjConvenio", "observacaoConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio",
	        "habilitarDescontoConvenio", "normaConvenio", "multaConvenio", "moraConvenio", "faturarFiliaisConvenio",
	        "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio",
	        "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
	        "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio",
	        "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio",
	        "complementoConvenio", "enderecoConvenio", "numeroEnderecoConvenio", "tipoLogradouroConvenio",
	        "numeroEnderecoCobrancaConvenio", "tipoLogradouroCobrancaConvenio", "cepCobrancaConvenio",
	        "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio",
	        "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio",
	        "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio",
	        "percentualAcrescimoConvenio", "obrigaValidadeGuiaConvenio", "proibidoWebConvenio", "diasValidadeGuia",
	        "obrigaGuiaConvenio", "cobrarMateriaisConvenio", "ordemFaturaConvenio", "codigoCidadeConvenio",
	        "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoUsuarioGuiaConferida", "nomeUsuarioGuiaConferida",
	        "codExame", "descricaoExame", "sexoExame", "horaEntradaExame", "horaSaidaExame", "proibidoExame",
	        "idadeMaximaExame", "idadeMinimaExame", "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame",
	        "quantidadeAmostrasExame", "codigoSituacao", "descricaoSituacao", "codigoPaciente", "nomePaciente",
	        "nomeSocialPaciente", "dataNascimentoPaciente", "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente",
	        "fatorrhPaciente", "fatorduPaciente", "corPaciente", "observacaoPaciente", "dadosClinicosPaciente",
	        "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente",
	        "profissaoPaciente", "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente",
	        "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente", "faxPaciente",
	        "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente",
	        "enderecoPaciente", "numeroEnderecoPaciente", "emailPaciente", "tipoLogradouroPaciente",
	        "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente", "contatoPaciente", "maePaciente",
	        "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
	        "codigoBairroPaciente", "descricaoBairroPaciente", "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico",
	        "abreviaturaMedico", "observacaoMedico", "tipoMedico", "comissaoMedico", "cepMedico", "complementoMedico",
	        "enderecoMedico", "celularMedico", "faxMedico", "numeroEnderecoMedico", "tipoLogradouroMedico",
	        "foneMedico", "emailMedico", "siteMedico", "senhaWebMedico", "codigoAmb", "dataConferencia",
	        "usuarioConferencia" });
	
	private final RelatorioRequisicoesConferidasDao dao = new RelatorioRequisicoesConferidasDao();
	
	/**
	 * Null until the form sets them. Each print replaces all of them before the query runs.
	 */
	private String[] filiaisSelecionadas;
	private String[] conveniosSelecionados;
	private String[] situacoesSelecionadas;
	private String[] destinosSelecionados;
	private String[] coletasSelecionadas;
	private String[] setoresSelecionados;
	private String[] pacientesSelecionados;
	private String dataInicialInformada;
	private String dataFinalInformada;
	private int ordemSelecionada;
	/**
	 * Replaced on each modeloPreenchido call; null before the first one.
	 */
	private ModeloGridTable modelo;
	
	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		return dao.getLayoutRelatorio(codigoModuloAcesso);
	}
	
	/**
	 * Returns true when at least one row matched, leaving those rows in modelo. With zero rows it
	 * returns false and modelo is an empty model.
	 */
	public boolean modeloPreenchido() throws SQLException {
		definirFiltrosSelecionadosPeloUsuario();
		// A new model per call keeps rows from a previous print out of this one.
		modelo = new ModeloGridTable(campos);
		
		ResultSet resultadoConsulta = dao.recuperarDados();
		
		// The first next() already moves onto row one, so the do-while converts it before
		// advancing; a plain while loop here would drop that first row.
		if (resultadoConsulta.next()) {
			do {
				converterRegistroParaModelo(resultadoConsulta);
			} while (resultadoConsulta.next());
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one row array in campos order. Any field that matches no branch below and has no
	 * column in the result keeps the array default of null.
	 */
	private void converterRegistroParaModelo(ResultSet resultadoConsulta) throws SQLException {
		Object[] o = new Object[campos.length];
		for (int i = 0; i < campos.length; i++) {
			// Case-insensitive match for the four address-type fields. Their stored codes are
			// turned into descriptions by Tipos.tipoLogradouroDescricao.
			if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente") || 
					campos[i].equalsIgnoreCase("tipoLogradouroConvenio") ||
					campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") ||
					campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
				o[i] = Tipos.tipoLogradouroDescricao(resultadoConsulta.getString(campos[i]));
			} else if (campos[i].equals("codigosMultiGuias")) {
				// Issues a further DAO query for every row, keyed by the current row's
				// codigoFilial and codRequisicao. Arrays.toString renders e.g. {12, 15} as "[12,
				// 15]", and a null result leaves the cell null.
				Integer[] filhas = dao.verificarMultiguias(resultadoConsulta.getString("codigoFilial"), resultadoConsulta
		        .getString("codRequisicao"));
				if (filhas != null) {
					o[i] = Arrays.toString(filhas);
				} else {
					o[i] = null;
				}
			} else if (RelatorioUtil.possuiColuna(resultadoConsulta, campos[i]) > -1) {
				o[i] = resultadoConsulta.getObject(campos[i]);
			}
		}
		modelo.addLine(o);
	}
	
	/**
	 * Called at the start of modeloPreenchido, so whatever setters ran since the last query take
	 * effect. All ten filters are pushed on every call.
	 */
	private void definirFiltrosSelecionadosPeloUsuario() {
		dao.setColetasSelecionadas(coletasSelecionadas);
		dao.setConveniosSelecionados(conveniosSelecionados);
		dao.setDataFinalInformada(dataFinalInformada);
		dao.setDataInicialInformada(dataInicialInformada);
		dao.setDestinosSelecionados(destinosSelecionados);
		dao.setFiliaisSelecionadas(filiaisSelecionadas);
		dao.setOrdemSelecionada(ordemSelecionada);
		dao.setPacientesSelecionados(pacientesSelecionados);
		dao.setSetoresSelecionados(setoresSelecionados);
		dao.setSituacoesSelecionadas(situacoesSelecionadas);
	}
	
	/**
	 * Used by the form to tell the configurator which field names the model offers.
	 */
	public String[] getCampos() {
		return campos;
	}
	
	/**
	 * Holds the rows from the latest modeloPreenchido call, or null if it has never run.
	 */
	public ModeloGridTable getModelo() {
		return modelo;
	}
	
	public String[] getFiliaisSelecionadas() {
		return filiaisSelecionadas;
	}
	
	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}
	
	public String[] getConveniosSelecionados() {
		return conveniosSelecionados;
	}
	
	public void setConveniosSelecionados(String[] conveniosSelecionados) {
		this.conveniosSelecionados = conveniosSelecionados;
	}
	
	public String[] getSituacoesSelecionadas() {
		return situacoesSelecionadas;
	}
	
	public void setSituacoesSelecionadas(String[] situacoesSelecionadas) {
		this.situacoesSelecionadas = situacoesSelecionadas;
	}
	
	public String[] getDestinosSelecionados() {
		return destinosSelecionados;
	}
	
	public void setDestinosSelecionados(String[] destinosSelecionados) {
		this.destinosSelecionados = destinosSelecionados;
	}
	
	public String[] getColetasSelecionadas() {
		return coletasSelecionadas;
	}
	
	public void setColetasSelecionadas(String[] coletasSelecionadas) {
		this.coletasSelecionadas = coletasSelecionadas;
	}
	
	public String[] getSetoresSelecionados() {
		return setoresSelecionados;
	}
	
	public void setSetoresSelecionados(String[] setoresSelecionados) {
		this.setoresSelecionados = setoresSelecionados;
	}
	
	public String[] getPacientesSelecionados() {
		return pacientesSelecionados;
	}
	
	public void setPacientesSelecionados(String[] pacientesSelecionados) {
		this.pacientesSelecionados = pacientesSelecionados;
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
	
	/**
	 * 0, 1 or 2, matching the form's order combo.
	 */
	public int getOrdemSelecionada() {
		return ordemSelecionada;
	}
	
	public void setOrdemSelecionada(int ordemSelecionada) {
		this.ordemSelecionada = ordemSelecionada;
	}
	
}
