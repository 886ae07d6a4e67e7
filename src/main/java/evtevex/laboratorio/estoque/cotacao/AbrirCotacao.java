/*
 * Swing form that builds a quotation request: a header with code, user, creation time and
 * situation, a table of materials with quantities, a table of suppliers, and a free-text note. The
 * inherited buttons drive a state kept through getStatus/setStatus: novo starts a new record in
 * status 2, editar loads one found by pesquisar and allows changes (status 3) only when its
 * situation is A or S, and controlaCampos enables the inputs to match. Saving turns both tables
 * into a CotacaoBean whose material-supplier pairs cover every combination. Those pairs are kept
 * in listaMatEnt, so pairs loaded from the database keep their prices across edits. The options
 * menu saves first, then builds one PDF report per supplier and sends each from its own thread.
 */
package evtevex.laboratorio.estoque.cotacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.DialogoFiltroMateriais;
import evtevex.laboratorio.relatorios.estoque.cotacao.RelatorioCotacao;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.estoque.CotacaoService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Keeps the record being edited in cotacaoAux and its material-supplier pairs in listaMatEnt. Both
 * tables also hold the full bean of each row in a hidden Objeto column and a priced flag in a
 * hidden MaterialEntidade column. The view drops these two columns, but the model keeps them for
 * findColumn lookups.
 */
public class AbrirCotacao extends FrmCadPadrao {
	private JButton buttonBuscaMaterial = new JButton();
	private JButton buttonBuscaFornecedores = new JButton();
	private JButton buttonOk = new JButton("OK");
	private JButton buttonOkFornecedores = new JButton("OK");
	private JButton buttonAbrirCotacao = new JButton("Abrir Cotação");
	private JButton buttonOpcoes = new JButton("Opções ▼");
	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem menuEnviarEmail = new JMenuItem("Enviar e-mail de cotacão");

	private JLabel labelAux1 = new JLabel();
	private JLabel labelAux2 = new JLabel();
	private JLabel labelAux3 = new JLabel();
	private JLabel labelAux4 = new JLabel();
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelSituacao = new JLabel("Situação:");
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelDescricaoFornecedores = new JLabel();
	private JLabel labelMaterial = new JLabel("Material");
	private JLabel labelQuantidade = new JLabel("Qtde.");
	private JLabel labelUnidade = new JLabel("Unidade");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelFornecedores = new JLabel("Fornecedor:");
	private JLabel labelVlrData = new JLabel();
	private JLabel labelVlrUnidade = new JLabel();
	private JLabel labelVlrUsuario = new JLabel();
	private JLabel labelVlrCodigo = new JLabel();
	private JLabel labelVlrSituacao = new JLabel();

	private JPanel panelCabecalho = new JPanel(new GridBagLayout());
	private JPanel panelObservacao = new JPanel(new GridBagLayout());
	private JPanel panelMateriais = new JPanel(new GridBagLayout());
	private JPanel panelFornecedores = new JPanel(new GridBagLayout());

	private JScrollPane scrollMateriais, scrollFornecedores, scrollObservacao;

