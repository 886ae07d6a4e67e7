/*
 * Builds a Swing panel that imports results from an external lab and shows progress in a read-only
 * log, with subclasses supplying the actual import through the two abstract methods. A button
 * click sets isWebService, disables Importar and Fechar, and starts a background thread whose run
 * method picks the file or webservice import and then re-enables those buttons. The protected
 * helpers are what subclasses call during an import. They write an exam result into
 * examerequisicao, optionally signing it and notifying integrations, pick the layout formatting
 * that fits the patient's age, export results to the web base, refresh control exams and read the
 * lab's configuration.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.exportacao.thread.ExportaWeb2;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.resultados.DadosParaConferenciaDTO;
import evtevex.service.resultados.DigitacaoConferenciaService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public abstract class AbstractImportadorResultadoLabExterno extends JPanel implements Runnable, ActionListener {
	
	/**
	 * Column aliases of the second query in localizarFormatacao, so callers read its returned
	 * Registro by these names; CODIGO_LAYOUT is instead the key localizarFormatacao reads from the
	 * Registro it receives.
	 */
	protected static final String FORMATO = "formato";
	protected static final String FORMATO_TEXTO = "formatotexto";
	protected static final String CODIGO_LAYOUT = "codigo-layout";
	protected static final String FORMATACAO = "formatacao";
	/**
	 * Progress messages for the log; the PDF one takes three %s arguments and ends in a dash so
	 * callers can append to it, while the XML one takes a fourth.
	 */
	protected static final String MSG_IMPORTACAO_PDF = "\nResultado recebido para: %s%s|%s - Formato PDF - ";
	protected static final String MSG_IMPORTACAO_LAYOUT = "\nResultado recebido para: %s%s|%s - Formato XML - %s";
	
	/**
	 * Log area that the import methods fill from the worker thread through the setTextoInformacoes
	 * and anexarTextoInformacoes helpers.
	 */
	protected JTextArea textInformacoes = new JTextArea();
	protected JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'm', this);
	/**
	 * The webservice and pending-items buttons are hidden in the constructor, so a subclass must
	 * make them visible to offer these actions.
	 */
	protected JButton buttonImportarWS = ComponenteFactory.novoJButton("Importar Webservice", 'I', this, null, null, false);
	protected JButton buttonConsultarPendencias = ComponenteFactory.novoJButton("Consultar Pendências", 'C', this, null, null, false);
	protected JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	protected JProgressBar progress = ComponenteFactory.novoJProgressBar("Importando: ", false);
	/**
	 * External lab code; localizarFormatacao filters examematcoletalabexterno by it.
	 */
	protected int codigoLabExterno;
	/**
	 * Must be non-null when the constructor runs, because its result image is read there for the
	 * header bar.
	 */
	protected Protocolo protocolo;
	/**
	 * Set by actionPerformed just before the thread starts and read once by run to choose the
	 * import path.
	 */
	protected boolean isWebService = false;
	/**
	 * Starts as an empty panel so the left cell of the bottom bar is always filled, even when no
	 * extra panel is given.
	 */
	private JPanel panelAdicional = new JPanel();

	/**
	 * Outcome of importing one exam, with descricao holding the text shown to the user.
	 */
	protected enum Situacao {
		LANCADO("Lançado")
		, CONFERIDO("Conferido")
		, LANCADO_PARCIALMENTE("Lançado Parcialmente")
		, ENTREGUE("Entregue")
		, IMPRESSO("Impresso")
		, NAO_LOCALIZADO("Não Localizado")
		, JA_LANCADO("Já lançado")
		, VERSAO_INCOMPATIVEL("Versão incompatível")
		, CONDICAO_INSATISFEITA("Condição insatisfeita")
		, VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita")
		, SEM_RELACIONAMENTO("Sem relacionamento")
		, SEM_MATERIAL("Sem material")
		, LAYOUT_ATUALIZADO("Layout atualizado, mas não relacionado")
		, SEM_COD_EXM_LAB("XML sem campo CodExmLab")
		;
		
		public String descricao;
		
		private Situacao(String descricao) {
			this.descricao = descricao;
		}
	}
	
	/**
	 * Same as the full constructor but without an extra panel, so the empty default stays in the
	 * bottom bar.
	 */
	public AbstractImportadorResultadoLabExterno(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo) {
		this(titulo, descricao, codigoLabExterno, protocolo, null);
	}
	
	/**
	 * Lays out a header bar built from the title, description and protocol image. Below it goes a
	 * centre panel with the log and progress bar. The bottom bar uses GridBag: the extra panel
	 * sits in column 0 and the buttons, right-aligned, in column 1.
	 */
	public AbstractImportadorResultadoLabExterno(String titulo, String descricao, int codigoLabExterno, Protocolo protocolo, JPanel panelAdicional) {
		super();
		this.codigoLabExterno = codigoLabExterno;
		this.protocolo = protocolo;
		
		JPanel panel = new JPanel(new GridBagLayout());
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, titulo, descricao, adicionaExtensaoJPG(this.protocolo.getImgImpResultado(false)));
		// coloca os botoes na parte inferior
		add(panel, BorderLayout.SOUTH);
		// One constraints object is reused: first for the button panel in column 1, then changed
		// in place for the extra panel in column 0.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		panel.add(panelBotoes, c);
		
		// esconde os botões de webservice e de pendências
		buttonImportarWS.setVisible(false);
		buttonConsultarPendencias.setVisible(false);
		
		// importar webservice - importar - consultar pendências - fechar
		panelBotoes.add(buttonImportarWS);
		panelBotoes.add(buttonImportar);
		panelBotoes.add(buttonConsultarPendencias);
		panelBotoes.add(buttonFechar);
		
		c.gridx = 0;
		// Weight 1 gives all spare width to the extra panel, which keeps the buttons pushed to the
		// right edge.
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		// panel adicional
		if (panelAdicional != null) {
			this.panelAdicional = panelAdicional;
			panel.add(this.panelAdicional, c);
		}
		else
			panel.add(this.panelAdicional, c);
		
		// JPanel informações
		add(panel = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Informações")), BorderLayout.CENTER);
		textInformacoes.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textInformacoes.setEditable(false);
		panel.add(new JScrollPane(textInformacoes), BorderLayout.CENTER);
		panel.add(progress, BorderLayout.SOUTH);
	}
	
	/**
	 * Appends ".jpg" unless the name already ends in .JPG in any case; for example "logo" becomes
	 * "logo.jpg" while "logo.Jpg" is kept, and a null name throws NullPointerException.
	 */
	private String adicionaExtensaoJPG(String imagem) {
		return imagem.toUpperCase().endsWith(".JPG") ? imagem : imagem.concat(".jpg");
	}
	
	public JPanel getPanelAdicional() {
		return this.panelAdicional;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		
		if (o == this.buttonFechar) 
			fechar();
		else if (o == this.buttonImportar) {
			habilitarBotoes(false);
			isWebService = false;
			new Thread(this).start();
		}
		else if (o == this.buttonImportarWS) {
			habilitarBotoes(false);
			isWebService = true;
			new Thread(this).start();
		}
		else if (o == this.buttonConsultarPendencias) {
			isWebService = true;
			new Thread(() -> this.consultarPendencias()).start();
		}
	}
	
	/**
	 * Removing all of the parent's children also removes this panel itself; it is then hidden as
	 * well.
	 */
	protected void fechar() {
		if (getParent() != null)
			getParent().removeAll(); // caso tenha sido anexada, removo todos os componentes
		
		setVisible(false);
	}
	
	/**
	 * Runs on the background thread; buttons are re-enabled only when the chosen import returns
	 * normally, since nothing here catches an exception.
	 */
	public void run() {
		if (isWebService)
			importarResultadoWs();
		else
			importarResultado();
		
		habilitarBotoes(true);
	}
	
	protected abstract void importarResultado();
	
	protected abstract void importarResultadoWs();
	
	/**
	 * Does nothing by default; subclasses that show the pending-items button override it.
	 */
	protected void consultarPendencias() { }
	
	protected void setTextoInformacoes(final String texto) {
		textInformacoes.setText(texto);
	}
	
	/**
	 * Appends and then scrolls by asking for a 1x1 rectangle just above the bottom of the text
	 * area, which keeps the newest line visible.
	 */
	protected void anexarTextoInformacoes(final String texto) {
		textInformacoes.append(texto);
		textInformacoes.scrollRectToVisible(new Rectangle(0, textInformacoes.getHeight() - 2, 1, 1));
	}
	
	/**
	 * With limparTextoAnterior false, the text is appended and the scroll is queued with
	 * invokeLater so it runs on the event thread after the append; with true, the whole text is
	 * replaced.
	 */
	protected void setTextoInformacoes(final String texto, boolean limparTextoAnterior) {
		if (!limparTextoAnterior) {
			textInformacoes.append(texto);
			
			//Garante-se que a interface grafica está atualizada
			Runnable runnable = new Runnable() {
				public void run() {
					textInformacoes.scrollRectToVisible(new Rectangle(0, textInformacoes.getHeight() - 2, 1, 1));
				}
			};
			SwingUtilities.invokeLater(runnable);
			
		} else {
			textInformacoes.setText(texto);
		}
	}

	/**
	 * Grava o resultado do exame na requisição e, ao conferir, assina o resultado e notifica as integrações.
	 */
	protected void salvarTabelaExameRequisicao(Statement st, Statement st2, Component owner, String resultado, String novaSituacao, String metCodigo
			, Registro dadosRequisicao, Registro dadosExame, boolean conferir, String usuarioConferencia, boolean validacaoCompulsoria
			, boolean validacaoResultadoCritico, String exrCnesLabExternoExecutante) throws Exception {
		
		// One timestamp is shared by the signing and by the certificate update, so both record the
		// same instant; the patient fields stay empty strings when no patient row is found.
		Date dataAssinatura = new Date();
		String xmlAssinado = null;
		String paciente = "";
		String pacSexo = "";
		String pacNasc = "";

		// Makes key lookups on the requisition record ignore case.
		dadosRequisicao.setCaseSensitive(false);
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("select pac_nome, pac_sexo, pac_datanasc ");
		sql.append("  from paciente ");
		sql.append(" where pac_codigo = ").append(dadosRequisicao.getString("pac_codigo"));
		sql.append("   and fil_codigo = ").append(dadosRequisicao.getString("fil_codigo"));

		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				paciente = rs.getString("pac_nome");
				pacSexo = rs.getString("pac_sexo");
				pacNasc = Funcoes.formataData("dd/MM/yyyy", rs.getDate("pac_datanasc"));
			}
		}
		finally {
			if (rs != null)
				rs.close();
		}

		// se for conferir, atualiza situacao pra C
		if (conferir && !novaSituacao.equals("C")) {
			novaSituacao = "C";
			xmlAssinado = ResultadosUtil.assinarXML(st, st2, dadosRequisicao.getString("fil_codigo"), StringUtil.textoDB(resultado)
				, Variaveis.login, dadosRequisicao.getString("req_codigo"), dadosExame.getString("exa_codigo")
				, dadosExame.getString("mco_codigo"), paciente, pacSexo, pacNasc, dataAssinatura);
		}

		// The update stores the signed XML as-is when present, otherwise the result escaped with
		// textoDB.
		sql.setLength(0);
		sql.append("update examerequisicao set \n");
		sql.append("  exr_compulsorio = ").append(validacaoCompulsoria).append(", \n");
		sql.append("  exr_resultado = '").append(xmlAssinado != null ? xmlAssinado : StringUtil.textoDB(resultado)).append("', \n");
		sql.append("  exr_situacao = '").append(novaSituacao).append("', \n");
		sql.append("  exr_datadigita = current_timestamp, \n");
		sql.append("  usr_coddigitador = '").append(Variaveis.login).append("' \n");
		// The critical-result date gets the local clock formatted as yyyy-MM-dd HH:mm:ss when the
		// flag is set, and is cleared to null otherwise.
		sql.append(", exr_dataresultadocritico = ").append(validacaoResultadoCritico ? "'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "'" : "null");
		if (conferir) {
			sql.append("  ,exr_dataassina = current_timestamp \n");
			// The signing user is written only when given and non-empty; otherwise usr_codassina
			// keeps its current value.
			if (usuarioConferencia != null && !Funcoes.textoVazio(usuarioConferencia))
				sql.append("  ,usr_codassina = ").append(StringUtil.textoDBEscape(usuarioConferencia));
		}
		sql.append("  ,met_codigo = ").append(metCodigo).append(" \n");
		
		// The executing lab's CNES is updated only when supplied, so an empty value leaves the
		// column untouched.
		if (!Funcoes.textoVazio(exrCnesLabExternoExecutante)) {
			sql.append("  ,exr_cneslabexternoexecutante = ").append(StringUtil.textoDBEscape(exrCnesLabExternoExecutante)).append(" \n");	
		}
		
		sql.append("where \n");
		sql.append("  fil_codigo = ").append(dadosRequisicao.getString("fil_codigo")).append(" and \n");
		sql.append("  req_codigo = ").append(dadosRequisicao.getString("req_codigo")).append(" and \n");
		sql.append("  exa_codigo = ").append(StringUtil.textoDBEscape(dadosExame.getString("exa_codigo"))).append(" and \n");
		sql.append("  mco_codigo = ").append(dadosExame.getString("mco_codigo"));

		// Certificate data and the result hash are recorded only for a signed result; the later
		// integration step depends only on the status.
		if (conferir) {
			if (xmlAssinado != null) {
				ResultadosUtil.atualizaDadosCertificadoDigitalExameRequisicao(dadosRequisicao.getString("fil_codigo")
					, dadosRequisicao.getString("req_codigo"), dadosExame.getString("exa_codigo"), dadosExame.getString("mco_codigo"), st, dataAssinatura);
				
				ResultadosUtil.gravarHashResultado(st, dadosRequisicao.getString("fil_codigo"), dadosRequisicao.getString("req_codigo")
						, dadosExame.getString("exa_codigo"), dadosExame.getString("mco_codigo"), paciente, xmlAssinado, Variaveis.login
						, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao());
			}
			
			// Gathers the requisition's integration fields and the patient data into a DTO, then
			// passes it to the conferring notifications.
			if (novaSituacao.equalsIgnoreCase("C") || novaSituacao.equalsIgnoreCase("I")) {
				
				Registro regIntegracao = DigitacaoConferenciaService.getInformacaoRequisicao(st, dadosRequisicao.getString("fil_codigo")
						, dadosRequisicao.getString("req_codigo"), dadosExame.getString("exa_codigo"), dadosExame.getString("mco_codigo"));
				
				DadosParaConferenciaDTO dadosConferencia = new DadosParaConferenciaDTO
						.Builder().filial(dadosRequisicao.getString("fil_codigo")).requisicao(dadosRequisicao.getString("req_codigo"))
						.exame(dadosRequisicao.getString("exa_codigo")).material(dadosRequisicao.getString("mco_codigo"))
						.codigoPaciente(dadosRequisicao.getString("pac_codigo")).codigoConvenio(dadosRequisicao.getString("con_codigo"))
						.codigoLayout(dadosRequisicao.getString("lay_codigo")).nomePaciente(dadosRequisicao.getString("pac_nome"))
						.sexo(dadosRequisicao.getString("pac_sexo")).dataNascimento(dadosRequisicao.getString("pac_datanasc"))
						.idade(dadosRequisicao.getString("req_idade")).anoMes(dadosRequisicao.getString("req_anomes"))
						.codigoMetodo(dadosRequisicao.getString("met_codigo"))
						.exameRequisicaoSolicitadoTISS(regIntegracao.getBoolean("exr_solicitadotiss"))
						.requisicaoCodigoIPM(regIntegracao.getString("req_codigoipm"))
						.exameRequisicaoCodigoIPM(regIntegracao.getString("exr_codigoipm"))
						.requisicaoGuia(regIntegracao.getString("req_guia"))
						.exameRequisicaoCodigoAutorizacao(regIntegracao.getString("exr_codautorizacao"))
						.xmlAgendamentoIDS(regIntegracao.getString("req_xmlagendamentoids"))
						.requisicaoIdSolicitacaoSalux(regIntegracao.getString("req_idsolicitacaosalux"))
						.exameRequisicaoSequencialSalux(regIntegracao.getString("exr_sequencialsalux"))
						.requisicaoIntegracaoHospital(regIntegracao.getString("req_integracaohospital"))
						.exameRequisicaoIntegracaoHospital(regIntegracao.getString("exr_integracaohospital"))
						.build();
						
						
				// Looks up the insurer's operator integration type for this requisition; it is
				// turned into a protocol code for the notification call.
				String tipoIntegracaoOperadoraConvenio;
				tipoIntegracaoOperadoraConvenio = new ConvenioService().getTipoIntegracaoOperadoraSaude(
						dadosRequisicao.getString("fil_codigo"), dadosRequisicao.getString("req_codigo")
				);
				
				DigitacaoConferenciaService digConfService = new DigitacaoConferenciaService();
				digConfService.notificarIntegracoesResultadoConferido(st, dadosConferencia, ParametrosGerais
						.getProtocoloIntegracaoHospital(), FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio), ParametrosGerais.isIntegracaoIds(), Variaveis.login, true
						, ParametrosGerais.getFiliaisIntegracaoHospital(), ParametrosLocais.getParametro("xmlHospital")
						, "U", ParametrosGerais.getTipoIntegracao(), false, ParametrosGerais.getEventoGeradorIntegracaoHospital());
			}
		}
	
		// The status log is written through the same statement before the update itself is
		// executed.
		DBUtil.gravaLogSituacaoExameRequisicao(st, dadosRequisicao.getString("fil_codigo"), dadosRequisicao.getString("req_codigo")
				, dadosExame.getString("exa_codigo"), dadosExame.getString("mco_codigo"), novaSituacao, false);
		Conexao.executeUpdate(dadosRequisicao.getString("fil_codigo"), st, sql.toString());
	}
	
	/**
	 * Links the lab's requisition code, quoted and escaped with textoDB, to the internal
	 * requisition; the filial and numbers go unquoted.
	 */
	protected void inserirDadosRequisicao(Statement st, int codigoLabExterno, String codigoReqApoio, String filial, int requisicao) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into requisicaolabexterno (fil_codigo, lae_codigo, rle_codigo, req_codigo) values (");
		sql.append(filial).append(",");
		sql.append(codigoLabExterno).append(", '");
		sql.append(StringUtil.textoDB(codigoReqApoio)).append("', ");
		sql.append(requisicao).append(")");

		Conexao.executeUpdate(filial, st, sql.toString());
	}

	/**
	 * Matches on filial, lab and internal requisition. Any error counts as "exists", so callers
	 * that check before inserting will skip the insert.
	 */
	protected boolean existeRequisicaoLabExterno(int filial, int codigoLabExterno, int requisicao, String reqLabExterno) {
		StringBuilder sql = new StringBuilder();
		sql.append("select rle.req_codigo ");
		sql.append("from requisicaolabexterno rle ");
		sql.append("where rle.fil_codigo = ").append(filial);
		sql.append(" and rle.lae_codigo = ").append(codigoLabExterno);
		sql.append(" and rle.req_codigo = ").append(requisicao);

		Statement st = Conexao.getStatement();
		try {
			ResultSet res = Conexao.executeQuery(st, sql);
			return res.next();
		}
		catch (Exception e) {
			// em caso de erro, considera que a requisição já existe
			return true;
		}
		finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * True only when the filial's export data loads, has a base type and is not a standalone web
	 * setup; errors are shown and give false.
	 */
	protected boolean exportarBaseWeb(String filial) {
		try {
			Statement st = Conexao.getStatement();
			
			FilialService filService = new FilialService();
			FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, filial);
			
			if(!carregouVO(filialVO)) {
				return false;
			}
			
			return isExportarBaseWeb(filialVO);
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
			return false;
		}
	}
	
	/**
	 * Overridable test for whether the filial data loaded; the default just checks for null.
	 */
	protected boolean carregouVO(FilialVOAux filialVO) {
		return filialVO != null;
	}
	
	private boolean isExportarBaseWeb(FilialVOAux filialVO) {
		return !Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone();
	}
	
	/**
	 * Finds the method formatting for the exam in reg in two queries. It returns a Registro with
	 * formato, formatotexto and met_codigo, or null when there is no statement, no matching row,
	 * or any error.
	 */
	protected Registro localizarFormatacao(Registro reg) {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				// The layout code comes from reg under CODIGO_LAYOUT; a non-numeric value throws,
				// which the catch turns into null.
				int codLay = Integer.parseInt(reg.getString(CODIGO_LAYOUT));
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  c.met_codigo, \n");
				bui.append("  b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao \n");
				bui.append("from examematcoleta a \n");
				bui.append("left join examelayout b \n");
				bui.append("  on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo \n");
				bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where \n");
				bui.append("  a.fil_codigo = ").append(Integer.parseInt(reg.getString("fil_codigo").trim())).append(" and \n");
				bui.append("  a.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("exa_codigo"))).append(" and \n");
				bui.append("  a.mco_codigo = ").append(Integer.parseInt(reg.getString("mco_codigo").trim())).append(" and \n");
				// Filtering on c in the where clause keeps only exams linked to this lab, so the
				// left join to c behaves like an inner join.
				bui.append("  c.lae_codigo =").append(this.codigoLabExterno);

				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				int linha = 0;
				boolean padrao, interValido, idadeZero;
				padrao = interValido = idadeZero = false;
				// Picks a row: the first default row if nothing is chosen yet; any later row with
				// the same layout and a zero age range; or a same-layout row whose range holds the
				// patient's age, which stops the scan. Example with layout 7 and a patient of 30
				// "A": rows (default, 5), (7, 0-0), (7, 0-10 "A") give rows 1, then 2, and row 3
				// fails because 10950 days is over 3650.
				while (rs.next()) {
					padrao = rs.getBoolean("ela_padrao");
					interValido = (codLay == rs.getInt("lay_codigo")) && pertenceAoIntervalo(rs, reg);
					idadeZero = ((codLay == rs.getInt("lay_codigo")) && (rs.getInt("ela_idadeini") == 0) && (rs.getInt("ela_idadefim") == 0));
	
					if ((padrao && linha == 0) || idadeZero || interValido) {
						linha = rs.getRow();
						if (interValido)
							break;
					}
				}

				// Rewinds and walks forward to the chosen row, which needs a scrollable result set
				// from the statement.
				if (linha > 0) {
					rs.first();
					while (rs.getRow() < linha && rs.next()) {}
	
					// The second query reuses the chosen row's layout, age range, types and method
					// to find the matching examelayoutmetodo entry.
					bui.setLength(0);
					bui.append("select \n");
					bui.append("  a.elm_formato as ").append(FORMATO).append(", \n");
					bui.append("  a.elm_exportartexto as ").append(FORMATO_TEXTO).append(", \n");
					bui.append("  b.met_codigo \n");
					bui.append("from examelayoutmetodo a \n");
					bui.append("left join metodologia b \n");
					bui.append("  on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo \n");
					bui.append("where \n");
					bui.append("  a.fil_codigo = ").append(Integer.parseInt(reg.getString("fil_codigo").trim())).append(" and \n");
					bui.append("  a.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("exa_codigo"))).append(" and \n");
					bui.append("  a.mco_codigo = ").append(Integer.parseInt(reg.getString("mco_codigo").trim())).append(" and \n");
					bui.append("  a.lay_codigo = ").append(rs.getString("lay_codigo")).append(" and \n");
					bui.append("  a.ela_idadeini = ").append(rs.getString("ela_idadeini")).append(" and \n");
					bui.append("  a.ela_idadefim = ").append(rs.getString("ela_idadefim")).append(" and \n");
					bui.append("  a.ela_idadeinitipo = '").append(rs.getString("ela_idadeinitipo")).append("' and \n");
					bui.append("  a.ela_idadefimtipo = '").append(rs.getString("ela_idadefimtipo")).append("' and \n");
					bui.append("  b.met_codigo = ").append(rs.getString("met_codigo"));
	
					rs = Conexao.executeQuery(st, bui.toString());
					if (rs.next())
						return new Registro(rs);
				}

				return null;
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 1241");
				return null;
			}
			finally {
				Conexao.fecharStatement(st);
			}
		}

		return null;
	}
	
	/**
	 * Both ages are turned into days, with inclusive bounds. Example: a patient of 2 "A" is 730
	 * days, and a range of 1 "A" to 5 "A" is 365 to 1825, so it matches.
	 */
	protected boolean pertenceAoIntervalo(ResultSet res, Registro pac) throws SQLException {
		int idadePac = pac.getInt("req_idade") * diasTipo(pac.getString("req_anomes"));
		int ini = res.getInt("ela_idadeini") * diasTipo(res.getString("ela_idadeinitipo"));
		int fim = res.getInt("ela_idadefim") * diasTipo(res.getString("ela_idadefimtipo"));

		return (ini <= idadePac && idadePac <= fim);
	}
	
	/**
	 * Days per age unit: 365 for "A", 31 for "M", and 1 for anything else, including null.
	 */
	protected int diasTipo(String tipo) {
		if ("A".equals(tipo))
			return 365;
		else if ("M".equals(tipo))
			return 31;
		else
			return 1;
	}
	
	/**
	 * Does nothing when mapa is null or there is no web base code. It queues one "A" row for
	 * requisicaoexame and, when images exist, one "D" row clearing the exam's images followed by
	 * one "I" row per image. The exam's page order is then updated.
	 */
	protected void exportarParaWeb(Statement st, String codigoBaseWeb, String situacao, Registro reg, Map mapa, String resultadoOriginal, String formatoTexto) throws Exception {
		if (mapa != null && !Funcoes.textoVazio(codigoBaseWeb)) {
			ExportaWeb.isGerarPdfResultado(st, reg.getString("fil_codigo"));
			
			// exporta requisicaoexame
			ArrayList<String> chave = new ArrayList<String>();
			chave.add("codigoRequisicao");
			chave.add(IntegracaoUtil.formataCodigoRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), st));
			chave.add("codigoBase");
			chave.add(codigoBaseWeb);
			chave.add("codigoExameRequisicao");
			chave.add(reg.getString("exa_codigo"));
			chave.add("materialExameRequisicao");
			chave.add(reg.getString("mco_codigo"));

			ArrayList<String> temp = new ArrayList<String>(chave);
			// Without a "laudo" entry the result and the text export format are both sent as empty
			// strings.
			String laudo = (mapa.get("laudo") != null ? StringUtil.textoDB((String) mapa.get("laudo")) : "");
			String exportaTexto = (mapa.get("laudo") != null ? formatoTexto : "");

			temp.add("dataEnvioExameRequisicao");
			temp.add("current_timestamp");
			temp.add("situacaoExameRequisicao");
			temp.add(situacao);
			temp.add("resultadoExameRequisicao");
			temp.add(laudo);
			temp.add("resultadoTextoExameRequisicao");
			temp.add(ResultadosUtil.geraResultadoTextoParaWeb(resultadoOriginal, exportaTexto));

			DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexame", "A", true
					, temp.toArray(new String[temp.size()]));

			// exporta requisicaoexameimagem
			Map<Integer, String> imagens = (Map) mapa.get("imagens");
			if (imagens != null && !imagens.isEmpty()) {
				DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexameimagem", "D"
						, chave.toArray(new String[chave.size()]));
				temp.clear();

				// The list is refilled from the key for each image, so each insert carries only
				// that image's index and content.
				for (Integer indice : imagens.keySet()) {
					temp.addAll(chave);
					temp.add("codigoImagemExame");
					temp.add(indice.toString());
					temp.add("imagemExame");
					temp.add(imagens.get(indice));

					DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexameimagem", "I", false
							, temp.toArray(new String[temp.size()]));
					temp.clear();
				}
			}
			
			// atualiza ordem de pagina
			ExportaWeb2.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), codigoBaseWeb);
		}
	}
	
	/**
	 * Returns "" when the lookup fails, after showing the error.
	 */
	protected String getCodigoBaseWeb(String fil_codigo) {
		String retorno = "";

		Statement st = Conexao.getStatement();
		try {
			retorno = ExportaWeb.getCodigoBaseWeb(st, fil_codigo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "AbstractImportadorResultadoLabExterno");
			return retorno;
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	/**
	 * Atualiza os exames controle.
	 */
	protected void atualizarTabelaExamesControle(Statement st, Registro reg, String resultadoAnterior) throws SQLException {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fil_codigo", reg.getString("fil_codigo"));
			params.put("pac_codigo", reg.getString("pac_codigo"));
			params.put("exa_codigo", reg.getString("exa_codigo"));
			params.put("mco_codigo", reg.getString("mco_codigo"));
			params.put("req_codigo", reg.getString("req_codigo"));
			params.put("met_codigo", reg.getString("met_codigo"));
			params.put("exc_resultado", StringUtil.textoDB(resultadoAnterior));

			ExameUtil.obterDataHoraExamesControle(params, ParametrosGerais.getDataAnterioresUsandoColeta(), reg.getDate("exr_datamaterial"));

			ExameUtil.deletaExamesControle(params, st);
			ExameUtil.insereExameControle(params, st, false);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRede");
		}
	}
	
	/**
	 * Only Importar and Fechar are toggled; the webservice and pending-items buttons keep their
	 * state.
	 */
	protected void habilitarBotoes(boolean habilitar) {
		buttonImportar.setEnabled(habilitar);
		buttonFechar.setEnabled(habilitar);
	}
	
	/**
	 * Looks up the parent exam from which the given child exam was split in the lab batch. It
	 * returns the parent with one child carrying the lab's XML mapping, or null when there is no
	 * statement, no row, or any error such as a non-numeric code.
	 */
	public ExameDesmembrado getExamesDesmembrados(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {

		Statement st = Conexao.getStatement();
		try {
			if (st == null) return null;

			StringBuilder buf = new StringBuilder();
			buf.append(" select a.exa_codigo ,a.mco_codigo ,p.ele_xmllabexterno ");
			buf.append(" from loteexternoexamerequisicaodesm a ");
			buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
			buf.append(" where a.fil_kodigo = ").append(Integer.parseInt(filial.trim()));
			buf.append(" and a.req_codigo  = ").append(Integer.parseInt(reqCodigo.trim()));
			buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho));
			buf.append(" and a.mco_kodigo = ").append(Integer.parseInt(mcoFilho.trim()));
			buf.append(" and a.lae_codigo = ").append(Integer.parseInt(laeCodigo.trim()));

			ResultSet res = Conexao.executeQuery(st, buf.toString());
			if(!res.next()) return null;
			
			ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"));
			ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));

			return ex;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Reads the lab's settings for the default filial. When no row matches it returns an empty VO
	 * rather than null; on error it calls anulaSQL and rethrows.
	 */
	protected LabExternoVO pesquisarPorCodLabExterno(int codLabExterno) throws Exception {
		LabExternoVO vo = new LabExternoVO();
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder(" select ");
		sql.append(" fil_codigo, ");
		sql.append(" lae_codigo, ");
		sql.append(" lae_configuracao, ");
		// A null auto-confer flag is read as false.
		sql.append(" coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, ");
		sql.append(" usr_codconferir, lae_agruparmultiguias, ");
		sql.append(" lae_codigomodeloweb ");
		sql.append(" from labexterno ");
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(codLabExterno);

		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, sql);
			if (rs.next()) {
				FilialVO filial = new FilialVO();
				filial.setCodigo(rs.getInt("fil_codigo"));
				vo.setCodigo(rs.getInt("lae_codigo"));
				vo.setFilial(filial);
				vo.setConferirAutomatico(rs.getBoolean("lae_conferirautomatico"));
				vo.setCodigoUsuarioConferir(rs.getString("usr_codconferir"));
				vo.setCodigoModeloWeb(rs.getInt("lae_codigomodeloweb"));
				vo.setAgruparmultiguias(rs.getBoolean("lae_agruparmultiguias"));
				vo.setConfiguracao(rs.getString("lae_configuracao"));
			}
		} catch (Exception e) {
			ConexaoTemporaria.anulaSQL();
			throw e;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		return vo;
	}

	/**
	 * With neither the general nor the lab grouping setting on, the result is just the requisition
	 * itself, so "123" gives [123]; otherwise RecepcaoUtil supplies the grouped guides. On an
	 * exception it returns whatever was assigned, which is null if parsing failed.
	 */
	protected  Integer[] verificarRequisicaoMultiguia(String codFilial, String codRequisicao, boolean labExternoAgrupaMultguias) {
		Integer[] multiguias = null;
		try {
			if(!ParametrosGerais.isAgruparGuiasInterface() && !labExternoAgrupaMultguias) {
				multiguias = new Integer[] {Integer.parseInt(codRequisicao)};
			} else {
				multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true); 
			}
		} catch (Exception e) {
			return multiguias;
		}
		return multiguias;
	}

}
