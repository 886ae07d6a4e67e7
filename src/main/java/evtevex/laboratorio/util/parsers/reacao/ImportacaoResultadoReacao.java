/*
 * Imports external lab results from an XML file the user picks. The file name is checked first,
 * then the parser groups the exams by requisition code. Each code is split into branch and
 * requisition, and each exam is matched to the requisition exam whose relationship XML holds the
 * same code. importarExame builds a Resultado from the file fields and the requisition data, saves
 * it, exports it to the web base when configured, and adds a row to the report. All writes in one
 * run are archived together by arquivaSQL after the loop, or undone by anulaSQL on any exception.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Importação dos resultados do Lab. Reação a partir do arquivo XML "R" + laboratório. Cada exame do
 * arquivo traz CD_REQUISICAO (filial + requisição com os dígitos do tubo) e CD_EXAME (código Reação
 * gravado no relacionamento do exame).
 */
public class ImportacaoResultadoReacao extends AbstractImportadorResultadoLabExterno {

	/**
	 * Filled by adicionarAoModeloRelatorio with one row per reported situation and printed from
	 * buttonImprimir; a single exam can add two rows, such as a validation failure and then the
	 * released result.
	 */
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
	/**
	 * Enabled at the end of a successful import only when the report model has rows.
	 */
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
	/**
	 * Both values come from labexterno in the constructor, and automatic checking needs both: the
	 * flag on and a user code set.
	 */
	private boolean conferirAutomatico = false;
	private String codigoUsuarioConferenciaAutomatica = null;

	/**
	 * Reads the automatic checking settings of this lab for the default branch; if the query
	 * fails, the error is shown and both settings keep their defaults, so nothing is checked
	 * automatically.
	 */
	public ImportacaoResultadoReacao(int codigoLabExterno) {
		super("Importação de resultados", "Importação de resultados do Lab. Reação", codigoLabExterno, Protocolo.Reacao, new JPanel(new FlowLayout(FlowLayout.RIGHT)));

		getPanelAdicional().add(buttonImprimir);

		// coalesce turns a missing flag into false, so getBoolean never sees null.
		PreparedStatement ps = Conexao.getPreparedStatement("select coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno "
				+ " where fil_codigo = ? and lae_codigo = ?");
		try {
			// filialPadrao is trimmed and parsed as an int; a non-numeric value throws and lands
			// in the catch below.
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao.trim()));
			ps.setInt(2, codigoLabExterno);
			ResultSet rs = Conexao.executeQuery(ps);
			if (rs.next()) {
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				// Null and blank user codes both become null, so importarExame needs only a null
				// test.
				codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? rs.getString("usr_codconferir") : null;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoReacao");
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Runs in this order: permission, file choice, file name validation, parse, then one pass over
	 * the requisitions inside a single transaction.
	 */
	@Override
	protected void importarResultado() {
		// Returns without any message when the branch may not check or generate PDFs.
		if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao))
			return;

		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		// Only the XML filter is offered; the accept-all filter is removed.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Reação (*.xml)", "xml"));

		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		setTextoInformacoes("", true);

		File arquivo = chooser.getSelectedFile();
		// { "", posto } quando o arquivo pertence ao laboratório; senão a mensagem do erro
		String[] validacao = ParserImportacaoReacao.validaArquivo(arquivo.getName(), codigoLabExterno);
		if (!Funcoes.textoVazio(validacao[0])) {
			setTextoInformacoes(validacao[0]);
			return;
		}

		// Keys are the raw requisition codes from the file, kept in TreeMap order; validacao[1]
		// carries the posto found by the name check.
		TreeMap<String, List<ExameReacao>> requisicoes = ParserImportacaoReacao.loadDadosExame(arquivo, validacao[1]);
		if (requisicoes.isEmpty()) {
			setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
			return;
		}

		// st runs the lookups and the main writes, while st2 to st4 are handed to the save, web
		// export and branch copy calls.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		Statement st4 = Conexao.getStatement();
		if (st == null)
			return;

