/*
 * Implements a Swing screen that loads lab requisitions from scanned tube labels, generates slide
 * identifiers for their exams and prints slide labels. A label typed in textTubo is parsed by
 * DescritorCodigoEtiqueta and checked with TuboDao. carregarRequisicao then adds a row whose extra
 * fourth cell holds the requisition's list of ExameRequisicaoBean. Selecting a row rebuilds the
 * exams table from that shared list, and gerarEtiqueta appends new identifiers to the same beans,
 * so later checks and printing see them. Inputs and buttons stay disabled until novo sets status
 * 2, and controlaCampos recomputes every enable flag after each selection change.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.bean.recepcao.ExameRequisicaoLaminasBean;
import evtevex.model.dao.cadastro.exame.SetorDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.recepcao.ExameRequisicaoLaminasService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTitledBorder;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/******************************************************************************
 * Classe para identificação de lâminas.
 *
******************************************************************************/
@SuppressWarnings("serial")
public class IdentificarLamina extends FrmCadPadrao implements ActionListener{

	/**
	 * Returned unchanged by getModuloAcesso; the string is parsed into a long once, when the class
	 * loads.
	 */
	private final static long ACESSO_ACESSAR = Long.parseLong("0301000000");
	/**
	 * Width argument given to Funcoes.preencheZero for the sequence part of each slide identifier
	 * built in gerarEtiqueta.
	 */
	public static final int DIGITOS_ETIQUETA = 4;

	/**
	 * Indexes into modeloRequisicoes. COLUNA_EXAMES refers to a fourth value stored on each line
	 * beyond the three headers: the requisition's ArrayList of ExameRequisicaoBean.
	 */
	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_REQUISICAO = 1;
	private final int COLUNA_PACIENTE = 2;
	private final int COLUNA_EXAMES = 3;

	/**
	 * Indexes into modeloExames. COLUNA_OBJETO refers to a seventh value beyond the six headers:
	 * the ExameRequisicaoBean that the row was built from.
	 */
	private final int COLUNA_CODIGO_EXAME = 0;
	private final int COLUNA_DESCRICAO_EXAME = 1;
	private final int COLUNA_MATERIAL = 2;
	private final int COLUNA_SITUACAO = 3;
	private final int COLUNA_QUANTIDADE_LAMINAS = 4;
	private final int COLUNA_IDENTIFICACOES = 5;
	private final int COLUNA_OBJETO = 6;

	private final int RETORNO_OK = 0;
	private final int RETORNO_ALGUNS = 1;
	private final int RETORNO_TODOS = 2;

	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelTubo = new JLabel("Tubo:");

