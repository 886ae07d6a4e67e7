/*
 * Swing panel that collects IPERGS billing notes by number into a batch, shows each note's
 * requisition and exams, and then exports, prints or reports on that batch. Pressing Enter in the
 * note field runs preencheNota, which queries the database and appends one row to
 * modeloRequisicoes. Each row holds the visible header values plus extra trailing values, the last
 * being the exam list. Selecting a row fills the exam table from that list, and the same rows feed
 * gerarEletronico, imprimirLaudos and imprimirRelatorio. The column index constants and
 * CAMPOS_RELATORIO tie these methods to the row layout and to the report fields, so they must
 * change together.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.recepcao.selecionarimagem.SelecionarImagem;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.IPERGS;
import evtevex.relatorio.Editor;
import evtevex.relatorio.Gerador;
import evtevex.service.recepcao.selecionarimagem.SelecionarImagemService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener: actionPerformed routes every button, menu item and the note field, and
 * valueChanged follows the selection in the requisition table.
 */
public class AuditoriaIPERGS extends JPanel implements ActionListener, ListSelectionListener
{
	/**
	 Declarando campos de texto
	 */
	private TTextField textNota = new TTextField(5, TTextField.INTEIRO);
	
	/**
	 Declarando botoes
	 */
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'f', this);
	/**
	 * Shown only when the user has access to getModuloVisualizarImagens; opens the attached images
	 * of the selected requisition.
	 */
	private JButton buttonPedidosAnexados = ComponenteFactory.novoJButton("Pedidos anexados", 'P', this);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	/**
	 * Does not print directly; it opens menuImprimir just below itself, where the user picks
	 * laudos or the report.
	 */
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir \u25BC", 'I', this);
	private JButton buttonGerarEletronico = ComponenteFactory.novoJButton("Gerar Eletrônico", 'G', this);

	/**
	 Declarando tabelas
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable( new String[] {"Nota", "Filial", "Requisição", "Paciente", "Convênio", "Data Fat"} );
	/**
	 * Display-only view of the selected requisition's exams, rebuilt by valueChanged from the list
	 * held in the requisition row.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable( new String[] {"Código", "Mat.", "Exame"} );
	private JTable tableRequisicoes = new JTable( modeloRequisicoes );
	private JTable tableExames = new JTable( modeloExames );
	
	/**
	 Declarando paineis
	 */
	private JPanel panelCentro = new JPanel( new GridBagLayout() );
	private JPanel panelBotoes = new JPanel( new BorderLayout() );
	
	/**
	 Declaracao do menu
	 */
	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem itemImprimirLaudo = ComponenteFactory.novoJMenuItem( menuImprimir, "Laudos", this );
	private JMenuItem itemImprimirRelatorio = ComponenteFactory.novoJMenuItem( menuImprimir, "Relatório", this );
	
	/**
	 Declaracao das constantes
	 */
	private final int COLUNA_NOTA = 0;
	/**
	 * Indexes into modeloRequisicoes rows; 0 to 5 match the six named columns, while 6 to 9
	 * address the extra values preencheNota appends to each row, with 9 holding the exam list.
	 */
	private final int COLUNA_FILIAL = 1;
	private final int COLUNA_REQUISICAO = 2;
	private final int COLUNA_PACIENTE = 3;
	private final int COLUNA_CONVENIO = 4;
	private final int COLUNA_DATA_FATURA = 5;
	private final int COLUNA_MATRICULA = 6;
	private final int COLUNA_DATA_INICIO_FATURA = 7;
	private final int COLUNA_DATA_FIM_FATURA = 8;
	private final int COLUNA_EXAMES = 9;
	/**
	 * Names both the columns of the report model built in imprimirRelatorio and the fields offered
	 * by the template Editor in configurarRelatorio; indiceColuna looks them up by these exact
	 * names, ignoring case.
	 */
	private final String[] CAMPOS_RELATORIO = {"numeroNota", "codigoRequisicao", "nomePaciente", "fantasiaConvenio", "dataFatura", "matriculaPaciente", "codigoExame", "abreviaturaMaterialColeta", "descricaoExame", "ambExame", "valorExame", "identificadorAuditoria", "codigoFilial", "descricaoFilial", "dataInicioFatura", "dataFimFatura"};
	
	/**
	 Construtor da classe
	 */
	public AuditoriaIPERGS() {
		// Builds the whole screen; the table is empty until notes are typed in.
		montaTela();
	}
	
	/**
	 Cria o formulario
	 */
	private void montaTela()
	{
		/** Listener para forçar desalocação de métodos, caso a aba seja fechada pelo usuário ou pelo próprio sistema */
		addComponentListener( new ComponentAdapter(){
			// Hiding this panel, as the Fechar button does, empties its parent container, so
			// closing the tab releases the screen and its listeners.
			public void componentHidden( ComponentEvent e ) {
				if ( getParent() != null ) {
					getParent().removeAll();
				}
			}
		} );
		
		/**
		 Define o layout
		 */
		setLayout( new BorderLayout() );
		// Adds the title and description bar before the button and center panels are placed.
		Funcoes.criaBarraDescricao(this, "Auditoria IPERGS", "Auditoria de notas para o IPERGS", "financeiro/auditoria_ipergs.jpg");
		
		/**
		 Define bordas
		 */
		panelCentro.setBorder( ScreenUtil.criarBordaVazia() );
		
		/**
		 Define PAINEL CENTRO
		 */
		add( panelBotoes, BorderLayout.SOUTH);
		add( panelCentro, BorderLayout.CENTER);
		
		/**
		 Define PANEL BOTOES
		 */
		panelBotoes.add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.LEFT, new Component[]{ buttonConfigurar, buttonPedidosAnexados } ), BorderLayout.WEST );
		// Buttons on the left are controlled by access rights; the action buttons are grouped on
		// the right.
		panelBotoes.add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.RIGHT, new Component[]{ buttonNovo, buttonImprimir, buttonGerarEletronico, buttonFechar } ), BorderLayout.EAST );
		
		/**
		 Adicionando listeners
		 */
		textNota.addActionListener( this );
		
		/**
		 Cria scroll
		 */
		JScrollPane scrollR = new JScrollPane( tableRequisicoes );
		
		/**
		 Define componentes do painel central
		 */
		GridBagConstraints c = new GridBagConstraints();
		//painel 1, superior
		c.gridx = 0;
		// First grid row: the note field spans two columns and stretches horizontally only.
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1; 
		textNota.setPreferredSize( new Dimension( 70, 20 ) );
		panelCentro.add( ComponenteFactory.novoJPanelFlowLayout( FlowLayout.LEFT, 0, 1, new Component[] { new JLabel("Nota:"), textNota } ), c );
		
		//painel 2, inferior esquerdo
		c.gridwidth = 1;
		// Second grid row: requisitions on the left take weight 1 and exams on the right take 0.3,
		// so the requisitions area gets most of the extra width.
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		JPanel p = ComponenteFactory.novoJPanel( new BorderLayout(), new Dimension( 100, 200 ), new TitledBorder("Requisições") );
		p.add( scrollR, BorderLayout.CENTER );
		panelCentro.add(p, c);
		
		c.gridx = 2;
		c.weightx = 0.3;
		JScrollPane scrollE = new JScrollPane( tableExames );
		scrollE.setPreferredSize( new Dimension( 100, 200 ) );
		JPanel p1 = ComponenteFactory.novoJPanel( new BorderLayout(), new Dimension( 100, 150 ), new TitledBorder("Exames") );
		p1.add( scrollE, BorderLayout.CENTER );
		panelCentro.add(p1, c);
		
		/**
		 Populando tamanho de colunas das tabelas
		 */
		modeloRequisicoes.setColumnSize( new int[] {70, 30, 80, 0, 100, 90}, tableRequisicoes );
		// Width arrays follow the column order of each model: six widths for requisitions, three
		// for exams.
		modeloExames.setColumnSize( new int[] {50, 40, 0}, tableExames );

		/** Define visibilidade dos componentes */
		buttonConfigurar.setVisible(evtevex.comum.Acesso.getAcesso(getModuloAcessoConfigurar()));
		// Visibility is decided once, at construction, from the current user's access to each
		// module code.
		buttonPedidosAnexados.setVisible(evtevex.comum.Acesso.getAcesso(getModuloVisualizarImagens()));

		// Selection changes drive valueChanged, which reloads the exam table for the chosen row.
		tableRequisicoes.getSelectionModel().addListSelectionListener( this );
		// Delete removes the selected note from the batch after a yes answer; it only changes the
		// in-memory table, not the database.
		tableRequisicoes.addKeyListener( new KeyAdapter(){
			public void keyPressed( KeyEvent e ) {
				if ( tableRequisicoes.getSelectedRow() > -1 ) {
					if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
						if ( Funcoes.mensagem( AuditoriaIPERGS.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA ) == JOptionPane.YES_OPTION ) {
							modeloRequisicoes.removeLine( tableRequisicoes.getSelectedRow() );
						}
					}
				}
			}
		} );

		/** Executa as tarefas depois que o form estiver referenciado na tree */
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// Deferred so the focus request inside novo runs after the panel is attached to
				// the window.
				novo();
			}
		});
	}

	/**
	 Metodo para tratamento de eventos
	 */
	public void actionPerformed(ActionEvent e) {
		// Identity checks on the event source pick the action; the note field fires here when
		// Enter is pressed.
		if ( e.getSource() == buttonFechar ) {
			setVisible( false );
		}
		else if ( e.getSource() == textNota ) {
			preencheNota();
		}
		else if ( e.getSource() == buttonNovo ) {
			novo();
		}
		else if ( e.getSource() == buttonImprimir ) {
			// Position is in the parent's coordinates, so the popup opens right under the button:
			// y plus the button height.
			menuImprimir.show( buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight() );
		}
		else if ( e.getSource() == itemImprimirLaudo ) {
			imprimirLaudos();
		}
		else if ( e.getSource() == itemImprimirRelatorio ) {
			imprimirRelatorio();
		}
		else if ( e.getSource() == buttonConfigurar ) {
			configurarRelatorio();
		}
		else if ( e.getSource() == buttonGerarEletronico ) {
			gerarEletronico();
		}
		else if ( e.getSource() == buttonPedidosAnexados )
		{
			// Requires a selected row and non-empty branch and requisition codes; otherwise the
			// image window is not shown.
			SelecionarImagem selecionarImagem = SelecionarImagem.novaInstancia( getTopLevelAncestor(), getCodigoIdentificadorJanela() );
			int linhaSelecionada = tableRequisicoes.getSelectedRow();
			if( !Funcoes.objectIsNull( selecionarImagem ) && linhaSelecionada >= 0 )
			{
				String codigoFilial = modeloRequisicoes.getValueAt(linhaSelecionada, COLUNA_FILIAL).toString();
				String codigoRequisicao = modeloRequisicoes.getValueAt(linhaSelecionada, COLUNA_REQUISICAO).toString();
				if(!codigoFilial.isEmpty() && !codigoRequisicao.isEmpty())
				{
					selecionarImagem.setRequisicao(codigoFilial, codigoRequisicao, null);
					selecionarImagem.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Writes one XML file per electronic billing document for every note in the batch into a
	 * folder the user chooses. It stops early when the batch is empty, the folder dialog is
	 * cancelled, or the user declines after the missing-document warning.
	 */
	private void gerarEletronico()
	{
		IPERGS ipergs = (IPERGS) FabricaFaturaEletronica.novoFaturamentoEletronico(IPERGS.getNomeProtocolo());
		//Se houver notas para gerar o arquivo, então siga forte!
		if( modeloRequisicoes.getRowCount() > 0 )
		{
			String path = "";
			/** Cria um utilitário para solicitar o salvamento do arquivo */
			JFileChooser file = ComponenteFactory.novoJFileChooser();
			// Only a folder is chosen; file names come from each generated document.
			file.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			if( file.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ){
				return;
			}
			path = file.getSelectedFile().getAbsolutePath();
			//Verifica se existem notas sem imagens obrigatórias. Se a resposta for sim, coloca a mensagem com o código das notas perguntando ao usuário se ele deseja continuar.
			if( verificarNotasSemImagensObrigatorias() )
			{
				// A true result means the user answered no to continuing without required
				// documents.
				return;
			}

			SplashMensagem splash = new SplashMensagem();
			splash.mostrar("Gerando dados. Aguarde...");
			int contaArquivos = 0;
			// Rows are processed in table order; each call receives the default branch plus the
			// row's note, branch and requisition codes.
			for( int i = 0; i < modeloRequisicoes.getRowCount(); i++ )
			{
				ArrayList<ArquivoFaturamentoEletronico> arquivos = ipergs.criarArquivoNota(Variaveis.filialPadrao,	modeloRequisicoes.getValueAt(i, COLUNA_NOTA).toString(), modeloRequisicoes.getValueAt(i, COLUNA_FILIAL).toString() , modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString(), path);
				if(arquivos != null && arquivos.size() > 0)
				{
					for(ArquivoFaturamentoEletronico arquivo : arquivos)
					{
						// Documents whose XML is empty are skipped and not counted.
						if(!Funcoes.textoVazio(arquivo.getXML()))
						{
							// Name example: folder /tmp, document name N1 and extension xml give
							// /tmp/N1.xml, with the extension taken from the factory for the
							// IPERGS protocol.
							String nomeArquivo = path + "/" + arquivo.getNome() + "." + FabricaFaturaEletronica.getExtensaoArquivo(IPERGS.getNomeProtocolo(), null);
							try
							{
								StringUtil.escreverArquivoTexto(nomeArquivo, arquivo.getXML());
							} catch (Exception e) {
								Funcoes.mensagem(this, "Não foi possível gravar o arquivo " + nomeArquivo + ".\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
							}
							// Incremented after the try/catch, so it counts every document with
							// XML content that was attempted.
							contaArquivos++;
						}
					}
				}
			}
			splash.apagar();
			// The success message appears only when at least one document was attempted; an empty
			// result gives no message.
			if( contaArquivos > 0 )
			{
				Funcoes.mensagem( this, "Arquivo(s) criado(s) com sucesso.", Funcoes.MENSAGEM_AVISO );
			}
		}
	}
	
	/**
	 * Returns true only when some notes lack required images and the user chooses not to continue;
	 * every other outcome, including a database error, returns false and lets generation go on.
	 */
	private boolean verificarNotasSemImagensObrigatorias()
	{
		SelecionarImagemService selecionarImagemService = new SelecionarImagemService();
		StringBuilder codigosRequisicoes = new StringBuilder();

		// Builds a comma-separated list of requisition codes, for example rows 101 and 205 give
		// "101, 205"; the separator is added only once the builder already has text.
		for(int i = 0; i < modeloRequisicoes.getRowCount(); i++)
		{
			if(!codigosRequisicoes.toString().isEmpty())
				codigosRequisicoes.append(", ");

			codigosRequisicoes.append(modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO));
		}
		
		try
		{
			// Image types the service checks for each note.
			String[] tipoImagensObrigatorias = new String[]{"A", "P"};
			String codigosNotasSemImagensObrigatorias = selecionarImagemService.getCodigosNotasSemImagensObrigatorias(Variaveis.filialPadrao, codigosRequisicoes.toString(), tipoImagensObrigatorias);
	
			// An empty result means every note has its documents, so no question is asked.
			if (codigosNotasSemImagensObrigatorias.isEmpty()) {
				return false;
			} else {
				StringBuilder mensagem = new StringBuilder();
				mensagem.append("Existem notas com documentação insuficiente para auditoria. Notas com código: ");
				mensagem.append(codigosNotasSemImagensObrigatorias).append(". Deseja continuar?");
	
				int controlaOperacao = Funcoes.mensagem(this, mensagem.toString(), Funcoes.MENSAGEM_PERGUNTA);
	
				// Só interrompe a geração quando o usuário responde que não deseja continuar
				if (controlaOperacao != JOptionPane.NO_OPTION) {
					// Any answer other than no, including closing the dialog, lets generation
					// continue.
					return false;
				} else {
					return true;
				}
			}
		}
		catch (SQLException e)
		{
			StringBuilder mensagem = new StringBuilder();
			mensagem.append("Não foi possível verificar as notas com pendências de documentos.\n");
			mensagem.append(e.getMessage());
			ErrorLogger.mostraMensagem(this, mensagem.toString(), e.getStackTrace(), "AuditoriaIPERGS");
		}

		// Reached only after a database error has been reported, so generation still proceeds.
		return false;
	}

	/**
	* Configura o modelo do relatório
	*/
	private void configurarRelatorio() {
		// Guard on the module code, which doubles as the key of this screen's report template in
		// relatoriosistema.
		if ( getModuloAcesso() == -1L ) {
			return;
		}
		try	{
			Statement st = Conexao.getStatement();
			// Loads the stored template XML; without a row the editor starts with no template.
			StringBuilder buf = new StringBuilder( "select rel_xml from relatoriosistema where rel_codigo = " );
			buf.append( getModuloAcesso() );
			ResultSet rs = Conexao.executeQuery( st, buf.toString() );
			String modelo = "";
			if ( rs.next() ) {
				modelo = rs.getString( "rel_xml" );
			}
			// Cria um editor para configurar o modelo do relatório
			Editor editor = new Editor( ( JFrame ) getTopLevelAncestor(), "Configurando relatório", true );
			// The editor may only offer the field names the report model in imprimirRelatorio
			// fills.
			editor.setCamposDoBanco( CAMPOS_RELATORIO );
			if ( !Funcoes.textoVazio( modelo ) ) {
				editor.setAtributos( rs.getString( "rel_xml" ) );
			}
			editor.setVisible( true );

			// Saving happens only when the user confirms the modal editor; cancelling leaves the
			// stored template untouched.
			if ( editor.ok() ) {
				// The same builder and statement are reused: a second lookup decides between
				// update and insert.
				buf.delete( 0, buf.length() );
				buf.append( "select rel_codigo from relatoriosistema where rel_codigo = " );
				buf.append( getModuloAcesso() );
				rs = Conexao.executeQuery( st, buf.toString() );
				buf.delete( 0, buf.length() );
				if ( rs.next() ) {
					buf.append( "update relatoriosistema set rel_xml = '" );
					// The edited XML is passed through textoDB before being put inside the quoted
					// SQL literal.
					buf.append( StringUtil.textoDB( editor.getAtributos() ) );
					buf.append( "' where rel_codigo = " );
					buf.append( getModuloAcesso() );
				}
				else {
					// No template row exists for this module code yet, so one is inserted.
					buf.append( "insert into relatoriosistema(rel_codigo, rel_xml) values (" );
					buf.append( getModuloAcesso() );
					buf.append( ", '" );
					buf.append( StringUtil.textoDB( editor.getAtributos() ) );
					buf.append( "')" );
				}
				// Grava o novo modelo do relatório
				try {
					// Runs on the default branch first, then queues the same SQL text for each
					// other integration branch.
					Conexao.execute( Variaveis.filialPadrao, st, buf.toString() );
					String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar( st );
					for ( String filial : filiaisIntegracao ) {
						if ( !filial.equals(Variaveis.filialPadrao) ) {
							IntegracaoUtil.insereComandoLog( st, Variaveis.filialPadrao, filial, buf.toString() );
						}
					}
					// Called only after the local write and the integration log entries have all
					// succeeded; on any failure anulaSQL runs instead.
					Conexao.arquivaSQL();
				}
				catch( Exception ex ) {
					// Errors while undoing are swallowed so that only the original failure reaches
					// the user.
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace(), "AuditoriaIPERGS" );
					}
					catch( Exception exx ) {}
				}
			}
		}
		catch ( Exception ex ) {
			ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace(), "AuditoriaIPERGS" );
		}
	}

	/**
	 * Linear search for an exam with the same parent exam code and parent material; codes compare
	 * with equals and materials, which are ints, with ==.
	 */
	private boolean examePaiJaInserido( ObjetoExame exame, ArrayList<ObjetoExame> lista  ) {
		for ( ObjetoExame o : lista ) {
			if ( o.codigoPai.equals( exame.codigoPai ) && o.codigoMaterialPai == exame.codigoMaterialPai ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the first exam of each parent pair in original order. Example: parents (A,1), (A,1),
	 * (A,2) give (A,1), (A,2). The cost is quadratic in the list size.
	 */
	private ArrayList<ObjetoExame> removerPaiRepetido( ArrayList<ObjetoExame> lista ) {
		ArrayList<ObjetoExame> semRepeticao = new ArrayList<ObjetoExame>();

		for ( ObjetoExame o : lista ) {
			if ( ! examePaiJaInserido( o, semRepeticao ) ) {
				semRepeticao.add( o );
			}
		}
		return semRepeticao;
	}

	/**
	* Imprime os laudos
	*/
	private void imprimirLaudos() {
		// Prints result reports once per requisition in the batch; rows without an exam list are
		// skipped.
		if ( modeloRequisicoes.getRowCount() > 0 ) {
			SplashMensagem splash = SplashMensagem.getInstancia(this);
			splash.mostrar("Imprimindo laudos...");

			for ( int i = 0; i < modeloRequisicoes.getRowCount(); i++ ) {
				if ( modeloRequisicoes.getValueAt( i, COLUNA_EXAMES ) != null ) {
					ArrayList<ObjetoExame> exames = (ArrayList<ObjetoExame>) modeloRequisicoes.getValueAt( i, COLUNA_EXAMES );
					String requisicao = modeloRequisicoes.getValueAt( i, COLUNA_REQUISICAO ).toString();
					// Reports are requested by parent exam, so several entries sharing a parent
					// become one code.
					ArrayList<ObjetoExame> listaSemRepetirPai = removerPaiRepetido( exames );
					ArrayList<String> codigosExames = new ArrayList<String>();
					ArrayList<String> codigosMateriais = new ArrayList<String>();
					// The two lists stay parallel: position i holds an exam code and the matching
					// material code, as text.
					for ( ObjetoExame exm : listaSemRepetirPai ) {
						codigosExames.add( exm.codigoPai );
						codigosMateriais.add( String.valueOf( exm.codigoMaterialPai ) );
					}
					
					try	{
						// Each requisition is confirmed with arquivaSQL on success or undone with
						// anulaSQL on failure, and the loop then moves on to the next row, so one
						// failure does not stop the batch.
						ImpressaoResultados.imprimirExames( null, getTopLevelAncestor(), Variaveis.filialPadrao, requisicao, true, null, codigosExames.toArray(new String[codigosExames.size()]), codigosMateriais.toArray(new String[codigosMateriais.size()]), false );
						Conexao.arquivaSQL();
					}  catch ( Exception e ){
						try
						{
							Conexao.anulaSQL();
						}catch(SQLException sqle)
						{}
						ErrorLogger.mostraMensagem( this, e.getMessage(), e.getStackTrace(), "AuditoriaIPERGS: 185" );
					}
				}
			}
			splash.apagar();
		}
	}
	
	/**
	 * Gera o relatório da auditoria.
	 */
	private void imprimirRelatorio()
	{
		// Requires an audit identifier, which is copied into every report line.
		if ( modeloRequisicoes.getRowCount() > 0 )
		{
			String identificadorAuditoria = JOptionPane.showInputDialog(getTopLevelAncestor(), "Número da auditoria", "Número", JOptionPane.PLAIN_MESSAGE);
			if(Funcoes.textoVazio(identificadorAuditoria))
			{
				Funcoes.mensagem(this, "O identificador da auditoria não foi informado", Funcoes.MENSAGEM_ERRO);
				return;
			}
			// Sorts the batch by note number first, so report lines come out grouped by note.
			modeloRequisicoes.ordenarColuna(COLUNA_NOTA, 1);
			// Report model with the CAMPOS_RELATORIO columns; each exam of each requisition
			// becomes one line.
			ModeloGridTable modeloRelatorio = new ModeloGridTable(CAMPOS_RELATORIO);
			for (int i = 0; i < modeloRequisicoes.getRowCount(); i++)
			{
				// Sized to the report columns; every slot is filled by name below before the line
				// is added.
				Object[] o = new Object[modeloRelatorio.getColumnCount()];
				
				// The list lives in the hidden trailing slot of the requisition row, filled by
				// preencheNota.
				ArrayList<ObjetoExame> exames = (ArrayList<ObjetoExame>) modeloRequisicoes.getValueAt(i, COLUNA_EXAMES);
				for(ObjetoExame exm : exames)
				{
					// Positions are looked up by name instead of fixed indexes, so the order of
					// CAMPOS_RELATORIO can change without touching this code.
					int pos = indiceColuna(modeloRelatorio, "numeroNota"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_NOTA);
					pos = indiceColuna(modeloRelatorio, "codigoRequisicao"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO);
					pos = indiceColuna(modeloRelatorio, "nomePaciente"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_PACIENTE);
					pos = indiceColuna(modeloRelatorio, "fantasiaConvenio"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_CONVENIO);
					// Dates are stored in the grid as formatted text and turned back into date
					// values for the report.
					pos = indiceColuna(modeloRelatorio, "dataFatura"); o[pos] = Funcoes.stringToDate(modeloRequisicoes.getValueAt(i, COLUNA_DATA_FATURA).toString());
					pos = indiceColuna(modeloRelatorio, "dataInicioFatura"); o[pos] = Funcoes.stringToDate(modeloRequisicoes.getValueAt(i, COLUNA_DATA_INICIO_FATURA).toString());
					pos = indiceColuna(modeloRelatorio, "dataFimFatura"); o[pos] = Funcoes.stringToDate(modeloRequisicoes.getValueAt(i, COLUNA_DATA_FIM_FATURA).toString());
					pos = indiceColuna(modeloRelatorio, "matriculaPaciente"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_MATRICULA);
					pos = indiceColuna(modeloRelatorio, "codigoExame"); o[pos] = exm.codigo;
					pos = indiceColuna(modeloRelatorio, "abreviaturaMaterialColeta"); o[pos] = exm.abrevMaterial;
					pos = indiceColuna(modeloRelatorio, "descricaoExame"); o[pos] = exm.descricao;
					pos = indiceColuna(modeloRelatorio, "ambExame"); o[pos] = exm.amb;
					pos = indiceColuna(modeloRelatorio, "valorExame"); o[pos] = exm.valor;
					pos = indiceColuna(modeloRelatorio, "identificadorAuditoria"); o[pos] = identificadorAuditoria;
					pos = indiceColuna(modeloRelatorio, "codigoFilial"); o[pos] = modeloRequisicoes.getValueAt(i, COLUNA_FILIAL);
					// The branch description is fetched per line with its own statement, which is
					// closed in finally whatever the outcome.
					pos = indiceColuna(modeloRelatorio, "descricaoFilial");
					StringBuilder buf = new StringBuilder();
					buf.append(" select fil_descricao ");
					buf.append("   from filiais_postocoleta ");
					buf.append("  where fil_codigo = ").append(modeloRequisicoes.getValueAt(i, COLUNA_FILIAL));
					// Falls back to the default branch description both when no row matches and
					// when the query fails.
					String descricao = null;
					Statement stFilial = Conexao.getStatement();
					try {
						ResultSet rs = Conexao.executeQuery(stFilial, buf.toString());
						if (rs.next()) {
							descricao = rs.getString("fil_descricao");
						} else {
							//Melhor pegar a descrição da filial padrão do que não exibir nada no relatório.
							descricao = Variaveis.descricaoFilialPadrao;
						}
					} catch (Exception e) {
						descricao = Variaveis.descricaoFilialPadrao;
					} finally {
						Conexao.fecharStatement(stFilial);
					}
					o[pos] = descricao;
					modeloRelatorio.addLine(o);
					// A fresh array for the next exam, so the line just added is not overwritten.
					o = new Object[modeloRelatorio.getColumnCount()];
				}
			}
			// Nothing is shown when no exam lines were produced or, below, when no template is
			// stored for this module code.
			if(modeloRelatorio.getRowCount() > 0)
			{
				Statement st = Conexao.getStatement();
				try
				{
					StringBuilder buf = new StringBuilder();
					buf.delete(0, buf.length());
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					buf.append(getModuloAcesso());
					ResultSet rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next())
					{
						// The printer comes from the local parameter, but the report opens in
						// preview, at half zoom.
						Gerador gerador = new Gerador( ParametrosLocais.getParametro( "impressoraRelatorio" ) );
						gerador.setPreVisualizar( true );
						gerador.setZoomPreVisualizar( 0.5f );
						// When the preview closes, every component inside the center panel is
						// removed and it is repainted.
						gerador.setAcaoFechar( new Runnable()
						{
							@Override
							public void run()
							{
								panelCentro.removeAll();
								panelCentro.repaint();
							}
						} );
						gerador.executar( rs.getString( "rel_xml" ), modeloRelatorio );
					}
				}
				catch(Exception e)
				{
					ErrorLogger.mostraMensagem( this, e.getMessage(), e.getStackTrace(), "AuditoriaIPERGS: 363" );
				}
				finally
				{
					Conexao.fecharStatement(st);
				}
			}
		}
	}
	
	/**
	 * Case-insensitive search over the model's column names; returns -1 when the name is absent.
	 */
	private int indiceColuna(ModeloGridTable modelo, String coluna)
	{
		for(int i = 0; i < modelo.getColumnCount(); i++)
			if(modelo.getColumnName(i).equalsIgnoreCase(coluna))
				return i;
		return -1;
	}

	/**
	 * Resets the batch: clears both tables and the note field, then focuses the field.
	 */
	private void novo()
	{
		modeloRequisicoes.clear();
		modeloExames.clear();
		textNota.clear();
		ScreenUtil.requisitarFoco(textNota);
	}

	/**
	 * Looks up the typed note and appends it as one requisition row with its exam list. Empty
	 * input, a repeated note, a non-numeric value or no match leave the table unchanged. When the
	 * note matches more than one invoice, the user picks one in DialogNotas.
	 */
	private void preencheNota()
	{
		if(Funcoes.textoVazio(textNota.getText()))
		{
			textNota.clear();
			ScreenUtil.requisitarFoco(textNota);
			return;
		}
		//Procura se já existe nota adicionada com o mesmo código
		boolean podeAdicionar = true;
		// Duplicate check compares the typed text with the note text stored in each row, ignoring
		// case.
		for(int i = 0; i < modeloRequisicoes.getRowCount(); i++)
		{
			String nota = modeloRequisicoes.getValueAt(i, COLUNA_NOTA).toString();
			if(nota.equalsIgnoreCase(textNota.getText()))
			{
				podeAdicionar = false;
				break;
			}
		}
		if(!podeAdicionar)
		{
			Funcoes.mensagem(this, "A nota já foi adicionada.", Funcoes.MENSAGEM_AVISO);
			textNota.selectAll();
			ScreenUtil.requisitarFoco(textNota);
			return;
		}
		
		long numeroNota;
		try
		{
			// Parsing also confines the number placed into the SQL text to a numeric value.
			numeroNota = Long.parseLong(textNota.getText().trim());
		}
		catch (NumberFormatException e)
		{
			Funcoes.mensagem(this, "Nota não localizada", Funcoes.MENSAGEM_AVISO);
			textNota.selectAll();
			return;
		}
		
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		// Counts the distinct invoices carrying this note on the default branch, leaving out
		// deleted requisitions, deleted exams and cancelled invoices.
		buf.append(" select COUNT(distinct fer.fat_codigo) as qtde ");
		buf.append("   from faturaexamerequisicao fer ");
		buf.append("   join fatura fat on fer.fil_codigo = fat.fil_codigo and fer.fat_codigo = fat.fat_codigo ");
		buf.append("   join requisicao req on fer.fil_kodigo = req.fil_codigo and fer.req_codigo = req.req_codigo ");
		buf.append("   join examerequisicao exr on fer.fil_kodigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
		buf.append("  where fer.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and fer.fer_notaipergs = ").append(numeroNota);
		buf.append("    and req.req_excluida = false ");
		buf.append("    and exr.exr_excluido = false ");
		buf.append("    and fat.fat_datacancelamento is null ");
		
		Integer codigoFatura = null;
		Integer codigoRequisicao = null;
		int qtde = 0;
		try
		{
			// If this query fails the error is shown and qtde stays 0, so the note is then
			// reported as not found.
			ResultSet rsQtde = Conexao.executeQuery(st, buf.toString());
			if(rsQtde.next())
			{
				qtde = rsQtde.getInt("qtde");
			}
		}
		catch (SQLException e1)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar notas do IPERGS." + "\n" + e1.getMessage(), e1.getStackTrace());
		}
		// With exactly one invoice no filter is needed; with more than one the user must choose,
		// or the note is not added.
		if(qtde == 0)
		{
			Funcoes.mensagem(this, "Nota não localizada", Funcoes.MENSAGEM_AVISO);
			textNota.selectAll();
			return;
		}
		else if(qtde > 1)
		{
			DialogNotas dialogNotas = new DialogNotas(Laboratorio.getInstancia(), textNota.getText());
			dialogNotas.setVisible(true);
			if(dialogNotas.getOk())
			{
				codigoFatura = dialogNotas.getCodigoFatura();
				codigoRequisicao = dialogNotas.getCodigoRequisicao();
			}
			// Cancelling the dialog leaves both codes null, which ends here.
			if(codigoFatura == null || codigoRequisicao == null)
			{
				Funcoes.mensagem(this, "Nenhuma nota selecionada.", Funcoes.MENSAGEM_AVISO);
				textNota.selectAll();
				return;
			}
		}
		
		try
		{
			// The count query text is discarded and the builder is reused for the detail query.
			buf.setLength(0);
			buf.append( " select a.* " );
			buf.append( "       ,b.exa_descricao " );
			buf.append( "       ,c.mco_abreviatura " );
			buf.append( "       ,c.mco_codigo " );
			buf.append( "       ,f.fat_dtemis " );
			buf.append( "       ,g.pac_nome " );
			buf.append( "       ,h.con_fantasia " );
			buf.append( "       ,e.req_matricula " );
			buf.append( "       ,a.fer_total " );
			// With method pricing on, the AMB code comes from the method price table when its
			// trimmed value is not blank, and otherwise from the regular price table, so both
			// select and join must follow the same flag.
			if( ParametrosGerais.getPrecoMetodologia() ) {
				buf.append( "       ,COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb) as dtp_codamb " );
			} else {
				buf.append( "       ,dtp.dtp_codamb " );
			}
			buf.append( "       ,f.fat_dtinicio " );
			buf.append( "       ,f.fat_dtfim " );
			buf.append( "       ,a.exa_codigo " );
			buf.append( "       ,a.mco_codigo " );
			buf.append( "   from faturaexamerequisicao a " );
			buf.append( "   left join exames b on a.fil_kodigo = b.fil_codigo and a.exa_codfilho = b.exa_codigo " );
			buf.append( "   left join materialcoleta c on a.fil_kodigo = c.fil_codigo and a.mco_codfilho = c.mco_codigo " );
			buf.append( "   left join examerequisicao d on a.fil_kodigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo " );
			buf.append( "   left join requisicao e on d.fil_codigo = e.fil_codigo and d.req_codigo = e.req_codigo " );
			buf.append( "   left join fatura f on a.fil_codigo = f.fil_codigo and a.fat_codigo = f.fat_codigo " );
			buf.append( "   left join paciente g on e.fil_codigo = g.fil_codigo and e.pac_codigo = g.pac_codigo " );
			buf.append( "   left join convenios h on e.fil_codigo = h.fil_codigo and e.con_codigo = h.con_codigo " );
			if( ParametrosGerais.getPrecoMetodologia() ) {
				buf.append( "   left join detalhetabelaprecometodologia dtm " );
				buf.append( "             on a.fil_kodigo = dtm.fil_codigo " );
				buf.append( "            and a.exa_codigo = dtm.exa_codigo " );
				buf.append( "            and a.mco_codigo = dtm.mco_codigo " );
				buf.append( "            and h.tpe_codigo = dtm.tpe_codigo " );
				buf.append( "            and d.met_codigo = dtm.met_codigo " );
			}
			buf.append( "   left join detalhetabelapreco dtp " );
			buf.append( "             on a.fil_kodigo = dtp.fil_codigo " );
			buf.append( "            and a.exa_codigo = dtp.exa_codigo " );
			buf.append( "            and a.mco_codigo = dtp.mco_codigo " );
			buf.append( "            and h.tpe_codigo = dtp.tpe_codigo " );
			buf.append( "  where a.fil_codigo = " ).append( Variaveis.filialPadrao );
			buf.append( "    and a.fer_notaipergs = " ).append( numeroNota );
			buf.append( "    and e.req_excluida = false and d.exr_excluido = false " );
			buf.append( "    and f.fat_datacancelamento is null " );
			
			// Filters added only after a dialog choice; with a single invoice every matching row
			// is read.
			if(codigoFatura != null)
			{
				buf.append(" and a.fat_codigo = ").append(codigoFatura);
			}
			if(codigoRequisicao != null)
			{
				buf.append(" and a.req_codigo = ").append(codigoRequisicao);
			}
			// Rows are ordered by requisition, then by billing order, so the exam list keeps the
			// billed sequence.
			buf.append( "  order by a.req_codigo, a.fer_ordem " );
			ResultSet rs = Conexao.executeQuery( st, buf );
			ArrayList<ObjetoExame> exames = new ArrayList<ObjetoExame>();
			// Header values come from the first row only: note text, branch, requisition, patient,
			// insurer and three formatted dates, matching column indexes 0 to 8.
			if ( rs.next() ) {
				Object[] o = new Object[]{ textNota.getText(), rs.getString( "fil_kodigo" ), rs.getString( "req_codigo" ), rs.getString( "pac_nome" ), rs.getString( "con_fantasia" ), Funcoes.formataData( rs.getDate( "fat_dtemis" ) ), rs.getString( "req_matricula" ), Funcoes.formataData( rs.getDate( "fat_dtinicio" ) ), Funcoes.formataData( rs.getDate( "fat_dtfim" ) ) };
				do
				{
					// Every row, including the first, becomes an exam, so the header values and
					// the exam list describe the same result set.
					exames.add( new ObjetoExame( rs.getString( "exa_codfilho" ), rs.getString( "exa_descricao" ), rs.getString( "mco_abreviatura" ), rs.getInt( "mco_codfilho" ), rs.getString( "dtp_codamb" ), rs.getDouble( "fer_total" ), rs.getString( "exa_codigo" ), rs.getInt( "mco_codigo" ) ) );
				} while ( rs.next() );
				// The exam list is appended as the tenth value, index 9, which is the
				// COLUNA_EXAMES slot.
				modeloRequisicoes.addLine(ArraysUtil.concatenar(o, new Object[]{exames}));
				// Selecting the new row fires valueChanged, so the exam table shows the note just
				// added.
				tableRequisicoes.setRowSelectionInterval( modeloRequisicoes.getRowCount() -1, modeloRequisicoes.getRowCount() -1 );
			}
			else {
				// Deferred so the message opens after the current event has finished processing.
				SwingUtilities.invokeLater( new Runnable(){
					public void run() {
						Funcoes.mensagem( AuditoriaIPERGS.this, "Nota não localizada", Funcoes.MENSAGEM_ERRO );
					}
				} );
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			Conexao.fecharStatement(st);
		}
		// The field is cleared after a lookup, ready for the next note.
		textNota.clear();
		textNota.grabFocus();
	}

	/**
	 * Fixed module code used for access checks and as the rel_codigo of this screen's report
	 * template; parsing drops the leading zero, so "0600200700" becomes 600200700.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0600200700");
	}
	
	/**
	 * Module code whose access controls the Configurar button.
	 */
	public static long getModuloAcessoConfigurar(){
		return Long.parseLong("0600200701");
	}

	/**
	 * Module code whose access controls the Pedidos anexados button.
	 */
	public static long getModuloVisualizarImagens(){
		return Long.parseLong("0600200702");
	}

	public static long getModuloAdicionarImagens(){
		return Long.parseLong("0600200703");
	}

	public static long getModuloExcluirImagens(){
		return Long.parseLong("0600200704");
	}

	/**
	 * Método que retorna o código para identificação da janela
	 * @return int Código de identificação
	 */
	public static int getCodigoIdentificadorJanela()
	{
		// Passed to SelecionarImagem.novaInstancia when opening attached images from this screen.
		return 3;
	}

	/*Métodos do List*/
	public void valueChanged( ListSelectionEvent e ) {
		// Ignores events with no selected row, such as after the table has been cleared.
		if(tableRequisicoes.getSelectedRow() > -1)
		{
			if(modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null)
			{
				// Cleared before refilling so exams from the previously selected row do not
				// remain.
				modeloExames.clear();
				ArrayList<ObjetoExame> exames = (ArrayList<ObjetoExame>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
				// Each line passes the material code as a fourth value after the three named
				// columns.
				for(ObjetoExame exm : exames)
					modeloExames.addLine( new String[]{ exm.codigo, exm.abrevMaterial, exm.descricao, String.valueOf( exm.codigoMaterial ) } );
			}
		}
	}
}