	private TTextField textMaterial = new TTextField(18, TTextField.TEXTO);
	private TTextField textFornecedores = new TTextField(8, TTextField.INTEIRO);
	private TTextField textQuantidade = new TTextField(10, TTextField.DECIMAL);

	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));

	private ModeloGridTable modeloMateriais;
	private ModeloGridTable modeloFornecedores;

	private JTable tableMateriais;
	private JTable tableFornecedores;

	/**
	 * Material resolved by the code field's focus handler. buttonOk adds it only when it is
	 * non-null and then clears it, so a code that failed lookup is dropped without a message.
	 */
	private MaterialBean materialAux = null;
	/**
	 * Supplier resolved by the focus handler or the search button. The focus handler only stores
	 * entities of tipo F. buttonOkFornecedores consumes it and resets it to null.
	 */
	private EntidadeBean fornecedorAux = null;

	/**
	 * Creation time: set to now by novo, or taken from the loaded cotação by preencherCampos.
	 * getBeanPreenchido writes it back unchanged, so editing keeps the original time.
	 */
	private Date dataHoraCriacao = null;

	/**
	 * Cotação loaded by editar, null for a new one. getBeanPreenchido updates this same object
	 * instead of a fresh bean, and the priced checks read its stored pairs; when it is null, both
	 * checks return false.
	 */
	private CotacaoBean cotacaoAux = null;

	/**
	 * Set by the Abrir Cotação button and copied to the bean by getBeanPreenchido; limparCampos
	 * resets it to null.
	 */
	private Date dataHoraAbertura = null;

	/**
	 * Working list of material-supplier pairs. preencherCampos loads it from the stored cotação,
	 * the remove methods prune it, and getBeanPreenchido extends and updates it. It stays null
	 * until one of these runs.
	 */
	private ArrayList<CotacaoMaterialEntidadeBean> listaMatEnt = null;

	/**
	 * Permission code checked through Acesso.getAcesso. Together with situation S and an editable
	 * status, it enables the Abrir Cotação button in controlaCampos.
	 */
	public static long ACESSO_ABRIR_COTACAO = Long.parseLong("1200100202");

	/**
	 * Required to remove a material row whose hidden flag says a priced pair exists; without it,
	 * removerMaterialSelecionado warns and stops.
	 */
	public static long ACESSO_REMOVER_MATERIAL_COM_PRECO = Long.parseLong("1200100203");

	/**
	 * Required to remove a supplier row whose hidden flag says a priced pair exists; without it,
	 * removerFornecedorSelecionado warns and stops.
	 */
	public static long ACESSO_REMOVER_FORNECEDOR_COM_PRECO = Long.parseLong("1200100204");

	/**
	 * Code of the last saved cotação as text, exposed by getRetornoParaPesquisa together with the
	 * column name cot_codigo. enviaEmailCotacao sets it to null before saving and reads a
	 * still-null value as a failed save.
	 */
	private String retornoParaPesquisa = "";

	private ArrayList<String> listaEmail = new ArrayList<String>();
	/**
	 * True only while enviaEmailCotacao runs. It tells salvar to keep the form filled and switch
	 * to status 3 instead of clearing it, so the code label and the supplier rows can still be
	 * read after the save.
	 */
	private boolean isEnviandoEmail = false;

	/**
	 * Builds the screen and rebuilds the inherited button bar as options, open, new, edit, save,
	 * cancel and close, in that order. Then it wires every listener and ends with controlaCampos,
	 * so the inputs match the status the form starts in.
	 */
	public AbrirCotacao() {

		Funcoes.criaBarraDescricao(this, "Abrir Cotação", "Inicia a cotação de materiais",
				"estoque/abrir_cotacao.jpg");

		ScreenUtil.setBorda(new Component[] { this.labelVlrUsuario, this.labelVlrData, this.labelDescricaoMaterial,
				this.labelVlrUnidade, this.labelVlrCodigo, this.labelDescricaoFornecedores, this.labelVlrSituacao },
				new TitledBorder(""));
		// The inherited delete button is hidden, and the bar rebuilt below leaves it out.
		this.botaoExcluir.setVisible(false);
		Funcoes.imagemPesquisa(this.buttonBuscaMaterial);
		Funcoes.imagemPesquisa(this.buttonBuscaFornecedores);
		this.painelBotoes.removeAll();
		this.buttonAbrirCotacao.setMnemonic('A');
		this.painelBotoes.add(this.buttonOpcoes);
		this.painelBotoes.add(this.buttonAbrirCotacao);
		this.painelBotoes.add(this.botaoNovo);
		this.painelBotoes.add(this.botaoEditar);
		this.painelBotoes.add(this.botaoSalvar);
		this.painelBotoes.add(this.botaoCancelar);
		this.painelBotoes.add(this.botaoFechar);

		this.menuOpcoes.add(this.menuEnviarEmail);

		this.painelCentral.setLayout(new GridBagLayout());
		this.buttonOpcoes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the menu just under the button: same x, and y plus the button height. The
				// coordinates are in the parent's space, because getX and getY are relative to it.
				menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(),
						buttonOpcoes.getY() + buttonOpcoes.getHeight());
			}
		});
		this.menuEnviarEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enviaEmailCotacao();
			}
		});
		// This only changes the situation label and
		// the opening time on screen; both are stored on the next save through getBeanPreenchido.
		this.buttonAbrirCotacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int resp = Funcoes.mensagem(AbrirCotacao.this, "Deseja abrir a cotação?", Funcoes.MENSAGEM_PERGUNTA);
				if (resp == JOptionPane.YES_OPTION) {
					labelVlrSituacao.setText(Tipos.tipoCotacao("A"));
					dataHoraAbertura = new Date();
					buttonAbrirCotacao.setEnabled(false);
				}

			}
		});

		// On leaving the code field, looks up an active material of the default branch. A lookup
		// error marks the code as not registered. A null result opens the alternatives screen, and
		// what that screen returns decides the branch below.
		this.textMaterial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(AbrirCotacao.this.textMaterial)) {
					return;
				}
				MaterialBean bean = null;
				try {
					bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao,
							AbrirCotacao.this.textMaterial.getText(), null, null);
				} catch (Exception e1) {
					AbrirCotacao.this.labelDescricaoMaterial.setText("Não cadastrado");
					AbrirCotacao.this.materialAux = null;
					return;
				}

				if (bean == null) {

					// bean is null at this point, so the alternatives screen starts from the typed
					// text alone; its return value may still be null.
					bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean,
							AbrirCotacao.this.textMaterial);
				}
				if (bean != null) {
					// Writes the material's real code back into the field, which matters when the
					// material came from the alternatives screen.
					AbrirCotacao.this.textMaterial.setText(bean.getCodigo().toString());
					AbrirCotacao.this.labelDescricaoMaterial.setText(bean.getDescricao());
					AbrirCotacao.this.labelVlrUnidade.setText(bean.getUnidadeMedida().getCodigo());
					AbrirCotacao.this.materialAux = bean;

					// Focus moves to the quantity only when that field can take it; the field is
					// disabled outside status 2 and 3.
					if ((AbrirCotacao.this.textQuantidade.isEnabled())
							&& (AbrirCotacao.this.textQuantidade.isFocusable()))
						ScreenUtil.requisitarFoco(AbrirCotacao.this.textQuantidade);

				} else {
					AbrirCotacao.this.labelDescricaoMaterial.setText("Não cadastrado");
					AbrirCotacao.this.materialAux = null;
				}
			}
		});

		// Only entities whose tipo is F (case-insensitive) are accepted; any other entity code
		// shows not registered, the same as an unknown code.
		this.textFornecedores.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(AbrirCotacao.this.textFornecedores)) {
					return;
				}
				EntidadeBean entidade = null;
				try {
					entidade = (EntidadeBean) new EntidadeService().get(Variaveis.filialPadrao,
							AbrirCotacao.this.textFornecedores.getText());
				} catch (Exception e1) {
					AbrirCotacao.this.labelDescricaoFornecedores.setText("Não cadastrado");
					AbrirCotacao.this.fornecedorAux = null;
					return;
				}
				if ((entidade != null) && (entidade.getTipo().equalsIgnoreCase("F"))) {
					AbrirCotacao.this.labelDescricaoFornecedores.setText(entidade.getFantasia());
					AbrirCotacao.this.fornecedorAux = entidade;

					// Moves focus to the supplier OK button when it is enabled, ready to confirm
					// the supplier.
					if (AbrirCotacao.this.buttonOkFornecedores.isEnabled()) {
						ScreenUtil.requisitarFoco(AbrirCotacao.this.buttonOkFornecedores);
					}
				} else {
					AbrirCotacao.this.labelDescricaoFornecedores.setText("Não cadastrado");
					AbrirCotacao.this.fornecedorAux = null;
				}
			}
		});

		// Kept out of the focus cycle; pressioneiF2 clicks it while the code field has focus.
		this.buttonBuscaMaterial.setFocusable(false);

		this.buttonBuscaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					List<HashMap<String, Object>> materiais = null;
					// Multi-selection dialog. Each selected row map carries the code under Código
					// and the quantity text under Qtde.; the loop below looks up the code again
					// and parses the quantity before adding.
					DialogoFiltroMateriais diag = new DialogoFiltroMateriais(Laboratorio.getInstancia());
					diag.setVisible(true);
					if (diag.getOk()) {
						materiais = diag.getMateriaisSelecionados();
						if (materiais != null) {
							Iterator it = materiais.iterator();
							if (materiais.size() > 0) {
								SplashMensagem janelaEspera = SplashMensagem.getInstancia(AbrirCotacao.this);
								janelaEspera.mostrar("Adicionando materiais");
								int i = 0;
								int qtde = materiais.size();
								while (it.hasNext()) {
									HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
									// Progress uses integer division before the float cast. With 3
									// materials it shows 33%, 66% and 100%, since 1*100/3 is 33
									// and 2*100/3 is 66.
									janelaEspera
											.setText("Adicionando materiais - "
													+ (int) Funcoes.arredondar(
															(float) (++i * 100 / qtde), 2)
													+ "%");
									// Each code is looked up again as an active material. Missing
									// or inactive ones come back null and are skipped, and
									// adicionarMaterial ignores codes already in the table.
									MaterialBean material = (MaterialBean) new MaterialService().getAtivo(
											Variaveis.filialPadrao, String.valueOf(reg.get("Código")), null, null);

									// Quantity text goes through limpaDecimal before parseDouble.
									// A value that does not parse throws, and the catch below
									// reports the whole batch as failed, although rows added
									// before it stay.
									Double auxQtde = Double
											.parseDouble(Funcoes.limpaDecimal(reg.get("Qtde.").toString()));

									if (material != null) {
										AbrirCotacao.this.adicionarMaterial(material, auxQtde);
									}
								}
								janelaEspera.apagar();
							}
						}
					}
				} catch (Exception e1) {

					Funcoes.mensagem(AbrirCotacao.this, "Não foi possível adicionar materiais.", Funcoes.MENSAGEM_AVISO);
				}
			}
		});

		this.buttonBuscaFornecedores.setFocusable(false);
		this.buttonBuscaFornecedores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Search dialog filtered by F, so it offers only suppliers. It returns a VO, and
				// the full EntidadeBean is then fetched by code.
				EntidadeVO entidade = (EntidadeVO) new EntidadeService().pesquisaVO(
						Laboratorio.getInstancia(), new EntidadeVO(), "Pesquisando Fornecedores", false, "F");
				if (entidade != null) {
					EntidadeBean bean = null;
					try {
						bean = (EntidadeBean) new EntidadeService().get(Variaveis.filialPadrao,
								String.valueOf(entidade.getCodigo()));
					} catch (Exception e1) {
						ErrorLogger.mostraMensagem(
								AbrirCotacao.this, "Não foi possível buscar dados do fornecedor.\n"
										+ e1.getMessage(),
								e1.getStackTrace());
						return;
					}
					if (bean != null) {
						AbrirCotacao.this.textFornecedores.setText(String.valueOf(bean.getCodigo()));
						AbrirCotacao.this.labelDescricaoFornecedores.setText(bean.getFantasia());
						AbrirCotacao.this.fornecedorAux = bean;
					} else {
						// A code that no longer resolves clears the fields, so no stale supplier
						// stays pending.
						AbrirCotacao.this.textFornecedores.setText("");
						AbrirCotacao.this.labelDescricaoFornecedores.setText("");
						AbrirCotacao.this.fornecedorAux = null;
					}
					if ((AbrirCotacao.this.buttonOkFornecedores.isFocusable())
							&& (AbrirCotacao.this.buttonOkFornecedores.isEnabled())) {
						ScreenUtil.requisitarFoco(AbrirCotacao.this.buttonOkFornecedores);
					}
				}
			}
		});
		// Checks run in order. An empty code only refocuses the field; an empty quantity, or one
		// at or below zero, shows a warning. The fields are cleared even when materialAux is null,
		// that is, when the typed code never resolved.
		this.buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Funcoes.textoVazio(AbrirCotacao.this.textMaterial)) {
					ScreenUtil.requisitarFoco(AbrirCotacao.this.textMaterial);
					return;
				}
				if (Funcoes.textoVazio(AbrirCotacao.this.textQuantidade)) {
					Funcoes.mensagem(AbrirCotacao.this, "A quantidade não foi informada.", Funcoes.MENSAGEM_AVISO);
					if ((AbrirCotacao.this.textQuantidade.isEnabled())
							&& (AbrirCotacao.this.textQuantidade.isFocusable())) {
						ScreenUtil.requisitarFoco(AbrirCotacao.this.textQuantidade);
					}
					return;
				}
				// Zero and negative quantities are rejected here; validaCampos repeats the check
				// for every row at save time.
				if (Double.valueOf(AbrirCotacao.this.textQuantidade.getText()).doubleValue() <= 0.0D) {
					Funcoes.mensagem(AbrirCotacao.this, "A quantidade informada deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
					if ((AbrirCotacao.this.textQuantidade.isEnabled())
							&& (AbrirCotacao.this.textQuantidade.isFocusable())) {
						ScreenUtil.requisitarFoco(AbrirCotacao.this.textQuantidade);
					}
					return;
				}
				if (AbrirCotacao.this.materialAux != null) {
					AbrirCotacao.this.adicionarMaterial(AbrirCotacao.this.materialAux, Double
							.valueOf(Double.parseDouble(AbrirCotacao.this.textQuantidade.getText())));
				}
				AbrirCotacao.this.textMaterial.setText("");
				AbrirCotacao.this.labelDescricaoMaterial.setText("");
				AbrirCotacao.this.materialAux = null;
				if ((AbrirCotacao.this.textMaterial.isEnabled()) && (AbrirCotacao.this.textMaterial.isFocusable()))
					ScreenUtil.requisitarFoco(AbrirCotacao.this.textMaterial);
			}
		});

		// Builds the link row for the chosen supplier in the default branch, with situation A.
		// adicionarFornecedor ignores it when the same supplier code is already listed.
		this.buttonOkFornecedores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (AbrirCotacao.this.fornecedorAux != null) {

					FilialVO filial = new FilialVO();
					// The branch code comes from Variaveis.filialPadrao as text and must parse as
					// an int; getBeanPreenchido parses it the same way for the cotação and its
					// rows.
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

					listaEmail.add(fornecedorAux.getEmail());

					CotacaoEntidadeBean entidade = new CotacaoEntidadeBean();
					entidade.setFilial(filial);
					entidade.setEntidade((EntidadeVO) AbrirCotacao.this.fornecedorAux.toVO());
					entidade.setSituacao("A");

					AbrirCotacao.this.adicionarFornecedor(entidade);
				}
				AbrirCotacao.this.textFornecedores.setText("");
				AbrirCotacao.this.labelDescricaoFornecedores.setText("");
				AbrirCotacao.this.fornecedorAux = null;
				if ((AbrirCotacao.this.textFornecedores.isEnabled()) && (AbrirCotacao.this.textFornecedores.isFocusable()))
					ScreenUtil.requisitarFoco(AbrirCotacao.this.textFornecedores);
			}
		});
		// The header cells have no gridx, so they are placed left to right in the order added.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelCodigo, gridBagConstraints);

		this.labelVlrCodigo.setHorizontalAlignment(JLabel.RIGHT);
		this.labelVlrCodigo.setMinimumSize(new Dimension(60, 20));
		this.labelVlrCodigo.setPreferredSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelVlrCodigo, gridBagConstraints);

		this.labelAux3.setMinimumSize(new Dimension(20, 20));
		this.labelAux3.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelAux3, gridBagConstraints);

		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelUsuario, gridBagConstraints);

		this.labelVlrUsuario.setMinimumSize(new Dimension(90, 20));
		this.labelVlrUsuario.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelVlrUsuario, gridBagConstraints);

		this.labelAux1.setMinimumSize(new Dimension(20, 20));
		this.labelAux1.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelAux1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelData, gridBagConstraints);

		this.labelVlrData.setMinimumSize(new Dimension(150, 20));
		this.labelVlrData.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelVlrData, gridBagConstraints);

		this.labelAux4.setMinimumSize(new Dimension(20, 20));
		this.labelAux4.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelAux4, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelSituacao, gridBagConstraints);

		this.labelVlrSituacao.setMinimumSize(new Dimension(100, 20));
		this.labelVlrSituacao.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelCabecalho.add(this.labelVlrSituacao, gridBagConstraints);
		this.labelAux2.setMinimumSize(new Dimension(20, 20));
		this.labelAux2.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		// The last header cell takes all spare width (weightx 1), pushing the fixed-width cells to
		// the left.
		this.panelCabecalho.add(this.labelAux2, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(1, 1, 2, 1);
		// The header sits in row 0 of the central panel; materials, suppliers and the note follow
		// in rows 1 to 3.
		this.painelCentral.add(this.panelCabecalho, gridBagConstraints);

		this.panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		this.panelFornecedores.setBorder(BorderFactory.createTitledBorder("Fornecedores"));
		// Column order must match the arrays passed to addLine in adicionarMaterial: code,
		// description, formatted quantity text, unit, priced flag, full MaterialBean. The last two
		// columns stay in the model but are removed from the view.
		this.modeloMateriais = new ModeloGridTable(new String[] { "Código", "Material", "Quantidade", "Unidade",
				"MaterialEntidade", "Objeto" }) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = { Integer.class, String.class, Object.class, String.class, MaterialBean.class };

				return (Class) classes[columnIndex];
			}

			// A structure change makes the JTable rebuild its columns from the model, which brings
			// the two hidden columns back, so they are removed again. The null check covers calls
			// made before tableMateriais is assigned.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (AbrirCotacao.this.tableMateriais == null)
						return;
					AbrirCotacao.this.tableMateriais
							.removeColumn(AbrirCotacao.this.tableMateriais.getColumn("Objeto"));
					AbrirCotacao.this.tableMateriais
							.removeColumn(AbrirCotacao.this.tableMateriais.getColumn("MaterialEntidade"));
				} catch (IllegalArgumentException e) {
				}
			}

			// The model is also the header's mouse listener, added below; after the inherited
			// click handling, the hidden columns are removed again. JTable.getColumn throws
			// IllegalArgumentException when a column is already gone, and the empty catch absorbs
			// it.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					AbrirCotacao.this.tableMateriais
							.removeColumn(AbrirCotacao.this.tableMateriais.getColumn("Objeto"));
					AbrirCotacao.this.tableMateriais
							.removeColumn(AbrirCotacao.this.tableMateriais.getColumn("MaterialEntidade"));
				} catch (IllegalArgumentException ex) {
				}
			}
		};
		// Same scheme as the materials model: code, fantasy name, the priced flag from
		// fornecedorTemPreco, and the CotacaoEntidadeBean in Objeto. enviaEmailCotacao reads that
		// bean by its index, 3.
		this.modeloFornecedores = new ModeloGridTable(new String[] { "Código", "Fantasia", "MaterialEntidade",
				"Objeto" }) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = { Integer.class, String.class, Double.class, String.class, MaterialBean.class };

				return (Class) classes[columnIndex];
			}

			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (AbrirCotacao.this.tableFornecedores == null)
						return;
					AbrirCotacao.this.tableFornecedores
							.removeColumn(AbrirCotacao.this.tableFornecedores.getColumn("Objeto"));
					AbrirCotacao.this.tableFornecedores
							.removeColumn(AbrirCotacao.this.tableFornecedores.getColumn("MaterialEntidade"));
				} catch (IllegalArgumentException e) {
				}
			}

			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					AbrirCotacao.this.tableFornecedores
							.removeColumn(AbrirCotacao.this.tableFornecedores.getColumn("Objeto"));
					AbrirCotacao.this.tableFornecedores
							.removeColumn(AbrirCotacao.this.tableFornecedores.getColumn("MaterialEntidade"));
				} catch (IllegalArgumentException ex) {
				}
			}
		};
		this.tableMateriais = new JTable(this.modeloMateriais);
		// Delete and Space act only while the form is editable (status 2 or 3).
		this.tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (AbrirCotacao.this.getStatus() == 2 || AbrirCotacao.this.getStatus() == 3)
						AbrirCotacao.this.removerMaterialSelecionado();
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if (AbrirCotacao.this.getStatus() == 2 || AbrirCotacao.this.getStatus() == 3)
						AbrirCotacao.this.alteraQuantidadeMaterial();
				}
			}
		});
		this.tableMateriais.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
			}
		});
		// A double click opens the quantity dialog for the selected row, under the same status
		// rule as the Space key.
		this.tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					if (AbrirCotacao.this.getStatus() == 2 || AbrirCotacao.this.getStatus() == 3)
						AbrirCotacao.this.alteraQuantidadeMaterial();
			}
		});
		this.modeloMateriais.setColumnSize(new int[] { 70, 0, 90, 70, 0, 0 }, this.tableMateriais);
		this.tableMateriais.getTableHeader().addMouseListener(this.modeloMateriais);
		// Hidden right after creation. The model keeps both columns, so findColumn and getValueAt
		// on the model still reach them.
		this.tableMateriais.removeColumn(this.tableMateriais.getColumn("Objeto"));
		this.tableMateriais.removeColumn(this.tableMateriais.getColumn("MaterialEntidade"));
		this.scrollMateriais = new JScrollPane(this.tableMateriais);

		this.tableFornecedores = new JTable(this.modeloFornecedores);
		// The supplier table only handles Delete, because its rows have no quantity to change.
		this.tableFornecedores.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					if (AbrirCotacao.this.getStatus() == 2 || AbrirCotacao.this.getStatus() == 3)
						AbrirCotacao.this.removerFornecedorSelecionado();
			}
		});
		this.tableFornecedores.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
			}
		});
		this.modeloFornecedores.setColumnSize(new int[] { 70, 0, 0, 0 }, this.tableFornecedores);
		this.tableFornecedores.getTableHeader().addMouseListener(this.modeloFornecedores);
		this.tableFornecedores.removeColumn(this.tableFornecedores.getColumn("Objeto"));
		this.tableFornecedores.removeColumn(this.tableFornecedores.getColumn("MaterialEntidade"));
		this.scrollFornecedores = new JScrollPane(this.tableFornecedores);

		// gridy is overwritten to 2 before use, so the table sits under the label row 0 and the
		// input row 1, spans 9 columns and takes the spare space.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);

		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		this.panelMateriais.add(this.scrollMateriais, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.labelMaterial.setDisplayedMnemonic('M');
		this.labelMaterial.setLabelFor(this.textMaterial);
		this.panelMateriais.add(this.labelMaterial, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		this.labelQuantidade.setDisplayedMnemonic('Q');
		this.labelQuantidade.setLabelFor(this.textQuantidade);
		this.panelMateriais.add(this.labelQuantidade, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		this.panelMateriais.add(this.labelUnidade, gridBagConstraints);
		this.textMaterial.setMinimumSize(new Dimension(70, 20));
		this.textMaterial.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.textMaterial, gridBagConstraints);

		this.buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		this.buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.buttonBuscaMaterial, gridBagConstraints);

		this.labelDescricaoMaterial.setMinimumSize(new Dimension(200, 20));
		this.labelDescricaoMaterial.setPreferredSize(new Dimension(200, 20));
		this.labelDescricaoMaterial.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.labelDescricaoMaterial, gridBagConstraints);

		this.textQuantidade.setMinimumSize(new Dimension(90, 20));
		this.textQuantidade.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.textQuantidade, gridBagConstraints);

		this.labelVlrUnidade.setMinimumSize(new Dimension(50, 20));
		this.labelVlrUnidade.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.labelVlrUnidade, gridBagConstraints);

		this.buttonOk.setMargin(new Insets(1, 1, 1, 1));
		this.buttonOk.setMinimumSize(new Dimension(30, 20));
		this.buttonOk.setPreferredSize(new Dimension(30, 20));
		this.buttonOk.setMnemonic('O');
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		this.panelMateriais.add(this.buttonOk, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		// Materials get weighty 1 and suppliers 0.6 below, so extra height is split about 5 to 3
		// between the two tables.
		this.painelCentral.add(this.panelMateriais, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		this.panelFornecedores.add(this.scrollFornecedores, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.labelFornecedores.setDisplayedMnemonic('r');
		this.labelFornecedores.setLabelFor(this.textFornecedores);
		this.panelFornecedores.add(this.labelFornecedores, gridBagConstraints);
		this.textFornecedores.setMinimumSize(new Dimension(70, 20));
		this.textFornecedores.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelFornecedores.add(this.textFornecedores, gridBagConstraints);

		this.buttonBuscaFornecedores.setMinimumSize(new Dimension(20, 20));
		this.buttonBuscaFornecedores.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelFornecedores.add(this.buttonBuscaFornecedores, gridBagConstraints);

		this.labelDescricaoFornecedores.setMinimumSize(new Dimension(200, 20));
		this.labelDescricaoFornecedores.setPreferredSize(new Dimension(200, 20));
		this.labelDescricaoFornecedores.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		this.panelFornecedores.add(this.labelDescricaoFornecedores, gridBagConstraints);

		this.buttonOkFornecedores.setMargin(new Insets(1, 1, 1, 1));
		this.buttonOkFornecedores.setMinimumSize(new Dimension(30, 20));
		this.buttonOkFornecedores.setPreferredSize(new Dimension(30, 20));
		this.buttonOkFornecedores.setMnemonic('K');
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelFornecedores.add(this.buttonOkFornecedores, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 0.6D;
		this.painelCentral.add(this.panelFornecedores, gridBagConstraints);

		this.panelObservacao.setBorder(BorderFactory.createTitledBorder("Observação"));
		this.scrollObservacao = new JScrollPane(this.textObservacao);
		this.scrollObservacao.setMinimumSize(new Dimension(100, 50));
		this.scrollObservacao.setPreferredSize(new Dimension(100, 50));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		this.panelObservacao.add(this.scrollObservacao, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0D;
		this.painelCentral.add(this.panelObservacao, gridBagConstraints);

		controlaCampos();
	}

	/**
	 * Saves first, then e-mails each listed supplier its own quotation report. The previous
	 * retornoParaPesquisa is saved and put back when the save leaves it null, which happens when
	 * validaCampos fails or the write throws.
	 */
	private void enviaEmailCotacao() {
		isEnviandoEmail = true;
		String retornoAnterior = retornoParaPesquisa;
		retornoParaPesquisa = null;
		salvar();
		if (retornoParaPesquisa == null) {
			retornoParaPesquisa = retornoAnterior;
			isEnviandoEmail = false;
			return;
		}
		// A supplier without e-mail gets a warning and is skipped, and the loop goes on to the
		// next row.
		if (modeloFornecedores.getRowCount() > 0) {
			for (int i = 0; i < modeloFornecedores.getRowCount(); i++) {
				CotacaoEntidadeBean cotacaoBean = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(i, 3);
				EntidadeVO entidade = cotacaoBean.getEntidade();

				String emailEnviar = entidade.getEmail();

				if (Funcoes.textoVazio(emailEnviar)) {
					Funcoes.mensagem(this, "Fornecedor não possui e-mail para envio.\n" + entidade.getFantasia(), Funcoes.MENSAGEM_AVISO);
					continue;
				}
				Statement st = Conexao.getStatement();
				try {
					RelatorioCotacao rel = new RelatorioCotacao(RelatorioCotacao.TIPO_LISTAGEM);
					// The report is filtered by the cotação code shown in the header and by the
					// supplier code. For a new record, salvar has just filled that code. A null
					// model skips this supplier without a message.
					ModeloGridTable modelo = rel.getModeloDados(st, labelVlrCodigo.getText(),
							String.valueOf(entidade.getCodigo()));

					if (modelo != null) {
						Relatorio relatorio = new Relatorio(modelo, null, ParametrosGerais.getCasasPrecoExame(),
								ParametrosGerais.getArredondamentoPrecoExame());
						relatorio.setConfiguracao(rel.getXMLRelatorio(st));
						relatorio.gerarRelatorio();
						// The PDF is rendered on the calling thread; only the send and its log run
						// on the new thread, which opens its own statement.
						final byte[] pdf = ImpressaoResultados.imprimirPdf(relatorio, relatorio.getFormatoPagina(),
								relatorio.getQuantidadePaginas());
						
						Thread threadEnvio = new Thread() {
							public void run() {
								Statement st = Conexao.getStatement();
								try {
									// criaLogEmailCotacao returns a status map. The text sucesso
									// counts as success, and any other value is shown as the
									// error. arquivaSQL follows either outcome; anulaSQL runs only
									// when an exception escapes.
									Map<String, String> mapsStatusEnvio = EmailUtil.criaLogEmailCotacao(entidade, pdf, EmailUtil.TipoEmail.COTACAO_FORNECEDOR, st, labelVlrCodigo.getText(), ParametrosGerais.getTipoIntegracao());
									if (mapsStatusEnvio.get("status").equals("sucesso"))
										Funcoes.mensagem(AbrirCotacao.this,
												"E-mail enviado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
									else
										Funcoes.mensagem(AbrirCotacao.this,
												"" + mapsStatusEnvio.get("status"), Funcoes.MENSAGEM_ERRO);
									
									Conexao.arquivaSQL();
								} catch (Exception e) {
									try {
										Conexao.anulaSQL();
									} catch (SQLException e1) {
									}
									ErrorLogger.mostraMensagem(
											AbrirCotacao.this, "Não foi possível enviar e-mail da proposta.\n"
													+ e.getMessage(),
											null);
									return;
								} finally {
									Conexao.fecharStatement(st);
								}
							}
						};
						threadEnvio.start();
						
					}
				} catch (Exception e2) {
					ErrorLogger.mostraMensagem(this,
							"Não foi possível enviar e-mail.\n" + e2.getMessage(), e2.getStackTrace());
				} finally {
					// Closes the statement used for the report; the sending thread closes its own
					// in its finally block.
					Conexao.fecharStatement(st);
				}
				
				// Each supplier gets its own thread. The 200 ms gap only staggers the thread
				// starts; it does not wait for the previous send to finish.
				try {
					// pausa entre os envios
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					ErrorLogger.mostraMensagem(this,
							"Não foi possível enviar e-mail.\n" + e1.getMessage(), e1.getStackTrace());
				}
				
			}
		}
		isEnviandoEmail = false;
	}

	private ModeloGridTable geraModeloCotacao(FilialBean filial, UsuarioBean usuarioLogado, LayoutBean layout)
			throws SQLException {
		if ((layout == null) || ((layout != null) && (Funcoes.textoVazio(layout.getProposta())))) {
			Funcoes.mensagem(this, "Modelo de proposta não definido.", Funcoes.MENSAGEM_ERRO);
			return null;
		}

		for (int i = 0; i < this.tableMateriais.getRowCount(); i++) {
			ExameMatColetaVO examePai = (ExameMatColetaVO) this.tableMateriais
					.getValueAt(i, this.tableMateriais.getColumnCount());

			MetodologiaVO metodologia = null;

			if (ParametrosGerais.getPrecoMetodologia()) {
				metodologia = (MetodologiaVO) this.tableMateriais.getValueAt(i, 1);
			} else {
				metodologia = examePai.getMetodologia();
			}
			ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(),
					examePai.getMaterial().getCodigo().intValue());
		}
		return new ModeloGridTable(Impressao.CAMPOS_PROPOSTA);
	}

	/**
	 * Runs only when the table has rows and a selection. The quantity is stored as formatted text,
	 * so it is cleaned with limpaDecimal, parsed, edited, then reformatted and written back. No
	 * RowSorter is set on the table, so the selected view row is also the model row.
	 */
	private void alteraQuantidadeMaterial() {
		if ((this.modeloMateriais.getRowCount() > 0) && (this.tableMateriais.getSelectedRow() > -1)) {
			int linha = this.tableMateriais.getSelectedRow();
			int coluna = this.modeloMateriais.findColumn("Quantidade");
			Double quantidade = Double
					.parseDouble(Funcoes.limpaDecimal((String) this.modeloMateriais.getValueAt(linha, coluna)));
			quantidade = mostraDialogAlteracaoQuantidade(quantidade);
			this.modeloMateriais.setValueAt(Funcoes.formataDecimal(quantidade.doubleValue()), linha, coluna);
		}
	}

	private Double mostraDialogAlteracaoQuantidade(Double valorAntigo) {
		DialogAlteracaoQuantidade diag = new DialogAlteracaoQuantidade(valorAntigo);
		// A null new value keeps the old quantity, so the cell is rewritten unchanged.
		return (diag.getNovoValor() == null) ? valorAntigo : diag.getNovoValor();
	}

	/**
	 * Removes the selected supplier row after confirmation, behind an extra permission check when
	 * its hidden flag says a priced pair exists. Its pairs are then dropped from listaMatEnt, so
	 * getBeanPreenchido no longer sends them.
	 */
	private void removerFornecedorSelecionado() {
		String msg = "";

		// The flag cell holds the Boolean from fornecedorTemPreco, read back through its text.
		// True means some stored pair for this supplier has a situation other than C.
		if ((this.modeloFornecedores.getRowCount() > 0) && (new Boolean(this.modeloFornecedores.getValueAt(this.tableFornecedores.getSelectedRow(), this.modeloFornecedores.findColumn("MaterialEntidade")).toString()).booleanValue())) {
			if (!Acesso.getAcesso(ACESSO_REMOVER_FORNECEDOR_COM_PRECO)) {
				Funcoes.mensagem(this, "Não é possível remover o fornecedor, pois há materiais desse fornecedor com preço definido.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			msg = "Há materiais desse fornecedor com preço definido.\n";
		}

		msg = msg + "Deseja remover o fornecedor?";
		int resp = Funcoes.mensagem(this, msg, Funcoes.MENSAGEM_PERGUNTA);
		if (resp == JOptionPane.YES_OPTION) {
			// The bean is read before removeLine, because afterwards the row index no longer
			// points to it.
			int row = this.tableFornecedores.getSelectedRow();
			CotacaoEntidadeBean beanCotEnt = (CotacaoEntidadeBean) this.modeloFornecedores.getValueAt(row,
					this.modeloFornecedores.findColumn("Objeto"));
			this.modeloFornecedores.removeLine(row);

			if (beanCotEnt != null && listaMatEnt != null) {
				// Index loop with i-- after each remove, so the element that shifts into slot i is
				// checked too. For pairs with supplier codes 5, 5, 7 and supplier 5 removed, both
				// 5 entries go and the 7 stays.
				for (int i = 0; i < this.listaMatEnt.size(); i++) {
					CotacaoMaterialEntidadeBean beanEntMat = this.listaMatEnt.get(i);
					if (beanEntMat.getCotacaoEntidade().getEntidade().getCodigo().intValue() == beanCotEnt
							.getEntidade().getCodigo().intValue()) {
						this.listaMatEnt.remove(i);
						i--;
					}
				}

			}

		}

		// Runs after a removal and after a refusal alike, keeping the button states in step with
		// the status.
		controlaCampos();
	}

	/**
	 * Same flow as removerFornecedorSelecionado for a material row: gated by
	 * ACESSO_REMOVER_MATERIAL_COM_PRECO, and pruning listaMatEnt by material code.
	 */
	private void removerMaterialSelecionado() {
		String msg = "";

		if ((this.modeloMateriais.getRowCount() > 0) && (this.tableMateriais.getSelectedRow() > -1) && (new Boolean(this.modeloMateriais.getValueAt(this.tableMateriais.getSelectedRow(), this.modeloMateriais.findColumn("MaterialEntidade")).toString()).booleanValue())) {

			if (!Acesso.getAcesso(ACESSO_REMOVER_MATERIAL_COM_PRECO)) {
				Funcoes.mensagem(this, "Não é possível remover o material, pois o preço do mesmo já foi definido.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			msg = "O preço do material já foi definido.\n";
		}

		msg = msg + "Deseja remover o material?";
		int resp = Funcoes.mensagem(this, msg, Funcoes.MENSAGEM_PERGUNTA);
		if (resp == JOptionPane.YES_OPTION) {
			int row = this.tableMateriais.getSelectedRow();
			MaterialBean beanMat = (MaterialBean) this.modeloMateriais.getValueAt(row,
					this.modeloMateriais.findColumn("Objeto"));
			this.modeloMateriais.removeLine(row);

			// Every pair with this material code is removed, one per supplier, with the same
			// decrement-after-remove loop.
			if (beanMat != null && listaMatEnt != null) {
				for (int i = 0; i < this.listaMatEnt.size(); i++) {
					CotacaoMaterialEntidadeBean beanEntMat = this.listaMatEnt.get(i);
					if (beanEntMat.getCotacaoMaterial().getMaterial().getCodigo().intValue() == beanMat.getCodigo()
							.intValue()) {
						this.listaMatEnt.remove(i);
						i--;
					}
				}

			}

		}

		controlaCampos();
	}

	/**
	 * Enables the inputs only in status 2 or 3. The open button also needs the situation label to
	 * show the text for S and the ACESSO_ABRIR_COTACAO permission, so once the label reads A, a
	 * later call keeps the button disabled.
	 */
	private void controlaCampos() {
		boolean habilitar = (getStatus() == 2) || (getStatus() == 3);
		this.textMaterial.setEnabled(habilitar);
		this.buttonBuscaMaterial.setEnabled(habilitar);
		this.textQuantidade.setEnabled(habilitar);
		this.buttonOk.setEnabled(habilitar);
		this.textObservacao.setEnabled(habilitar);

		this.textFornecedores.setEnabled(habilitar);
		this.buttonBuscaFornecedores.setEnabled(habilitar);
		this.buttonOkFornecedores.setEnabled(habilitar);
		this.buttonOpcoes.setEnabled(habilitar);

		if ((habilitar) && (this.labelVlrSituacao.getText().equalsIgnoreCase(Tipos.tipoCotacao("S")))
				&& (Acesso.getAcesso(ACESSO_ABRIR_COTACAO))) {
			this.buttonAbrirCotacao.setEnabled(true);
		} else {
			this.buttonAbrirCotacao.setEnabled(false);
		}
	}

	/**
	 * Ignores null and any supplier whose code is already in a row, so adding again or reloading
	 * cannot create duplicates. The priced flag is computed once, at insertion, from cotacaoAux.
	 */
	private void adicionarFornecedor(CotacaoEntidadeBean bean) {
		if (bean != null) {
			for (int i = 0; i < this.modeloFornecedores.getRowCount(); i++) {
				if (bean.getEntidade().getCodigo().intValue() == ((Integer) this.modeloFornecedores.getValueAt(i,
						this.modeloFornecedores.findColumn("Código"))).intValue()) {
					return;
				}
			}
			this.modeloFornecedores.addLine(new Object[] { bean.getEntidade().getCodigo(),
					bean.getEntidade().getFantasia(), fornecedorTemPreco(bean.getEntidade()), bean });

			// Keeps the current sort column and direction; with no column chosen (-1), the rows
			// are sorted by fantasy name.
			if (this.modeloFornecedores.getColunaOrdenacao() != -1) {
				this.modeloFornecedores
						.ordenarColunaSemTrocarSentido(this.modeloFornecedores.getColunaOrdenacao());
			} else {
				this.modeloFornecedores.ordenarColunaSemTrocarSentido(this.modeloFornecedores
						.findColumn("Fantasia"));
			}
			this.textFornecedores.setText("");
		}
	}

	/**
	 * Ignores codes already listed, keeping the first quantity. A new row stores the quantity as
	 * formatted text, which every reader cleans with limpaDecimal before parsing. The controls are
	 * refreshed in every case, even for a null bean.
	 */
	private void adicionarMaterial(MaterialBean bean, Double quantidade) {
		if (bean != null) {
			for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {
				if (bean.getCodigo().intValue() == ((Integer) this.modeloMateriais.getValueAt(i,
						this.modeloMateriais.findColumn("Código"))).intValue()) {
					return;
				}
			}
			this.modeloMateriais.addLine(new Object[] { bean.getCodigo(), bean.getDescricao(),
					Funcoes.formataDecimal(quantidade.doubleValue()), bean.getUnidadeMedida().getCodigo(),
					materialTemPreco(bean), bean });
			// Same sorting rule as for suppliers; with no column chosen, the materials are sorted
			// by description.
			if (this.modeloMateriais.getColunaOrdenacao() != -1) {
				this.modeloMateriais
						.ordenarColunaSemTrocarSentido(this.modeloMateriais.getColunaOrdenacao());
			} else {
				this.modeloMateriais.ordenarColunaSemTrocarSentido(this.modeloMateriais
						.findColumn("Material"));
			}
			this.textMaterial.setText("");
			this.textQuantidade.setText("");
			this.labelVlrUnidade.setText("");
		}
		controlaCampos();
	}

	/**
	 * True when the loaded cotação has a stored pair for this material code whose situation is not
	 * C. Pairs created in getBeanPreenchido start as C, so they do not count. Always false for a
	 * new cotação.
	 */
	private boolean materialTemPreco(MaterialBean bean) {
		if (this.cotacaoAux == null) {
			return false;
		}
		HashSet<CotacaoMaterialEntidadeBean> matEnt = (HashSet) this.cotacaoAux.getMaterialEntidadeCotacao();
		Iterator<CotacaoMaterialEntidadeBean> it = matEnt.iterator();
		while (it.hasNext()) {
			CotacaoMaterialEntidadeBean aux = it.next();
			if ((aux.getCotacaoMaterial().getMaterial().getCodigo().intValue() == bean.getCodigo().intValue())
					&& (!aux.getSituacao().equalsIgnoreCase("C"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of materialTemPreco, matching on the supplier code of each stored pair instead of the
	 * material code.
	 */
	private boolean fornecedorTemPreco(EntidadeVO entidade) {
		if (this.cotacaoAux == null) {
			return false;
		}
		HashSet<CotacaoMaterialEntidadeBean> matEnt = (HashSet) this.cotacaoAux.getMaterialEntidadeCotacao();
		Iterator<CotacaoMaterialEntidadeBean> it = matEnt.iterator();
		while (it.hasNext()) {
			CotacaoMaterialEntidadeBean aux = it.next();
			if ((aux.getCotacaoEntidade().getEntidade().getCodigo().intValue() == entidade.getCodigo()
					.intValue()) && (!aux.getSituacao().equalsIgnoreCase("C"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets every field and both tables and drops cotacaoAux and listaMatEnt, so the next record
	 * starts with no loaded pairs. editar relies on this running before it sets cotacaoAux.
	 */
	public void limparCampos() {
		this.labelVlrCodigo.setText("");
		this.labelVlrUsuario.setText("");
		this.labelVlrData.setText("");
		this.textMaterial.setText("");
		this.labelDescricaoMaterial.setText("");
		this.textQuantidade.setText("");
		this.labelVlrUnidade.setText("");
		this.textObservacao.setText("");
		this.textFornecedores.setText("");
		this.labelVlrSituacao.setText("");
		this.modeloMateriais.clear();
		this.modeloFornecedores.clear();
		this.dataHoraCriacao = null;
		this.cotacaoAux = null;
		this.dataHoraAbertura = null;
		this.listaMatEnt = null;
	}

	/**
	 * Discards everything only on a yes answer, returning to status 1 with the inputs disabled.
	 */
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Must run after cotacaoAux is set, because the add methods compute the priced flags from it.
	 * Materials are reloaded with getTodos, so ones no longer active still appear; a failed load
	 * warns and skips that material.
	 */
	private void preencherCampos(CotacaoBean cotacao) {
		if (cotacao != null) {
			this.labelVlrCodigo.setText(String.valueOf(cotacao.getCodigo()));
			this.labelVlrUsuario.setText(cotacao.getUsuario().getCodigo());
			this.dataHoraCriacao = cotacao.getDataHora();
			this.labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", cotacao.getDataHora()));
			this.labelVlrSituacao.setText(Tipos.tipoCotacao(cotacao.getSituacao()));

			this.textObservacao.setText(cotacao.getObservacao());

			if (cotacao.getMateriaisCotacao() != null) {
				Set<CotacaoMaterialBean> materais = cotacao.getMateriaisCotacao();
				Iterator<CotacaoMaterialBean> it = materais.iterator();
				while (it.hasNext()) {
					CotacaoMaterialBean material = it.next();
					MaterialBean beanMaterial = null;
					try {
						beanMaterial = (MaterialBean) new MaterialService().getTodos(
								String.valueOf(material.getFilial().getCodigo()),
								String.valueOf(material.getMaterial().getCodigo()), null, null);
					} catch (Exception e) {
						Funcoes.mensagem(this, "Não foi possível carregar dados do material. Cód. Material: "
								+ material.getMaterial().getCodigo(), Funcoes.MENSAGEM_AVISO);
						continue;
					}
					adicionarMaterial(beanMaterial, material.getQuantidade());
				}
			}
			if (cotacao.getEntidadesCotacao() != null) {
				Set<CotacaoEntidadeBean> entidades = cotacao.getEntidadesCotacao();
				Iterator<CotacaoEntidadeBean> it = entidades.iterator();
				while (it.hasNext()) {
					CotacaoEntidadeBean entidade = it.next();
					// The stored CotacaoEntidadeBean goes into the row as it is, keeping its own
					// situation, while suppliers added by hand start as A.
					adicionarFornecedor(entidade);
				}
			}

			// A copy of the stored pairs, prices included, becomes the working list that
			// getBeanPreenchido updates.
			this.listaMatEnt = new ArrayList(cotacao.getMaterialEntidadeCotacao());
		}
	}

	/**
	 * Clears first, because limparCampos nulls cotacaoAux. A loaded cotação starts in status 1 and
	 * becomes editable (status 3) only with situation A or S, so ones in F or C can be viewed but
	 * not changed.
	 */
	public void editar() {
		limparCampos();

		this.cotacaoAux = (CotacaoBean) pesquisar();
		if (this.cotacaoAux != null) {
			preencherCampos(this.cotacaoAux);
			setStatus(1);
			if ((this.cotacaoAux.getSituacao() != null)
					&& ((this.cotacaoAux.getSituacao().equalsIgnoreCase("A")) || (this.cotacaoAux.getSituacao()
							.equalsIgnoreCase("S")))) {
				setStatus(3);
			}
			controlaCampos();
			if ((this.textMaterial.isEnabled()) && (this.textMaterial.isFocusable()))
				ScreenUtil.requisitarFoco(this.textMaterial);
		}
	}

	/**
	 * Works in two steps. The search dialog lists cotações in situations S, A, F and C and returns
	 * a VO; the full bean is then fetched by branch and code behind a splash message. Cancel
	 * returns null, and so does a load error, after it is shown.
	 */
	private AbstractThreadBean pesquisar() {
		CotacaoService service = new CotacaoService();
		try {
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new CotacaoVO(),
					"Pesquisando Cotações", new String[] { "S", "A", "F", "C" });
			if (vo == null) {
				return null;
			}

			SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
			janelaEspera.mostrar("Carregando cotação");
			CotacaoBean cotacaoBean = (CotacaoBean) service.get(
					String.valueOf(((CotacaoVO) vo).getFilial().getCodigo()),
					String.valueOf(((CotacaoVO) vo).getCodigo()));
			janelaEspera.apagar();
			return cotacaoBean;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da cotação.\n" + e.getMessage(),
					e.getStackTrace());
		}
		return null;
	}

	@Deprecated
	public void excluir() {
	}

	/**
	 * Closes straight away in status 1. In any other status the window stays open unless the
	 * question is answered yes.
	 */
	public void fechar() {
		if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			setVisible(false);
		}
	}

	/**
	 * Starts a blank record in status 2 with the logged-in user, the current time and situation A
	 * on screen. The code label stays empty until salvar fills it.
	 */
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();

		this.labelVlrUsuario.setText(Variaveis.login);
		this.dataHoraCriacao = new Date();
		this.labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", this.dataHoraCriacao));
		this.labelVlrSituacao.setText(Tipos.tipoCotacao("A"));

		if ((this.textMaterial.isEnabled()) && (this.textMaterial.isFocusable()))
			ScreenUtil.requisitarFoco(this.textMaterial);
	}

	/**
	 * Returns null, which salvar passes as the last argument of gravaAutoCopiaSemCommit.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Turns the screen into a CotacaoBean. It reuses cotacaoAux when editing, rebuilds the
	 * material and supplier sets from the tables, and makes sure every supplier-material
	 * combination has a pair in listaMatEnt. Example: 2 suppliers and 3 materials give 6 pairs.
	 * Adding a fourth material before a later save adds 2 new pairs and updates the quantity in
	 * the other 6.
	 */
	private CotacaoBean getBeanPreenchido() {
		CotacaoBean cotacao = null;

		if (this.cotacaoAux != null)
			cotacao = this.cotacaoAux;
		else {
			cotacao = new CotacaoBean();
		}
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		// The code is set only when the label shows one; a new cotação leaves it unset here.
		if (!Funcoes.textoVazio(this.labelVlrCodigo.getText())) {
			cotacao.setCodigo(Integer.parseInt(this.labelVlrCodigo.getText()));
		}
		cotacao.setFilial(filial);
		cotacao.setDataHora(this.dataHoraCriacao);
		cotacao.setObservacao(this.textObservacao.getText());
		// The situation code is converted back from the label text with Tipos.getTipoCotacao.
		cotacao.setSituacao(Tipos.getTipoCotacao(this.labelVlrSituacao.getText()));
		// The user written is always the current login, also when editing an existing cotação.
		cotacao.setUsuario(usuario);
		cotacao.setDataAbertura(this.dataHoraAbertura);

		HashSet<CotacaoMaterialBean> materiais = new HashSet();
		for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {
			CotacaoMaterialBean material = new CotacaoMaterialBean();
			material.setFilial(filial);
			material.setMaterial((MaterialVO) ((MaterialBean) this.modeloMateriais.getValueAt(i,
					this.modeloMateriais.findColumn("Objeto"))).toVO());
			material.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal((String) this.modeloMateriais
					.getValueAt(i, this.modeloMateriais.findColumn("Quantidade")))));
			materiais.add(material);
		}
		// An empty set is not put on the bean; validaCampos already requires at least one row in
		// each table.
		if (materiais.size() > 0) {
			cotacao.setMateriaisCotacao(materiais);
		}
		HashSet<CotacaoEntidadeBean> entidades = new HashSet();
		for (int i = 0; i < this.modeloFornecedores.getRowCount(); i++) {
			CotacaoEntidadeBean entidade = (CotacaoEntidadeBean) this.modeloFornecedores.getValueAt(i,
					this.modeloFornecedores.findColumn("Objeto"));
			entidades.add(entidade);
		}
		if (entidades.size() > 0) {
			cotacao.setEntidadesCotacao(entidades);
		}

		if (this.listaMatEnt == null) {
			this.listaMatEnt = new ArrayList();
		}
		Iterator<CotacaoEntidadeBean> itEnt = entidades.iterator();
		while (itEnt.hasNext()) {
			CotacaoEntidadeVO entidade = (CotacaoEntidadeVO) itEnt.next().toVO();

			Iterator<CotacaoMaterialBean> itMat = materiais.iterator();
			while (itMat.hasNext()) {
				CotacaoMaterialVO matAux = (CotacaoMaterialVO) itMat.next().toVO();

				boolean jaExiste = false;
				CotacaoMaterialEntidadeBean aux = null;
				for (int i = 0; i < this.listaMatEnt.size(); i++) {
					aux = this.listaMatEnt.get(i);
					// A pair matches only when both the supplier code and the material code match.
					// On a match, aux keeps that pair, because the loop breaks there.
					if ((aux.getCotacaoEntidade().getEntidade().getCodigo().intValue() != entidade.getEntidade()
							.getCodigo().intValue())
							|| (aux.getCotacaoMaterial().getMaterial().getCodigo().intValue() != matAux
									.getMaterial().getCodigo().intValue()))
						continue;
					jaExiste = true;

					break;
				}

				if (!jaExiste) {
					// New pairs start with zero prices and discounts, discount type P and
					// situation C; the later setSituacao("C") is the value that stays.
					CotacaoMaterialEntidadeBean matEnt = new CotacaoMaterialEntidadeBean();
					matEnt.setCotacaoMaterial(matAux);
					matEnt.setCotacao((CotacaoVO) cotacao.toVO());
					matEnt.setFilial(filial);
					matEnt.setCotacaoEntidade(entidade);
					matEnt.setPercentualDesconto(0.0D);
					matEnt.setQuantidade(matAux.getQuantidade());
					matEnt.setSituacao("");
					matEnt.setTipoDesconto("P");
					matEnt.setValorDesconto(0.0D);
					matEnt.setValorTotal(0.0D);
					matEnt.setValorUnitario(0.0D);
					matEnt.setSituacao("C");
					this.listaMatEnt.add(matEnt);
				} else {
					// An existing pair keeps its prices and only takes the table's current
					// quantity.
					aux.setQuantidade(matAux.getQuantidade());
				}

			}

		}

		// The whole working list, including pairs loaded from the database, goes to the bean as a
		// new HashSet.
		if (this.listaMatEnt.size() > 0) {
			cotacao.setMaterialEntidadeCotacao(new HashSet(this.listaMatEnt));
		}
		return cotacao;
	}

	/**
	 * Validates, builds the bean and writes it with mode 0 in status 2, or 1 otherwise, then calls
	 * Conexao.arquivaSQL. On any exception it calls anulaSQL and shows a warning, leaving the form
	 * as it was. On success it either clears the form or, while e-mailing, switches to status 3,
	 * so a later save updates the same record.
	 */
	public void salvar() {
		CotacaoService service = new CotacaoService();

		if (!validaCampos()) {
			return;
		}
		CotacaoBean bean = getBeanPreenchido();
		if (bean == null)
			return;
		try {
			service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao,
					getCopiaFiliais());
			Conexao.arquivaSQL();
			if (getStatus() == 2) {
				// bean.getCodigo() is read after the write, so for a new record the code shown
				// comes from the write itself.
				Funcoes.mensagem(this, "Cotação gerada com o código: " + bean.getCodigo() + ".", Funcoes.MENSAGEM_INFORMACAO);
				this.labelVlrCodigo.setText(String.valueOf(bean.getCodigo()));
			}
			// Set only here, after a successful write; enviaEmailCotacao depends on that to detect
			// a failed save.
			retornoParaPesquisa = bean.getCodigo().toString();
			if (!isEnviandoEmail) {
				limparCampos();
				setStatus(1);
				controlaCampos();
			} else {
				setStatus(3);
			}
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
			}
			Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar cotação.", Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * An empty user or date means no record was started with novo or loaded with editar, and the
	 * method returns false without a message. After that it requires at least one material, at
	 * least one supplier, and a positive quantity on every material row.
	 */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(this.labelVlrUsuario.getText())) {
			return false;
		}
		if (Funcoes.textoVazio(this.labelVlrData.getText())) {
			return false;
		}

		if (this.modeloMateriais.getRowCount() <= 0) {
			Funcoes.mensagem(this, "Não é possível salvar, pois não há nenhum material na solicitação.", Funcoes.MENSAGEM_AVISO);

			return false;
		}

		if (this.modeloFornecedores.getRowCount() <= 0) {
			Funcoes.mensagem(this, "Não é possível salvar, pois não há nenhum fornecedor na solicitação.", Funcoes.MENSAGEM_AVISO);

			return false;
		}

		for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {
			Double valor = Double.parseDouble(Funcoes.limpaDecimal((String) this.modeloMateriais.getValueAt(i,
					this.modeloMateriais.findColumn("Quantidade"))));
			if (valor.doubleValue() <= 0.0D) {
				Funcoes.mensagem(this,
						"A quantidade do material: "
								+ this.modeloMateriais.getValueAt(i, this.modeloMateriais.findColumn("Material"))
								+ "\n deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);

				return false;
			}
		}
		return true;
	}

	public static long getModuloAcesso() {
		return Long.parseLong("1200100200");
	}

	/**
	 * F2 opens the search for whichever code field has focus; anywhere else it does nothing.
	 */
	public void pressioneiF2() {
		if (this.textMaterial.hasFocus())
			this.buttonBuscaMaterial.doClick();
		else if (this.textFornecedores.hasFocus())
			this.buttonBuscaFornecedores.doClick();
	}

	/**
	 * Empty before the first save, then the code of the last saved cotação.
	 */
	public String getRetornoParaPesquisa() {
		return this.retornoParaPesquisa;
	}

	/**
	 * Column name that goes with the value from getRetornoParaPesquisa.
	 */
	public String getCampoRetornoParaPesquisa() {
		return "cot_codigo";
	}
}