	/**
	 * The first argument is the sum of the filial, requisition and tube digit counts from
	 * ParametrosGerais.
	 */
	private TTextField textTubo = new TTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);

	private JButton buttonImprimirRequisicao = new JButton("Imprimir");
	private JButton buttonImprimirExame = new JButton("Imprimir");
	private JButton buttonImprimirTodasRequisicoes = new JButton("Imprimir Todas");
	private JButton buttonGerarIdentificadorExames = new JButton("Gerar identificador dos exames");

	/**
	 * Read by configurarEtiquetaExames after generation to decide whether to print the whole
	 * requisition at once.
	 */
	private JCheckBox checkImprimirAutomaticamente = new JCheckBox("Imprimir automaticamente após gerar");

	private JPanel panelAdicionar = new JPanel(new GridBagLayout());
	private JPanel panelEsquerda = new JPanel(new GridBagLayout());
	private JPanel panelDireita = new JPanel(new GridBagLayout());
	private JPanel panelRequisicao = new JPanel(new BorderLayout());
	private JPanel panelExame = new JPanel(new BorderLayout());
	private JPanel panelImprimirRequisicao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelImprimirExame = new JPanel(new BorderLayout());

	/**
	 * With VERTICAL_SPLIT the first component, the requisitions side, sits on top, and the exams
	 * side sits below it.
	 */
	private JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelEsquerda, panelDireita);

	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Filial", "Requisição", "Paciente"});
	private JTable tableRequisicoes = new JTable(modeloRequisicoes);
	private JScrollPane scrollRequisicoes = new JScrollPane();

	private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Exame", "Material", "Sit.", "Cópias", "Identificações"});
	private JTable tableExames = new JTable(modeloExames);
	private JScrollPane scrollExames = new JScrollPane();

	/**
	 * Handles Enter in the tube field when the field is not empty. An unparsable or unregistered
	 * label shows a message and selects the text so the next scan overwrites it. A valid label
	 * loads its requisition, and only then is the field cleared.
	 */
	private KeyAdapter keyListener = new KeyAdapter(){

		public void keyPressed(KeyEvent e) {

			if(e.getSource() == textTubo && !Funcoes.textoVazio(textTubo) && e.getKeyCode() == KeyEvent.VK_ENTER){

				String etiqueta = textTubo.getText();
				DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);

				if(dce == null){

					Funcoes.mensagem(IdentificarLamina.this, "A etiqueta \"" + etiqueta + "\" não é válida.", Funcoes.MENSAGEM_AVISO);
					textTubo.selectAll();
				}else{

					TuboDao dao = new TuboDao();

					if(!dao.contemCadastro(dce)){

						Funcoes.mensagem(IdentificarLamina.this, "A etiqueta \"" + etiqueta + "\" não está cadastrada", Funcoes.MENSAGEM_ERRO);
						textTubo.selectAll();
					}else{

						carregarRequisicao(dce.getFilial(), dce.getRequisicao());
						textTubo.clear();
					}
				}
			}
		}
	};

	public IdentificarLamina() {

		Funcoes.criaBarraDescricao(this, "Identificar lâmina", "Identificação e impressão de etiquetas de lâmina", "triagem/etiqueta_lamina.jpg");

		// Hides the edit, cancel, delete and save buttons, so only the new and close actions of
		// FrmCadPadrao remain on screen.
		botaoEditar.setVisible(false);
		botaoCancelar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setVisible(false);

		painelCentral.setLayout(new GridBagLayout());

		// Gives the top (requisitions) side 60% of any extra height when the split pane is
		// resized.
		split.setResizeWeight(0.6);

		modeloRequisicoes.setColumnSize(new int[]{50, 90, 0}, tableRequisicoes);
		modeloExames.setColumnSize(new int[]{60, 0, 80, 35, 60, 0}, tableExames);

		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
		tableExames.getTableHeader().addMouseListener(modeloExames);

		scrollRequisicoes.setViewportView(tableRequisicoes);
		scrollExames.setViewportView(tableExames);

		buttonImprimirRequisicao.addActionListener(this);
		buttonImprimirTodasRequisicoes.addActionListener(this);

		buttonImprimirExame.addActionListener(this);
		buttonGerarIdentificadorExames.addActionListener(this);

		textTubo.addKeyListener(keyListener);
		// Maps the Enter key release to an action that does nothing while the field has focus. The
		// scan itself is processed on the key press by keyListener.
		textTubo.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), new AbstractAction(){

			public void actionPerformed(ActionEvent e) {}
		});

		textTubo.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), new AbstractAction() {

			public void actionPerformed(ActionEvent e) {}
		});

		tableRequisicoes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Starts the requisitions table sorted by requisition number, ascending.
		modeloRequisicoes.ordenarColuna(COLUNA_REQUISICAO);
		modeloRequisicoes.setSentidoOrdenacao(ModeloGridTable.SENTIDO_ASC);
		// Rebuilds the exams table whenever the requisition selection changes. For each exam it
		// fetches the slide-copy count by filial, exam code and material, and stores it back into
		// the bean. If any fetch fails, an error is shown and the loop stops, leaving the table
		// partly filled. A null count is displayed as 0, and the bean itself goes into the last
		// cell for later lookups.
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {

				controlaCampos();

				int row = tableRequisicoes.getSelectedRow();

				if(row > -1){

					modeloExames.clear();

					@SuppressWarnings("unchecked")
					ArrayList<ExameRequisicaoBean> lista = (ArrayList<ExameRequisicaoBean>)modeloRequisicoes.getValueAt(row, COLUNA_EXAMES);

					if(lista != null){

						for(int i=0; i<lista.size(); i++){

							ExameRequisicaoBean exame = lista.get(i);

							try{

								//Carrega a quantidade de cópias.
								ExameMatColetaVO exameMatCol = (ExameMatColetaVO)new ExameMatColetaService().getVO(exame.getFilial().getCodigo().toString(), exame.getExame().getCodigo(), exame.getMaterialColeta().getCodigo().toString());
								exame.setQuantidadeLaminas(exameMatCol.getQuantidadeLaminas());

							}catch(Exception e1){

								ErrorLogger.mostraMensagem(IdentificarLamina.this, "Não foi possível carregar dados do exame.\n" + e1.getMessage(), e1.getStackTrace());
								return;
							}

							modeloExames.addLine(new Object[]{exame.getExame().getCodigo(), exame.getExame().getDescricao(), exame.getMaterialColeta().getDescricao(), exame.getSituacao(), exame.getQuantidadeLaminas() == null ? 0 : exame.getQuantidadeLaminas(), exame.getListaIdentificadoresLamina(" - "), exame});
						}
					}

					// Lines are added in list order, so the current sort column is applied again
					// here without flipping its direction.
					modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
				}else{
					modeloExames.clear();
				}
			}
		});

		// Delete removes the selected requisition. removerRequisicao ignores -1, so pressing
		// Delete with nothing selected does nothing.
		tableRequisicoes.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e) {

				if(e.getKeyCode() == KeyEvent.VK_DELETE)
					removerRequisicao(tableRequisicoes.getSelectedRow());
			}
		});

		// Small preferred and minimum sizes let the split pane shrink the exams area freely.
		scrollExames.setPreferredSize(new Dimension(200, 20));
		scrollExames.setMinimumSize(new Dimension(200, 20));

		tableExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		modeloExames.ordenarColuna(COLUNA_CODIGO_EXAME);
		modeloExames.setSentidoOrdenacao(ModeloGridTable.SENTIDO_ASC);
		tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {

				controlaCampos();
			}
		});

		GridBagConstraints c = new GridBagConstraints();
		// Keeps the default insets of a fresh GridBagConstraints. They are reused for the 10-pixel
		// top gap above the split pane and again at the end of the tube row.
		Insets insets = c.insets;

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		// The input row has weighty 0, so all vertical growth goes to the split pane below it.
		painelCentral.add(panelAdicionar, c);

		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.insets = new Insets(10, insets.left, insets.bottom, insets.right);
		painelCentral.add(split, c);

		//PAINEL ESQUERDO

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		panelEsquerda.add(panelRequisicao, c);

		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelEsquerda.add(panelImprimirRequisicao, c);

		//PAINEL DIREITO

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		panelDireita.add(panelExame, c);

		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelDireita.add(panelImprimirExame, c);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;

		labelTubo.setLabelFor(textTubo);
		// With setLabelFor, the mnemonic 'u' moves focus to textTubo.
		labelTubo.setDisplayedMnemonic('u');
		panelAdicionar.add(labelTubo, c);

		c.gridx++;
		textTubo.setPreferredSize(new Dimension(150, 20));
		textTubo.setMinimumSize(new Dimension(150, 20));
		panelAdicionar.add(textTubo, c);

		c.gridx++;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 1;
		// An empty label with weightx 1 takes all extra width, keeping the tube label and field
		// pinned to the left.
		panelAdicionar.add(new JLabel(), c);

		panelRequisicao.setPreferredSize(new Dimension(350, 20));
		panelRequisicao.setMinimumSize(new Dimension(300, 20));
		panelRequisicao.setBorder(new TTitledBorder("Requisições", 'R', painelCentral, tableRequisicoes));
		panelRequisicao.add(scrollRequisicoes, BorderLayout.CENTER);

		panelExame.setBorder(new TTitledBorder("Exames da requisição selecionada", 'x', painelCentral, tableExames));
		panelExame.add(scrollExames, BorderLayout.CENTER);

		buttonImprimirTodasRequisicoes.setMnemonic('T');
		panelImprimirRequisicao.add(buttonImprimirTodasRequisicoes);

		buttonImprimirRequisicao.setMnemonic('I');
		panelImprimirRequisicao.add(buttonImprimirRequisicao);
		
		JPanel panelImprimirExameEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
		checkImprimirAutomaticamente.setMnemonic('a');
		panelImprimirExameEsquerda.add(checkImprimirAutomaticamente);

		JPanel panelImprimirExameDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonGerarIdentificadorExames.setMnemonic('G');
		panelImprimirExameDireita.add(buttonGerarIdentificadorExames);

		buttonImprimirExame.setMnemonic('m');
		panelImprimirExameDireita.add(buttonImprimirExame);

		panelImprimirExame.add(panelImprimirExameEsquerda, BorderLayout.WEST);
		panelImprimirExame.add(panelImprimirExameDireita, BorderLayout.EAST);
		
		Funcoes.montaEnter(painelCentral);

		ScreenUtil.requisitarFoco(textTubo);

		// Sets the initial enabled state. Inputs stay off unless getStatus() is already 2, the
		// value novo sets.
		controlaCampos();
	}

	/**
	 * Clears the exams table as well, since it may be showing the removed requisition's exams.
	 */
	private void removerRequisicao(int row){

		if(row > -1){

			modeloRequisicoes.removeLine(row);
			modeloExames.clear();
		}
	}

	/**
	 * Creates at most one slide identifier per sector of the exam, skipping sectors that already
	 * have one in the bean. Only sectors whose SetorBean has an identificador de lâmina get an
	 * identifier. Each new identifier is inserted, committed, and appended to
	 * exam.getIdentificadores(), which is what later duplicate checks and
	 * verificaExamesNaoConfiguradosRequisicao read. Any failure shows a message and returns, so
	 * the remaining sectors of this exam are not processed.
	 */
	private void gerarEtiqueta(ExameRequisicaoBean exame){

		if(exame != null){

			ArrayList<ExameSetorVO> setores = exame.getSetores();

			if(setores != null){

				for(int i=0; i<setores.size(); i++){

					ExameSetorVO aux = setores.get(i);

					if(aux != null){

						SetorVO setorVO = aux.getSetor();

						if(setorVO != null){

							boolean encontrado = false;

							//Verifica no bean pra ver se já gerou.
							for(int j=0; exame.getIdentificadores() != null && j<exame.getIdentificadores().size(); j++){

								// Unboxing with intValue makes this a numeric comparison; == on
								// two boxed values would compare object identity instead.
								if(exame.getIdentificadores().get(j).getSetor().getCodigo().intValue() == setorVO.getCodigo().intValue()){

									encontrado = true;
									break;
								}
							}

							if(!encontrado){

								SetorBean setorBean = null;

								try{

									setorBean = (SetorBean)new SetorService().get(setorVO.getFilial().getCodigo().toString(), setorVO.getCodigo().toString());

								}catch(Exception e){

									ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do setor.\n" + e.getMessage(), e.getStackTrace());
									return;
								}

								if(setorBean != null && setorBean.getIdentificadorLamina() != null){

									StringBuilder buf = new StringBuilder();
									Integer sequence = null;

									try{

										SetorDao dao = new SetorDao();
										// Fetches the sequence value for the sequence named in the
										// sector's configuration. That number becomes part of the
										// identifier text and is also passed to insert below.
										sequence = dao.ultimoValorSequence(setorBean.getIdentificadorLamina().getSequence());

									}catch(ThreadDaoException e){

										ErrorLogger.mostraMensagem(this, "Não foi possível requisitar sequência.\n" + e.getMessage(), e.getStackTrace());
										return;
									}

									// The identifier is built as sigla, then the sequence through
									// preencheZero(sequence, 4), then "/", then characters 2 and 3
									// of the current "yyyy" year. For sigla "AP" and sequence 37,
									// the appended parts are "AP", preencheZero(37, 4), "/" and
									// the year's last two digits.
									buf.append(setorBean.getIdentificadorLamina().getSigla());
									buf.append(Funcoes.preencheZero(sequence.intValue(), DIGITOS_ETIQUETA));
									buf.append("/");
									buf.append(Funcoes.formataData("yyyy", new Date()).substring(2, 4));

									//Grava o identificador.
									UsuarioVO usuario = new UsuarioVO();
									usuario.setCodigo(Variaveis.login);

									//Busca número de cópias.
									ExameMatColetaBean exameMatBean = null;

									try{

										exameMatBean = (ExameMatColetaBean)new ExameMatColetaService().getBean(exame.getFilial().getCodigo().toString(), exame.getExame().getCodigo(), exame.getMaterialColeta().getCodigo().toString());

									}catch(Exception e2){

										ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do exame.\n" + e2.getMessage(), e2.getStackTrace());
										return;
									}

									ExameRequisicaoLaminasBean bean = new ExameRequisicaoLaminasBean();
									bean.setInserir(true);
									bean.setFilial(exame.getFilial());
									bean.setRequisicao(exame.getRequisicao());
									bean.setExame(exame.getExame());
									bean.setMaterial(exame.getMaterialColeta());
									bean.setDataHora(new Date());
									bean.setIdentificador(buf.toString());
									// A null copy count from the exam-material configuration is
									// stored as 0.
									bean.setQuantidadeLaminas(exameMatBean.getQuantidadeLaminas() == null ? 0 : exameMatBean.getQuantidadeLaminas());
									bean.setSetor(setorVO);
									bean.setUsuario(usuario);

									try{

										new ExameRequisicaoLaminasService().insert(bean, sequence, exame.getFilial().getCodigo().toString(), null);
										// Commits right after each insert. On failure, anulaSQL
										// rolls back, and any SQLException it throws is discarded
										// so that the original error is still the one reported.
										Conexao.arquivaSQL();

									}catch(Exception e){

										try{Conexao.anulaSQL();}
										catch(SQLException e1){}

										ErrorLogger.mostraMensagem(this, "Não foi possível gravar identificação de lâmina.\n" + e.getMessage(), e.getStackTrace());
										return;
									}

									// Creates the list on the first identifier; otherwise appends
									// to the existing one, so the in-memory bean reflects the new
									// row immediately.
									if(exame.getIdentificadores() == null){

										ArrayList<ExameRequisicaoLaminasBean> id = new ArrayList<ExameRequisicaoLaminasBean>();
										id.add(bean);

										exame.setIdentificadores(id);
									}else{
										exame.getIdentificadores().add(bean);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void controlaCampos(){

		boolean enabledRequisicao = tableRequisicoes.getSelectedRow() > -1;
		boolean enabledExames = tableExames.getSelectedRow() > -1 && !Funcoes.textoVazio(modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_IDENTIFICACOES).toString());
		boolean enabledTodasRequisicoes = tableRequisicoes.getRowCount() > 0;
		int situacao = verificaExamesNaoConfiguradosRequisicao(tableRequisicoes.getSelectedRow());

		boolean inserindo = getStatus() == 2;

		textTubo.setEnabled(inserindo);
		buttonImprimirExame.setEnabled(enabledExames && inserindo);
		buttonImprimirRequisicao.setEnabled(enabledRequisicao && inserindo);
		buttonImprimirTodasRequisicoes.setEnabled(enabledTodasRequisicoes && inserindo);
		buttonGerarIdentificadorExames.setEnabled(enabledRequisicao && (situacao == RETORNO_ALGUNS || situacao == RETORNO_TODOS) && inserindo);

		botaoNovo.setEnabled(true);
		botaoFechar.setEnabled(true);
	}

	@Override @Deprecated
	public boolean validaCampos() {

		return true;
	}

	/**
	 * Status 2 is the value controlaCampos treats as insert mode. Both tables are emptied, so the
	 * session starts with no requisitions.
	 */
	@Override public void novo() {

		setStatus(2);

		textTubo.clear();
		modeloExames.clear();
		modeloRequisicoes.clear();
		controlaCampos();

		ScreenUtil.requisitarFoco(textTubo);
	}

	@Override @Deprecated
	public void salvar() {}

	/**
	 * Only hides the window; the tables keep their contents until novo runs.
	 */
	@Override public void fechar() {
		
		setVisible(false);
	}

	@Override @Deprecated
	public void cancelar() {}

	@Override @Deprecated
	public void excluir() {}

	@Override @Deprecated
	public void editar() {}

	@Override @Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override @Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	public static long getModuloAcesso(){

		return ACESSO_ACESSAR;
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {

		if(e.getSource() == buttonImprimirRequisicao){

			int row = tableRequisicoes.getSelectedRow();

			if(row > -1)
				imprimirRequisicao(row, true);

		}else if(e.getSource() == buttonImprimirTodasRequisicoes){

			imprimirTodasRequisicoes();

		}else if(e.getSource() == buttonImprimirExame){

			imprimirExame();

		}else if(e.getSource() == buttonGerarIdentificadorExames){

			// After generating, the selection is cleared and then set again on the same row. A
			// DefaultListSelectionModel sends no event when the interval is unchanged, so this
			// forces the listener to rebuild the exams table with the new identifiers and refresh
			// the buttons.
			int row = tableRequisicoes.getSelectedRow();

			if(row > -1){

				configurarEtiquetaExames((ArrayList<ExameRequisicaoBean>)modeloRequisicoes.getValueAt(row, COLUNA_EXAMES));
				tableRequisicoes.clearSelection();
				tableRequisicoes.getSelectionModel().setSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Sorts the list in place, and that list is the same object stored in the requisition row, so
	 * the new order persists. Identifiers are generated exam by exam. With automatic printing on,
	 * the whole requisition is printed once, using the filial and requisition of the last exam in
	 * the list.
	 */
	private void configurarEtiquetaExames(ArrayList<ExameRequisicaoBean> exames){

		if(exames != null){
			Collections.sort(exames);

			Integer codigoFilial = null;
			Integer codigoRequisicao = null;

			for(int i=0; i<exames.size(); i++){

				ExameRequisicaoBean exame = exames.get(i);
				codigoFilial = exame.getFilial().getCodigo();
				codigoRequisicao = exame.getRequisicao();

				gerarEtiqueta(exame);
			}

			if(checkImprimirAutomaticamente.isSelected()){

				try {
					Impressao.imprimirEtiquetaLamina(codigoFilial, codigoRequisicao);
				} catch (SQLException e) {

					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir etiquetas de lâmina.\n" + e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	/**
	 * Prints labels for one exam and needs both a requisition and an exam selected. The filial and
	 * requisition codes are parsed from the requisition row's cells, and the exam and material
	 * codes come from the bean in COLUNA_OBJETO.
	 */
	private void imprimirExame(){

		int row = tableRequisicoes.getSelectedRow();
		int rowExame = tableExames.getSelectedRow();

		if(row > -1 && rowExame > -1){

			ExameRequisicaoBean exame = ((ExameRequisicaoBean)modeloExames.getValueAt(rowExame, COLUNA_OBJETO));

			// Only a null list counts as having no identifiers here; a non-null list is sent on to
			// printing.
			if(exame.getIdentificadores() == null){

				Funcoes.mensagem(this, "Nenhum identificador gerado para o exame \"" + exame.getExame().getDescricao() + "\".", Funcoes.MENSAGEM_AVISO);
				return;
			}

			Integer codigoFilial = Integer.parseInt(modeloRequisicoes.getValueAt(row, COLUNA_FILIAL).toString());
			Integer codigoRequisicao = Integer.parseInt(modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO).toString());
			String codigoExame = exame.getExame().getCodigo();
			Integer codigoMaterial = exame.getMaterialColeta().getCodigo();

			try {
				Impressao.imprimirEtiquetaLamina(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

			} catch (SQLException e) {

				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir etiquetas de lâmina.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * verificarIdentificadores is false when imprimirTodasRequisicoes calls this, because it has
	 * already run one combined check and asked the user once for all rows.
	 */
	private void imprimirRequisicao(int row, boolean verificarIdentificadores){

		if(row > -1){

			Integer filial = Integer.parseInt(modeloRequisicoes.getValueAt(row, COLUNA_FILIAL).toString());
			Integer requisicao = Integer.parseInt(modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO).toString());

			//Verifica se tem exames configurados sem identificador pra avisar.
			if(verificarIdentificadores){

				int retorno = verificaExamesNaoConfiguradosRequisicao(row);

				if(retorno == RETORNO_TODOS){

					Funcoes.mensagem(this, "Nenhum exame com identificador configurado na requisição.", Funcoes.MENSAGEM_AVISO);
					return;

				}else if(retorno == RETORNO_ALGUNS){

					int resp = Funcoes.mensagem(this, "Há exames sem identificador configurado na requisição.\nDeseja imprimir os exames com identificador?", Funcoes.MENSAGEM_PERGUNTA);

					// Only NO_OPTION cancels. Any other answer prints the requisition.
					if(resp == JOptionPane.NO_OPTION)
						return;
				}
			}

			try {
				Impressao.imprimirEtiquetaLamina(filial, requisicao);

			} catch (SQLException e) {

				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir etiquetas de lâmina.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}

	private int verificaExamesNaoConfiguradosRequisicao(int row){

		if(row > -1){

			boolean todosSem = true;
			boolean algumSem = false;
			@SuppressWarnings("unchecked")
			ArrayList<ExameRequisicaoBean> exames = (ArrayList<ExameRequisicaoBean>)modeloRequisicoes.getValueAt(row, COLUNA_EXAMES);

			for(int i=0; i<exames.size(); i++){

				ExameRequisicaoBean aux = exames.get(i);

				if(aux.getIdentificadores() == null)
					algumSem = true;
				else
					todosSem = false;
			}

			if(todosSem){
				return RETORNO_TODOS;
			}else if(algumSem){
				return RETORNO_ALGUNS;
			}
		}

		return RETORNO_OK;
	}

	private void imprimirTodasRequisicoes(){

		//Verifica se tem exames configurados sem identificador pra avisar.
		int retorno = -1;

		for(int i=0; i<tableRequisicoes.getRowCount(); i++){

			int aux = verificaExamesNaoConfiguradosRequisicao(i);

			if(retorno == -1){
				retorno = aux;
			}else if(aux == RETORNO_ALGUNS){
				retorno = RETORNO_ALGUNS;
			}else if(aux == RETORNO_TODOS){
				if(retorno == RETORNO_OK)
					retorno = RETORNO_ALGUNS;
			}else if(aux == RETORNO_OK){
				if(retorno == RETORNO_TODOS)
					retorno = RETORNO_ALGUNS;
			}
		}

		if(retorno == RETORNO_TODOS){

			Funcoes.mensagem(this, "Nenhum exame com identificador configurado nas requisições.", Funcoes.MENSAGEM_AVISO);
			return;

		}else if(retorno == RETORNO_ALGUNS){

			int resp = Funcoes.mensagem(this, "Há exames sem identificador configurado nas requisições.\nDeseja imprimir os exames com identificador?", Funcoes.MENSAGEM_PERGUNTA);

			// Only NO_OPTION cancels. Any other answer prints.
			if(resp == JOptionPane.NO_OPTION)
				return;
		}

		// Prints every row in table order, one imprimirRequisicao call each, with the per-row
		// check turned off.
		for(int i=0; i<tableRequisicoes.getRowCount(); i++)
			imprimirRequisicao(i, false);
	}

	/**
	 * Rejects a requisition already in the table by comparing filial and requisition text
	 * case-insensitively; the existing row is then selected and focused instead. The same key map,
	 * with "fil_codigo" and "req_codigo", feeds both the requisition lookup and the exams lookup.
	 * A null result from either lookup stops the load with a warning.
	 */
	private void carregarRequisicao(String codigoFilial, String codigoRequisicao){

		//Verifica se as chaves já não estão na tabela
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("req_codigo", codigoRequisicao);

		for(int i=0; i<modeloRequisicoes.getRowCount(); i++){

			String filialAux = modeloRequisicoes.getValueAt(i, COLUNA_FILIAL).toString();
			String requisicaoAux = modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString();

			if(codigoFilial.equalsIgnoreCase(filialAux) && codigoRequisicao.equalsIgnoreCase(requisicaoAux)){

				Funcoes.mensagem(getTopLevelAncestor(), "A requisição já foi inserida.", Funcoes.MENSAGEM_INFORMACAO);
				tableRequisicoes.getSelectionModel().setSelectionInterval(i, i);
				ScreenUtil.requisitarFoco(tableRequisicoes);
				return;
			}
		}

		//Carrega requisição
		RequisicaoVO requisicao = null;

		try{

			requisicao = (RequisicaoVO)new RequisicaoService().getVO(chaves);

		}catch(ThreadDaoException e){

			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + e.getMessage(), e.getStackTrace());
			return;
		}

		if(requisicao == null){
			Funcoes.mensagem(this, "A requisição não foi localizada.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		//Carrega exames
		ArrayList<ExameRequisicaoBean> exames = null;

		try{

			exames = new ExameRequisicaoService().getBeans(chaves);

		}catch(ThreadDaoException e){

			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames.\n" + e.getMessage(), e.getStackTrace());
			return;
		}

		if(exames == null){

			Funcoes.mensagem(this, "Nenhum exame configurável localizado para a requisição.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// The exam list becomes the row's fourth value, and the selection listener and later
		// generation both read and modify it there.
		modeloRequisicoes.addLine(new Object[]{requisicao.getFilial().getCodigo(), requisicao.getCodigo(), requisicao.getPaciente().getNome(), exames});

		//Seleciona a requisição inserida na tabela.
		for(int i=0; i<modeloRequisicoes.getRowCount(); i++){

			String filialAux = modeloRequisicoes.getValueAt(i, COLUNA_FILIAL).toString();
			String requisicaoAux = modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString();

			if(codigoFilial.equalsIgnoreCase(filialAux) && codigoRequisicao.equalsIgnoreCase(requisicaoAux))
				tableRequisicoes.getSelectionModel().setSelectionInterval(i, i);
		}
	}
}
