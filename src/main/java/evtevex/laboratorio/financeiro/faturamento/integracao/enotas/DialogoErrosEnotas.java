/*
 * Shows a modal dialog that lists the errors found while generating an electronic service invoice
 * and lets the user correct each one before saving. While the dialog is being built, each error
 * gets a row with a description, an input and an error icon. The input is a combo box when the
 * field has a list of values, or a text field. When the error's bean has unfilled primary keys,
 * the input is instead a search button plus a label for a record picked through buscaCadastro.
 * Each input component is stored back on its ErroCampoEnotas, so camposPreenchidos can check it
 * and service.salvar can receive the same list. The outcome is kept in a static flag that callers
 * read through isOk once the modal dialog closes.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador.ErroCampoEnotas;
import evtevex.model.AbstractThreadBean;
import evtevex.model.FabricaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.financeiro.faturamento.enotas.DialogoErrosEnotasService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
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

public class DialogoErrosEnotas extends JDialog implements ActionListener {

	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");

	private JPanel panelErros = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Static, so the result set by one dialog is what isOk returns on any instance until another
	 * dialog is built, which resets it to false, or sets it.
	 */
	private static boolean ok = false;

	/**
	 * This is the same list the caller passed in, not a copy, so duplicate rows removed while
	 * building also disappear from the caller's list.
	 */
	private ArrayList<ErroCampoEnotas> erros = null;

	/**
	 * Sets the height of every input and also the size of the square icon and search button, 20 by
	 * 20 pixels.
	 */
	private static final int ALTURA_PADRAO = 20;

	private final DialogoErrosEnotasService service;

	/**
	 * The owner must be a Frame or a Dialog; any other component fails the cast in the else
	 * branch.
	 */
	public static DialogoErrosEnotas getInstancia(Component owner, ArrayList<ErroCampoEnotas> erros) {
		if (owner instanceof Frame)
			return new DialogoErrosEnotas((Frame) owner, erros);
		else
			return new DialogoErrosEnotas((Dialog) owner, erros);
	}

	private DialogoErrosEnotas(Dialog owner, ArrayList<ErroCampoEnotas> erros) {
		super(owner, "Erros encontrados ao gerar a nota fiscal eletrônica", true);
		this.erros = erros;

		this.service = new DialogoErrosEnotasService();

		construirTela();
	}

	private DialogoErrosEnotas(Frame owner, ArrayList<ErroCampoEnotas> erros) {
		super(owner, "Erros encontrados ao gerar a nota fiscal eletrônica", true);
		this.erros = erros;

		this.service = new DialogoErrosEnotasService();

		construirTela();
	}

	/**
	 * Clears the shared result first, so a new dialog never reports an earlier dialog's success.
	 * pack runs after the rows exist and replaces the 450 by 450 size with the preferred size of
	 * the content. Centering comes last so it uses that final size.
	 */
	private void construirTela() {
		ok = false;
		setLayout(new BorderLayout());
		setSize(new Dimension(450, 450));
		setResizable(false);

		panelErros.setBorder(new TitledBorder("Erros"));

		add(panelErros, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);

		buttonSalvar.setMnemonic('S');
		buttonCancelar.addActionListener(this);
		buttonSalvar.addActionListener(this);

		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		construirComponentesDinamicos();
		pack();
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelErros);
		ScreenUtil.centralizar(this);
	}

	private void construirComponentesDinamicos() {
		Insets insetLabelPri = new Insets(3, 3, 0, 0);
		Insets insetLabelSeg = new Insets(1, 3, 0, 3);
		Insets insetTextPri = new Insets(1, 3, 0, 0);
		Insets insetTextSeg = new Insets(1, 3, 0, 3);

		GridBagConstraints c = new GridBagConstraints();
		DadosEspeciaisNFSe dados = null;
		JLabel labelDados = null;
		HashMap<Class, Class> listaClasses = new HashMap<Class, Class>();
		
		// The loop index can move back after a removal, so the list size is re-read on every pass.
		for (int i = 0; i < erros.size(); i++) {
			final ErroCampoEnotas erro = erros.get(i);
			// Holds the bean only when it is a DadosEspeciaisNFSe; it adds the record line to the
			// message.
			dados = erro.getCampoEnotas().getBean() instanceof DadosEspeciaisNFSe ? (DadosEspeciaisNFSe) erro.getCampoEnotas().getBean() : null;
			boolean naoPreenchido = false;

			String descErro = "";
			String msgErro = "";

			if (erro.getCampoEnotas().getBean() != null && erro.getCampoEnotas().getBean().isChavesPrimariasNaoPreenchidas()) {
				descErro = ((DadosEspeciaisNFSe) erro.getCampoEnotas().getBean()).getDescricaoTabela() + " não informado(a): ";
				msgErro = "<html>Erro: " + descErro + (dados != null ? "<br> Cadastro: " + ((DadosEspeciaisNFSe) erro.getCampoEnotas().getBeanPai()).getDescricaoCadastro() : "") + "</html>";
				
				// Keeps one row per pair of bean class and parent class. Take errors A(bean X,
				// parent P), B(X, P) and C(X, Q): A is kept and records X→P, B is removed, and C
				// is kept and replaces the entry with X→Q. Decrementing i makes the element that
				// shifts into slot i get checked on the next pass.
				if (listaClasses.containsKey(erro.getCampoEnotas().getBean().getClass()) &&
						listaClasses.get(erro.getCampoEnotas().getBean().getClass()).equals(erro.getCampoEnotas().getBeanPai().getClass())) {
					erros.remove(i);
					i--;
					continue;
				} else {
					listaClasses.put(erro.getCampoEnotas().getBean().getClass(), erro.getCampoEnotas().getBeanPai().getClass());
				}
				
				// Marks this error so validation asks for a selected record instead of checking a
				// typed or chosen value.
				erro.setNullCadastro(true);
				naoPreenchido = true;
			} else {
				descErro = erro.getCampoEnotas().getNomeAmigavel() + " :";
				msgErro = "<html>Erro: " + erro.getDescricao() + (dados != null ? "<br> Cadastro: " + dados.getDescricaoCadastro() : "") + "</html>";
			}

			JLabel labelDesc = new JLabel(descErro);
			JLabel labelErro = new JLabel(msgErro);
			final JLabel labelSelecionado = new JLabel();
			JComboBox combo = null;
			TTextField campo = null;

			// A combo or a text field is made for every error, but the rows marked as unfilled
			// never add it to the panel.
			if (erro.getCampoEnotas().getListaValores() != null
					&& erro.getCampoEnotas().getListaValores().length > 0) {
				combo = new JComboBox(erro.getCampoEnotas().getListaValores());
				erro.setCombo(true);
				erro.setListaCombo(combo);
			} else {
				campo = new TTextField(30, erro.getCampoEnotas().getTipo().getTipoEvtevex());
				// Prefills the field with the value already present, turning content validation
				// off before setting the text.
				if (erro.getCampoEnotas() != null && erro.getCampoEnotas().getValor() != null) {
					campo.setValidarConteudo(false);
					campo.setText(erro.getCampoEnotas().getValor().toString());
				}
				erro.setTextCorrecao(campo);
			}

			JButton buttonSelecionado = ComponenteFactory.novoJButton(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buscaCadastro(labelSelecionado, erro);
				}
			}, true);

			// Text fields get a fixed width of 300 pixels. Combos are as wide as their longest
			// item plus 25, so a longest item of 120 pixels gives 145.
			int aux = 30;
			if (erro.isCombo()) {
				int tam = getTamanhoCombo(combo) + 25;

				combo.setPreferredSize(new Dimension(tam, ALTURA_PADRAO));
				combo.setMinimumSize(new Dimension(tam, ALTURA_PADRAO));
			} else {
				campo.setPreferredSize(new Dimension(aux * 10, ALTURA_PADRAO));
				campo.setMinimumSize(new Dimension(aux * 10, ALTURA_PADRAO));
			}

			JLabel label = new JLabel(ImagemUtils.carregaImagemEvtevex("error.png"));

			label.setPreferredSize(new Dimension(ALTURA_PADRAO, ALTURA_PADRAO));
			label.setMinimumSize(new Dimension(ALTURA_PADRAO, ALTURA_PADRAO));

			// Hovering over the icon switches the cursor for the whole content pane. Clicking it
			// opens a popup at the icon's position whose single disabled item shows the full HTML
			// error message.
			label.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
					getContentPane().setCursor(Cursor.getDefaultCursor());
				}

				public void mouseEntered(MouseEvent e) {
					getContentPane().setCursor(
							Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				public void mouseClicked(MouseEvent e) {
					JPopupMenu menu = new JPopupMenu();
					Component c = (Component) e.getSource();
					
					JMenuItem item = ComponenteFactory.novoJMenuItem(
							menu, labelErro.getText(), null);
					item.setEnabled(false);

					menu.show(c.getParent(), c.getX(), c.getY());
				}
			});

			// Rows stack by gridy, and the first row gets a larger top inset. Column 0 holds the
			// description, column 1 the input and column 2 the icon. Index 0 is never removed,
			// because the map is empty on the first pass.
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

			c.gridx++;

			if (!naoPreenchido) {
				if (erro.isCombo()) {
					panelErros.add(combo, c);
				}
				else {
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
				
				buttonSelecionado.setPreferredSize(new Dimension(ALTURA_PADRAO, ALTURA_PADRAO));
				buttonSelecionado.setMinimumSize(new Dimension(ALTURA_PADRAO, ALTURA_PADRAO));
				
				panelSelecao.add(buttonSelecionado, cSelecionado);

				cSelecionado.gridx++;
				cSelecionado.fill = GridBagConstraints.HORIZONTAL;
				cSelecionado.weightx= 1.0;
				labelSelecionado.setPreferredSize(new Dimension(150, ALTURA_PADRAO));
				labelSelecionado.setMinimumSize(new Dimension(150, ALTURA_PADRAO));
				labelSelecionado.setBorder(new TitledBorder(""));
				// Only the selection panel stretches horizontally, and the settings are reset
				// right after so later cells keep their natural size.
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
			c.gridx++;

			panelErros.add(label, c);
		}
	}

	/**
	 * Opens the search for the bean's type, using a clone converted to a VO as the template. A
	 * non-null result is stored on the error and its toString is shown in the row's label. A null
	 * result leaves any earlier selection in place. A ThreadDaoException is shown to the user
	 * instead.
	 */
	private void buscaCadastro(Component campo, final ErroCampoEnotas erro) {
		AbstractThreadBean bean = erro.getCampoEnotas().getBean();
		try {
			AbstractThreadService service = FabricaDao.criarService(bean);
			AbstractThreadVO vo = service.pesquisaVO(this, (AbstractThreadVO) bean.clonar().toVO(), null, true);
			if(vo != null) {
				erro.setVo(vo);
				JLabel label = (JLabel) campo;
				label.setText(vo.toString());
			}
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possivel carregar o cadastro. \n"
							+ e.getMessage(), e.getStackTrace());
		}
	}

	@SuppressWarnings("unchecked")
	private int getTamanhoCombo(JComboBox combo) {
		if (combo == null)
			return 0;

		int tamanhoMaximo = 0;
		for (int i = 0; i < combo.getItemCount(); i++) {
			String valor = combo.getItemAt(i).toString();
			FontMetrics met = combo.getFontMetrics(combo.getFont());
			int width = met.stringWidth(valor);
			if (width > tamanhoMaximo)
				tamanhoMaximo = width;
		}

		return tamanhoMaximo;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonSalvar) {
			salvar();
		} else if (e.getSource() == buttonCancelar) {
			cancelar();
		}
	}

	private void cancelar() {
		// The question is owned by the application's main window rather than by this dialog.
		int option = Funcoes.mensagem(Laboratorio.getInstancia(),
				"A Nota Fiscal só poderá ser gerada após a correção dos erros, deseja corrigir?",
				Funcoes.MENSAGEM_PERGUNTA);

		// Only NO_OPTION closes the dialog, leaving isOk false; any other answer keeps it open for
		// correction.
		if (option == JOptionPane.NO_OPTION) {
			ok = false;
			setVisible(false);
		}
	}

	/**
	 * Hides the dialog only after validation passes and the service call returns, and ok takes
	 * whatever the service returned, even false. If the call throws, the error is shown, the
	 * dialog stays open and ok keeps its previous value.
	 */
	private void salvar() {
		if (camposPreenchidos()) {
			try {
				ok = service.salvar(erros);

				setVisible(false);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Checks the errors in list order and stops at the first failure, showing a warning and
	 * focusing the offending component where one exists. The checks run in this order: invalid
	 * text, combo with nothing selected, no value at all, and wrong postal code length.
	 */
	private boolean camposPreenchidos() {
		for (ErroCampoEnotas erro : erros) {
			if (!erro.isNullCadastro()) { 
				TTextField aux = erro.getTextCorrecao();
				JComboBox comboAux = erro.getListaCombo();

				if (aux != null && !aux.isConteudoValido()) {
					Funcoes.mensagem(Laboratorio.getInstancia(), String.format(
							"O conteúdo do campo %s é inválido.",
							erro.getCampoEnotas().getNomeAmigavel()),
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(aux);
					return false;
				}

				if (comboAux != null && comboAux.getSelectedIndex() == -1) {
					Funcoes.mensagem(Laboratorio.getInstancia(), String.format(
							"O item do campo %s deve ser selecionado.",
							erro.getCampoEnotas().getNomeAmigavel()),
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(comboAux);
					return false;
				}

				// A row whose combo has a selection passes here even though it has no text field.
				if ((aux == null || Funcoes.textoVazio(aux))
						&& (comboAux == null || comboAux.getSelectedIndex() == -1)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), String.format(
							"%s deve ser preenchido.",
							erro.getCampoEnotas().getNomeAmigavel()),
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(aux);
					return false;
				}

				// The postal code rule is triggered by the error description containing "CEP" and
				// requires exactly nine characters, as in 12345-678.
				if (erro.getDescricao().contains("CEP") && (aux.getText().length() != 9)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), String.format(
							"%s inválido.",
							erro.getCampoEnotas().getNomeAmigavel()),
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(aux);
					return false;
				}

			} else {
				// Rows marked as unfilled pass only after a record has been picked through the
				// search button.
				if (erro.getVo() == null) {
					Funcoes.mensagem(Laboratorio.getInstancia(), ((DadosEspeciaisNFSe) erro.getCampoEnotas().getBean()).getDescricaoTabela().concat(" deve ser selecionado(a)."),
					Funcoes.MENSAGEM_AVISO);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The flag is static, so this returns the result set by the most recently built dialog.
	 */
	public boolean isOk() {
		return ok;
	}
}