		try {
			progress.setValue(0);
			progress.setMaximum(requisicoes.size());
			progress.setVisible(true);
			// Number of leading digits that hold the branch in a requisition code.
			int digitosFilial = ParametrosGerais.getDigitosTuboFilial();

			for (Map.Entry<String, List<ExameReacao>> requisicao : requisicoes.entrySet()) {
				progress.setValue(progress.getValue() + 1);
				String codigo = requisicao.getKey().trim();
				// A code must be numeric and longer than the branch prefix; otherwise its exams
				// are skipped with a message and the loop continues.
				if (codigo.length() <= digitosFilial || !Funcoes.isNumeric(codigo)) {
					setTextoInformacoes("\nNão foi possível importar: código de requisição inválido: " + codigo, false);
					continue;
				}
				// Example with 2 branch digits: "0512345" gives filial "5" and req "12345" once
				// leading zeros are removed.
				String filial = StringUtil.removeZerosEsquerda(codigo.substring(0, digitosFilial));
				String req = StringUtil.removeZerosEsquerda(codigo.substring(digitosFilial));

				// An exam that cannot be found only gets a message; it adds no report row.
				for (ExameReacao exResultado : requisicao.getValue()) {
					Registro reg = localizaExameRequisicao(filial, req, exResultado, st);
					if (reg == null) {
						setTextoInformacoes("\nNão foi possível importar: " + req + "|" + exResultado.getCodigoExame() + " - " + Situacao.NAO_LOCALIZADO.descricao, false);
						continue;
					}
					importarExame(reg, exResultado, st, st2, st3, st4);
				}
			}

			// Archived once for the whole file, so an exception in any exam discards every change
			// made in this run.
			Conexao.arquivaSQL();
			buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
		} catch (Exception e) {
			// A failure while undoing is ignored so that the original error is the one shown.
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoReacao");
		} finally {
			Conexao.fecharStatement(st, st2);
			Conexao.fecharStatement(st3, st4);
		}
		// Reached after success or failure, since the catch does not rethrow.
		progress.setVisible(false);
	}

	/**
	 * Checks run in this order: already released, other non-pending status, formatting, then the
	 * Resultado condition. Only after all pass are the result saved, exported, logged to the
	 * report and the related tables updated.
	 */
	private void importarExame(Registro reg, ExameReacao exResultado, Statement st, Statement st2, Statement st3, Statement st4) throws Exception {
		String filial = reg.getString("fil_codigo");
		String req = reg.getString("req_codigo");

		// L, C, I, E and O count as already released, so the exam is reported and left untouched.
		if (exameLancado(reg)) {
			adicionarAoModeloRelatorio(reg, Situacao.JA_LANCADO);
			return;
		}
		// Any other non-empty status apart from P is reported as without material; an empty status
		// or P goes on.
		if (!Funcoes.textoVazio(reg.getString("exr_situacao")) && !reg.getString("exr_situacao").equals("P")) {
			adicionarAoModeloRelatorio(reg, Situacao.SEM_MATERIAL);
			return;
		}

		// Resultado salvo parcialmente reaproveita a formatação já gravada
		boolean salvoParcial = reg.getString("exr_situacao").equals("P");
		// A P result uses the formatting built in localizaExameRequisicao from the stored result;
		// otherwise the parent's localizarFormatacao supplies it.
		Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : localizarFormatacao(reg);
		if (formatacao == null) {
			setTextoInformacoes("\nNão foi possível importar: " + req + "|" + reg.getString("exa_codigo") + " - Formatação não encontrada", false);
			return;
		}

		// File fields are keyed by their code; the putAll below runs later, so requisition data
		// overrides a file field that has the same key.
		Map<String, Object> dados = new HashMap<>();
		for (CampoReacao campo : exResultado.getCampos()) {
			dados.put(campo.getCodigo(), campo.getResultado());
		}

		Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(filial, req, reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
		dados.putAll(RecepcaoUtil.preencheHashDados(filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo")));

		Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), filial);
		// When the exam has no histories by code, the branch-wide histories (exam null) are used
		// instead.
		if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
			historicos = ExameUtil.getHistoricos(null, filial);
		}

		// Ordering parameter "C" passes 0; any other value passes 1.
		Resultado res = new Resultado(formatacao.getString(FORMATO), dados, resAnterior,
				ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
				historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));
		res.atualizarComponentes();

		// A failed condition is reported and nothing is saved for this exam.
		if (!res.verificarCondicao()) {
			adicionarAoModeloRelatorio(reg, Situacao.CONDICAO_INSATISFEITA);
			setTextoInformacoes("\nNão foi possível importar: " + req + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
			return;
		}

		// A result is complete unless the exam allows partial saving and Resultado reports it
		// incomplete; then it is saved as P with the partial text.
		boolean completo = true;
		if (reg.getBoolean("exa_salvaparcial")) {
			completo = res.resultadoCompleto(true);
		}
		String novaSituacao = completo ? "L" : "P";
		String resultado = completo ? res.getResultado() : res.getResultadoParcial();

		Util.gravaAlteracaoExameRequisicao(st, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"));

		boolean marcarConferido = false;
		// verificarValidacao returning 1 marks the result as checked. Returning 2 leaves it
		// unchecked with no message. Any other value reports VALIDACAO_INSATISFEITA, but the
		// result is still saved unchecked.
		if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
			int verificacao = res.verificarValidacao();
			marcarConferido = (verificacao == 1);
			if (!marcarConferido && verificacao != 2) {
				adicionarAoModeloRelatorio(reg, Situacao.VALIDACAO_INSATISFEITA);
				setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + req + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
			}
		}

		boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
		boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

		// reg is passed in two parameter positions.
		salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

		// Web export and PDF sending happen only for branches configured for them, and they use
		// the same transaction statements.
		if (exportarBaseWeb(filial)) {
			Map mapa = evtevex.laboratorio.resultados.ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
			exportarParaWeb(st, getCodigoBaseWeb(filial), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
			if (ExportaWeb.isGerarPdfResultado(st2, filial)) {
				ExportaWeb.enviarResultadoPDF(st2, filial, req, getCodigoBaseWeb(filial));
			}
		}

		// CONFERIDO needs a complete result that was marked checked; a partial result is always
		// LANCADO_PARCIALMENTE.
		Situacao situacao = completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE;
		adicionarAoModeloRelatorio(reg, situacao);

		// Previous results are taken as of the collection date when that parameter is on,
		// otherwise as of now.
		Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
		atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, dataColeta));
		ExportaWeb.atualizaPaginaOrdemExameWeb(st, filial, req, Variaveis.codigoBaseWeb);
		ExportaFiliais.gravaRequisicao(reg.getInt("fil_codigo"), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st2);
		DBUtil.setExameSituacaoInterfaceamento(st, filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);

		setTextoInformacoes("\nResultado recebido para: " + req + "|" + reg.getString("exa_codigo") + " - " + situacao.descricao, false);
	}

	/**
	 * Procura, na requisição e nas suas multiguias, o exame cujo relacionamento com este laboratório
	 * tem o código Reação recebido (CD_EXAME, enviado com até 5 caracteres).
	 */
	private Registro localizaExameRequisicao(String filial, String requisicao, ExameReacao exame, Statement st) throws SQLException {
		// An empty file code returns null, and the caller reports it as not located.
		if (Funcoes.textoVazio(exame.getCodigoExame())) {
			return null;
		}
		Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
		// fora de multiguia vem null: só a própria requisição
		if (multiguias == null) {
			// req was validated as numeric by the caller, so valueOf does not fail here.
			multiguias = new Integer[] { Integer.valueOf(requisicao) };
		}

		// Parameters are bound in placeholder order: lab code, branch, then one per guide,
		// matching the loop that builds the IN list.
		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
		sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, f.met_codigo, \n");
		sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
		sql.append("  d.exa_salvaparcial, f.ele_xmllabexterno, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
		sql.append("  a.req_guia as req_guia, b.exr_solicitadotiss as exr_solicitadotiss, b.exr_codautorizacao as exr_codautorizacao \n");
		sql.append("from requisicao a \n");
		sql.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append("join examematcoletalabexterno f on b.fil_codigo = f.fil_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo and f.lae_codigo = ? \n");
		sql.append("where a.fil_codigo = ? and a.req_codigo in (");
		for (int i = 0; i < multiguias.length; i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		sql.append(") and a.req_excluida = false and b.exr_excluido = false ");
		// Only relationships that carry an XML can match a file code.
		sql.append("  and f.ele_xmllabexterno <> '' and f.ele_xmllabexterno is not null ");

		String codigoArquivo = exame.getCodigoExame().trim();
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			int p = 1;
			ps.setInt(p++, codigoLabExterno);
			ps.setInt(p++, Integer.parseInt(filial));
			for (Integer guia : multiguias) {
				ps.setInt(p++, guia);
			}
			ResultSet res = ps.executeQuery();
			while (res.next()) {
				// The Reação code is read from the relationship XML, cut to 5 characters and
				// compared ignoring case. For example, stored "ABCDEF" becomes "ABCDE" and matches
				// file code "abcde".
				String codigoReacao = StringUtil.getValor(res.getString("ele_xmllabexterno"), ExameReacao.CODIGO_EXAME).trim();
				if (codigoReacao.length() > 5) {
					codigoReacao = codigoReacao.substring(0, 5);
				}
				// The first matching row is returned; the query has no ORDER BY, so with several
				// matches the database order decides.
				if (codigoReacao.equalsIgnoreCase(codigoArquivo)) {
					Registro reg = new Registro(res);
					reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(reg.getString("fil_codigo"), res.getString("con_codigo"), res.getString("des_codigo")));
					Registro formatacao = new Registro();
					// Keeps the currently stored result as the formatting, which importarExame
					// uses for partially saved (P) results.
					formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
					formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
					reg.setValor(FORMATACAO, formatacao);
					return reg;
				}
			}
		}
		return null;
	}

	private boolean exameLancado(Registro reg) {
		String sit = reg.getString("exr_situacao");
		return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
	}

	/**
	 * Report rows are identified by branch, requisition, exam and material, plus the situation
	 * text.
	 */
	private void adicionarAoModeloRelatorio(Registro reg, Situacao situacao) {
		RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), situacao.descricao);
	}

	/**
	 * Results are imported from the file only; this lab has no web service import.
	 */
	@Override
	protected void importarResultadoWs() {
	}

	public static long getModuloAcesso() {
		return 904000201;
	}

	/**
	 * The print button prints the report model; every other event goes to the parent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else {
			super.actionPerformed(e);
		}
	}
}
