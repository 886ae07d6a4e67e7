/*
 * Builds and prints the charge annex for one requisition: a wide ModeloGridTable is filled from a
 * per-exam SQL result and then rendered through a model stored in the layout table, either by
 * Gerador (type C) or by the matrix Relatorio (type D). The static imprimir reads the global
 * parameters and opens two statements, then hands them to the instance imprimir, which uses them
 * and closes them. Column names are built first by adicionaColunasAnexo and
 * adicionaColunasAgendamento, and cells are then written by position, so the order of names in the
 * constant arrays and the order of the writes must stay in step. Tube footer data comes from
 * criaRodape with localizar and adicionaTubo, appointment columns come from
 * preencheCamposAgendamento, and protected hooks let a subclass swap the header fields, the layout
 * column and the printer parameter.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.ImpressaoRelatorio;
import evtevex.util.impressao.matricial.Relatorio;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.postgresql.util.PGInterval;

public class ImprimirAnexoCobranca {

	/**
	 * Indexes into each String[] entry that criaRodape builds, in the order that entry is created;
	 * index 5 holds the quantity and has no constant. adicionaTubo reads the capacity and volume
	 * and writes the volume and exam slots by these indexes.
	 */
	private static final int RODAPE_COLUNA_CODIGO = 0;
	private static final int RODAPE_COLUNA_EXAME = 1;
	private static final int RODAPE_COLUNA_CODIGO_MATERIAL = 2;
	private static final int RODAPE_COLUNA_DESCRICAO_MATERIAL = 3;
	private static final int RODAPE_COLUNA_ABREVIATURA = 4;
	private static final int RODAPE_COLUNA_VOLUME = 6;
	private static final int RODAPE_COLUNA_CAPACIDADE = 7;
	private static final int RODAPE_COLUNA_REQUISICAO_TUBO = 8;
	private static final int RODAPE_COLUNA_PACIENTE = 9;
	private static final int RODAPE_COLUNA_RECIPIENTE = 10;
	/**
	 * Number of appointment slots: adicionaColunasAgendamento creates this many suffixed groups of
	 * CAMPOS_AGENDAMENTO columns and preencheCamposAgendamento fills at most this many
	 * appointments, so both sides use the same bound.
	 */
	private static final int QUANTIDADE_AGENDAMENTOS = 10;
	private static final int RODAPE_COLUNA_PACIENTE_NOME_SOCIAL = 11;

	/**
	 * Caso adicione, remova ou modifique campos da query original, algo poderá ficar errado.
	 * Verifique os indexes.
	 */
	private static final String[] ADICIONAIS_ANEXO_COBRANCA = new String[]{"codigoExame", "descricaoExame",
			"ambExame", "chExame", "valorExame", "valorMateriaisExame", "valorCH",
			"descricaoMaterial", "codigoMaterial", "abreviaturaMaterial", "dataColetaExame",
			"horaColetaExame", "tempoJejumExame", "usuarioColetaExame", "descricaoPrazo",
			"codigoPrazo", "codigoMetodo", "situacaoExame", "descricaoSituacaoExame",
			"descricaoMetodo", "materialInformadoExame", "dataEntregaExame", "horaEntregaExame",
			"autorizacaoExame", "observacaoPrazoCarenciaExame", "valorExameConvenio", "codigoSetorExame",
			"descricaoSetorExame", "custoCBHPMExame", "ucoCBHPMExame", "valorPorteCBHPMExame", "porteCHBPMExame",
			"materialExternoExame", "abreviaturaSetorExame", "soaExame", "coaExame", "urgenteExame",
			"certificadoInmetroExame"};
	/**
	 * Footer field names, one group per footer column. In imprimir each name is mapped to a fixed
	 * index of a criaRodape entry, and a name with no branch there is written as an empty string,
	 * so a new name here also needs its own branch there.
	 */
	private static final String[] ADICIONAIS_RODAPE_ANEXO_COBRANCA = new String[]{"codigoTuboRodape", "codigosExamesRodape",
			"codigoMaterialRodape", "nomePacienteRodape", "descricaoMaterialRodape", "abreviaturaMaterialRodape", "codigoRequisicaoRodape", "descricaoRecipienteRodape", "nomeSocialPacienteRodape"};

	/**
	 * Appointment field names; each must also be an alias in the preencheCamposAgendamento query,
	 * because values are read by these names, and each gets the suffixes 1 to
	 * QUANTIDADE_AGENDAMENTOS to form column names.
	 */
	private static final String[] CAMPOS_AGENDAMENTO = new String[]{"codigoAgendamento", "dataHoraAgendamento", "situacaoAgendamento",
			"observacaoAgendamento", "codigoSalaAtendimento", "descricaoSalaAtendimento"};

	/**
	 * These counts size the array in adicionaColunasAnexo and drive the loops in imprimir that
	 * advance ultimaPosicao, which is what keeps written values aligned with the column names.
	 */
	private static final int QTDE_CAMPOS_ANEXO_COBRANCA = ADICIONAIS_ANEXO_COBRANCA.length;
	private static final int QTDE_CAMPOS_RODAPE_ANEXO_COBRANCA = ADICIONAIS_RODAPE_ANEXO_COBRANCA.length;

	/**
	 * Entry point that uses the global parameters and the default filial type. Two separate
	 * statements are opened because, under JDBC rules, running a new query on a Statement closes
	 * its open ResultSet: the main result is read through the second statement while the first
	 * runs the lookups made inside the row loop. Both are closed by the call, so none may be
	 * reused afterwards.
	 */
	public static byte[] imprimir(String filial, String requisicao) throws SQLException {
		return new ImprimirAnexoCobranca().imprimir(
				// parametros basicos
				filial, requisicao,
				// coleta web
				false,
				// statement
				Conexao.getStatement(),
				Conexao.getStatement(),
				// metodos static
				isAlimentos(),
				// parametros gerais
				ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(),
				ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante(),
				ParametrosGerais.getTipoIntegracao(),
				ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getArredondamentoPrecoExame(),
				ParametrosGerais.getCasasPrecoExame(), Variaveis.filialPadrao,
				ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
				ParametrosGerais.getLayCodigo(), ParametrosGerais.isOcultarApenasFaturamento());
	}

	/**
	 * Fills the grid and prints it, returning PDF bytes only for coleta web with a type C layout;
	 * every other path returns an empty array. A missing first result row skips all work silently,
	 * while a missing or empty layout shows an error message. st and stResult are closed in the
	 * finally block whatever happens, so the caller gives up both. filial and requisicao must be
	 * numeric text, since both are passed to Integer.parseInt.
	 */
	public byte[] imprimir(
			// parametros basicos
			String filial, String requisicao, boolean isColetaWeb,
			// statement
			Statement st, Statement stResult,

			// metodos static
			boolean isAlimentos,

			// parametros gerais
			boolean ordenarSetor, String ordemComprovante,
			int qtdeExamesCC, int colunasRodapeComprovante,
			String tipoIntegracao,
			boolean precoMetodologia, RoundingMode arredondamentoPrecoExame,
			int parametrosCasasPrecoExame, final String filialPadrao, final int digitosTuboFilial,
			final int digitosTuboRequisicao, final int digitosTuboTubo, int codigoLayoutPadrao,
			boolean ocultarApenasFaturamento) throws SQLException {
		// No statement means nothing can be queried; the empty array is returned before the try,
		// so stResult is left open here.
		if (st == null)
			return new byte[0];
		PreparedStatement psLayout = null;
		try {
		// Hooks are read once per call; a subclass overriding them changes which header fields,
		// layout columns and printer parameter are used.
		final String[] camposAnexo = getCamposAnexo();
		// With the default hook these become lay_anexocobranca and lay_tipoanexocobranca, the
		// model text and its type letter in the layout table.
		final String colunaLayout = "lay_" + getColunaLayout();
		final String colunaTipoLayout = "lay_tipo" + getColunaLayout();
		// The result has one row per exam, with the requisition header repeated on every row; it
		// must expose every name in camposAnexo and ADICIONAIS_ANEXO_COBRANCA, plus codigoConvenio
		// and codigoDestino, because they are all read by name.
		String sql = DBUtil.selectImpressaoAnexoRecibo(filial, requisicao, isAlimentos, ordenarSetor, ordemComprovante, ocultarApenasFaturamento, st).toString();
		// Keys of this map are matched against column names later; keys with no matching column
		// are ignored.
		HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
		// These three values belong to the whole requisition, so they are looked up once and
		// copied into the placeholder columns of every row.
		String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
		boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
		String multiguias = Arrays.toString(RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false, false));
		if (multiguias == null) {
			multiguias = "";
		}
		// camposAnexo is copied to the start of this array, so header field i is always model
		// column i; the exam, footer and medication columns follow in that order.
		String[] campos = adicionaColunasAnexo(camposAnexo, qtdeExamesCC, colunasRodapeComprovante);
		// Filial questions become extra columns, which are the targets for the answers parsed from
		// perguntasRequisicao.
		String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st);
		if (perguntasFilial.length > 0) {
			campos = ArraysUtil.concatenar(campos, perguntasFilial);
		}
		// Passing an empty array yields only the suffixed appointment names, from
		// codigoAgendamento1 through descricaoSalaAtendimento for the last slot.
		String[] camposAgendamento = adicionaColunasAgendamento(new String[]{});

		// The final column order is campos, then the cash entry fields, then the appointment
		// fields; the position-based writes below rely only on the campos part.
		ModeloGridTable modeloDados = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA), camposAgendamento));
		ResultSet rs = stResult.executeQuery(sql);
		// With no rows for the requisition, nothing is printed and no message is shown; the method
		// falls through to return an empty array.
		if (rs.next()) {
			// ultimaPosicao marks the next exam or footer column to write and starts right after
			// the header columns; contador counts exam slots within a line in the multi-exam mode.
			int ultimaPosicao = camposAnexo.length;
			int contador = 1;
			// Taken from the first row only; these two codes later choose the layout through
			// ExameUtil.getCodigoLayout.
			String codigoConvenio = rs.getString("codigoConvenio");
			String codigoDestino = rs.getString("codigoDestino");

			// One exam per line: each result row becomes its own model line with unsuffixed exam
			// columns, so ultimaPosicao is reset for every row.
			if (qtdeExamesCC <= 1) {
				do {
					ultimaPosicao = camposAnexo.length;
					// The new line starts with every cell null; cells that no branch writes stay
					// null rather than empty.
					modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
					// Header values from the cash entry lookup are placed by column name, so they
					// land in whichever columns share their keys.
					if (!hash.isEmpty()) {
						Set<String> set = hash.keySet();
						for (String s : set) {
							Object value = hash.get(s);
							int pos = modeloDados.findColumn(s);
							if (pos > -1) {
								modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
							}
						}
					}
					// Converts coded header values to descriptions and fills the placeholder
					// columns with values computed once above; any other field is copied as read.
					for (int i = 0; i < camposAnexo.length; i++) {
						// SQL nulls become empty strings first, so none of the branches below ever
						// receives a null value.
						if (DBUtil.campoNull(rs.getString(camposAnexo[i]))) {
							modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("tipoLogradouroPaciente")
								|| camposAnexo[i].equals("tipoLogradouroCobrancaPaciente")
								|| camposAnexo[i].equals("tipoLogradouroMedico")
								|| camposAnexo[i].equals("tipoLogradouroResponsavelRequisicao")
								|| camposAnexo[i].equals("tipoLogradouroConvenio")) {
							modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(camposAnexo[i])), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("sexoPaciente")) {
							modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(camposAnexo[i])), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("corPaciente")) {
							modeloDados.setValueAt(Tipos.tipoCor(rs.getString(camposAnexo[i])), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equalsIgnoreCase("estadoCivilPaciente")) {
							modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(camposAnexo[i])), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
							modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString(camposAnexo[i])), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("datasEntregaParcialRequisicao")) {
							// The query supplies only a placeholder for this column; the real
							// value is the text computed once from
							// Impressao.pegaDatasEntregaParcial.
							modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("existeExamesSemMaterial")) {
							modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("multiguiasRequisicao")) {
							modeloDados.setValueAt(multiguias, modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("tipoIntegracaoEntreFiliais")) {
							// The value comes from the tipoIntegracao parameter, not from the row,
							// so every line gets the same description.
							modeloDados.setValueAt(Tipos.tipoIntegracao(tipoIntegracao), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("codigoCBOMedico")) {
							// The CBO field holds a structured value: the nested cbo part is
							// extracted first, then its codigo part. If no cbo part exists the
							// cell is left null.
							String codigo = StringUtil.getValor(rs.getString(camposAnexo[i]), "cbo");
							if (!Funcoes.textoVazio(codigo)) {
								codigo = StringUtil.getValor(codigo, "codigo");
								modeloDados.setValueAt(codigo, modeloDados.getRowCount() - 1, i);
							}
						} else if (camposAnexo[i].equals("descricaoCBOMedico")) {
							// Same two-step extraction as the code column above, but reading the
							// descricao part of the nested cbo value.
							String descricao = StringUtil.getValor(rs.getString(camposAnexo[i]), "cbo");
							if (!Funcoes.textoVazio(descricao)) {
								descricao = StringUtil.getValor(descricao, "descricao");
								modeloDados.setValueAt(descricao, modeloDados.getRowCount() - 1, i);
							}
						} else if (camposAnexo[i].equals("idadeRequisicaoPaciente")) {
							// The column holds a PostgreSQL interval (the patient's age at the
							// requisition date in the default query), cast to PGInterval and
							// converted to display text.
							modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(camposAnexo[i]), null), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("perguntasRequisicao")) {
							// The stored answers are parsed into a name to value map, and each
							// answer is written to the column of the same name, which exists only
							// when that name came from the filial questions; other answers are
							// dropped. The perguntasRequisicao cell itself stays null.
							if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
								Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
								for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
									if (modeloDados.findColumn(resposta.getKey()) > -1) {
										modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
									}
								}
							}

						} else {
							modeloDados.setValueAt(rs.getObject(camposAnexo[i]), modeloDados.getRowCount() - 1, i);
						}
					}
					// Exam columns follow the header in ADICIONAIS_ANEXO_COBRANCA order, and every
					// write advances ultimaPosicao by one so the values stay aligned with the
					// names.
					for (int j = 0; j < QTDE_CAMPOS_ANEXO_COBRANCA; j++) {
						if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("ambExame") > -1) {
							// The AMB value is looked up through Impressao.pegaAMB using the row's
							// exam, material, agreement and method codes instead of being copied
							// from the result column.
							modeloDados.setValueAt(Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), precoMetodologia), modeloDados.getRowCount() - 1, ultimaPosicao++);
						} else if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("descricaoSituacaoExame") > -1) {
							// The query supplies the raw situation under this alias; it is
							// converted to its description here.
							modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, ultimaPosicao++);
						} else if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("valorExameConvenio") > -1) {
							// The agreement price is recalculated with the rounding mode and
							// decimal places given by the caller. requisicao must parse as an int
							// here, and under JDBC getInt turns a null code into 0.
							modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.valueOf(Integer.parseInt(requisicao)), null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), modeloDados.getRowCount() - 1, ultimaPosicao++);
						} else {
							modeloDados.setValueAt(rs.getObject(ADICIONAIS_ANEXO_COBRANCA[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
						}
					}
				} while (rs.next());
			} else {
				// Several exams per line: each model line holds up to qtdeExamesCC exam slots with
				// suffixed columns, and the result set is advanced inside the slot loop, so one
				// model line consumes several result rows.
				boolean fimTabela = false;
				// The header of each new line is read from the result row the previous slot loop
				// stopped on, which is the first exam of that line.
				while (!fimTabela) {
					modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
					if (!hash.isEmpty()) {
						Set<String> set = hash.keySet();
						for (String s : set) {
							Object value = hash.get(s);
							int pos = modeloDados.findColumn(s);
							if (pos > -1) {
								modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
							}
						}
					}
					// Kept in a local because the line index does not change while its slots are
					// written.
					int linhaModelo = modeloDados.getRowCount() - 1;
					for (int i = 0; i < camposAnexo.length; i++) {
						if (DBUtil.campoNull(rs.getString(camposAnexo[i]))) {
							modeloDados.setValueAt("", linhaModelo, i);
						} else if (camposAnexo[i].equals("tipoLogradouroPaciente")
								|| camposAnexo[i].equals("tipoLogradouroCobrancaPaciente")
								|| camposAnexo[i].equals("tipoLogradouroMedico")
								|| camposAnexo[i].equals("tipoLogradouroResponsavelRequisicao")
								|| camposAnexo[i].equals("tipoLogradouroConvenio")) {
							modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(camposAnexo[i])), linhaModelo, i);
						} else if (camposAnexo[i].equals("sexoPaciente")) {
							modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(camposAnexo[i])), linhaModelo, i);
						} else if (camposAnexo[i].equals("corPaciente")) {
							modeloDados.setValueAt(Tipos.tipoCor(rs.getString(camposAnexo[i])), linhaModelo, i);
						} else if (camposAnexo[i].equalsIgnoreCase("estadoCivilPaciente")) {
							modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(camposAnexo[i])), linhaModelo, i);
						} else if (camposAnexo[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
							modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString(camposAnexo[i])), linhaModelo, i);
						} else if (camposAnexo[i].equals("datasEntregaParcialRequisicao")) {
							modeloDados.setValueAt(datasParciais, linhaModelo, i);
						} else if (camposAnexo[i].equals("existeExamesSemMaterial")) {
							modeloDados.setValueAt(semMaterial, linhaModelo, i);
						} else if (camposAnexo[i].equals("multiguiasRequisicao")) {
							modeloDados.setValueAt(multiguias, linhaModelo, i);
						} else if (camposAnexo[i].equals("tipoIntegracaoEntreFiliais")) {
							modeloDados.setValueAt(Tipos.tipoIntegracao(tipoIntegracao), linhaModelo, i);
						} else if (camposAnexo[i].equals("codigoCBOMedico")) {
							String codigo = StringUtil.getValor(rs.getString(camposAnexo[i]), "cbo");
							if (!Funcoes.textoVazio(codigo)) {
								codigo = StringUtil.getValor(codigo, "codigo");
								modeloDados.setValueAt(codigo, linhaModelo, i);
							}
						} else if (camposAnexo[i].equals("descricaoCBOMedico")) {
							String descricao = StringUtil.getValor(rs.getString(camposAnexo[i]), "cbo");
							if (!Funcoes.textoVazio(descricao)) {
								descricao = StringUtil.getValor(descricao, "descricao");
								modeloDados.setValueAt(descricao, linhaModelo, i);
							}
						} else if (camposAnexo[i].equals("idadeRequisicaoPaciente")) {
							// getRowCount() - 1 is the same line as linhaModelo, because no line
							// is added while the header is being written.
							modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(camposAnexo[i]), null), modeloDados.getRowCount() - 1, i);
						} else if (camposAnexo[i].equals("perguntasRequisicao")) {
							if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
								Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
								for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
									if (modeloDados.findColumn(resposta.getKey()) > -1) {
										modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
									}
								}
							}
						} else {
							modeloDados.setValueAt(rs.getObject(camposAnexo[i]), linhaModelo, i);
						}
					}
					// contador is not reset by this loop; it is reset below only when more rows
					// remain, so slot numbering restarts at 1 on each new line.
					for (; contador <= qtdeExamesCC; contador++) {
						for (int j = 0; j < QTDE_CAMPOS_ANEXO_COBRANCA; j++) {
							if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("ambExame") > -1) {
								modeloDados.setValueAt(fimTabela ? "" : Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), precoMetodologia), linhaModelo, ultimaPosicao++);
							} else if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("descricaoSituacaoExame") > -1) {
								modeloDados.setValueAt(fimTabela ? "" : Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), linhaModelo, ultimaPosicao++);
							} else if (ADICIONAIS_ANEXO_COBRANCA[j].indexOf("valorExameConvenio") > -1) {
								modeloDados.setValueAt(fimTabela ? "" : ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.valueOf(Integer.parseInt(requisicao)), null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), linhaModelo, ultimaPosicao++);
							} else {
								modeloDados.setValueAt(fimTabela ? "" : rs.getObject(ADICIONAIS_ANEXO_COBRANCA[j]), linhaModelo, ultimaPosicao++);
							}
						}
						// Advancing here moves to the next exam for the next slot; when it returns
						// false, the remaining slots of this line are blanked.
						fimTabela = !rs.next();
					}
					// Only when rows remain is a new line started; after the last line
					// ultimaPosicao is left pointing at the first footer column, which the footer
					// code below depends on.
					if (!fimTabela) {
						contador = 1;
						ultimaPosicao = camposAnexo.length;
					}
				}
			}
			int colunas = colunasRodapeComprovante;
			// Footer columns are filled only with more than one footer column; with one column the
			// unsuffixed footer fields exist in the model but stay null.
			if (colunas > 1) {
				ArrayList listaRodape = criaRodape(filial, requisicao, st, filialPadrao, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
				for (int i = 1; i <= colunas; i++) {
					// Footer group i takes tube entry i - 1. Once i passes the number of entries
					// every later group is skipped as well, so ultimaPosicao cannot fall out of
					// line with the columns of groups already written.
					if (i <= listaRodape.size()) {
						String[] c = (String[]) listaRodape.get(i - 1);
						for (int j = 0; j < QTDE_CAMPOS_RODAPE_ANEXO_COBRANCA; j++) {
							if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("codigoTuboRodape")) {
								// Footer values go to row 0 only, the first line of the model.
								// codigoTuboRodape receives entry index 0, the recipient code,
								// while codigoRequisicaoRodape below receives index 8, the
								// composed tube code.
								modeloDados.setValueAt(c[0], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("codigosExamesRodape")) {
								modeloDados.setValueAt(c[1], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("codigoMaterialRodape")) {
								modeloDados.setValueAt(c[2], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("nomePacienteRodape")) {
								modeloDados.setValueAt(c[9], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("nomeSocialPacienteRodape")) {
								modeloDados.setValueAt(c[11], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("descricaoMaterialRodape")) {
								modeloDados.setValueAt(c[3], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("abreviaturaMaterialRodape")) {
								modeloDados.setValueAt(c[4], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("codigoRequisicaoRodape")) {
								modeloDados.setValueAt(c[8], 0, ultimaPosicao++);
							} else if (ADICIONAIS_RODAPE_ANEXO_COBRANCA[j].equals("descricaoRecipienteRodape")) {
								modeloDados.setValueAt(c[10], 0, ultimaPosicao++);
							} else {
								// A footer name with no branch still advances ultimaPosicao, so
								// the next name keeps its own column.
								modeloDados.setValueAt("", 0, ultimaPosicao++);
							}
						}
					}
				}
			}
			// Medication and appointment data are added after all rows exist, so they can reach
			// every line of the model.
			Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
			preencheCamposAgendamento(modeloDados, filial, requisicao, st);

			// The generator uses the same decimal places and rounding mode as the exam price
			// calculation above.
			Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
			if (!isColetaWeb) {
				// First printer choice, from the local impressoraAnexo parameter; it is replaced
				// below when a usable layout is found.
				gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraAnexo")));
			}
			// The layout code depends on the filial, the agreement and the destination of the
			// first row, falling back to codigoLayoutPadrao through ExameUtil.getCodigoLayout.
			String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, codigoLayoutPadrao);
			// The column names are concatenated into the SQL because a parameter cannot name a
			// column; fil_codigo and lay_codigo are bound as parameters.
			psLayout = st.getConnection().prepareStatement("select " + colunaLayout + ", " + colunaTipoLayout + " from layout where fil_codigo = ? and lay_codigo = ?");
			psLayout.setInt(1, Integer.parseInt(filial.trim()));
			if (Funcoes.textoVazio(codigoLayout)) {
				// Binding NULL makes lay_codigo = NULL unknown in SQL, so no layout row matches
				// and the error message below is shown.
				psLayout.setNull(2, Types.INTEGER);
			} else {
				psLayout.setInt(2, Integer.parseInt(codigoLayout.trim()));
			}
			ResultSet rsLayout = psLayout.executeQuery();
			// A layout is used only when the row exists, its text is not empty, and its type is C
			// with text that Gerador does not report as empty, or D with text that Relatorio does
			// not report as empty. Any other type letter goes to the error message.
			if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(colunaLayout))
					&& ((rsLayout.getString(colunaTipoLayout).equals("C") && !Gerador.vazio(rsLayout.getString(colunaLayout)))
					|| (rsLayout.getString(colunaTipoLayout).equals("D") && !Relatorio.vazio(rsLayout.getString(colunaLayout))))) {
				String impressora = "";
				if (!isColetaWeb) {
					// The printer named by the subclass hook replaces the one set earlier; coleta
					// web keeps an empty printer name because its output goes back as bytes.
					impressora = Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro(getParametroImpressora()));
					gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
				}
				if (rsLayout.getString(colunaTipoLayout).equals("C")) {
					final String layAnexoCombranca = rsLayout.getString(colunaLayout);
					// The grid is handed over with the layout text; only in coleta web is the
					// generated report turned into PDF bytes and returned, which still runs the
					// finally block.
					gerador.executar(layAnexoCombranca, modeloDados, null, false, true, isColetaWeb);
					if (isColetaWeb) {
						return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layAnexoCombranca);
					}
				} else {
					// The matrix report takes its header and footer from the layout and the model,
					// then one item per model line, in line order.
					Relatorio rel = new Relatorio();
					rel.setCabecalhoRodape(rsLayout.getString(colunaLayout), modeloDados);
					for (int i = 0; i < modeloDados.getRowCount(); i++) {
						rel.addItem(modeloDados.getLine(i));
					}
					ImpressaoRelatorio ip = new ImpressaoRelatorio(impressora);
					// terminar is called only after a successful print when impressaoLaserMapa and
					// impressaoFinalizarMapa are both set to 1 and the report is not a cupom.
					if (ip.imprimir(rel)) {
						if ((ParametrosLocais.getParametro("impressaoLaserMapa") != null) && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null && (ParametrosLocais.getParametro("impressaoLaserMapa")).equalsIgnoreCase("1") && (ParametrosLocais.getParametro("impressaoFinalizarMapa")).equalsIgnoreCase("1") && (!rel.isCupom())) {
							ip.terminar();
						}
					}
				}
			} else {
				// Shown both when no layout row matched and when the stored model is empty or of
				// another type.
				Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
			}
			// Closing the prepared statement also closes rsLayout under JDBC; the finally block
			// closes psLayout again, which JDBC defines as having no effect.
			rsLayout.close();
			psLayout.close();
		}
		rs.close();
		// Every path except coleta web with a type C layout ends here with an empty array.
		return new byte[0];
		} finally {
			// Runs on every exit, including the PDF return and any SQLException: the layout
			// statement and both caller statements are closed.
			if (psLayout != null) {
				psLayout.close();
			}
			st.close();
			stResult.close();
		}
	}

	/**
	 * Campos principais do modelo; o anexo comum (ImprimirAnexo) usa Impressao.CAMPOS_ANEXO.
	 */
	protected String[] getCamposAnexo() {
		// Every name in this array must also be a column of the query built by
		// DBUtil.selectImpressaoAnexoRecibo, because imprimir reads each one by name from the
		// result set.
		return Impressao.CAMPOS_ANEXO_COBRANCA;
	}

	/**
	 * Sufixo das colunas lay_X e lay_tipoX da tabela layout com o modelo deste anexo.
	 */
	protected String getColunaLayout() {
		// A subclass changing this suffix must name columns that exist in layout, since the
		// resulting names are concatenated into the layout query.
		return "anexocobranca";
	}

	/**
	 * Parâmetro local com a impressora deste anexo.
	 */
	protected String getParametroImpressora() {
		// Read only when a usable layout is found and the call is not coleta web.
		return "impressoraAnexoCobranca";
	}

	/**
	 * Builds a per-exam select for one requisition in which each row repeats the requisition,
	 * patient, doctor, agreement, destination, collection point and filial data next to one exam's
	 * fields. filial and requisicao are inserted as SQL text, so each must be text that forms a
	 * valid number there. Aliases such as datasEntregaParcialRequisicao, multiguiasRequisicao,
	 * tipoIntegracaoEntreFiliais, descricaoSituacaoExame and existeExamesSemMaterial are
	 * placeholders carrying names that imprimir fills in Java.
	 */
	private static String getSql(String filial, String requisicao, boolean isAlimentos, boolean ordenarSetor, String ordemComprovante) {
		// Scalar subquery for the invoice number: a note linked to the requisition with situation
		// A wins, otherwise one reached through the requisition's billing with situation A,
		// otherwise null, and null results are filtered out.
		StringBuilder subQuerryNumeroNotaFiscal = new StringBuilder();
		subQuerryNumeroNotaFiscal.append(" (select numeroNotaFiscal from (select");
		subQuerryNumeroNotaFiscal.append(" case\twhen nota.nfi_numero is not null and " +
				" nota.nfi_situacao = 'A' then nota.nfi_numero ");
		subQuerryNumeroNotaFiscal.append(" when nfat.nfi_numero is not null and " +
				" nfat.nfi_situacao = 'A' then nfat.nfi_numero ");
		subQuerryNumeroNotaFiscal.append(" else null ");
		subQuerryNumeroNotaFiscal.append(" end as numeroNotaFiscal ");
		subQuerryNumeroNotaFiscal.append(" from requisicao a ");
		subQuerryNumeroNotaFiscal.append(" left join faturarequisicao freq on ");
		subQuerryNumeroNotaFiscal.append(" a.fil_codigo = freq.fil_codigo ");
		subQuerryNumeroNotaFiscal.append(" and a.req_codigo = freq.req_codigo ");
		subQuerryNumeroNotaFiscal.append(" left join faturanotafiscal fatnota on ");
		subQuerryNumeroNotaFiscal.append(" freq.fil_codigo = fatnota.fil_codigo ");
		subQuerryNumeroNotaFiscal.append(" and freq.fat_codigo = fatnota.fat_codigo ");
		subQuerryNumeroNotaFiscal.append(" left join requisicaonotafiscal reqnf on ");
		subQuerryNumeroNotaFiscal.append(" a.fil_codigo = reqnf.fil_codigo ");
		subQuerryNumeroNotaFiscal.append(" and a.req_codigo = reqnf.req_codigo ");
		subQuerryNumeroNotaFiscal.append(" left join notafiscal nota on ");
		subQuerryNumeroNotaFiscal.append(" nota.fil_codigo = reqnf.fil_codigo ");
		subQuerryNumeroNotaFiscal.append(" and nota.nfi_codigo = reqnf.nfi_codigo " +
				"left join notafiscal nfat on ");
		subQuerryNumeroNotaFiscal.append(" fatnota.fil_codigo = nfat.fil_codigo " +
				"and fatnota.nfi_codigo = nfat.nfi_codigo\twhere a.req_codigo = ");
		subQuerryNumeroNotaFiscal.append(requisicao);
		// Inside the derived table, a.fil_codigo refers to the outer requisicao alias, so the
		// subquery is tied to the outer filial; the closing parenthesis is appended with the
		// subquery in the main select.
		subQuerryNumeroNotaFiscal.append(" ) as numeroNotaFIscal where numeroNotaFiscal is not" +
				" null and a.fil_codigo = ");
		subQuerryNumeroNotaFiscal.append(filial + " ");
		StringBuilder buf = new StringBuilder("");
		buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
		buf.append(subQuerryNumeroNotaFiscal + "), ");
		buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(a.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao,");
		buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, COALESCE(j.pac_incapacitado,FALSE) as incapacitadoPaciente,");
		buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
		buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
		buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
		buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
		buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
		buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, a.req_guiaprincipal as guiaPrincipalRequisicao, ");
		buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao,");
		buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
		buf.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, ");
		buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,  a.req_cartaosus as cartaoSUSRequisicao, ");
		buf.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
		buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
		buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
		buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
		buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
		buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
		buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
		buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
		buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
		buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta, false as existeExamesSemMaterial,");
		buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
		buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
		buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
		buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
		buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
		buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
		buf.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
		buf.append("d.med_crm as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico,  d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
		buf.append("d.med_cbo as codigoCBOMedico, d.med_cbo as descricaoCBOMedico, operadora.mec_codigooperadora as codigoOperadoraMedico, ");
		buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, (c.con_cobrexame is not null and c.con_cobrexame = true and c.con_percpgto is not null and c.con_percpgto > 0) as cobraExameBalcaoConvenio, ");
		buf.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
		buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
		buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
		buf.append("j.pac_endereco as enderecoPaciente,j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
		buf.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, ");
		buf.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
		// ambExame and chExame both read exr_vlrchexame; in imprimir the ambExame and
		// valorExameConvenio cells are recalculated instead of being taken from these columns.
		buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame,b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
		buf.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
		buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
		buf.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
		buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
		buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
		buf.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
		buf.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
		buf.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
		buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
		buf.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
		buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
		buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
		buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
		buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
		buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
		buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
		buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
		buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
		buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
		buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
		buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
		buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
		buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
		buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
		buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
		buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
		buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
		buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
		buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
		buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
		buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
		buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
		buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
		buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
		buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
		buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
		buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
		buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
		buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
		buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
		buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
		buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
		buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
		buf.append("ent.ent_email as emailResponsavelRequisicao, ");
		buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
		buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
		buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
		buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
		buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
		buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
		buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
		buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
		buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
		buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
		buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
		buf.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
		buf.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
		buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
		buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
		buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
		buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
		buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
		// Both branches produce the same four aliases, so the column set is the same whether or
		// not the filial works with food products; only with products are the matching joins added
		// below.
		if (isAlimentos) {
			buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
			buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
			buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
			buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
		} else {
			buf.append("'' as codigoProdutoAlimento, ");
			buf.append("'' as descricaoProdutoAlimento, ");
			buf.append("'' as codigoCategoriaProdutoAlimento, ");
			buf.append("'' as descricaoCategoriaProdutoAlimento, ");
		}
		buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
		buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
		buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
		buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
		buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
		buf.append("j.pac_razaosocial as razaoSocialPaciente, ");
		buf.append("j.pac_cnpj as cnpjPaciente, ");
		buf.append("j.pac_ie as inscricaoEstadualPaciente, ");
		buf.append("j.pac_proprietario as proprietarioPaciente, ");
		buf.append("j.pac_sif as sifPaciente, ");
		buf.append("j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
		buf.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
		buf.append("j.pac_numeroendereco as numeroEnderecoCobrancaPaciente, ");
		buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
		buf.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
		buf.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
		buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
		buf.append("j.pac_pelagem as pelagemPaciente, ");
		buf.append("j.pac_cartaosus as cartaoSUSPaciente, ");
		buf.append("j.pac_fumante as fumantePaciente, ");
		buf.append("j.pac_diabetico as diabeticoPaciente, ");
		buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
		buf.append("j.pac_whatsapp as whatsAppPaciente, ");
		buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
		buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
		buf.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
		buf.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
		buf.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
		buf.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
		buf.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
		buf.append("a.req_totaltaxa as totalTaxaRequisicao, ");
		buf.append("a.req_procedencia as procedenciaRequisicao ");
		// age() returns an interval, which is why imprimir casts idadeRequisicaoPaciente to
		// PGInterval.
		buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
		buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");
		buf.append(", a.req_perguntas as perguntasRequisicao ");
		buf.append("from requisicao a ");
		buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
		buf.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
		buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
		buf.append("left join medicoconveniotiss operadora on a.fil_codigo = operadora.fil_codigo and a.med_conselho = operadora.med_conselho and a.med_crm = operadora.med_crm and a.med_uf = operadora.med_uf and a.con_codigo = operadora.con_codigo ");
		buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
		buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
		buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
		buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
		buf.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
		buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
		buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
		buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
		buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
		buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
		buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
		buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
		buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
		buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
		buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
		buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
		buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
		buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
		buf.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
		buf.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and upper(w.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
		buf.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
		buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
		buf.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
		buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
		buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
		buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
		buf.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
		buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
		buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
		buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
		buf.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
		buf.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
		buf.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
		buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
		buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
		buf.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
		buf.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
		buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
		buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
		buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
		buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
		buf.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
		if (isAlimentos) {
			buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
			buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
		}
		buf.append("where a.fil_codigo = ");
		buf.append(filial);
		buf.append(" and a.req_codigo = ");
		buf.append(requisicao);
		// A requisition marked deleted still qualifies when it came from an appointment. Requiring
		// exr_excluido = false drops rows where the exam join found nothing, so a requisition with
		// no exams returns no rows.
		buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
		// The join already keeps only the default sector; this filter also drops exams that have
		// no default sector at all.
		if (ordenarSetor) {
			buf.append(" and exmsetor.ese_default = true ");
		}
		buf.append(" order by ");
		// Order A follows the exam order stored on the requisition. Otherwise rows are sorted by
		// sector when requested, then by requisition, then by exam code for C, or by page,
		// position, exam and material for P; any other letter sorts by requisition alone.
		if (ordemComprovante.equals("A")) {
			buf.append(" b.exr_ordem ");
		} else {
			if (ordenarSetor) {
				buf.append(" exmsetor.set_codigo, "); //ordenacao por setor
			}
			buf.append(" a.req_codigo ");
			if (ordemComprovante.equals("C")) { // codigo
				buf.append(", b.exa_codigo");
			} else if (ordemComprovante.equals("P")) {
				buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
			}
		}
		return buf.toString();
	}

	/**
	 * Decides the food variant of the query from the type of the default filial; the static
	 * imprimir passes the result on to the instance method.
	 */
	protected static boolean isAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	/**
	 * Accepts an array of fields that in a generic way represents the
	 * document's header fields. This method adds several fields to it that are
	 * related to each exam in it, plus the footer and medication fields.
	 * When more than one exam or footer column is used, each field
	 * will have an index appended to its name:
	 * field1, field2, and so on
	 */
	public static String[] adicionaColunasAnexo(String[] campos, int qtdeExamesCC, int colunasRodapeComprovante) {
		// Medication field names go at the very end, after the exam and footer groups.
		String[] medicamento = Impressao.getCamposMedicamento();
		// Size example: with qtdeExamesCC 2 and colunasRodapeComprovante 3 the array holds the
		// input names, 2 exam groups, 3 footer groups and the medication names, which is exactly
		// what the writes below fill.
		String[] novo = new String[campos.length + (QTDE_CAMPOS_ANEXO_COBRANCA * qtdeExamesCC) + (QTDE_CAMPOS_RODAPE_ANEXO_COBRANCA * colunasRodapeComprovante) + medicamento.length];
		for (int i = 0; i < campos.length; i++) {
			novo[i] = campos[i];
		}
		int ultimaPosicao = campos.length;
		int contador = 1;
		// apenas uma coluna de exames: campos sem indice
		if (qtdeExamesCC <= 1) {
			for (int i = 0; i < QTDE_CAMPOS_ANEXO_COBRANCA; i++) {
				novo[ultimaPosicao++] = ADICIONAIS_ANEXO_COBRANCA[i];
			}
		} else {
			// Exam names get the slot number appended, so slot 2 yields codigoExame2 through
			// certificadoInmetroExame2; imprimir writes slot values in this same order.
			for (; contador <= qtdeExamesCC; contador++) {
				for (int i = 0; i < QTDE_CAMPOS_ANEXO_COBRANCA; i++) {
					novo[ultimaPosicao++] = ADICIONAIS_ANEXO_COBRANCA[i] + String.valueOf(contador);
				}
			}
		}
		// Footer numbering starts again at 1 regardless of how many exam slots were made.
		contador = 1;
		if (colunasRodapeComprovante <= 1) {
			for (int i = 0; i < QTDE_CAMPOS_RODAPE_ANEXO_COBRANCA; i++) {
				novo[ultimaPosicao++] = ADICIONAIS_RODAPE_ANEXO_COBRANCA[i];
			}
		} else {
			// Footer names are suffixed per column in the same way, for example codigoTuboRodape1
			// up to nomeSocialPacienteRodape3 for three columns.
			for (; contador <= colunasRodapeComprovante; contador++) {
				for (int i = 0; i < QTDE_CAMPOS_RODAPE_ANEXO_COBRANCA; i++) {
					novo[ultimaPosicao++] = ADICIONAIS_RODAPE_ANEXO_COBRANCA[i] + String.valueOf(contador);
				}
			}
		}
		for (String s : medicamento) {
			novo[ultimaPosicao++] = s;
		}
		return novo;
	}

	/**
	 * Retorna um ArrayList de String[] com os dados dos tubos da requisicao:
	 * {codigoRecipiente, codigosExames, codigoMaterial, descricaoMaterial, abreviaturaMaterial, qtde,
	 * volume, capacidade, codigoTubo, nomePaciente, descricaoRecipiente, nomeSocialPaciente}
	 * Exames do mesmo recipiente sao agrupados enquanto a capacidade do tubo permitir.
	 */
	private static ArrayList criaRodape(String filial, String requisicao, Statement statement,
																			final String filialPadrao, final int digitosTuboFilial,
																			final int digitosTuboRequisicao, final int digitosTuboTubo) throws SQLException {
		// Reads every exam of the requisition with its recipient, required quantity and volume,
		// the recipient capacity, the material and the patient name. Sorting by recipient code and
		// material lets exams sharing a recipient be merged into the same tube entries.
		StringBuilder buf = new StringBuilder("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rco_qtde, b.rco_volume, ");
		buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, c.rec_descricao, f.pac_nomesocial ");
		buf.append("from examerequisicao a ");
		buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
		buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
		buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
		buf.append("left join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
		buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
		buf.append("where a.fil_codigo = ?");
		buf.append(" and a.req_codigo = ?");
		buf.append(" order by b.rec_codigo, a.mco_codigo, b.rco_qtde, g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
		PreparedStatement psRodape = statement.getConnection().prepareStatement(buf.toString());
		// Both codes are bound as ints, so non-numeric text throws NumberFormatException before
		// the query runs.
		psRodape.setInt(1, Integer.parseInt(filial.trim()));
		psRodape.setInt(2, Integer.parseInt(requisicao.trim()));
		ResultSet rsRodape = psRodape.executeQuery();
		ArrayList lista = new ArrayList();
		while (rsRodape.next()) {
			// A missing quantity counts as one tube; each unit of quantity is placed separately by
			// the loop below.
			int qtde = DBUtil.campoNull(rsRodape.getString("rco_qtde")) ? 1 : rsRodape.getInt("rco_qtde");
			int pos = -1;
			for (int i = 0; i < qtde; i++) {
				// Searches from the start for the first entry with the same recipient code;
				// adicionaTubo then moves on to later entries if that one is full. A null
				// recipient code never matches, so each such exam gets its own entry.
				pos = localizar(0, rsRodape.getString("rec_codigo"), lista, 0);
				// The composed code is the default filial, the requisition and the recipient (0
				// when missing), each left-padded with zeros to its configured number of digits.
				String codigoTubo = Funcoes.preencheZero(filialPadrao, digitosTuboFilial) + Funcoes.preencheZero(rsRodape.getString("req_codigo"), digitosTuboRequisicao) + Funcoes.preencheZero(DBUtil.campoNull(rsRodape.getString("rec_codigo")) ? "0" : rsRodape.getString("rec_codigo"), digitosTuboTubo);
				if (pos > -1) {
					// Merges into a matching entry when the volume fits. Example: quantity 2,
					// volume 3 and capacity 5 give two entries, because the second unit needs 3
					// and only 2 is left; with capacity 10 both units share one entry whose volume
					// becomes 6.0 and whose exam list repeats the code.
					adicionaTubo(lista, pos, rsRodape.getString("rec_codigo"), rsRodape.getString("exa_codigo"), rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"), rsRodape.getString("mco_abreviatura"), String.valueOf(qtde), rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo, rsRodape.getString("pac_nome"), rsRodape.getString("rec_descricao"), rsRodape.getString("pac_nomesocial"));
				} else {
					// New entry in the slot order described by the RODAPE_COLUNA constants, with
					// the unit quantity as text at index 5.
					lista.add(new String[]{rsRodape.getString("rec_codigo"), rsRodape.getString("exa_codigo"), rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"), rsRodape.getString("mco_abreviatura"), String.valueOf(qtde), rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo, rsRodape.getString("pac_nome"), rsRodape.getString("rec_descricao"), rsRodape.getString("pac_nomesocial")});
				}
			}
		}
		psRodape.close();
		return lista;
	}

	/**
	 * Localiza, a partir de posini, o primeiro item da lista cujo valor na coluna
	 * informada e igual a tubo e retorna sua posicao, ou -1 se nao encontrar.
	 */
	private static int localizar(int posini, String tubo, ArrayList lista, int coluna) {
		int retorno = -1;
		// An empty list or a start past the end returns -1 without scanning.
		if ((posini >= lista.size()) || lista.size() <= 0) {
			return retorno;
		}
		for (int i = posini; i < lista.size(); i++) {
			String[] o = (String[]) lista.get(i);
			// Null cells are skipped, so a null tubo never matches any entry.
			if (o[coluna] != null && o[coluna].equals(tubo)) {
				retorno = i;
				break;
			}
		}
		return retorno;
	}

	/**
	 * Insere ou atualiza na colecao de dados de recipientes
	 *
	 * @param lista Lista de recipientes a ser atualizada
	 * @param pos   Posicao na lista
	 * @param tubo  Codigo do recipiente
	 * @param exame Codigo do exame
	 * @param codigoMaterial Código do material
	 * @param descricaoMaterial Descrição do material
	 * @param abrv  Abreviatura do material
	 * @param qtde  Quantidade de material
	 * @param volume Volume de material
	 * @param capacidade Capacidade do recipiente
	 * @return Lista de dados de recipientes
	 */
	private static ArrayList adicionaTubo(ArrayList lista, int pos, String tubo, String exame, String codigoMaterial, String descricaoMaterial, String abrv, String qtde, String volume, String capacidade, String codigoRequisicaoTubo, String nomePaciente, String recipiente, String nomeSociaPaciente) {
		// The entry array is changed in place; the list keeps the same array, so the update needs
		// no write back.
		String[] s = (String[]) lista.get(pos);
		double capacity = 0.0;
		double volumeUtilizado = 0.0;
		double novoVolume = 0.0;
		// caso a capacidade esteja definida e sendo calculada
		if (Funcoes.isNumeric(s[RODAPE_COLUNA_CAPACIDADE])) {
			capacity = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_CAPACIDADE]));
		}
		// caso o volume esteja definido e sendo calculado
		if (Funcoes.isNumeric(s[RODAPE_COLUNA_VOLUME])) {
			volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_VOLUME]));
		}
		// caso o volume novo esteja definido e ser calculado
		if (Funcoes.isNumeric(volume)) {
			// Unlike the stored values, the new volume is parsed without limpaDecimal.
			novoVolume = Double.parseDouble(volume);
		}
		// caso a capacidade esteja sendo calculada e o novo volume nao caiba no tubo,
		// procura o proximo tubo do mesmo recipiente ou cria um novo
		if (capacity != 0.0 && (!(capacity > 0.0) || !(capacity - volumeUtilizado >= novoVolume))) {
			// Searches only after the current entry, so each recursive call moves forward and the
			// recursion ends at the end of the list.
			pos = localizar(++pos, tubo, lista, 0);
			if (pos < 0) {
				// No later entry has room, so a new entry is started with the incoming row's own
				// volume and capacity.
				lista.add(new String[]{tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, nomeSociaPaciente});
			} else {
				lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, nomeSociaPaciente);
			}
		} else {
			// Fits, or capacity is unlimited: volumes are summed as doubles and stored as text (3
			// plus 3 gives 6.0), and the exam code is appended after a space.
			s[RODAPE_COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
			s[RODAPE_COLUNA_EXAME] += (" " + exame);
		}
		return lista;
	}

	/**
	 * Preenche o ModeloGridTable de acordo com os dados de agendamento que a requisicao possui.
	 *
	 * @param modelo Modelo de grid que esta referenciando durante a execucao.
	 * @param filial Filial que a requisicao pertence.
	 * @param requisicao Codigo da requisicao.
	 * @param st Statement para banco de dados.
	 */
	private static void preencheCamposAgendamento(ModeloGridTable modelo, String filial, String requisicao, Statement st) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select agd.agd_codigo as codigoAgendamento ");
		buf.append("       ,agd.agd_datahoraagenda as dataHoraAgendamento ");
		buf.append("       ,agd.agd_situacao as situacaoAgendamento ");
		buf.append("       ,agd.agd_observacao as observacaoAgendamento ");
		buf.append("       ,sal.sal_codigo as codigoSalaAtendimento ");
		buf.append("       ,sal.sal_descricao as descricaoSalaAtendimento ");
		buf.append("   from agendamento agd ");
		buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
		buf.append("  where agd.fil_codigo = ? ");
		// Appointments are matched through the main multi-guide requisition returned by
		// pegacodigomultiguiamae, so appointments of every requisition in the same multi-guide
		// group count, limited to situations A, T and F and ordered by date and time.
		buf.append("    and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(?, ?) ");
		buf.append("    and agd.agd_situacao IN ('").append("A").append("' ");
		buf.append("                            ,'").append("T").append("' ");
		buf.append("                            ,'").append("F").append("') ");
		buf.append("  order by agd.agd_datahoraagenda ");
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			int codigoFilial = Integer.parseInt(filial.trim());
			ps.setInt(1, codigoFilial);
			ps.setInt(2, codigoFilial);
			ps.setInt(3, Integer.parseInt(requisicao.trim()));
			ResultSet rs = ps.executeQuery();
			int i = 1;
			// The bound is tested before rs.next(), so no row past the last slot is fetched. Later
			// appointments are ignored.
			while (i <= QUANTIDADE_AGENDAMENTOS && rs.next()) {
				// Appointment n is written to columns suffixed n on every line of the model, not
				// only the first, so any line the layout prints carries the same data.
				for (int k = 0; k < modelo.getRowCount(); k++) {
					for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
						//Cada coluna e seu respectivo valor serao preenchidas de acordo com o nome do campo que esta sendo inserido
						// e o numero do agendamento.
						modelo.setValueAt(rs.getObject(CAMPOS_AGENDAMENTO[j]), k, modelo.findColumn(CAMPOS_AGENDAMENTO[j] + i));
					}
				}
				i++;
			}
			ps.close();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possivel buscar dados dos agendamentos.\n" + e.getMessage(),
					e.getStackTrace());
		}
	}

	/**
	 * Adiciona as colunas referentes a agendamentos de acordo com a constante definida dela.
	 *
	 * @param campos Campos da query que ja estao sendo executada.
	 * @return Array de campos com as colunas de agendamento adicionadas.
	 */
	public static String[] adicionaColunasAgendamento(String[] campos) {
		String aux[];
		String colunas[] = new String[0];
		// Builds QUANTIDADE_AGENDAMENTOS groups in slot order, each holding every
		// CAMPOS_AGENDAMENTO name with the slot number 1, 2 and so on appended.
		for (int i = 0; i < QUANTIDADE_AGENDAMENTOS; i++) {
			aux = new String[CAMPOS_AGENDAMENTO.length];
			for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
				aux[j] = CAMPOS_AGENDAMENTO[j] + (i + 1);
			}
			colunas = ArraysUtil.concatenar(colunas, aux);
		}
		// The appointment names are appended after whatever was passed in; imprimir passes an
		// empty array and joins the result itself.
		return ArraysUtil.concatenar(campos, colunas);
	}
}
