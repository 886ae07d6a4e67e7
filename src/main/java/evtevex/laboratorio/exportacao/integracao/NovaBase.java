/*
 * Copies data from the local database to a secondary PostgreSQL server for one chosen filial, from
 * a Swing screen. The constructor builds the form and fills the filial combo, and "Criar base"
 * runs criarBase on a worker thread. criarBase first inserts the missing filiais, then copies the
 * tables without a filial column, then the rows of the chosen filial, and finally resets sequences
 * and offers a few follow-up settings. For each source row, possuiRegistro and
 * chavesPrimariasTabela decide whether an insert or an update is built, and commands are sent in
 * pages and committed in batches. The cancel button and the worker share the flags
 * cancelarOperacao and exportando.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoIntegracao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.servidor.Estacoes;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class NovaBase extends FrmPadrao implements ActionListener {

	/**
	 * Access module code, returned unchanged by getModuloAcesso.
	 */
	private static final long ACESSO = 907000101l;

	/**
	 * Each button is created with this form as its listener, so actionPerformed tells them apart
	 * by comparing the event source with these fields.
	 */
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);

	private JButton buttonCriar = ComponenteFactory.novoJButton("Criar base", 'b', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

	private JLabel labelServidorPrincipal = new JLabel("Servidor principal:");

	private JLabel labelServidorSecundario = new JLabel("Servidor secundário:");

	/**
	 * Shows the local parameter caminhoBanco, read once at construction; criarBase later writes
	 * the same parameter to par_ipintegracao on the secondary when the user accepts.
	 */
	private JLabel labelVServidorPrincipal = ComponenteFactory.novoJLabel(ParametrosLocais.getParametro("caminhoBanco"),
			null, new TitledBorder(""));

	/**
	 * The secondary server address typed by the user; criarBase opens ConexaoIntegracao with this
	 * text and repeats it in the success message.
	 */
	private TTextField textServidorSecundario = new TTextField(80);

	private JLabel labelFilial = new JLabel("Filial para integrar:");

	/**
	 * Holds DadosIntegracaoFilial items, and validarCampos and criarBase cast the selected item to
	 * that type.
	 */
	private JComboBox comboFilial = new JComboBox();

	private JPanel panelCentro = new JPanel(new GridBagLayout());

	/**
	 * Read-only progress log. mostraMensagem appends one line for each table and sequence
	 * processed.
	 */
	private JTextArea textMensagens = new JTextArea();

	private JScrollPane scroll = new JScrollPane(textMensagens);

	/**
	 * Set by cancelarExportacao on the event thread and read by the worker in every copy loop and
	 * row builder. criarBase clears it before each run.
	 */
	private boolean cancelarOperacao = false;

	/**
	 * True only while the try block of criarBase runs. cancelarExportacao uses it to decide
	 * whether it may re-enable the fields itself.
	 */
	private boolean exportando = false;

	/**
	 * Page size for copying tables that have a primary key: each select reads at most 300 rows
	 * with order by keys, limit and offset.
	 */
	private static final int QTDE_REGISTROS_GERAR_COMANDO = 300;

	/**
	 * Commit threshold. The counter is compared before it is incremented, so a commit happens
	 * after every 51 executed commands.
	 */
	private static final int QTDE_REGISTROS_COMMIT = 50;

	//Classe interna para controlar as sequences
	class Sequence {

		/**
		 * Sequence name as it exists on the primary. When usarFilial is set, criarBase inserts the
		 * filial code after the first underscore before calling setval.
		 */
		protected String nome;

		/**
		 * Table whose max of campoChave, read on the secondary, gives the next sequence value.
		 */
		protected String tabela;

		protected boolean usarFilial = false;

		protected String campoChave;

		/**
		 * Stores the four values as given. criarBase only reads them.
		 */
		public Sequence(String nome, String tabela, String campoChave, boolean usarFilial) {
			this.nome = nome;
			this.tabela = tabela;
			this.campoChave = campoChave;
			this.usarFilial = usarFilial;
		}
	}

	/**
	 * The fields are built first, then the combo is filled, then the idle state is set. novo() is
	 * queued on the event thread and runs last, so the screen opens in entry mode with the address
	 * field focused.
	 */
	public NovaBase() {
		montaTela();
		preencheFiliais();
		habilitarCampos(true);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				novo();
			}
		});
	}

	/**
	 * Loads the filiais from the local connection. The combo is cleared only after the fetch
	 * succeeds, so on an SQLException the error is shown and any earlier items stay. The statement
	 * is closed in every case.
	 */
	private void preencheFiliais() {
		Statement st = Conexao.getStatement();
		try {
			DadosIntegracaoFilial[] filiais = IntegracaoUtil.buscaFiliais(st);
			comboFilial.removeAllItems();
			for (DadosIntegracaoFilial f : filiais) {
				comboFilial.addItem(f);
			}
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "NovaBase (83)");
			return;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Lays out a header bar, a right-aligned button row at the bottom, and a GridBag panel in the
	 * center with labels in column 0, inputs in column 1 and the log in row 3.
	 */
	private void montaTela() {
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Nova Base",
				"Cria uma nova base para integração de dados entre filiais", "integracao/nova_base.jpg");
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(this.buttonNovo);
		panelBotoes.add(this.buttonCriar);
		panelBotoes.add(this.buttonCancelar);
		panelBotoes.add(this.buttonFechar);
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);
		panelCentro.setBorder(ScreenUtil.criarBordaVazia());
		textMensagens.setEditable(false);
		textMensagens.setBackground((getBackground()));
		scroll.setBorder(null);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 0, 0, 0);
		panelCentro.add(labelServidorPrincipal, c);
		c.gridy = 1;
		panelCentro.add(labelServidorSecundario, c);
		c.gridy = 2;
		panelCentro.add(labelFilial, c);
		// From here on, components go into column 1 and stretch horizontally with weightx 1, so
		// the inputs take all the width left by the labels.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 0;
		// GridBagLayout falls back to minimum sizes when space is short, so preferred and minimum
		// sizes are both set to keep the fields from collapsing to nothing.
		labelVServidorPrincipal.setPreferredSize(new Dimension(100, 20));
		labelVServidorPrincipal.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(labelVServidorPrincipal, c);
		c.gridy = 1;
		textServidorSecundario.setPreferredSize(new Dimension(100, 20));
		textServidorSecundario.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(textServidorSecundario, c);
		c.gridy = 2;
		comboFilial.setPreferredSize(new Dimension(100, 20));
		comboFilial.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(comboFilial, c);
		// The log spans both columns and takes all spare height (weighty 1, fill BOTH).
		c.gridy = 3;
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.gridwidth = 2;
		panelCentro.add(scroll, c);
	}

	/**
	 * Static, so callers can read the access code without an instance.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			fechar();
		} else if (e.getSource() == buttonNovo) {
			novo();
		} else if (e.getSource() == buttonCriar) {
			new Thread() {

				public void run() {
					criarBase();
				}
			}.start();
		} else if (e.getSource() == buttonCancelar) {
			cancelarExportacao();
		}
	}

	/**
	 * Acts only when the confirmation dialog returns 0. During an export it just sets the flag,
	 * and the worker stops at its next check and re-enables the fields at the end of criarBase.
	 * When no export is running, it returns to idle mode at once.
	 */
	private void cancelarExportacao() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4) == 0) {
			cancelarOperacao = true;
			if (!exportando) {
				habilitarCampos(true);
				textServidorSecundario.grabFocus();
			}
		}
	}

	/**
	 * Only hides the form. Its fields and state are kept.
	 */
	private void fechar() {
		this.setVisible(false);
	}

	/**
	 * Entry mode: clears the address and the log, enables the inputs, Criar and Cancelar, and
	 * disables Novo and Fechar.
	 */
	private void novo() {
		textServidorSecundario.clear();
		textMensagens.setText("");
		textServidorSecundario.setEnabled(true);
		comboFilial.setEnabled(true);
		buttonNovo.setEnabled(false);
		buttonFechar.setEnabled(false);
		buttonCriar.setEnabled(true);
		buttonCancelar.setEnabled(true);
		ScreenUtil.requisitarFoco(textServidorSecundario);
	}

	/**
	 * Fails if the selected filial does not allow data integration or if the address is blank.
	 * Each failure shows a message and moves focus to the offending field.
	 */
	private boolean validarCampos() {
		DadosIntegracaoFilial c = (DadosIntegracaoFilial) comboFilial.getSelectedItem();
		if (!c.isIntegraDados()) {
			Funcoes.mensagem(this, "A filial selecionada não permite integração de dados", 1);
			ScreenUtil.requisitarFoco(comboFilial);
			return false;
		}
		if (Funcoes.textoVazio(textServidorSecundario.getText())) {
			Funcoes.mensagem(this, "O endereço do servidor secundário não foi especificado", 1);
			ScreenUtil.requisitarFoco(textServidorSecundario);
			return false;
		}
		return true;
	}

	/**
	 * true gives idle mode (Criar, Fechar and Novo on; Cancelar and the inputs off), and false
	 * gives the exact inverse, used while a copy runs.
	 */
	private void habilitarCampos(boolean b) {
		buttonCriar.setEnabled(b);
		buttonFechar.setEnabled(b);
		buttonNovo.setEnabled(b);
		buttonCancelar.setEnabled(!b);
		textServidorSecundario.setEnabled(!b);
		comboFilial.setEnabled(!b);
	}

	/**
	 * Runs on the worker thread. After validation and a connection check, it copies in a fixed
	 * order: missing filiais, then tables without a filial column, then the chosen filial's rows,
	 * then the filial updates and sequences, and finally optional parameter changes. On
	 * SQLException it calls anulaSQL on both connections and shows the last command sent.
	 */
	private void criarBase() {
		if (!validarCampos()) {
			return;
		}
		// Cleared here so that a cancel from an earlier run does not stop this one at once.
		cancelarOperacao = false;
		textMensagens.setText("");
		textServidorSecundario.setEnabled(false);
		habilitarCampos(false);
		comboFilial.setEnabled(false);
		//True indica sequences cujo nome recebe o código da filial
		Sequence[] sequences = { new Sequence("estacoes_sequence", "estacoes", "est_codigo", false),
				new Sequence("aparelhosinterface_apa_codigo_seq", "aparelhosinterface", "apa_codigo", false),
				new Sequence("conveniomensagem_cme_codigo_seq", "conveniomensagem", "cme_codigo", false),
				new Sequence("conveniomensagem_cme_codigo_seq", "conveniomensagem", "cme_codigo", false),
				new Sequence("erroparada_err_codigo_seq", "erroparada", "err_codigo", false),
				new Sequence("usuariomensagem_ume_codigo_seq", "usuariomensagem", "ume_codigo", false),
				new Sequence("tipousuario_sequence", "tipousuario", "tpu_codigo", false),
				new Sequence("requisicao_sequence", "requisicao", "req_codigo", true),
				new Sequence("historicoregistrocontato_sequence", "historicoregistrocontato", "hrc_codigo", true),
				new Sequence("lanctocaixa_sequence", "lanctocaixa", "lcx_codigo", true),
				new Sequence("fatura_sequence", "fatura", "fat_codigo", true) };
		//Array de tabelas que não possuem filial
		String[] tabelasSemFilial = { "parametros", "estacoes", "indicacaopaciente", "cid10",
				"atualizacoes", "aparelhosinterface", "relatoriosistema", "tipousuario", "usuario", "usuarioacesso",
				"usuariomensagem", "usuarioparametro", "tipousuarioacesso", "nacionalidade", "etniaindigena",
				"identidadegenero" };
		//Array de tabelas que possuem campos FILIAIS
		String[] sequenciaTabelas = { "filiaisweb", "pais", "cidades", "bairro", "alahospital", "banco",
				"agencia", "historicopadrao", "coletas", "destino", "tipomaterialcoleta", "motivoalteracao",
				"motivocontato", "especialidades", "grupo", "unidadesaude", "formapagto", "formapagtoparcelas",
				"series", "rota", "salaatendimento", "celulaestoque", "historicos", "layout", "metodologia",
				"prazoentrega", "principios", "prioridade", "unidademedida", "tabelaprecoexames", "situacao",
				"tipomaterial", "material", "materialcoleta", "origemplanocusto", "motivoscancelamentos", "centrocusto",
				"labexterno", "identificadorlamina", "setores", "medicamentos", "interface", "convenios",
				"despcobranca", "medico", "agrupasituacao", "conversaounidade", "planoconta", "recipientes",
				"contacorrente", "apropriaplanoconta", "saldocontas", "servico", "geladeiras", "especie", "raca",
				"embalagemproduto", "geladeirasprateleiras", "estantes", "feriados", "exames", "tagsresultadoanterior",
				"examematcoleta", "entidade", "agrupaexameconvenio", "origemnaoconformidade", "taxa",
				"procedencianaoconformidade", "acaonaoconformidade", "motivorecoleta", "fichatecnicamaterial",
				"exameagrupaexameconvenio", "exameagrupasituacao", "examematgrupo", "examehistorico", "examelayout",
				"examelayoutmetodo", "examematconvenioprazo", "examesetor", "examesmatconvenio", "examesprincipios",
				"recipcoleta", "adicionalfatura", "conveniodesconto", "conveniomensagem", "conveniosvencimento",
				"destinoconvlayout", "conveniostaxa", "recipmaterial", "reciptriagem", "materialexame", "destinotaxa",
				"coletastaxa", "medicoconveniotiss", "medicoconvenio", "medicoespecialidades", "medprincipios",
				"modelofatura", "detalhetabelapreco", "detalhetabelaprecometodologia", "interfacerack", "paciente",
				"pacienteconvenio", "pacientemedicamento", "orcamento", "orcamentoconvenio", "orcamentoconvenioexame",
				"requisicao", "requisicaocid10", "historicoregistrocontato",
				"requisicaomedicamento", "requisicaorequisicao", "requisicaousuario", "examerequisicao",
				"examerequisicaoresultado", "examematinterface", "examematintdesmembrar", "interfaceexamerequisicao",
				"interfaceexamerequisicaodesm", "interfaceexmreqcomplexo", "interfaceexmreqhistorico",
				"interfaceexmreqsimples", "interfaceexmreqsimplesdesm", "examescontrole", "contrasenha",
				"lanctocaixa",
				"log", "loteapoio", "loteapoiorequisicao", "loteexterno", "loteexternorequisicao",
				"loteexternoexamerequisicao", "fatura",
				"faturarequisicao", "faturaexamerequisicao", "materialexamerequis", "requisicaolanctocaixa",
				"tabelaprecoexamesporte", "conveniospreco", "examesalvaro", "examesbalague", "examesdelta",
				"examesjalis", "examesmatrix", "examespardini", "examesreacao", "examesrede", "examesatitude",
				"examesdb", "examessolucao", "examessaomarcos", "examessyslab", "examessergiofranco",
				"examematcoletajalis", "examematcoletalabexterno", "banhomaria", "loteexternoexamerequisicaodesm",
				"loteexternoexamerequisicaorecip" };
		// st reads from the local database and stIntegracao writes to the secondary, and both are
		// closed in the finally block.
		Statement st = Conexao.getStatement();
		ConexaoIntegracao conexao = new ConexaoIntegracao(textServidorSecundario.getText(), false);
		Statement stIntegracao = null;
		if (conexao.getConnected()) {
			stIntegracao = conexao.getStatement();
		}
		// If the connection or its statement fails, only a connection that actually opened is shut
		// down, and the form returns to idle mode.
		if (!conexao.getConnected() || stIntegracao == null) {
			Funcoes.mensagem(this, "A conexão com o servidor secundário falhou.", 1);
			if (conexao.getConnected()) {
				conexao.shutdown();
			}
			habilitarCampos(true);
			ScreenUtil.requisitarFoco(textServidorSecundario);
			return;
		}
		// The selected filial code filters every table in sequenciaTabelas and is inserted into
		// the names of sequences that use it.
		int filialSelecionada = ((DadosIntegracaoFilial) comboFilial.getSelectedItem()).getCodigo();
		// Holds the last command sent in the copy loops so an error message can show it. It is
		// reset to empty after each phase so a later error does not report a stale command.
		String comando = "";
		try {
			exportando = true;
			//Insere no servidor secundário as filiais que ainda não existem nele
			StringBuilder buf = new StringBuilder();
			buf.append("select fil_codigo, fil_descricao, fil_baseweb, fil_integrar, fil_devedorweb, fil_responsavelweb, ");
			buf.append(" fil_proibidoweb, fil_incompletoweb, fil_webdevedora, fil_webvernaoassinado, fil_webmostrarassinatura, fil_webcpfpaciente, fil_webbotaoimprimir, ");
			buf.append(" fil_webimagemassinatura, fil_webrstjanela, fil_webmsgpopup, fil_webenviarcabecalho, fil_webresultadotexto, fil_webpdf, fil_webassinaturaexame ");
			buf.append(" from filiais_postocoleta ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			buf.delete(0, buf.length());
			// All missing filiais are gathered into one buffer of semicolon-terminated inserts and
			// sent in a single executeUpdate, then committed.
			while (rs.next()) {
				if (!possuiFilial(rs.getInt("fil_codigo"), conexao)) {
					buf.append("insert into filiais_postocoleta(fil_codigo, fil_descricao, fil_baseweb, fil_integrar, fil_devedorweb, fil_responsavelweb, ");
					buf.append(" fil_proibidoweb, fil_incompletoweb, fil_webdevedora, fil_webvernaoassinado, fil_webmostrarassinatura, fil_webcpfpaciente, fil_webbotaoimprimir, ");
					buf.append(" fil_webimagemassinatura, fil_webrstjanela, fil_webmsgpopup, fil_webenviarcabecalho, fil_webresultadotexto, fil_webpdf, fil_webassinaturaexame ");
					buf.append(") values (");
					buf.append(rs.getInt("fil_codigo")).append(", ");
					buf.append(literalTexto(rs.getString("fil_descricao"))).append(", ")
							.append(literalTexto(rs.getString("fil_baseweb"))).append(", ");
					// Booleans are written as bare true/false literals, and text columns go
					// through literalTexto.
					buf.append(rs.getBoolean("fil_integrar") ? "true" : "false");
					buf.append(",").append(literalTexto(rs.getString("fil_devedorweb")));
					buf.append(",").append(literalTexto(rs.getString("fil_responsavelweb")));
					buf.append(",").append(literalTexto(rs.getString("fil_proibidoweb")));
					buf.append(",").append(literalTexto(rs.getString("fil_incompletoweb")));
					buf.append(",").append(rs.getBoolean("fil_webdevedora"));
					buf.append(",").append(rs.getBoolean("fil_webvernaoassinado"));
					buf.append(",").append(rs.getBoolean("fil_webmostrarassinatura"));
					buf.append(",").append(rs.getBoolean("fil_webcpfpaciente"));
					buf.append(",").append(rs.getBoolean("fil_webbotaoimprimir"));
					buf.append(",").append(literalTexto(rs.getString("fil_webimagemassinatura")));
					buf.append(",").append(rs.getBoolean("fil_webrstjanela"));
					buf.append(",").append(rs.getBoolean("fil_webmsgpopup"));
					buf.append(",").append(rs.getBoolean("fil_webenviarcabecalho"));
					buf.append(",").append(rs.getBoolean("fil_webresultadotexto"));
					buf.append(",").append(rs.getBoolean("fil_webpdf"));
					buf.append(",").append(rs.getBoolean("fil_webassinaturaexame")).append(");");
				}
			}
			conexao.executeUpdate(stIntegracao, buf.toString());
			conexao.arquivaSQL();
			//Desativa os triggers de sistema durante a cópia dos dados
			conexao.executeUpdate(stIntegracao, "set session_replication_role = replica");
			//tabelas que não possuem filial
			for (String tabela : tabelasSemFilial) {
				//Limpa a RAM
				System.gc();
				mostraMensagem("Processando tabela: " + tabela);
				buf.delete(0, buf.length());
				// A table is processed only if the primary has an ordinary table (relkind r) with
				// that name, compared case-insensitively; missing tables are skipped silently.
				buf.append("select relname from pg_class where upper(relname) = upper('").append(tabela).append("') and relkind='r'");
				rs = Conexao.executeQuery(st, buf);
				if (rs.next()) {
					StringBuilder query = new StringBuilder();
					query.append(" select count(1) as quantidadeRegistro from ").append(tabela);
					ResultSet rsQuantidadeRegistro = Conexao.executeQuery(st, query.toString());
					int quantidadeRegistro = 0;
					if (rsQuantidadeRegistro.next()) {
						quantidadeRegistro = rsQuantidadeRegistro.getInt("quantidadeRegistro");
						// The keys come from the secondary's catalog. The set's toString, for
						// example "[a, b]", loses its brackets to give "a, b" for the order by
						// clause.
						Set<String> chaves = chavesPrimariasTabela(tabela, conexao);
						String chavesTabela = StringUtil.limpaString(chaves.toString(), new String[]{"[", "]"});
						// Without a key there is no stable order to page on, so the whole table is
						// read in one select and offset passes the count after one pass.
						boolean enviarParticionado = !Funcoes.textoVazio(chavesTabela);
						// A HashSet drops identical statements, and they run in hash order, not
						// row order.
						Set<String> comandos = new HashSet<String>();
						int offset = 0;
						// offset counts the rows actually read. With 650 rows, pages start at 0,
						// 300 and 600, and the loop ends when offset reaches 650 or on cancel.
						while (offset < quantidadeRegistro && !cancelarOperacao) {
							buf.delete(0, buf.length());
							buf.append("select * from ").append(tabela);
							if (enviarParticionado) {
								buf.append(" order by ").append(chavesTabela);
								buf.append(" limit ").append(NovaBase.QTDE_REGISTROS_GERAR_COMANDO).append(" offset ").append(offset);
							}
							rs = Conexao.executeQuery(st, buf);
							while (rs.next()) {
								constroiInsertUpdateTabelaSemFilial(rs, tabela, comandos, conexao, chaves);
								offset++;
							}
							int qtd = 0;
							for (String s : comandos) {
								if (cancelarOperacao) {
									break;
								}
								comando = s;
								conexao.executeUpdate(stIntegracao, s);
								//Faz o commit a cada QTDE_REGISTROS_COMMIT comandos
								if (qtd == NovaBase.QTDE_REGISTROS_COMMIT) {
									conexao.arquivaSQL();
									qtd = 0;
								} else {
									qtd++;
								}
							}
							//commita se faltar alguma coisa
							if (qtd > 0) {
								conexao.arquivaSQL();
							}
							// The page's commands are dropped after sending, so memory stays
							// bounded by one page.
							comandos.clear();
							System.gc();
						}
					}
				}
			}
			// Commits the last table without a filial column before the parametros update below.
			conexao.arquivaSQL();
			comando = "";
			String chave = StringUtil.encriptar(Long.parseLong("0000"));
			String estacao = Estacoes.codificar(Long.parseLong("0000"), 1);
			// The update has no where clause, so it overwrites par_cliente and par_estacoes in
			// every parametros row on the secondary.
			StringBuilder cliente = new StringBuilder("update parametros set par_cliente = '");
			cliente.append(chave).append("', par_estacoes = '").append(estacao).append("'");
			conexao.executeUpdate(stIntegracao, cliente.toString());
			//inserir dados para tabelas que possuem filial.
			if (!cancelarOperacao) {
				// Tables are visited in array order, and a cancel stops before the next table
				// starts.
				for (String tabela : sequenciaTabelas) {
					if (cancelarOperacao) {
						break;
					}
					//Limpa a RAM
					System.gc();
					mostraMensagem("Processando tabela: " + tabela);
					buf.delete(0, buf.length());
					buf.append("select relname from pg_class where upper(relname) = upper('").append(tabela).append("') and relkind='r'");
					rs = Conexao.executeQuery(st, buf);
					if (rs.next()) {
						StringBuilder query = new StringBuilder();
						query.append(" select count(1) as quantidadeRegistro from ").append(tabela);
						// Both the count and each page select are limited to the chosen filial's
						// rows.
						query.append(" where fil_codigo = ");
						query.append(filialSelecionada);
						ResultSet rsQuantidadeRegistro;
						int quantidadeRegistro = 0;
						rsQuantidadeRegistro = st.executeQuery(query.toString());
						if(rsQuantidadeRegistro.next()){
							quantidadeRegistro = rsQuantidadeRegistro.getInt("quantidadeRegistro");
							if (!cancelarOperacao) {
								Set<String> chaves = chavesPrimariasTabela(tabela, conexao);
								String chavesTabela = StringUtil.limpaString(chaves.toString(), new String[]{"[", "]"});
								boolean enviarParticionado = !Funcoes.textoVazio(chavesTabela);
								Set<String> comandos = new HashSet<String>();
								int offset = 0;
								while (offset < quantidadeRegistro && !cancelarOperacao) {
									buf.delete(0, buf.length());
									buf.append("select * from ").append(tabela);
									buf.append(" where fil_codigo = ");
									buf.append(filialSelecionada);
									if (enviarParticionado) {
										buf.append(" order by ").append(chavesTabela);
										buf.append(" limit ").append(NovaBase.QTDE_REGISTROS_GERAR_COMANDO).append(" offset ").append(offset);
									}
									rs = Conexao.executeQuery(st, buf);
									while (rs.next()) {
										// Builds an insert, or an update of the existing row, in
										// the same way as the branch for tables without a filial
										// column.
										constroiInsertUpdateDeTabelaComFilial(rs, tabela, comandos, conexao, chaves);
										offset++;
									}
									int qtd = 0;
									for (String s : comandos) {
										if (cancelarOperacao) {
											break;
										}
										comando = s;
										conexao.executeUpdate(stIntegracao, s);
										//Faz o commit a cada QTDE_REGISTROS_COMMIT comandos
										if (qtd == NovaBase.QTDE_REGISTROS_COMMIT) {
											conexao.arquivaSQL();
											qtd = 0;
										} else {
											qtd++;
										}
									}
									//commita se faltar alguma coisa
									if (qtd > 0) {
										conexao.arquivaSQL();
									}
									comandos.clear();
									System.gc();
								}
							}
						}
					}
				}
			}
			//Reabilita os triggers de sistema
			conexao.executeUpdate(stIntegracao, "set session_replication_role = DEFAULT");
			// Restores normal trigger behaviour and commits before the filial and sequence
			// updates, which therefore run with triggers active.
			conexao.arquivaSQL();
			comando = "";
			//Os dados das filiais do servidor primário
			//são atualizados também no servidor secundário
			Set<String> atualizaFilial = new HashSet<String>();
			// Every filial on the primary produces one update keyed by its own fil_codigo. Each
			// update is sent and committed on its own.
			ResultSet updateFilial = Conexao.executeQuery(Conexao.getStatement(), "select fil_codigo, fil_descricao, fil_cnpj, fil_endereco, fil_complemento, "
				+ "fil_cep, fil_fone, fil_fax, fil_responsavel, fil_baseweb, fil_tipobase from filiais_postocoleta");
			while (updateFilial.next()) {
				// The third argument is each row's own fil_codigo, not the selected filial.
				atualizaFilial.add(constroiUpdateDeTabelaComFilial(updateFilial, "filiais_postocoleta", updateFilial.getInt("fil_codigo")));
			}
			for (String update : atualizaFilial) {
			conexao.executeUpdate(conexao.getStatement(), update);
			conexao.arquivaSQL();
			}
			if (!cancelarOperacao) {
				// Sequences are handled in array order, and a cancel is checked after each setval.
				for(Sequence seq : sequences) {
					mostraMensagem("Processando sequencia: " + seq.nome);
					String sequencia = seq.nome;
					buf.delete(0, buf.length());
					// Existence is checked on the primary, under the sequence name before any
					// filial code is inserted.
					buf.append("select relname from pg_class where upper(relname) = upper('").append(sequencia).append("') and relkind='S'");
					rs = Conexao.executeQuery(st, buf);
					if (rs.next()) {
						//Insere o código da filial após o primeiro trecho do nome da sequence
						if (seq.usarFilial) {
							// For example, requisicao_sequence with filial 3 becomes
							// requisicao_3_sequence.
							sequencia = sequencia.substring(0, sequencia.indexOf("_")) + "_" + filialSelecionada + "_"
								+ sequencia.substring((sequencia.indexOf("_") + 1));
						}
						buf.setLength(0);
						buf.append("select max(").append(seq.campoChave).append(") as maximo ");
						buf.append("from ").append(seq.tabela);
						// The max is read on the secondary, after the copy.
						rs = conexao.executeQuery(stIntegracao, buf.toString());
						if (rs.next()) {
							buf.setLength(0);
							buf.append("select setval('").append(sequencia).append("', ");
							// getInt returns 0 for a SQL NULL, so an empty table sets the sequence
							// to 1; a max of 99 sets it to 100.
							buf.append(String.valueOf(rs.getInt("maximo") + 1));
							buf.append(")");
							conexao.executeQuery(stIntegracao, buf.toString());
							if (cancelarOperacao) {
								break;
							}
						}
					}
				}
			}
			//Atualiza a Filial de exportaçao
			if (!cancelarOperacao && Funcoes.mensagem(this, "Deseja atualizar os parâmetros gerais como sendo uma Filial de exportação de dados?", 4) == 0) {
				conexao.executeUpdate(stIntegracao, "update parametros set par_tipointegracao = 'F', par_ipintegracao = '"
						+ ParametrosLocais.getParametro("caminhoBanco") + "'");
			}
			// Offered only when, according to the secondary, the default filial sends exams to the
			// web and no filiaisweb row has fil_kodigo equal to the new filial. It then inserts
			// that pair.
			if (!cancelarOperacao &&
					ExportaWeb.isEnviarExamesParaWeb(stIntegracao, Variaveis.filialPadrao) &&
					!filialInseridaNaWeb(stIntegracao, filialSelecionada)) {
				if (Funcoes.mensagem(this, "A filial padrão esta configurada para enviar exames para Internet.\nDeseja configurar a nova base para enviar como dependente?", 4) == 0) {
					conexao.executeUpdate(stIntegracao, "insert into filiaisweb(fil_codigo, fil_kodigo) values ("
							+ Variaveis.filialPadrao + ", " + String.valueOf(filialSelecionada) + ")");
				}
			}
			
			// Offered when the selected filial already has integration logs, that is, when its
			// last generated integration is above 0.
			if (!cancelarOperacao &&
					((DadosIntegracaoFilial) comboFilial.getSelectedItem()).getUltimaIntegracaoGerada() > 0) {
				if (Funcoes.mensagem(this, "A filial que esta sendo criada já tem logs de integração.\nDeseja corrigir os contadores de recebimento?", 4) == 0) {
					DadosIntegracaoFilial dados = (DadosIntegracaoFilial) comboFilial.getSelectedItem();
					// The counters are written crosswise: the secondary's generated counter takes
					// the primary's last received value, and its received counter takes the
					// primary's last generated value.
					conexao.executeUpdate(stIntegracao, "update filiais_postocoleta set fil_integracaogerada = " + literalTexto(String.valueOf(dados.getXmlUltimaIntegracaoRecebida())) +
							", fil_integracaorecebida = " + literalTexto(String.valueOf(dados.getXmlUltimaIntegracaoGerada())) + " where fil_codigo = " + String.valueOf(dados.getCodigo()));
					// On the local database, marks as exported the pending logoffline rows
					// addressed to this filial.
					Conexao.executeUpdate(String.valueOf(dados.getCodigo()), st, "update logoffline set off_exportado = true where off_exportado = false and fil_coddestino = " + String.valueOf(dados.getCodigo()));
				}
			}
			// Final commit on both connections, then the success message.
			conexao.arquivaSQL();
			Conexao.arquivaSQL();
			Funcoes.mensagem(this, "Nova base criada com sucesso no endereço: " + textServidorSecundario.getText(), 2);
		} catch (SQLException ex) {
			try {
				// anulaSQL is called on both connections. If that itself throws, anulaSQL is tried
				// again on the secondary only, and the original error is reported.
				conexao.anulaSQL();
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(this, "Não foi possível executar o comando sql.\n" + ex.getMessage() + "\n" + comando,
						ex.getStackTrace());
			} catch (SQLException e) {
				try {
					conexao.anulaSQL();
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(this, ex.getMessage() + comando, ex.getStackTrace(), "NovaBase (307)");
				}
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage() + comando, ex.getStackTrace(), "NovaBase (307)");
		} finally {
			// Runs on success, failure and cancel alike. It closes both statements, shuts down the
			// secondary connection and clears exportando.
			Conexao.fecharStatement(st);
			conexao.fecharStatement(stIntegracao);
			conexao.shutdown();
			exportando = false;
		}
		// The fields are re-enabled here rather than in finally. The early return after a failed
		// validation never reaches this point and leaves the fields as they were.
		textServidorSecundario.setEnabled(true);
		ScreenUtil.requisitarFoco(textServidorSecundario);
		habilitarCampos(true);
	}

	/**
	 * Looks on the given statement (the secondary's in criarBase) for a filiaisweb row with this
	 * fil_kodigo. Any exception counts as not found, and the result set is closed in every case.
	 */
	private boolean filialInseridaNaWeb(Statement st, int filial) {
		String sql = "select fil_kodigo from filiaisweb where fil_kodigo = " + filial;
		boolean retorno = false;
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			retorno = rs.next();
		}
		catch (Exception e) {
			return retorno;
		}
		finally {
			Conexao.fecharResultSet(rs);
		}
		return retorno;
	}

	/**
	 * A new MostraMensagem is created on every call because a Thread can be started only once.
	 */
	private void mostraMensagem(String mensagem) {
		MostraMensagem m = new MostraMensagem(textMensagens, scroll);
		m.escrever(mensagem);
	}

	/**
	 * Checks the secondary for the row. If it exists, an update keyed on the table's primary key
	 * is added; otherwise an insert listing every column is added, for example "insert into t(a,b)
	 * values (1,E'x');".
	 */
	private void constroiInsertUpdateDeTabelaComFilial(ResultSet rs, String tabela, Set<String> comandos, ConexaoIntegracao conexaoIntegracao,
			Set<String> chaves) throws SQLException {

		StringBuilder campos = new StringBuilder();
		StringBuilder valores = new StringBuilder();
		ResultSetMetaData rsd = rs.getMetaData();
		if (possuiRegistro(rs, tabela, conexaoIntegracao, chaves)) {
			constroiUpdateDeRegistro(rs, tabela, comandos, chaves);
		} else {
			campos.delete(0, campos.length());
			valores.delete(0, valores.length());
			campos.append("insert into ").append(tabela).append("(");
			valores.append(" values (");
			//primeiro for é para o insert
			for (int i = 1; i <= rsd.getColumnCount(); i++) {
				String nomeCampo = rsd.getColumnName(i);
				int tipoCampo = rsd.getColumnType(i);
				String valor = DBUtil.testaTipoCampo(rs.getObject(i), tipoCampo, true);
				valor = validaBarras(valor);
				// The last column closes the parenthesis, and every other column adds a comma.
				campos.append(nomeCampo).append((i == rsd.getColumnCount()) ? ")" : ",");
				valores.append(valor).append((i == rsd.getColumnCount()) ? ")" : ",");
				// A cancel in the middle of a row returns before the partial insert is added.
				if (cancelarOperacao) {
					System.gc();
					return;
				}
			}
			comandos.add(campos.toString() + valores.toString() + ";");
			if (cancelarOperacao) {
				System.gc();
				return;
			}
		}
	}

	/**
	 * Same insert-or-update choice as constroiInsertUpdateDeTabelaComFilial, used for tables
	 * without a filial column.
	 */
	private void constroiInsertUpdateTabelaSemFilial(ResultSet rs, String tabela, Set<String> comandos, ConexaoIntegracao conexaoIntegracao,
			Set<String> chaves) throws SQLException {

		StringBuilder campos = new StringBuilder();
		StringBuilder valores = new StringBuilder();

		if (possuiRegistro(rs, tabela, conexaoIntegracao, chaves)) {
			constroiUpdateDeRegistro(rs, tabela, comandos, chaves);
		} else {
			ResultSetMetaData rsd = rs.getMetaData();
			campos.delete(0, campos.length());
			valores.delete(0, valores.length());
			campos.append("insert into ").append(tabela).append("(");
			valores.append(" values (");
			//primeiro for é para o insert
			for (int i = 1; i <= rsd.getColumnCount(); i++) {
				String nomeCampo = rsd.getColumnName(i);
				int tipoCampo = rsd.getColumnType(i);
				String valor = DBUtil.testaTipoCampo(rs.getObject(i), tipoCampo, true);
				valor = validaBarras(valor);
				campos.append(nomeCampo).append((i == rsd.getColumnCount()) ? ")" : ",");
				valores.append(valor).append((i == rsd.getColumnCount()) ? ")" : ",");
				if (cancelarOperacao) {
					System.gc();
					return;
				}
			}
			comandos.add(campos.toString() + valores.toString() + ";");
		}

		// This check also matches an empty set, since 0 % 100 is 0.
		if (comandos.size() % 100 == 0) {
			System.gc();
		}
		if (cancelarOperacao) {
			System.gc();
			return;
		}
	}

	/**
	 * Builds one update that sets every column returned, fil_codigo included, with a where clause
	 * on the given filial code. Example: "update filiais_postocoleta set
	 * fil_codigo=2,...,fil_tipobase=... where fil_codigo = 2;".
	 */
	private String constroiUpdateDeTabelaComFilial(ResultSet rs, String tabela, int filialSelecionada) throws SQLException {

		StringBuilder campos = new StringBuilder();
		ResultSetMetaData rsd = rs.getMetaData();
		campos.delete(0, campos.length());
		campos.append(" update ").append(tabela).append(" set ");
		for (int i = 1; i <= rsd.getColumnCount(); i++) {
			String nomeCampo = rsd.getColumnName(i);
			int tipoCampo = rsd.getColumnType(i);
			String valor = DBUtil.testaTipoCampo(rs.getObject(i), tipoCampo, true);
			valor = validaBarras(valor);
			campos.append(nomeCampo).append("=");
			if (i == rsd.getColumnCount()) {
				campos.append(valor).append(" where fil_codigo = " + filialSelecionada + ";");
			} else {
				campos.append(valor).append(",");
			}
		}

		return campos.toString();
	}

	/**
	 * The set clause lists the non-key columns. The where clause matches the key values, or, for a
	 * table with no key, every column whose value is not empty and not the text null.
	 */
	private void constroiUpdateDeRegistro(ResultSet rs, String tabela, Set<String> comandos, Set<String> chaves) throws SQLException {

		StringBuilder campos = new StringBuilder();

		ResultSetMetaData rsd = rs.getMetaData();

		campos.delete(0, campos.length());
		campos.append(" update ").append(tabela).append(" set ");
		for (int i = 1; i <= rsd.getColumnCount(); i++) {
			String nomeCampo = rsd.getColumnName(i).trim();
			// The last column is always taken, even when it is a key, so that the statement ends
			// with "last=value where" and leaves no trailing comma.
			if (!chaves.contains(nomeCampo) || i == rsd.getColumnCount()) {
				int tipoCampo = rsd.getColumnType(i);
				String valor = DBUtil.testaTipoCampo(rs.getObject(i), tipoCampo, true);
				valor = validaBarras(valor);
				campos.append(nomeCampo).append("=");
				if (i == rsd.getColumnCount()) {
					campos.append(valor).append(" where ");
					// cont counts the key columns written, so " and " goes between keys only, for
					// example "a=1 and b=2".
					if (!chaves.isEmpty()) {
						int cont = 0;
						for (int c = 1; c <= rsd.getColumnCount(); c++) {
							String campo = rsd.getColumnName(c).trim();
							int tipo = rsd.getColumnType(c);
							String valores = DBUtil.testaTipoCampo(rs.getObject(c), tipo, true);
							valores = validaBarras(valores);
							if (chaves.contains(campo)) {
								cont++;
								campos.append(campo).append("=").append(valores);
								if (cont != chaves.size()) {
									campos.append(" and ");
								}
							}
						}
					} else {
						// A HashMap sets the order of these conditions, which need not match the
						// column order.
						Map<String, String> camposValores = new HashMap<String, String>();
						for (int c = 1; c <= rsd.getColumnCount(); c++) {
							String campo = rsd.getColumnName(c);
							int tipo = rsd.getColumnType(c);
							String valores = DBUtil.testaTipoCampo(rs.getObject(c), tipo, true);
							valores = valores != null ? validaBarras(valores) : null;
							if (valores != null && !Funcoes.textoVazio(valores) && !valores.trim().equalsIgnoreCase("null")) {
								camposValores.put(campo, valores);
							}
						}
						Set<String> keys = camposValores.keySet();
						int cont = 0;
						for (String key : keys) {
							++cont;
							campos.append(key);
							campos.append("=");
							campos.append(camposValores.get(key));
							campos.append(" ");
							if (cont != keys.size()) {
								campos.append(" and ");
							}
						}
					}
				} else {
					campos.append(valor).append(",");
				}
			}
		}
		campos.append(";");
		// A table whose columns are all keys is skipped: with columns (a,b) and keys {a,b}, 2 > 2
		// is false and no update is added.
		if (rsd.getColumnCount() > chaves.size() && campos.toString().contains("where")) {
			comandos.add(campos.toString());
		}
	}

	/**
	 * Counts rows on the secondary that match the row's non-null, non-empty key values, or all such
	 * column values when the table has no key. With no usable value the query has no where clause
	 * and counts the whole table, so any non-empty table reports the row as present.
	 */
	private boolean possuiRegistro(ResultSet rs, String tabela, ConexaoIntegracao conexaoIntegracao, Set<String> chaves) throws SQLException {

		StringBuilder campos = new StringBuilder();
		ResultSetMetaData rsd = rs.getMetaData();
		Map<String, String> camposValores = new HashMap<String, String>();

		campos.append(" select count(1) as quantidade from ").append(tabela);
		for (int i = 1; i <= rsd.getColumnCount(); i++) {
			String nomeCampo = rsd.getColumnName(i).trim();
			int tipoCampo = rsd.getColumnType(i);
			String valor = DBUtil.testaTipoCampo(rs.getObject(i), tipoCampo, true);
			valor = validaBarras(valor);
			// A column counts only if its literal is not empty and not the text null, and, when
			// the table has keys, only if it is one of them.
			if (!Funcoes.textoVazio(valor) && !valor.trim().equalsIgnoreCase("null") && (chaves.isEmpty() || chaves.contains(nomeCampo))) {
				camposValores.put(nomeCampo, valor);
			}
		}
		Set<String> keys = camposValores.keySet();
		if (keys.size() > 0) {
			campos.append(" where ");
		}
		int cont = 0;
		for (String key : keys) {
			++cont;
			campos.append(" ");
			campos.append(key);
			campos.append("=");
			campos.append(camposValores.get(key));
			if (cont != keys.size()) {
				campos.append(" and ");
			}
		}
		// Runs on the secondary and closes the result set on both return paths.
		ResultSet resultSetIntegracao = conexaoIntegracao.executeQuery(conexaoIntegracao.getStatement(), campos.toString());
		if (resultSetIntegracao.next()) {
			if (resultSetIntegracao.getInt("quantidade") > 0) {
				resultSetIntegracao.close();
				return true;
			}
		}
		resultSetIntegracao.close();
		return false;
	}

	/**
	 * Reads only the primary key constraint row for the table.
	 * "PRIMARY KEY (fil_codigo, req_codigo)" becomes {fil_codigo, req_codigo}. If no constraint is
	 * found, or the query fails, the result is an empty set.
	 */
	private Set<String> chavesPrimariasTabela(String tabela, ConexaoIntegracao conexaoIntegracao) {
		Set<String> retorno = new HashSet<String>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT pg_get_constraintdef(pg_constraint.oid) AS definicao_da_restricao ");
		sql.append("  FROM pg_namespace JOIN pg_class ON pg_namespace.oid=pg_class.relnamespace ");
		sql.append("  JOIN pg_constraint ON pg_class.oid=pg_constraint.conrelid ");
		sql.append(" WHERE pg_class.relname='");
		sql.append(tabela);
		sql.append("' ");
		sql.append(" AND pg_class.relkind='r' ");
		sql.append(" AND pg_constraint.contype='p' ");
		sql.append(" ORDER BY pg_class.relname;");
		try {
			ResultSet rsChaves = conexaoIntegracao.executeQuery(conexaoIntegracao.getStatement(), sql.toString());
			if (rsChaves.next()) {
				// The constraint text is lower-cased before "primary", "key" and the parentheses
				// are stripped, so the names can be matched against the trimmed column names in
				// the builders.
				String chaves = rsChaves.getString("definicao_da_restricao").toLowerCase();
				chaves = chaves.replaceAll("primary", "").trim();
				chaves = chaves.replaceAll("key", "").trim();
				chaves = chaves.replaceAll("\\)", "").trim();
				chaves = chaves.replaceAll("\\(", "").trim();
				String[] chavesArray = chaves.split(",");
				for (String chave : chavesArray) {
					retorno.add(chave.trim());
				}
			} else {
				return retorno;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			return retorno;
		}
		return retorno;
	}

	/**
	 * Counts the secondary's filiais_postocoleta rows with this code, and any count above 0 means
	 * the filial is present.
	 */
	private boolean possuiFilial(int codigoFilial, ConexaoIntegracao conexaoIntegracao) throws SQLException {
		StringBuilder campos = new StringBuilder();
		campos.append(" select count(1) as quantidade from filiais_postocoleta where fil_codigo = ").append(codigoFilial);
		ResultSet resultSetIntegracao = conexaoIntegracao.executeQuery(conexaoIntegracao.getStatement(), campos.toString());
		if (resultSetIntegracao.next()) {
			if (resultSetIntegracao.getInt("quantidade") > 0) {
				resultSetIntegracao.close();
				return true;
			}
		}
		resultSetIntegracao.close();
		return false;
	}

	//Monta um literal de texto com aspas e barras invertidas escapadas
	private static String literalTexto(String valor) {
		// Doubles backslashes, then single quotes, and wraps the result in E'...'. For example,
		// O'Neil\x becomes E'O''Neil\\x'. String.valueOf turns a null into the text null, so it
		// becomes E'null'.
		return "E'" + validaBarras(String.valueOf(valor)).replace("'", "''") + "'";
	}

	//Duplica as barras invertidas do valor
	private static String validaBarras(String valor) {
		// Each backslash is written twice, so a\b becomes a\\b. valor must not be null, because
		// length() is called on it.
		StringBuilder bui = new StringBuilder();
		for (int k = 0; k < valor.length(); k++) {
			char c = valor.charAt(k);
			if (c == '\\') {
				bui.append("\\");
			}
			bui.append(c);
		}
		return bui.toString();
	}

	/**
	 * A single-use thread that refreshes the log area after text has been appended.
	 */
	class MostraMensagem extends Thread {

		private JTextArea text = null;

		private JScrollPane scroll = null;

		public MostraMensagem(JTextArea txt, JScrollPane scroll) {
			super("MostraMensagem - thread");
			text = txt;
			this.scroll = scroll;
		}

		/**
		 * The text is appended on the calling thread, and start then runs the refresh on this
		 * thread. Because a Thread can start only once, each instance takes exactly one message.
		 */
		public void escrever(String mensagem) {
			text.append(mensagem + "\n");
			start();
		}

		/**
		 * Moving the caret to the end of the document scrolls the newest line into view.
		 */
		public void run() {
			text.revalidate();
			text.repaint();
			scroll.repaint();
			text.setCaretPosition(text.getDocument().getLength());
		}
	}
}
