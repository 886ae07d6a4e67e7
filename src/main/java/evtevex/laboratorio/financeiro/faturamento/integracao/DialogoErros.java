/*
 * Shows, in a modal dialog, the field errors found while generating a service invoice and lets the
 * user correct them before the data is written back. Each ErrosCampos becomes one grid row: a
 * caption, an editor, and an error icon whose click shows the full message. The editor is a text
 * field, a combo of allowed values, or a search button with a label for a missing linked record.
 * On save, validaCampos runs first; each row then becomes one SQL update on its bean's table, run
 * through Conexao with that row's fil_codigo value. The static isOk flag reports the result after
 * the dialog hides, and every step branches on the emission system captured at construction:
 * getCampoNeogrid for NEOGRID, getCampoTecnospeed for any other value.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.FabricaDao;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * The dialog listens to its own two buttons; being modal (the true passed to super), a
 * setVisible(true) call blocks until salvar or cancelar hides it.
 */
public class DialogoErros extends JDialog implements ActionListener {

	private JButton buttonSalvar = new JButton("Salvar");

	private JButton buttonCancelar = new JButton("Cancelar");

	private JPanel panelErros = new JPanel(new GridBagLayout());

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Static, so the value is shared by all instances and is read through isOk() after the modal
	 * dialog returns. It is reset to false when a dialog is built, is otherwise assigned only by
	 * salvar and cancelar, and it becomes true only after salvar finished all updates.
	 */
	private static boolean isOk = false;

	/**
	 * Holds the very list the caller passed in, not a copy. preencherDados removes repeated
	 * missing-record entries from it, so the caller's list shrinks too, and salvar and
	 * validaCampos walk the shortened list.
	 */
	private ArrayList<ErrosCampos> erros = null;

	/**
	 * Field initialisers run before either constructor body, so montaTela already sees this value.
	 * It is read once, so a later change to Laboratorio.sistemaEmissorNFSe does not affect an open
	 * dialog.
	 */
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

	/**
	 * Owned by another dialog; only the title differs from the Frame constructor below.
	 */
	public DialogoErros(Dialog owner, ArrayList<ErrosCampos> erros) {

		super(owner, "Erros encontrados ao gerar a nota fiscal eletrônica", true);

		this.erros = erros;

		montaTela();

	}

	public DialogoErros(Frame owner, ArrayList<ErrosCampos> erros) {

		super(owner, "Mensagens da nota fiscal eletrônica", true);

		this.erros = erros;

		montaTela();

	}

	/**
	 * Builds the window once per instance. preencherDados must run before pack so that pack sizes
	 * the window to the filled rows, which replaces the 450 by 450 size set above. Centring comes
	 * after pack so it uses that final size.
	 */
	private void montaTela() {

		isOk = false;

		setLayout(new BorderLayout());

		setSize(new Dimension(450, 450));

		setResizable(false);

		panelErros.setBorder(new TitledBorder("Mensagens"));

		add(panelErros, BorderLayout.CENTER);

		add(panelBotoes, BorderLayout.SOUTH);

		buttonSalvar.setMnemonic('S');

		buttonCancelar.setMnemonic('C');

		buttonCancelar.addActionListener(this);

		buttonSalvar.addActionListener(this);

		panelBotoes.add(buttonSalvar);

		panelBotoes.add(buttonCancelar);

		preencherDados();

		pack();

		Funcoes.montaEnter(panelBotoes);

		Funcoes.montaEnter(panelErros);

		ScreenUtil.centralizar(this);

	}

