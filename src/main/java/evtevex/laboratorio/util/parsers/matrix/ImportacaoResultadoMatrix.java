/*
 * Imports an external laboratory's fixed-width result files (.env) and records each exam result
 * against the matching request in the database. The constructor reads the lab's auto-conferral
 * settings. importarResultado lets the user pick files, and loadDados turns each file into
 * Requisicao objects holding Exame objects, which in turn hold CampoMatrix fields.
 * importarResultados then enriches each request from the database, builds a Resultado, saves it,
 * optionally exports it to the web base and queues notifications. Every per-exam outcome is added
 * to modeloRelatorio, which the Imprimir button prints.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ImportacaoResultadoMatrix extends AbstractImportadorResultadoLabExterno {

	/**
	 * Record types, taken from the first two characters of each line; loadDados branches on
	 * patient (11), sample (20) and result (21) lines and passes over every other type through its
	 * default case.
	 */
	private static final int REGISTRO_PACIENTE = 11;
	private static final int REGISTRO_AMOSTRA = 20;
	private static final int REGISTRO_RESULTADO = 21;
	private static final int REGISTRO_FIM_LOTE = 22;
	private static final int REGISTRO_FLAG = 23;
	private static final int REGISTRO_REPETICOES = 24;
	private static final int REGISTRO_DADOS_GRAFICO = 25;
	private static final int REGISTRO_DADOS_GRAFICO_ADICIONAIS = 26;
	private static final int REGISTRO_NOME_END_ARQ_GRAFICO = 27;

	/**
	 * Per-exam outcomes shown in the printed report and in the information text; descricao holds
	 * the Portuguese label used in both.
	 */
	enum Situacao {
		LANCADO("Lançado"),
		CONFERIDO("Conferido"),
		NAO_LOCALIZADO("Não Localizado"),
		JA_LANCADO("Já lançado"),
		CONDICAO_INSATISFEITA("Condição insatisfeita"),
		VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),
		LANCADO_PARCIALMENTE("Lançado Parcialmente"),
		SEM_MATERIAL("Sem material");
		String descricao;
		
		Situacao(String descricao) {
			this.descricao = descricao;
		}
	}
	
	/**
	 * Receives one row per handled exam through adicionarAoModeloRelatorio; buttonImprimir is
	 * enabled once it has at least one row.
	 */
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();

	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);

	/**
	 * Together with codigoUsuarioConferenciaAutomatica, this gates automatic conferral and the
	 * SMS, e-mail, push and WhatsApp logs in importarResultados.
	 */
	private boolean conferirAutomatico = false;

	/**
	 * Holds null when the column is SQL null or blank, so a non-null value means a usable user
	 * code.
	 */
	private String codigoUsuarioConferenciaAutomatica = null;

	public ImportacaoResultadoMatrix(int codigoLabExterno, Protocolo protocolo) {
		// The base class receives the window title, a description built from the protocol name,
		// the lab code, the protocol and a right-aligned panel that holds the extra Imprimir
		// button.
		super("Importação de resultados", "Importação de resultados do Laboratório ".concat(protocolo.name()).concat(
				" a partir de arquivo XML"), codigoLabExterno, protocolo, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		getPanelAdicional().add(buttonImprimir);
		final Statement st = Conexao.getStatement();
		// coalesce turns a missing flag into false; if no row matches the default branch and lab
		// code, both fields keep their defaults (false and null).
		StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and lae_codigo = ").append(codigoLabExterno);
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (rs.next()) {
				conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
				// Both SQL null and empty text collapse to null, so later checks need only one
				// condition.
				codigoUsuarioConferenciaAutomatica = DBUtil.campoNull(rs.getString("usr_codconferir")) || Funcoes.textoVazio(rs.getString("usr_codconferir")) ? null : rs.getString("usr_codconferir");
			}
		} catch (final Exception e) {
			// A failed lookup is reported to the user, and the object is still built with
			// auto-conferral off.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoMatrix (97)");
		} finally {
			// Closed in finally so the statement is released whether or not the query succeeded.
			Conexao.fecharStatement(st);
		}
	}

	@Override
	protected void importarResultado() {
		// Returns before the file dialog opens when Funcoes.permiteConferirGerarPdf rejects the
		// default branch.
		if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
			return;
		}
		try {
			final JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// Removing the accept-all filter leaves only the .env filter, and multi-selection lets
			// several files be imported in one pass.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo do Lab. " + protocolo.name() + "(*.ENV)", "env"));
			chooser.setMultiSelectionEnabled(true);
			final String xmlLaboratorio;
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The lab configuration is read once per selection; its "empresa" value is the
				// prefix every selected file name must carry.
				xmlLaboratorio = getConfiguracaoLaboratorio(codigoLabExterno);
				final File[] files = chooser.getSelectedFiles();
				setTextoInformacoes("");
				anexarTextoInformacoes("Importando Resultados de exames...\n");
				for (File file : files) {
					// The first three characters of the file name must equal the configured
					// empresa value. The first mismatch ends the whole run: earlier files are
					// already imported, and later ones plus the "Importação concluída" line are
					// skipped.
					if (!file.getName().substring(0, 3).equals(StringUtil.getValor(xmlLaboratorio, "empresa")))  {
						setTextoInformacoes("Arquivo selecionado não pertence ao laboratório para importação");
						return;
					}
					anexarTextoInformacoes("\nImportando Arquivo:" + file.getName());
					// The whole file is parsed into memory before any database write for it
					// begins.
					final List<Requisicao> requisicoes = loadDados(file);
					new StringBuilder();
					importarResultados(Integer.valueOf(Variaveis.filialPadrao), requisicoes);
					// The progress bar is reset and hidden after each file, because
					// importarResultados sizes it per file.
					progress.setValue(0);
					progress.setVisible(false);
				}			
				anexarTextoInformacoes("\nImportação concluída");
			}
		} catch (final Exception e) {
			// Any exception ends the loop over the remaining files and is reported through
			// ErrorLogger.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Returns the lab's lae_configuracao text, or null when no labexterno row matches the default
	 * branch and lab code.
	 */
	private String getConfiguracaoLaboratorio(final int codigoLabExterno) throws SQLException {
		final Statement st = Conexao.getStatement();
		final ResultSet rs = Conexao.executeQuery(st, new StringBuilder("select lae_configuracao from labexterno ").append(" where").append(" fil_codigo = ").append(Variaveis.filialPadrao).append(" and lae_codigo = ").append(codigoLabExterno).toString());
		if (rs.next()) {
			return rs.getString("lae_configuracao");
		}
		return null;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Imprimir prints the rows accumulated so far; every other action goes to the base class.
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else {
			super.actionPerformed(e);
		}
	}

	

	/**
	 * Reads the file line by line. The requisicao and exame locals always point at the latest
	 * patient and sample, so result lines attach to the most recent sample under the most recent
	 * patient. The file must therefore list a patient line, then its sample lines, each followed
	 * by its result lines.
	 */
	private List<Requisicao> loadDados(File file) throws Exception {
		final List<Requisicao> requisicoes = new ArrayList<Requisicao>();
		// The split accepts both LF and CRLF line endings, so a trailing carriage return never
		// reaches the check-digit test.
		final String[] buf = StringUtil.lerArquivoTexto(file).split("\r?\n");
		int linhas = 0;
		Requisicao requisicao = new Requisicao();
		Exame exame = new Exame();
		for (String linha : buf) {	
			final int registro = Integer.parseInt(linha.substring(0, 2));
			linhas++;
			// Lines whose trailing check digit does not match are ignored, along with their
			// content.
			if (validaLinha(linha)) {	
				switch (registro) {
				case REGISTRO_PACIENTE:
					// The request is added to the list at once and filled in by reference by the
					// following sample lines.
					requisicao = new Requisicao();
					setPaciente(requisicao, linha);
					requisicoes.add(requisicao);
					break;
				case REGISTRO_AMOSTRA:
					// Each sample line overwrites the request's identifying fields and opens a new
					// Exame, so one patient line can carry several exams.
					setRequisicao(requisicao, linha);
					exame = new Exame();
					requisicao.addExame(exame);
					break;
				case REGISTRO_RESULTADO:					
					String resultado[] = getLinhaResultado(linha);
					// Maps the lab exam code to the internal exam and material; after the first
					// successful mapping, later result lines of the same exam skip the query.
					obtemExameMatrix(requisicao, resultado[0], exame);
					CampoMatrix campo = new CampoMatrix();
					campo.setCodigo(resultado[1].trim());
					// Numeric results get a decimal comma, so "12.5" is stored as "12,5"; other
					// text is kept trimmed.
					if (Funcoes.isNumeric(resultado[2].trim())) {
						campo.setResultado(resultado[2].trim().replace('.', ','));
					} else {
						campo.setResultado(resultado[2].trim().toString());
					}
					exame.addCampo(campo);
					// Each result line overwrites the exam's release and result dates and its
					// operator, so the values from the exam's last result line are the ones kept.
					exame.setDataLiberacao(Funcoes.stringToDate("yyyyMMddhhmm", resultado[4]+ resultado[5]));
					exame.setDataResultado(Funcoes.stringToDate("yyyyMMddhhmm", resultado[6]+ resultado[7]));
					exame.setOperadorLiberou(resultado[8]);	
					break;					
				default:
					break;
				}
			}
		}
		return requisicoes;
	}
	

	/**
	 * Looks up examesmatrix by numeric lab code, joined to the lab link and to the request's exam
	 * rows. The ilike filter requires the link XML to contain the code as a tag. For example, a
	 * code field of "00000123" becomes 123 and the pattern "%<codigoExame>123</codigoExame>%". If
	 * no row matches, the exam stays unmapped and the next result line retries.
	 */
	private void obtemExameMatrix(Requisicao requisicao, String exame, Exame ex) throws SQLException {
		if (!Funcoes.textoVazio(ex.getExameEvtevex())) {
			return;
		}
		// A non-numeric code throws NumberFormatException, which ends the import of the current
		// file.
		final int codigoExame = Integer.parseInt(exame.trim());
		StringBuilder bui = new StringBuilder("select a.lae_codigo, c.exa_codigo, c.mco_codigo, c.met_codigo, pegaResultadoExame(c.fil_codigo, c.req_codigo, c.exa_codigo, c.mco_codigo) as exr_resultado, ");
		bui.append(" a.mar_codexame, a.mar_codexamenumerico, a.mar_descricaoexame, a.mar_xml from examesmatrix a");
		bui.append(" join examematcoletalabexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo");		  
		bui.append(" join examerequisicao c on b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo and b.fil_codigo = c.fil_codigo");
		bui.append(" where a.fil_codigo = ?");
		bui.append(" and a.lae_codigo = ?");
		bui.append(" and c.req_codigo = ?");
		bui.append(" and a.mar_codexamenumerico = ?");
		bui.append(" and b.ele_xmllabexterno ilike ?");
		final PreparedStatement prst = Conexao.getPreparedStatement(bui.toString());
		try {
			prst.setInt(1, Integer.parseInt(requisicao.getFilial().trim()));
			prst.setInt(2, codigoLabExterno);
			prst.setInt(3, Integer.parseInt(requisicao.getCodRequisicao().trim()));
			prst.setInt(4, codigoExame);
			prst.setString(5, "%<codigoExame>" + codigoExame + "</codigoExame>%");
			ResultSet rs = prst.executeQuery();
			if (rs.next()) {
				// The exam configuration XML is parsed before the internal exam and material codes
				// are set on the Exame.
				ex.parseXml(rs.getString("mar_xml"));
				ex.setExameEvtevex(rs.getString("exa_codigo"));
				ex.setMaterialEvtevex(rs.getString("mco_codigo"));
			}
		} finally {
			// Closed in finally so the prepared statement is released even when parsing or reading
			// fails.
			prst.close();
		}
	}

	/**
	 * Characters 2 to 14 hold the tube code. Only its first getDigitosTuboFilial plus
	 * getDigitosTuboRequisicao characters are split into branch and request; with 2 and 8 digits,
	 * that is the first 10 of the 12 characters.
	 */
	private void setRequisicao(Requisicao requisicao, String linha) {
		String[] filialRequisicao = Funcoes.getFilialRequisicao(linha.substring(2, 14).substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
		// Fixed offsets: lab at 40-48, patient code at 54-66, origin at 66-74, observation at
		// 96-176. The patient code set here replaces the one read from the patient line.
		requisicao.setLaboratorio(linha.substring(40, 48)); 
		requisicao.setFilial(filialRequisicao[0]);
		requisicao.setCodrequisicao(filialRequisicao[1]);
		requisicao.setCodigoPaciente(linha.substring(54, 66));
		requisicao.setOrigem(linha.substring(66, 74));
		requisicao.setObservacao(linha.substring(96, 176));
	}

	private void setPaciente(Requisicao requisicao, String linha) {
		// The patient code takes characters 2-13 and the name takes 14-63; character 13 is not
		// read.
		requisicao.setCodigoPaciente(linha.substring(2, 13));
		requisicao.setNomePaciente(linha.substring(14, 63));
	}

	/**
	 * Splits a result line by fixed columns: [0] lab exam code, [1] field code, [2] result text of
	 * 80 characters, [3] a 117-character block, [4]/[5] release date and time, [6]/[7] result date
	 * and time, [8] the releasing operator. Lines shorter than 247 characters throw
	 * StringIndexOutOfBoundsException.
	 */
	private String[] getLinhaResultado(String linha) {
		String[] retorno = new String[9];
		retorno[0] = linha.substring(2, 10);
		retorno[1] = linha.substring(10, 18);
		retorno[2] = linha.substring(18, 98);
		retorno[3] = linha.substring(98, 215);
		retorno[4] = linha.substring(216, 224);
		retorno[5] = linha.substring(224, 228);
		retorno[6] = linha.substring(228, 235);
		retorno[7] = linha.substring(236, 240);
		retorno[8] = linha.substring(240, 247);
		return retorno;
	}

	private int fimLote(String linha) {
		// Reads the five characters after the record type as an integer.
		return Integer.parseInt(linha.substring(2, 7));		
	}
	// Returns true when the line's last two characters equal the computed check digit
	private Boolean validaLinha(String linha) {
		String dv = linha.substring(linha.length()-2, linha.length());
		// The check digit comes from ParserImportacaoMatrix.calculcaDv over every character except
		// the last two, and the comparison ignores case.
		if (dv.equalsIgnoreCase(ParserImportacaoMatrix.calculcaDv(linha.substring(0, linha.length()-2)))) {
			return true;
		}
		return false;
	}
/**
 * Runs per request, then per exam. getRequisicao loads the patient and exam state, and skip rules
 * decide which exams go on. Then come the condition check, the save, the web export, the control
 * table and the notifications. The three statements are shared by every query in the loop.
 */
private void importarResultados(final int codigoFilial, final List<Requisicao> requisicoes) throws Exception {
		progress.setValue(0);
		progress.setMaximum(requisicoes.size());
		progress.setVisible(true);
		// An empty file list prints a message and returns before any statement is opened.
		if (requisicoes.isEmpty()) {
			setTextoInformacoes("\nNenhum resultado para importar", false);
			return;
		}
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		final Statement st3 = Conexao.getStatement();

		for (Requisicao requisicao : requisicoes) {
			progress.setValue(progress.getValue() + 1);			
			// Fills in patient name and age, and each exam's situation, method, format, material
			// date and layout from the database.
			getRequisicao(requisicao, codigoLabExterno);			
			if (requisicao == null) {
				setTextoInformacoes("\nNão foi possível importar: Nenhuma requisição para o código do paciente: ".concat(requisicao.getCodigoPaciente()), false);
				continue;
			} else if (!validaPaciente(requisicao)) {
				setTextoInformacoes("\nNão foi possível importar: Req.: " + requisicao.getCodRequisicao() + "| Pac.:"
						+ requisicao.getCodigoPaciente() + "  " + Situacao.NAO_LOCALIZADO.descricao, false);
				continue;
			}		
			for (Exame exame : requisicao.getExames()) {				
				// Exams already launched are not overwritten; if the exam allows partial saving,
				// the report row says "Não Localizado", otherwise "Já lançado".
				if (exame.isLancado()) {
					adicionarAoModeloRelatorio(requisicao, exame, exame.isSalvaParcial() ? Situacao.NAO_LOCALIZADO : Situacao.JA_LANCADO);
					continue;
				} else if (!Funcoes.textoVazio(exame.getSituacao()) && !exame.getSituacao().equals("P")) {
					adicionarAoModeloRelatorio(requisicao, exame, Situacao.SEM_MATERIAL);
					continue;
				}
				boolean salvoParcial = exame.getSituacao().equals("P");
				
				// A partially saved exam keeps the format loaded in getRequisicao; all others get
				// their format from the layout and the patient's age.
				if(!salvoParcial){
					preencheFormatacao(requisicao, exame);
				}
					
				final Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(requisicao.getFilial(), requisicao.getCodRequisicao(), requisicao.getCodigoPaciente(), exame.getExameEvtevex(), exame.getMaterialEvtevex(), String.valueOf(exame.getCodigoMetodo()));
				
				Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(exame.getExameEvtevex(), String.valueOf(requisicao.getFilial()));
				
				// Keys from getDadosExameRequisicao replace any same-named keys already in the
				// exam's result map.
				final Map<String, Object> dados = exame.getResultados();
				dados.putAll(ExameUtil.getDadosExameRequisicao(requisicao.getCodRequisicao(), exame.getExameEvtevex(), exame.getMaterialEvtevex(), requisicao.getFilial(), false, false));
				
				// When history by exam code comes back empty, the histories are reloaded without
				// the exam filter, so branch-wide entries are used instead.
				if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
					historicos = ExameUtil.getHistoricos(null, String.valueOf(requisicao.getFilial()));
				}
				final Resultado resultado = new Resultado(exame.getFormato(), dados, resAnterior,
						ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
						historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));				
				
				// Components are refreshed before the condition, completeness and validation
				// checks, so those checks see the imported values.
				resultado.atualizarComponentes();

				// A failed condition skips the exam before any write, so nothing is saved for it.
				if (!resultado.verificarCondicao()) {
					adicionarAoModeloRelatorio(requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
					setTextoInformacoes("\nNão foi possível importar: " + requisicao.getCodRequisicao() + "|"
							+ exame.getExameEvtevex() + " - " + Situacao.CONDICAO_INSATISFEITA.descricao, false);
					continue;
				}
				// Only exams that allow partial saving can end as "P". For example, an incomplete
				// result there is saved with getResultadoParcial, and every other result is saved
				// as "L" with getResultado.
				boolean completo = true;
				if (exame.isSalvaParcial()) {
					completo = resultado.resultadoCompleto(true);
				}
				String novaSituacao = completo ? "L" : "P";
				String resultadoValor = completo ? resultado.getResultado() : resultado.getResultadoParcial();
				Util.gravaAlteracaoExameRequisicaoParaApoio(st, requisicao.getFilial(), requisicao.getCodRequisicao(), exame.getExameEvtevex(), exame.getMaterialEvtevex());
				boolean marcarConferido = false;
				// Conferral needs both the flag and a user. A validation result of 1 confers the
				// exam. A result of 2 leaves it unconferred without a message. Any other value
				// adds a "validação insatisfeita" row and a message, yet the exam is still saved
				// and later gets its own "Lançado" row.
				if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
					int verificacao = resultado.verificarValidacao();
					marcarConferido = verificacao == 1;
					if (!marcarConferido && verificacao != 2) {
						adicionarAoModeloRelatorio(requisicao, exame, Situacao.VALIDACAO_INSATISFEITA);
						setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: "
								+ requisicao.getCodRequisicao() + "|" + exame.getExameEvtevex()
								+ (!Funcoes.textoVazio(resultado.getMensagemValidacao()) ? " - " + resultado.getMensagemValidacao() : ""), false);
					}
				}				
				// st and st2 serve different lookups here, so each result set is read before its
				// statement is reused.
				Registro dadosRequisicao = carregaDadosRequisicao(st, requisicao.getFilial(), requisicao.getCodRequisicao());		
				Registro dadosExame = new Registro();		
				dadosExame.setValor("exa_codigo", exame.getExameEvtevex());
				dadosExame.setValor("mco_codigo", exame.getMaterialEvtevex());
				Registro dadosAutorizacaoETiss = carregaDadosExameAutorizacaoETiss(st2, requisicao.getFilial(), requisicao.getCodRequisicao(), exame.getExameEvtevex(), exame.getMaterialEvtevex());
				dadosExame.setValor("exr_solicitadotiss", dadosAutorizacaoETiss.getValor("exr_solicitadotiss"));
				dadosExame.setValor("exr_codautorizacao", dadosAutorizacaoETiss.getValor("exr_codautorizacao"));
				// Only a return value of 1 counts as requiring compulsory or critical-result
				// validation.
				boolean validacaoCompulsoria = resultado.verificarValidacaoCompulsoria() == 1;			
				boolean validacaoResultadoCritico = resultado.verificarValidacaoResultadoCritico() == 1;
				// The base-class save gets the chosen value and situation, the conferral decision
				// and user, and both validation flags.
				salvarTabelaExameRequisicao(st, st2, this, resultadoValor,novaSituacao, String.valueOf(exame.getCodigoMetodo()), dadosRequisicao, dadosExame, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
				
				// The web export runs only when exportarBaseWeb allows it for the request's
				// branch; a PDF is also sent when the branch is set up to generate one.
				if (exportarBaseWeb(requisicao.getFilial())) {
					IntegracaoUtil.formataCodigoRequisicao(requisicao.getFilial(), requisicao.getCodRequisicao(), st);
					Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, requisicao.getFilial(), requisicao.getCodRequisicao(), exame.getExameEvtevex(), exame.getMaterialEvtevex(), resultadoValor, false);					
					exportarParaWeb(st, ExportaWeb.getCodigoBaseWeb(st, requisicao.getFilial()), novaSituacao, dadosExame, mapa, resultadoValor, exame.getFormatoTexto());													
					if (ExportaWeb.isGerarPdfResultado(st, requisicao.getFilial())) {
						ExportaWeb.enviarResultadoPDF(st, requisicao.getFilial(), requisicao.getCodRequisicao(), ExportaWeb.getCodigoBaseWeb(st, requisicao.getFilial()));
					}
				}
				
				adicionarAoModeloRelatorio(requisicao, exame, marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO);
				// Previous results are looked up against the material date when
				// getDataAnterioresUsandoColeta is set, otherwise against the current time.
				Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDataMaterial() : new Date();
				atualizarTabelaExamesControle(st, requisicao, exame, resultado.getResultadoAnterior(dataColeta, dataColeta));
				
				ExportaWeb.atualizaPaginaOrdemExameWeb(st, requisicao.getFilial(), requisicao.getCodRequisicao(), Variaveis.codigoBaseWeb);
				// Records the exam change for branch replication, passing "U" for both operation
				// arguments.
				ExportaFiliais.gravaRequisicao(Integer.parseInt(requisicao.getFilial()), Integer.parseInt(requisicao.getCodRequisicao()), exame.getExameEvtevex(), Integer.parseInt(exame.getMaterialEvtevex()), "U", "U", st2);
				DBUtil.setExameSituacaoInterfaceamento(st, requisicao.getFilial(), requisicao.getCodRequisicao(), exame.getExameEvtevex(), exame.getMaterialEvtevex(), 8);				
				
				
				// The four notification blocks share the same guard: auto-conferral enabled, a
				// non-blank user, and the channel not blocked for the request. They run for each
				// saved exam, even when the exam was not conferred.
				if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(requisicao.getFilial(), requisicao.getCodRequisicao(), st2)) {
					SMSUtil.criaLogSmsComDadosRequisicao(requisicao.getFilial(), requisicao.getCodRequisicao(), 
							ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), 
							ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
				}
				if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(requisicao.getFilial(), requisicao.getCodRequisicao(), st2)) {			
					EmailUtil.criaLogEmail(requisicao.getFilial(), requisicao.getCodRequisicao(), null, EmailUtil.TipoEmail.RESULTADO, st,
							ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
							DBUtil.buscaBaseWeb(st, requisicao.getFilial()), Variaveis.login, DBUtil.buscaTipoBase(st, requisicao.getFilial()));
				}
				if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(requisicao.getFilial(), requisicao.getCodRequisicao(), st2)) {
					PushUtil.criaLogPushComDadosRequisicao(requisicao.getFilial(), requisicao.getCodRequisicao(), TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(),
							ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),ParametrosGerais.getConferencia());
				}				
				if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(requisicao.getFilial(), requisicao.getCodRequisicao(), st2)) {
					WhatsAppUtil.criaLogWhatsappComDadosRequisicao(requisicao.getFilial(), requisicao.getCodRequisicao(), TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(),
							ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, requisicao.getFilial()));
				}				
				// Branch and request are zero-padded to the tube widths; with 2 and 6 digits,
				// branch 1 and request 345 print as "01000345".
				setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(requisicao.getFilial(), ParametrosGerais.getDigitosTuboFilial())
						+ Funcoes.preencheZero(requisicao.getCodRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + exame.getExameEvtevex() + " - "
						+ (marcarConferido ? ImportacaoResultadoMatrix.Situacao.CONFERIDO : ImportacaoResultadoMatrix.Situacao.LANCADO), false);
				buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
				// Conexao.arquivaSQL is called after each exam's writes, so finished exams are
				// handled one at a time.
				Conexao.arquivaSQL();
			}			
		}
		// The shared statements are closed once every request has been handled.
		Conexao.fecharStatement(st, st2, st3); 
	}
	
	/**
	 * Returns the request's patient, scheduling XML, agreement, hospital integration and guide
	 * fields, with branch and request echoed back, or null when no row matches.
	 */
	private Registro carregaDadosRequisicao(Statement st, String filial, String codRequisicao) throws SQLException {		
		StringBuilder sqlSelect = new StringBuilder("");
		sqlSelect.append(" select pac_codigo ");
		sqlSelect.append("       ,req_xmlagendamentoids as xmlAgendamentoIDS ");
		sqlSelect.append("       ,con_codigo ");
		sqlSelect.append("       ,req_integracaohospital, req_guia ");
		sqlSelect.append("   from requisicao ");
		sqlSelect.append("  where fil_codigo = ").append(filial);
		sqlSelect.append("    and req_codigo = ").append(codRequisicao);


		ResultSet rs = Conexao.executeQuery(st, sqlSelect.toString());
		if (rs.next()) {
			return Registro.novoRegistro(new Object[]{"fil_codigo", filial, "req_codigo", codRequisicao, "pac_codigo", rs.getString("pac_codigo")
					, "xmlAgendamentoIDS", rs.getString("xmlAgendamentoIDS"), "con_codigo", rs.getString("con_codigo")
					, "req_integracaohospital", rs.getString("req_integracaohospital"), "req_guia", rs.getString("req_guia")});
		}
		return null;		
	}
	
	/**
	 * The exam code goes in as quoted text and the material as a bare number; returns null when
	 * the exam row is missing.
	 */
	private Registro carregaDadosExameAutorizacaoETiss(Statement st, String filial, String codRequisicao, String exame, String material) throws SQLException {
		StringBuilder sqlSelect = new StringBuilder("");
		sqlSelect.append(" select exr_solicitadotiss ");
		sqlSelect.append("       ,exr_codautorizacao ");
		sqlSelect.append("   from examerequisicao ");
		sqlSelect.append("  where fil_codigo = ").append(filial);
		sqlSelect.append("    and req_codigo = ").append(codRequisicao);
		sqlSelect.append("    and exa_codigo = '").append(exame).append("'");
		sqlSelect.append("    and mco_codigo = ").append(material);
		
		ResultSet rs = Conexao.executeQuery(st, sqlSelect.toString());
		if (rs.next()) {
			return Registro.novoRegistro(new Object[]{"exr_solicitadotiss", rs.getString("exr_solicitadotiss"), "exr_codautorizacao", rs.getString("exr_codautorizacao")});
		}
		return null;
	}
	
	/**
	 * Builds the control row keyed by branch, patient, exam, material and request, and hands it to
	 * the base-class update with the previous result.
	 */
	private void atualizarTabelaExamesControle(Statement st, Requisicao requisicao,Exame exame, String  resultadoAnterior) throws SQLException{
		Registro reg = new Registro();
		reg.setValor("fil_codigo",requisicao.getFilial());
		reg.setValor("pac_codigo",requisicao.getCodigoPaciente());
		reg.setValor("exa_codigo",exame.getExameEvtevex());
		reg.setValor("mco_codigo",exame.getMaterialEvtevex());
		reg.setValor("req_codigo",requisicao.getCodRequisicao());
		reg.setValor("exc_resultado",resultadoAnterior);
		reg.setValor("exr_datamaterial",exame.getDataMaterial());
		super.atualizarTabelaExamesControle(st, reg, resultadoAnterior);
	}

	/**
	 * Picks the format in two steps. First it chooses a layout row for the exam, material and lab.
	 * Then it reads the format, text export flag and method from examelayoutmetodo for that row's
	 * layout, age range and method.
	 */
	private void preencheFormatacao(Requisicao requisicao, Exame exame) {  
		Statement st = Conexao.getStatement();
		// Without a layout code, the exam keeps the format set in getRequisicao.
		if((st != null) && exame.getCodigoLayout() != null){
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  c.met_codigo, \n");
				bui.append("  b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao \n");
				bui.append("from examematcoleta a \n");
				bui.append("left join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo \n");
				bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and c.lae_codigo = ").append(codigoLabExterno);
				bui.append(" \nwhere \n");
				bui.append("  a.fil_codigo = ").append(requisicao.getFilial()).append(" and \n");
				bui.append("  a.exa_codigo = '").append(exame.getExameEvtevex()).append("' and \n");
				bui.append("  a.mco_codigo = ").append(exame.getMaterialEvtevex()).append(" and \n");
				bui.append("  c.lae_codigo = ").append(codigoLabExterno);
				
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				
				// Stores the 1-based row number of the chosen layout row; 0 means no row was
				// chosen.
				int linha = 0;
								
				while (rs.next()){
					boolean padrao = rs.getBoolean("ela_padrao");
					boolean interValido = (exame.getCodigoLayout() == rs.getInt("lay_codigo")) && ExameUtil.intervaloValido(rs.getInt("ela_idadeini"), rs.getInt("ela_idadefim"), rs.getString("ela_idadeinitipo"), rs.getString("ela_idadefimtipo"), requisicao.getTipoIdade(), requisicao.getIdade());
					boolean idadeZero = (exame.getCodigoLayout() == rs.getInt("lay_codigo")) && (rs.getInt("ela_idadeini") == 0 && rs.getInt("ela_idadefim") == 0);
					// The first default row is taken only if nothing was chosen before it. A later
					// layout match with a 0-0 age range replaces it. A layout match whose age
					// range fits the patient replaces it and stops the loop. For example, rows
					// [default, zero-age match, fitting match] choose row 3.
					if((padrao && linha == 0) || idadeZero || interValido){
						linha = rs.getRow();
						if(interValido){
							break;
						}
					}					
				}
				
				if(linha > 0){
					// Moves back to the chosen row, which needs a scrollable result set from
					// Conexao.executeQuery.
					rs.first();
					while(rs.getRow() < linha){
						if(!rs.next()){
							break;
						}
					}
					bui.setLength(0);
					bui.append("select \n");
					bui.append("  a.elm_formato, a.elm_exportartexto, b.met_codigo \n");
					bui.append("from examelayoutmetodo a \n");
					bui.append("left join metodologia b \n");
					bui.append("  on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo \n");
					bui.append("where \n");
					bui.append("  a.fil_codigo = ").append(requisicao.getFilial()).append(" and \n");
					bui.append("  a.exa_codigo = '").append(exame.getExameEvtevex()).append("' and \n");
					bui.append("  a.mco_codigo = ").append(exame.getMaterialEvtevex()).append(" and \n");
					bui.append("  a.lay_codigo = ").append(rs.getString("lay_codigo")).append(" and \n");
					bui.append("  a.ela_idadeini = ").append(rs.getString("ela_idadeini")).append(" and \n");
					bui.append("  a.ela_idadefim = ").append(rs.getString("ela_idadefim")).append(" and \n");
					bui.append("  a.ela_idadeinitipo = '").append(rs.getString("ela_idadeinitipo")).append("' and \n");
					bui.append("  a.ela_idadefimtipo = '").append(rs.getString("ela_idadefimtipo")).append("' and \n");
					bui.append("  b.met_codigo = ").append(rs.getString("met_codigo"));
					
					// The first result set is replaced here; only values copied into the query
					// string above are still used.
					rs = Conexao.executeQuery(st, bui.toString());
					
					// Only the first matching method row is used, and if none matches, the exam
					// keeps its earlier format and method.
					if(rs.next()){
						exame.setFormatoTexto(rs.getString("elm_exportartexto"));
						exame.setFormato(rs.getString("elm_formato"));
						exame.setCodigoMetodo(rs.getInt("met_codigo"));
					}
				}				
			} catch (Exception e) {
				// Errors are shown to the user, and the exam keeps whatever format it already had.
				ErrorLogger.mostraMensagem(this, e.getMessage(),e.getStackTrace(),"ImportacaoResultadoMatrix");
			}
		}
		
	}

	/**
	 * Loads the patient's name, age and age unit. Then, for each exam, it reads situation, method,
	 * current result, material date, partial-save flag and layout code, but only from rows linked
	 * to this lab with non-empty link XML and not marked deleted. Exams with no matching row keep
	 * their parsed values.
	 */
	private void getRequisicao(final Requisicao requisicao, final int codigoLabExterno) throws SQLException {
		final StringBuffer sql = new StringBuffer();

		sql.append("select c.pac_codigo, c.pac_nome, c.pac_idade, c.pac_anomes ");
		sql.append("from paciente c ");
		sql.append("where c.fil_codigo = ? and c.pac_codigo = ? ");


		final PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
		
		prst.setInt(1, Integer.parseInt(requisicao.getFilial()));
		prst.setInt(2, Integer.parseInt(requisicao.getCodigoPaciente()));
		final ResultSet rs = prst.executeQuery();

		if (rs.next()) {
			requisicao.setNomePaciente(rs.getString("pac_nome"));
			requisicao.setIdade(rs.getInt("pac_idade"));
			requisicao.setTipoIdade(rs.getString("pac_anomes"));

			sql.setLength(0);
			sql.append("select a.exa_codigo, a.mco_codigo, a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado,");
			sql.append(" g.met_codigo, a.exr_datamaterial,");
			sql.append(" b.exa_salvaparcial, g.ele_xmllabexterno, ");
			sql.append(" d.fil_codigo, d.req_codigo, d.con_codigo, d.des_codigo, b.exa_salvaparcial");
			sql.append(" from examerequisicao a ");
			sql.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			sql.append(" left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
			sql.append(" left join requisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo ");
			sql.append(" left join paciente e on d.pac_codigo = e.pac_codigo and d.fil_codigo = e.fil_codigo ");
			sql.append(" left join examematcoletalabexterno g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo");
			sql.append(" where a.fil_codigo = ? and g.lae_codigo = ? and e.pac_codigo = ? and a.req_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ? and a.exr_excluido = false and g.ele_xmllabexterno <> '' and g.ele_xmllabexterno is not null ");
	
			PreparedStatement prst2 = Conexao.getPreparedStatement(sql.toString());

			for (Exame exame : requisicao.getExames()) {
				// A single prepared statement is reused for every exam, so parameters are cleared
				// before each run.
				prst2.clearParameters();
				prst2.setInt(1, Integer.parseInt(requisicao.getFilial()));
				prst2.setInt(2, codigoLabExterno);
				prst2.setInt(3, Integer.parseInt(requisicao.getCodigoPaciente()));
				prst2.setInt(4, Integer.parseInt(requisicao.getCodRequisicao()));
				prst2.setString(5, exame.getExameEvtevex());
				prst2.setInt(6, Integer.parseInt(exame.getMaterialEvtevex()));
				ResultSet rs2 = prst2.executeQuery();
				if (rs2.next()) {
					rs2.getString("ele_xmllabexterno");
					exame.setMaterialEvtevex(rs2.getString("mco_codigo"));
					exame.setCodigoMetodo(rs2.getInt("met_codigo"));					
					exame.setSituacao(rs2.getString("exr_situacao"));
					// The exam's stored result becomes its format, which is what partially saved
					// exams later build on.
					exame.setFormato(rs2.getString("exr_resultado"));					
					exame.setDataMaterial(rs2.getDate("exr_datamaterial"));
					exame.setSalvarParcial(rs2.getBoolean("exa_salvaparcial"));
					// The layout code depends on the request's agreement and des_codigo, and is
					// later compared against lay_codigo in preencheFormatacao.
					String codigoLayout = ExameUtil.getCodigoLayout(requisicao.getFilial(), rs2.getString("con_codigo"), rs2.getString("des_codigo"));
					exame.setCodigoLayout(Integer.valueOf(codigoLayout));			
				}
			}
			prst2.close();
		}
		prst.close();
	}

	public static long getModuloAcesso() {
		// Access module code for this screen.
		return 904000201L;
	} 

	
	/**
	 * Returns true when a patient row exists for the request's branch and patient code.
	 */
	private boolean validaPaciente(Requisicao requisicao) throws SQLException {
	    final Statement st = Conexao.getStatement();
	    final StringBuilder bui = new StringBuilder();
	    bui.append("select pac_codigo from paciente ");
	    bui.append("where fil_codigo = ").append(requisicao.getFilial());
	    bui.append(" and pac_codigo = ").append(requisicao.getCodigoPaciente());
	    ResultSet res = Conexao.executeQuery(st, bui.toString());
	    if (res.next()) {
	      return true;
	    }
	    return false;
	  }
	
	private void adicionarAoModeloRelatorio(Requisicao requisicao, Exame exame, Situacao situacao) {
		// Adds one report row with the lab code, branch, request, exam, material parsed as int,
		// and the outcome label.
		RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(
				this, codigoLabExterno, modeloRelatorio, requisicao.getFilial(),requisicao.getCodRequisicao(),
				exame.getExameEvtevex(), Integer.parseInt(exame.getMaterialEvtevex()), situacao.descricao);
	}

	@Override
	protected void importarResultadoWs() {
		
	}
}