	/**
	 * Adds one row per error to panelErros in three columns: caption at gridx 0, editor or record
	 * selector at gridx 1 and error icon at gridx 2. A missing linked record, found through
	 * isChavesPrimariasNaoPreenchidas on the bean, is shown once per pair of bean class and parent
	 * class. Each row also stores on its ErrosCampos which editor was built, and salvar and
	 * validaCampos read that later. A null list adds nothing.
	 */
	private void preencherDados() {

		if (erros != null) {

			Insets insetLabelPri = new Insets(3, 3, 0, 0);

			Insets insetLabelSeg = new Insets(1, 3, 0, 3);

			Insets insetTextPri = new Insets(1, 3, 0, 0);

			Insets insetTextSeg = new Insets(1, 3, 0, 3);

			GridBagConstraints c = new GridBagConstraints();

			DadosEspeciaisNFSe dados = null;

			JLabel labelDados = null;

			// Maps a bean class to the last parent class shown for it. One key holds one parent,
			// so the sequence A/P, A/Q, A/P shows all three rows: A/Q replaces P, and the second
			// A/P no longer matches.
			HashMap<Class, Class> listaClasses = new HashMap<Class, Class>();

			// After a removal the index steps back, so the element that slides into position i is
			// still visited; the size bound is re-read on each pass for the same reason.
			for (int i = 0; i < erros.size(); i++) {

				ErrosCampos erro = erros.get(i);

				if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {

					if (erro.getCampoNeogrid().getBean() instanceof DadosEspeciaisNFSe) {

						// dados stays null when the bean is not a DadosEspeciaisNFSe, which drops
						// the Cadastro line from the message.
						dados = (DadosEspeciaisNFSe) erro.getCampoNeogrid().getBean();

					} else {

						dados = null;

					}

					boolean naoPreenchido = false;

					String descErro = "";

					String msgErro = "";

					if (erro.getCampoNeogrid().getBean().isChavesPrimariasNaoPreenchidas()) {

						// The caption names the missing record's table. The message repeats it
						// and, when dados is set, adds the parent's record description on a second
						// HTML line.
						descErro = ((DadosEspeciaisNFSe) erro.getCampoNeogrid().getBean())
								.getDescricaoTabela() + " não informado(a): ";

						msgErro = "<html>Mensagem: " + descErro
								+ (dados != null ? "<br> Cadastro: "
										+ ((DadosEspeciaisNFSe) erro.getCampoNeogrid().getBeanPai())
												.getDescricaoCadastro()
										: "")
								+ "</html>";

						// um cadastro não informado é exibido só uma vez por par de classes bean/pai
						if (listaClasses.containsKey(erro.getCampoNeogrid().getBean().getClass())
								&& listaClasses.get(erro.getCampoNeogrid().getBean().getClass()).equals(
										erro.getCampoNeogrid().getBeanPai().getClass())) {

							erros.remove(i);

							i--;
							continue;

						} else {

							listaClasses.put(erro.getCampoNeogrid().getBean().getClass(),
									erro.getCampoNeogrid().getBeanPai().getClass());

						}

						// Marks the row as a record-selection row: validaCampos then demands a
						// selected VO, and salvar updates the parent's table instead of the
						// bean's.
						erro.setNullCadastro(true);

						naoPreenchido = true;

					} else {

						// Ordinary field: the caption is the field description and the message is
						// the error's own description.
						descErro = erro.getCampoNeogrid().getDescricao() + " :";

						msgErro = "<html>Mensagem: " + erro.getDescricao()
								+ (dados != null ? "<br> Cadastro: " + dados.getDescricaoCadastro()
										: "")
								+ "</html>";

					}

					final JLabel labelDesc = new JLabel(descErro);

					final JLabel labelErro = new JLabel(msgErro);

					final JLabel labelSelecionado = new JLabel();

					JComboBox combo = null;

					TTextField campo = null;

					// A non-empty list of allowed values makes the editor a combo. An absent or
					// empty list falls back to a text field limited to the field's maximum size
					// and typed by getTipo.
					if (erro.getCampoNeogrid().getLista() != null && erro.getCampoNeogrid().getLista().length > 0) {

						combo = new JComboBox(erro.getCampoNeogrid().getLista());

						erro.setCombo(true);

						erro.setListaCombo(combo);

					} else {

						campo = new TTextField(erro.getCampoNeogrid().getTamanhoMaximo(),
								erro.getCampoNeogrid().getTipo());

						if (erro.getCampoNeogrid() != null && erro.getCampoNeogrid().getValor() != null) {

							campo.setValidarConteudo(false);

							// Pre-fills the editor with the field's current value, so the user
							// starts from what is stored.
							campo.setText(erro.getCampoNeogrid().getValor().toString());
						}

						erro.setTextCorrecao(campo);

					}

					// Built for every row but placed on screen only for missing-record rows. A
					// click opens the search in buscaCadastro and shows the chosen record in this
					// row's labelSelecionado.
					JButton buttonSelecionado = ComponenteFactory.novoJButton(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							buscaCadastro(labelSelecionado, erro);

						}
					}, true);

					// Text width is ten pixels per character, capped at 30 characters: a maximum
					// size of 8 gives 80 px, and any size from 30 up gives 300 px.
					int aux = erro.getCampoNeogrid().getTamanhoMaximo();

					if (erro.getCampoNeogrid().getTamanhoMaximo() >= 30) {

						aux = 30;

					}

					if (erro.isCombo()) {

						// Combo width is its widest item in pixels plus 25; for example, a widest
						// item of 120 px gives 145 px.
						int tam = getTamanhoCombo(combo) + 25;

						combo.setPreferredSize(new Dimension(tam, 20));

						combo.setMinimumSize(new Dimension(tam, 20));

					} else {

						campo.setPreferredSize(new Dimension(aux * 10, 20));

						campo.setMinimumSize(new Dimension(aux * 10, 20));
					}

					JLabel label = new JLabel(ImagemUtils.carregaImagemEvtevex("error.png"));

					label.setPreferredSize(new Dimension(20, 20));

					label.setMinimumSize(new Dimension(20, 20));

					// Only hover and click do anything. Hovering switches the whole content pane
					// to a hand cursor, and leaving restores it. Clicking shows the row's HTML
					// message as a disabled menu item at the icon's position within its parent.
					label.addMouseListener(new MouseListener() {

						@Override
						public void mouseReleased(MouseEvent e) {

						}

						@Override
						public void mousePressed(MouseEvent e) {

						}

						@Override
						public void mouseExited(MouseEvent e) {

							getContentPane().setCursor(Cursor.getDefaultCursor());

						}

						@Override
						public void mouseEntered(MouseEvent e) {

							getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

						}

						@Override
						public void mouseClicked(MouseEvent e) {

							JPopupMenu menu = new JPopupMenu();

							Component c = (Component) e.getSource();

							JMenuItem item = ComponenteFactory.novoJMenuItem(menu, labelErro.getText(), null);

							item.setEnabled(false);

							menu.show(c.getParent(), c.getX(), c.getY());

						}
					});

					// The first row starts at gridy 0 with a top inset of 3, and each later row
					// moves one down with a top inset of 1. Removed duplicates never reach this
					// point, so rows stay contiguous.
					if (i > 0) {

						c.gridy++;

						c.insets = insetLabelSeg;

					} else {

						c.gridy = 0;

						c.insets = insetLabelPri;

					}

					c.gridx = 0;

					c.anchor = GridBagConstraints.WEST;

					c.fill = GridBagConstraints.NONE;

					c.gridheight = 1;

					c.gridwidth = 1;

					c.weightx = 0.0;

					c.weighty = 0.0;

					panelErros.add(labelDesc, c);

					if (i > 0) {

						c.insets = insetTextSeg;

					} else {

						c.insets = insetTextPri;

					}

					// Column 1 holds the editor, or the selection panel for a missing record.
					c.gridx = c.gridx + 1;

					if (!naoPreenchido) {

						if (erro.isCombo()) {

							panelErros.add(combo, c);

						} else {

							panelErros.add(campo, c);

						}

					} else {
						// A missing-record row replaces the editor with a small panel: a 20 px
						// search button and a 150 px bordered label that stretches across the rest
						// of the cell.
						JPanel panelSelecao = new JPanel(new GridBagLayout());

						GridBagConstraints cSelecionado = new GridBagConstraints();

						cSelecionado.gridx = 0;
						cSelecionado.gridy = 0;
						cSelecionado.anchor = GridBagConstraints.WEST;
						cSelecionado.fill = GridBagConstraints.NONE;
						cSelecionado.gridheight = 1;
						cSelecionado.gridwidth = 1;
						cSelecionado.weightx = 0.0;
						cSelecionado.weighty = 0.0;

						buttonSelecionado.setPreferredSize(new Dimension(20, 20));
						buttonSelecionado.setMinimumSize(new Dimension(20, 20));

						panelSelecao.add(buttonSelecionado, cSelecionado);

						cSelecionado.gridx = cSelecionado.gridx + 1;

						cSelecionado.fill = GridBagConstraints.HORIZONTAL;
						cSelecionado.weightx = 1.0;

						labelSelecionado.setPreferredSize(new Dimension(150, 20));
						labelSelecionado.setMinimumSize(new Dimension(150, 20));
						labelSelecionado.setBorder(new TitledBorder(""));

						// Only this cell stretches horizontally. fill and weightx go back to NONE
						// and 0 right after, so the icon cell in the same row does not inherit
						// them.
						c.fill = GridBagConstraints.HORIZONTAL;
						c.weightx = 1.0;

						panelSelecao.add(labelSelecionado, cSelecionado);

						panelErros.add(panelSelecao, c);

						c.fill = GridBagConstraints.NONE;
						c.weightx = 0.0;

					}

					if (i > 0) {

						c.insets = insetLabelSeg;

					} else {

						c.insets = insetLabelPri;

					}

					// Column 2 holds the error icon.
					c.gridx = c.gridx + 1;

					panelErros.add(label, c);
				} else {
					// Builds rows the same way as the getCampoNeogrid branch, with three
					// differences. The bean is null-checked before
					// isChavesPrimariasNaoPreenchidas, and the caption uses getNomeAmigavel. Text
					// editors always get a 30-character limit and 300 px width, typed by
					// getTipo().getTipoEvtevex().
					if (erro.getCampoTecnospeed().getBean() instanceof DadosEspeciaisNFSe) {

						dados = (DadosEspeciaisNFSe) erro.getCampoTecnospeed().getBean();

					} else {

						dados = null;

					}

					boolean naoPreenchido = false;

					String descErro = "";

					String msgErro = "";

					if (erro.getCampoTecnospeed().getBean() != null
							&& erro.getCampoTecnospeed().getBean().isChavesPrimariasNaoPreenchidas()) {

						descErro = ((DadosEspeciaisNFSe) erro.getCampoTecnospeed().getBean())
								.getDescricaoTabela() + " não informado(a): ";

						msgErro = "<html>Mensagem: " + descErro
								+ (dados != null ? "<br> Cadastro: "
										+ ((DadosEspeciaisNFSe) erro.getCampoTecnospeed().getBeanPai())
												.getDescricaoCadastro()
										: "")
								+ "</html>";

						// um cadastro não informado é exibido só uma vez por par de classes bean/pai
						if (listaClasses.containsKey(erro.getCampoTecnospeed().getBean().getClass())
								&& listaClasses.get(erro.getCampoTecnospeed().getBean().getClass()).equals(
										erro.getCampoTecnospeed().getBeanPai().getClass())) {

							// Same duplicate rule and index step-back as the getCampoNeogrid
							// branch.
							erros.remove(i);

							i--;
							continue;

						} else {

							listaClasses.put(erro.getCampoTecnospeed().getBean().getClass(),
									erro.getCampoTecnospeed().getBeanPai().getClass());

						}

						erro.setNullCadastro(true);

						naoPreenchido = true;

					} else {

						descErro = erro.getCampoTecnospeed().getNomeAmigavel() + " :";

						msgErro = "<html>Mensagem: " + erro.getDescricao()
								+ (dados != null ? "<br> Cadastro: " + dados.getDescricaoCadastro()
										: "")
								+ "</html>";

					}

					final JLabel labelDesc = new JLabel(descErro);

					final JLabel labelErro = new JLabel(msgErro);

					final JLabel labelSelecionado = new JLabel();

					JComboBox combo = null;

					TTextField campo = null;

					if (erro.getCampoTecnospeed().getListaValores() != null
							&& erro.getCampoTecnospeed().getListaValores().length > 0) {

						combo = new JComboBox(erro.getCampoTecnospeed().getListaValores());

						erro.setCombo(true);

						erro.setListaCombo(combo);

					} else {

						campo = new TTextField(30,
								erro.getCampoTecnospeed().getTipo().getTipoEvtevex());

						if (erro.getCampoTecnospeed() != null && erro.getCampoTecnospeed().getValor() != null) {

							campo.setValidarConteudo(false);

							campo.setText(erro.getCampoTecnospeed().getValor().toString());
						}

						erro.setTextCorrecao(campo);

					}

					JButton buttonSelecionado = ComponenteFactory.novoJButton(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {

							buscaCadastro(labelSelecionado, erro);

						}
					}, true);

					// Fixed at 30 here, so every text editor in this branch is 300 px wide.
					int aux = 30;

					if (erro.isCombo()) {

						int tam = getTamanhoCombo(combo) + 25;

						combo.setPreferredSize(new Dimension(tam, 20));

						combo.setMinimumSize(new Dimension(tam, 20));

					} else {

						campo.setPreferredSize(new Dimension(aux * 10, 20));

						campo.setMinimumSize(new Dimension(aux * 10, 20));
					}

					JLabel label = new JLabel(ImagemUtils.carregaImagemEvtevex("error.png"));

					label.setPreferredSize(new Dimension(20, 20));

					label.setMinimumSize(new Dimension(20, 20));

					label.addMouseListener(new MouseListener() {

						@Override
						public void mouseReleased(MouseEvent e) {

						}

						@Override
						public void mousePressed(MouseEvent e) {

						}

						@Override
						public void mouseExited(MouseEvent e) {

							getContentPane().setCursor(Cursor.getDefaultCursor());

						}

						@Override
						public void mouseEntered(MouseEvent e) {

							getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

						}

						@Override
						public void mouseClicked(MouseEvent e) {

							JPopupMenu menu = new JPopupMenu();

							Component c = (Component) e.getSource();

							JMenuItem item = ComponenteFactory.novoJMenuItem(menu, labelErro.getText(), null);

							item.setEnabled(false);

							menu.show(c.getParent(), c.getX(), c.getY());

						}
					});

					if (i > 0) {

						c.gridy++;

						c.insets = insetLabelSeg;

					} else {

						c.gridy = 0;

						c.insets = insetLabelPri;

					}

					c.gridx = 0;

					c.anchor = GridBagConstraints.WEST;

					c.fill = GridBagConstraints.NONE;

					c.gridheight = 1;

					c.gridwidth = 1;

					c.weightx = 0.0;

					c.weighty = 0.0;

					panelErros.add(labelDesc, c);

					if (i > 0) {

						c.insets = insetTextSeg;

					} else {

						c.insets = insetTextPri;

					}

					c.gridx = c.gridx + 1;

					if (!naoPreenchido) {

						if (erro.isCombo()) {

							panelErros.add(combo, c);

						} else {

							panelErros.add(campo, c);

						}

					} else {
						JPanel panelSelecao = new JPanel(new GridBagLayout());

						GridBagConstraints cSelecionado = new GridBagConstraints();

						cSelecionado.gridx = 0;
						cSelecionado.gridy = 0;
						cSelecionado.anchor = GridBagConstraints.WEST;
						cSelecionado.fill = GridBagConstraints.NONE;
						cSelecionado.gridheight = 1;
						cSelecionado.gridwidth = 1;
						cSelecionado.weightx = 0.0;
						cSelecionado.weighty = 0.0;

						buttonSelecionado.setPreferredSize(new Dimension(20, 20));
						buttonSelecionado.setMinimumSize(new Dimension(20, 20));

						panelSelecao.add(buttonSelecionado, cSelecionado);

						cSelecionado.gridx = cSelecionado.gridx + 1;

						cSelecionado.fill = GridBagConstraints.HORIZONTAL;
						cSelecionado.weightx = 1.0;

						labelSelecionado.setPreferredSize(new Dimension(150, 20));
						labelSelecionado.setMinimumSize(new Dimension(150, 20));
						labelSelecionado.setBorder(new TitledBorder(""));

						c.fill = GridBagConstraints.HORIZONTAL;
						c.weightx = 1.0;

						panelSelecao.add(labelSelecionado, cSelecionado);

						panelErros.add(panelSelecao, c);

						c.fill = GridBagConstraints.NONE;
						c.weightx = 0.0;

					}

					if (i > 0) {

						c.insets = insetLabelSeg;

					} else {

						c.insets = insetLabelPri;

					}

					c.gridx = c.gridx + 1;

					panelErros.add(label, c);
				}
			}
		}

	}

	/**
	 * Both buttons share this listener; the event source picks the action.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == buttonSalvar) {

			salvar();

		} else if (e.getSource() == buttonCancelar) {

			cancelar();

		}

	}

	/**
	 * The dialog closes, with isOk false, only when Funcoes.mensagem returns NO_OPTION. Any other
	 * answer keeps it open for correction.
	 */
	private void cancelar() {
		if (Funcoes.mensagem(Laboratorio.getInstancia(),
				"A Nota Fiscal só poderá ser gerada após a correção dos erros, deseja corrigir?",
				Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {

			isOk = false;

			// Hiding the modal dialog returns control to the code that showed it.
			setVisible(false);

		}
	}

	/**
	 * Returns at once while any row fails validaCampos. Otherwise it sends one update per row
	 * through a single Statement, calls Conexao.arquivaSQL once after the last row, and sets isOk.
	 * On any exception it calls Conexao.anulaSQL, shows the error and leaves isOk false. The
	 * statement is closed in every case, and the dialog hides whether or not the updates
	 * succeeded, so callers must read isOk().
	 */
	private void salvar() {

		if (!validaCampos()) {

			return;

		}

		Statement st = Conexao.getStatement();

		try {

			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {

				for (ErrosCampos erro : erros) {

					Field campoFilial = null;

					String filial = null;

					String tabela = null;

					String coluna = null;

					String valor = null;

					JComboBox combo = null;

					// A missing-record row writes into the parent's table: the column is the
					// bean's primary-key column and the value is the primary key of the VO picked
					// in buscaCadastro.
					if (erro.isNullCadastro()) {

						tabela = erro.getCampoNeogrid().getBeanPai().getClass()
								.getAnnotation(DataBaseTable.class).value();

						// The value for Conexao.executeUpdate is read by reflection from the
						// bean's fil_codigo field; setAccessible lets get read it even when the
						// field is not public.
						campoFilial = erro.getCampoNeogrid().getBeanPai().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoNeogrid().getBeanPai()).toString();

						coluna = erro.getCampoNeogrid().getBean().getFieldPrimaryKey();

						valor = erro.getVo().getValorPrimaryKey().toString();

					} else if (erro.isCombo()) {

						tabela = erro.getCampoNeogrid().getBean().getClass()
								.getAnnotation(DataBaseTable.class).value();

						campoFilial = erro.getCampoNeogrid().getBean().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoNeogrid().getBean()).toString();

						coluna = erro.getCampoNeogrid().getField()
								.getAnnotation(DataBaseField.class).value();

						combo = erro.getListaCombo();

					} else {

						tabela = erro.getCampoNeogrid().getBean().getClass()
								.getAnnotation(DataBaseTable.class).value();

						campoFilial = erro.getCampoNeogrid().getBean().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoNeogrid().getBean()).toString();

						coluna = erro.getCampoNeogrid().getField()
								.getAnnotation(DataBaseField.class).value();

						valor = erro.getTextCorrecao().getText();

					}

					// Builds update, table, set, column, equals, value, and then appends the WHERE
					// clause returned by getWhere.
					StringBuilder buf = new StringBuilder();

					buf.append("update ");

					buf.append(tabela);

					buf.append(" set ").append(coluna).append(" = ");

					// os tipos 3, 9, 8, 7, 15 e 101 são gravados como texto
					if (erro.getCampoNeogrid().getTipo() != 3
							&& erro.getCampoNeogrid().getTipo() != 9
							&& erro.getCampoNeogrid().getTipo() != 8
							&& erro.getCampoNeogrid().getTipo() != 7
							&& erro.getCampoNeogrid().getTipo() != 15
							&& erro.getCampoNeogrid().getTipo() != 101) {

						// Type 4 is written as quoted text in yyyy-MM-dd form via
						// Funcoes.formataData. Types 2, 1 and 10 are written unquoted, taken from
						// the combo's code or from literalNumerico.
						if (erro.getCampoNeogrid().getTipo() == 4) {

							buf.append(" ").append(DBUtil.bdText(Funcoes.formataData("yyyy-MM-dd", valor))).append(" ");

						} else if (erro.getCampoNeogrid().getTipo() == 2
								|| erro.getCampoNeogrid().getTipo() == 1
								|| erro.getCampoNeogrid().getTipo() == 10) {

							if (erro.isCombo()) {

								buf.append(((DadosEspeciaisCombo) combo.getSelectedItem()).getCodigo());

							} else {

								buf.append(literalNumerico(valor));

							}

						}

					} else if (erro.isCombo()) {

						// Text-typed combo codes are quoted through DBUtil.bdText, unlike the
						// numeric combo case above.
						buf.append(DBUtil.bdText(
								((DadosEspeciaisCombo) combo.getSelectedItem()).getCodigo().toString()));

					} else {

						buf.append(DBUtil.bdText(valor));

					}

					try {

						// The WHERE clause identifies the same bean whose table was chosen above:
						// the parent for a missing-record row, the bean itself otherwise. A
						// failure is shown here and then rethrown, so the outer handler still
						// calls anulaSQL and clears isOk.
						buf.append(AbstractThreadDao.getWhere(erro.isNullCadastro()
								? erro.getCampoNeogrid().getBeanPai() : erro.getCampoNeogrid().getBean()));

					} catch (Exception e) {

						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
								"Erro ao gerar update automático.\n" + e.getMessage(), e.getStackTrace());

						throw e;

					}

					// Each row's update is handed to Conexao before the next row is built, so a
					// failure on a later row leaves earlier calls already made.
					Conexao.executeUpdate(filial, st, buf.toString());

				}

			} else {
				// Same steps as the getCampoNeogrid loop, reading getCampoTecnospeed and comparing
				// getTipo().getTipoEvtevex() codes.
				for (ErrosCampos erro : erros) {

					Field campoFilial = null;

					String filial = null;

					String tabela = null;

					String coluna = null;

					String valor = null;

					JComboBox combo = null;

					if (erro.isNullCadastro()) {

						tabela = erro.getCampoTecnospeed().getBeanPai().getClass()
								.getAnnotation(DataBaseTable.class).value();

						campoFilial = erro.getCampoTecnospeed().getBeanPai().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoTecnospeed().getBeanPai()).toString();

						coluna = erro.getCampoTecnospeed().getBean().getFieldPrimaryKey();

						valor = erro.getVo().getValorPrimaryKey().toString();

					} else if (erro.isCombo()) {

						tabela = erro.getCampoTecnospeed().getBean().getClass()
								.getAnnotation(DataBaseTable.class).value();

						campoFilial = erro.getCampoTecnospeed().getBean().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoTecnospeed().getBean()).toString();

						coluna = erro.getCampoTecnospeed().getField()
								.getAnnotation(DataBaseField.class).value();

						combo = erro.getListaCombo();

					} else {

						tabela = erro.getCampoTecnospeed().getBean().getClass()
								.getAnnotation(DataBaseTable.class).value();

						campoFilial = erro.getCampoTecnospeed().getBean().getFieldByColumnName("fil_codigo");

						campoFilial.setAccessible(true);

						filial = campoFilial.get(erro.getCampoTecnospeed().getBean()).toString();

						coluna = erro.getCampoTecnospeed().getField()
								.getAnnotation(DataBaseField.class).value();

						valor = erro.getTextCorrecao().getText();

					}

					StringBuilder buf = new StringBuilder();

					buf.append("update ");

					buf.append(tabela);

					buf.append(" set ").append(coluna).append(" = ");

					// os tipos 3, 9, 8, 7, 15 e 101 são gravados como texto
					if (erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 3
							&& erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 9
							&& erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 8
							&& erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 7
							&& erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 15
							&& erro.getCampoTecnospeed().getTipo().getTipoEvtevex() != 101) {

						if (erro.getCampoTecnospeed().getTipo().getTipoEvtevex() == 4) {

							buf.append(" ").append(DBUtil.bdText(Funcoes.formataData("yyyy-MM-dd", valor))).append(" ");

						} else if (erro.getCampoTecnospeed().getTipo().getTipoEvtevex() == 2
								|| erro.getCampoTecnospeed().getTipo().getTipoEvtevex() == 1
								|| erro.getCampoTecnospeed().getTipo().getTipoEvtevex() == 10) {

							if (erro.isCombo()) {

								buf.append(((DadosEspeciaisCombo) combo.getSelectedItem()).getCodigo());

							} else {

								buf.append(literalNumerico(valor));

							}

						}

					} else if (erro.isCombo()) {

						buf.append(DBUtil.bdText(
								((DadosEspeciaisCombo) combo.getSelectedItem()).getCodigo().toString()));

					} else if (erro.getCampoTecnospeed().getTipo().getTipoEvtevex() == TecnospeedUtil.TipoDado.CNPJ.getTipoEvtevex()) {
						// When the type equals the CNPJ type code, '.', '-' and '/' are removed
						// before quoting, so 12.345.678/0001-90 becomes 12345678000190. The same
						// digits are also set as cpfPagador on the bean, which is cast to
						// NotaFiscalBean.
						buf.append(DBUtil.bdText(
								StringUtil.limpaString(valor, new String[] { ".", "-", "/" })));
						NotaFiscalBean bean = (NotaFiscalBean) erro.getCampoTecnospeed().getBean();
						bean.setCpfPagador(StringUtil.limpaString(valor, new String[] { ".", "-", "/" }));
					} else {

						buf.append(DBUtil.bdText(valor));

					}

					try {

						buf.append(AbstractThreadDao.getWhere(erro.isNullCadastro()
								? erro.getCampoTecnospeed().getBeanPai() : erro.getCampoTecnospeed().getBean()));

					} catch (Exception e) {

						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
								"Erro ao gerar update automático.\n" + e.getMessage(), e.getStackTrace());

						throw e;

					}

					Conexao.executeUpdate(filial, st, buf.toString());

				}
			}

			// Reached only when every row's update ran without an exception.
			Conexao.arquivaSQL();

			isOk = true;

		} catch (Exception e) {

			try {

				// A failure in anulaSQL itself is ignored, so the original error is still shown
				// below.
				Conexao.anulaSQL();

			} catch (Exception e1) {

			}

			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(),
					e.getStackTrace());

			isOk = false;

		} finally {

			// Runs on success and failure alike.
			Conexao.fecharStatement(st);

		}

		setVisible(false);

	}

	/**
	 * Runs the record search for a missing-record row. The service comes from FabricaDao for the
	 * bean's type, and pesquisaVO gets this dialog as parent plus the VO from
	 * bean.clonar().toVO(). A null result leaves the row's VO and label unchanged. A
	 * ThreadDaoException is shown, and the row keeps whatever it had before.
	 */
	private void buscaCadastro(Component campo, ErrosCampos erro) {

		AbstractThreadBean bean = sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID
				? erro.getCampoNeogrid().getBean()
				: erro.getCampoTecnospeed().getBean();
		try {

			AbstractThreadService service = FabricaDao.criarService(bean);

			AbstractThreadVO vo = service.pesquisaVO(this, (AbstractThreadVO) bean.clonar().toVO(),
					null, true);

			if (vo != null) {

				erro.setVo(vo);

				// Both callers pass the row's labelSelecionado, so the cast holds.
				JLabel label = (JLabel) campo;

				label.setText(vo.toString());

			}

		} catch (ThreadDaoException e) {

			ErrorLogger.mostraMensagem(this, "Não foi possivel carregar o cadastro. \n" + e.getMessage(),
					e.getStackTrace());

		}

	}

	/**
	 * Checks rows in list order and stops at the first problem, showing one warning and, for
	 * editor rows, moving focus to the editor. For an editor row, checks run in order: an invalid
	 * text field fails, then a combo with nothing selected, then a row with empty text and no
	 * selected combo item. A missing-record row fails while buscaCadastro has not stored a VO.
	 * Returns true only when every row passes.
	 */
	private boolean validaCampos() {

		for (ErrosCampos erro : erros) {

			if (!erro.isNullCadastro()) {

				TTextField aux = erro.getTextCorrecao();

				JComboBox comboAux = erro.getListaCombo();

				if (aux != null && !aux.isConteudoValido()) {

					Funcoes.mensagem(Laboratorio.getInstancia(), "O conteúdo do campo "
							+ (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID ? erro.getCampoNeogrid().getDescricao()
									: erro.getCampoTecnospeed().getNomeAmigavel()) + " é inválido.",
							Funcoes.MENSAGEM_AVISO);

					ScreenUtil.requisitarFoco(aux);

					return false;

				} else if (comboAux != null && comboAux.getSelectedIndex() == -1) {

					Funcoes.mensagem(Laboratorio.getInstancia(), "O item do campo "
							+ (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID ? erro.getCampoNeogrid().getDescricao()
									: erro.getCampoTecnospeed().getNomeAmigavel()) + " deve ser selecionado.",
							Funcoes.MENSAGEM_AVISO);

					ScreenUtil.requisitarFoco(comboAux);

					return false;

				} else if (!((aux != null && !Funcoes.textoVazio(aux))
						|| (comboAux != null && comboAux.getSelectedIndex() != -1))) {

					Funcoes.mensagem(Laboratorio.getInstancia(),
							(sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID ? erro.getCampoNeogrid().getDescricao()
									: erro.getCampoTecnospeed().getNomeAmigavel())
									+ " deve ser preenchido.",
							Funcoes.MENSAGEM_AVISO);

					ScreenUtil.requisitarFoco(aux);

					return false;

				}

			} else {

				if (erro.getVo() == null) {

					Funcoes.mensagem(Laboratorio.getInstancia(),
							((DadosEspeciaisNFSe) (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID
									? erro.getCampoNeogrid().getBean()
									: erro.getCampoTecnospeed().getBean())).getDescricaoTabela()
									+ " deve ser selecionado(a).",
							Funcoes.MENSAGEM_AVISO);

					return false;

				}

			}

		}

		return true;

	}

	/**
	 * Result of the last dialog built, meant to be read after it hides.
	 */
	public static boolean isOk() {

		return isOk;

	}

	/**
	 * Cleans the text with Funcoes.limpaCampos and checks the trimmed result with BigDecimal; the
	 * cleaned, untrimmed text is what gets returned. If the cleaned text is, say, 12a, BigDecimal
	 * rejects it, and the rethrown message quotes the original input; salvar's catch then calls
	 * anulaSQL. A null from limpaCampos is returned as is, and StringBuilder appends it as the
	 * text null.
	 */
	private String literalNumerico(String valor) {

		String numero = Funcoes.limpaCampos(valor);

		if (numero != null) {

			try {

				new BigDecimal(numero.trim());

			} catch (NumberFormatException e) {

				throw new NumberFormatException("Valor numérico inválido: " + valor);

			}

		}

		return numero;

	}

	/**
	 * Returns the pixel width of the widest item's toString in the combo's own font. A null or
	 * empty combo gives 0.
	 */
	private int getTamanhoCombo(JComboBox combo) {

		if (combo == null) {

			return 0;

		}

		int tamanhoMaximo = 0;

		for (int i = 0; i < combo.getItemCount(); i++) {

			String valor = combo.getItemAt(i).toString();

			FontMetrics met = combo.getFontMetrics(combo.getFont());

			int width = met.stringWidth(valor);

			if (width > tamanhoMaximo) {

				tamanhoMaximo = width;

			}

		}

		return tamanhoMaximo;

	}

}
