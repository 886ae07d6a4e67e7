/*
 * Modal dialog where the user builds a list of requisition exams, each tagged with a rack number,
 * and then sends them. The caller passes in the candidate exam rows and the column indexes of
 * requisition, patient, exam, rack and tube in those rows. Leaving the requisition field fills the
 * exam combo and the patient name; in liberacao mode the rack field does this instead. Ok
 * validates and appends rows. Enviar checks racks against pending exams unless it is a resend,
 * then hands the list to a ThreadEnvio. That thread calls back setLastRack and envioFinalizado,
 * after which the caller reads isOk, getLastRack and getRequisicoes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Resumo: Classe respons&aacute;vel pela tela de requisi&ccedil;&atilde;o de
 * rack
 */
public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

	private AbstractInterfaceamento equip;

	private JPanel panelRoot = new JPanel(new GridBagLayout());

	// ultimo rack enviado
	private int lastRack = 0;

	// Variavel de controle para saber se
	// o envio foi finalizado
	private boolean ok = false;

	// Armazena exames
	private ArrayList exames;

	// Utilizado no preenchimento das colunas das tabelas
	private int indexRequisicao;

	private int indexNomePaciente;

	private int indexExame;

	private int indexRack;

	private int indexTubo;

	// Indica se eh reenvio de exame de lote
	private boolean reenvio;

	/**
	 * Tab whose rows ThreadEnvio updates and transmits; this dialog only passes it through.
	 */
	private PanelAbaAbstrata aba;

	/**
	 * The width is the configured filial digits plus requisition digits, the same total that
	 * entered requisitions are zero-padded to before comparison.
	 */
	private TTextField textRequisicao = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao(), 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	/**
	 * Holds the proposed rack number outside liberacao mode and the rack to search by inside it.
	 */
	protected TTextField textRack = ComponenteFactory.novoTTextField(6, 3);

	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o', this);

	/**
	 * Each row of this table and of requisicoes holds five values in this order: requisition,
	 * patient, one exam, rack text, tube.
	 */
	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame", "Rack", "Tubo" });

	private JTable tableRequisicao = new JTable(tableModel);

	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	// mantem todos as requisicoes adicionadas
	private ArrayList requisicoes = new ArrayList();

	// indica liberacao: a busca eh feita pela rack
	// em vez do numero de requisicao
	private boolean liberacao = false;

	/**
	 * Construtor
	 * 
	 * @param equip -
	 *            equipamento
	 * @param exames -
	 *            exames que vai selecionar para a requisicao da rack
	 * @param indexRequisicao -
	 *            posicao da requisicao
	 * @param indexExame
	 * @param indexNomePaciente
	 * @param indexRack -
	 *            posicao da rack
	 * @param indexTubo -
	 *            posicao do tubo
	 * @param reenvio -
	 *            indica se eh reenvio
	 * @param aba -
	 *            aba atual
	 * @param contador -
	 *            ultimo numero de um rack
	 * @param liberacao -
	 *            indica que eh uma liberacao
	 */
	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente, int indexExame,
			int indexRack, int indexTubo, boolean reenvio, PanelAbaAbstrata aba, int contador, boolean liberacao) {

		super(parent);

		this.equip = equip;
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.reenvio = reenvio;
		this.aba = aba;
		this.liberacao = liberacao;

		// somente quando nao for liberacao eh que
		// busca o ultimo contador
		if (!liberacao) {
			// contador is the proposed first rack; in liberacao mode the field starts empty
			// because the user types the rack to look up.
			textRack.setText(String.valueOf(contador));
		}

		// The window close button does nothing, so only Cancelar or the end of a send hides the
		// dialog and settles what isOk reports.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		configTela();
	}

	/**
	 * M&eacute;todo respons&aacute;vel pela montagem da tela
	 */
	private void configTela() {

		setPreferredSize(new Dimension(550, 350));

		setTitle("Rack");
		// Being modal, setVisible(true) blocks the caller until Cancelar or envioFinalizado hides
		// the dialog.
		setModal(true);
		setResizable(false);

		setLayout(new BorderLayout());

		// One width per column: code, patient, exam, rack, tube.
		tableModel.setColumnSize(new int[] { 100, 0, 80, 50, 1 }, tableRequisicao);

		GridBagConstraints c = new GridBagConstraints();

		if (!liberacao) {
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Requisição"), c);
		} else {
			// gridx still holds its default RELATIVE value of -1 here, so the increment puts the
			// Rack label in column 0.
			c.gridx++;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Rack"), c);
		}

		// Row 0 holds the labels and row 1 the matching inputs. Without liberacao the columns are
		// requisition, patient, exams, rack, then the Ok button; with it they are rack, patient,
		// exams, then the Ok button.
		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Exame(s)"), c);

		if (!liberacao) {
			c.gridx++;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Rack"), c);
		}

		if (!liberacao) {
			textRequisicao.setPreferredSize(new Dimension(100, 20));
			textRequisicao.setMinimumSize(new Dimension(100, 20));

			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			panelRoot.add(textRequisicao, c);
		} else {
			textRack.setPreferredSize(new Dimension(65, 20));
			textRack.setMinimumSize(new Dimension(65, 20));

			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			panelRoot.add(textRack, c);
		}

		textNomePaciente.setPreferredSize(new Dimension(90, 20));
		textNomePaciente.setMinimumSize(new Dimension(90, 20));
		// The name is only displayed, filled by loadExamesRequisicao, and is kept out of focus
		// traversal.
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Only the patient field has horizontal weight, so it absorbs the dialog's extra width.
		c.weightx = 1.0;
		panelRoot.add(textNomePaciente, c);

		comboExames.setPreferredSize(new Dimension(100, 20));
		comboExames.setMinimumSize(new Dimension(100, 20));

		c.gridx++;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panelRoot.add(comboExames, c);

		if (!liberacao) {
			textRack.setPreferredSize(new Dimension(65, 20));
			textRack.setMinimumSize(new Dimension(65, 20));

			c.gridx++;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			panelRoot.add(textRack, c);
		}

		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panelRoot.add(buttonAddRequisicao, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		// Spans six grid columns so the table covers the whole input row in either layout.
		c.gridwidth = 6;
		panelRoot.add(scrollTable, c);

		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);

		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0.0;
		panelRoot.add(panelButton, c);

		textRequisicao.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		textRack.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only in liberacao mode is the rack the search key; otherwise leaving the rack
				// field loads nothing.
				if (liberacao) {
					loadExamesRequisicao();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// tecla Delete remove a linha selecionada
		tableRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Removing by the selected row index works because
				// populateTable keeps table rows in the same order as requisicoes.
				if (tableRequisicao.getSelectedRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					requisicoes.remove(tableRequisicao.getSelectedRow());
					populateTable();
				}
			}
		});

		add(panelRoot, BorderLayout.CENTER);

		Funcoes.montaEnter(panelRoot);

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * M&eacute;todo respons&aacute;vel por validar a requisi&ccedil;&atilde;o
	 * informada
	 * 
	 * @param adicionaLista -
	 *            adiciona a lista(tabela) de requisi&ccedil;&atilde;o
	 * @return - se existe requisi&ccedil;&atilde;o v&aacute;lida ou n&atilde;o
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		// addRequisicao calls this twice: first with adicionaLista false, only to check, then with
		// true to append the rows.
		String requisicao = textRequisicao.getText();
		String rackPosition = textRack.getText();
		boolean achou = false;

		// Outside liberacao both fields are required; in liberacao these two checks are skipped.
		if (Funcoes.textoVazio(requisicao) && !liberacao) {
			Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		if (Funcoes.textoVazio(rackPosition) && !liberacao) {
			Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		requisicao = StringUtil.preencheString(requisicao, ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);

		// An empty patient name means loadExamesRequisicao found no matching row, so nothing can
		// be added.
		if (Funcoes.textoVazio(textNomePaciente)) {
			Funcoes.mensagem(this, "Nenhum paciente para a rack informada!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}

		// verifica se jah esta na tela
		if (requisicoes.size() > 0) {
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);

				String rack = req[3].toString();
				String exame = req[2].toString();

				// Outside liberacao a rack number may appear only once in the list, whatever its
				// requisition.
				if (!liberacao && textRack.getText().equalsIgnoreCase(rack)) {
					Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

				String rq = StringUtil.preencheString(textRequisicao.getText(), ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
				// A combo item may hold several space-separated exams, so indexOf tests whether
				// the stored single exam is part of it; e.g. a stored exam A is found in the item
				// "A B".
				String examesCombo = comboExames.getSelectedItem().toString();

				if (!liberacao && req[0].toString().equalsIgnoreCase(rq) && examesCombo.indexOf(exame) >= 0) {
					Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}

				if (liberacao && rack.equalsIgnoreCase(rackPosition) && examesCombo.indexOf(exame) >= 0) {
					Funcoes.mensagem(this, "Requisição já adicionada para este este exame!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}

		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);

			String req = linha[indexRequisicao].toString();
			String rack = String.valueOf(linha[indexRack]);

			// A row matches on the zero-padded requisition, or in liberacao on the rack text, and
			// must also carry exactly the exam item selected in the combo.
			if ((!liberacao && req.equalsIgnoreCase(requisicao) || (liberacao && rack.equalsIgnoreCase(rackPosition)))) {
				if (comboExames.getSelectedItem().equals(linha[indexExame])) {
					if (adicionaLista) {
						String exaReq = linha[indexExame].toString();
						// The exam cell is split on spaces and one five-value row is added per
						// exam. So an item "A B" with rack 12 adds two rows, both with rack 12.
						// ThreadEnvio later joins consecutive rows with equal requisition and rack
						// back into "A B".
						String[] exas = exaReq.split(" ");

						for (String s : exas) {
							Object[] line = new Object[5];
							line[0] = req;
							line[1] = linha[indexNomePaciente].toString();
							line[2] = s;
							line[3] = textRack.getText();
							line[4] = linha[indexTubo].toString();

							requisicoes.add(line);
						}
					}
					achou = true;
				}
			}
		}

		// Every pass that finds nothing shows this message, including the adding pass.
		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}

		return achou;
	}

	/**
	 * Carrega o combo de exames
	 */
	private void loadExamesRequisicao() {
		// The combo is rebuilt from scratch: each matching row adds its exam item and overwrites
		// the patient name, so the name shown is that of the last match.
		String requisicao = StringUtil.preencheString(textRequisicao.getText(), ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
		String rackPosition = textRack.getText();
		comboExames.removeAllItems();
		textNomePaciente.setText("");

		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);

			String req = linha[indexRequisicao].toString();
			String rack = String.valueOf(linha[indexRack]);

			if ((!liberacao && req.equalsIgnoreCase(requisicao)) || (liberacao && rack.equalsIgnoreCase(rackPosition))) {
				comboExames.addItem(linha[indexExame]);
				textNomePaciente.setText(linha[indexNomePaciente].toString());
			}

		}

		// When nothing matched, the combo is disabled and the patient name stays empty, which
		// validaRequisicao then rejects.
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// Clearing the list lets the caller see an empty result after a cancel.
			requisicoes.clear();
			setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			// A resend skips the pending-rack check.
			if (reenvio || validarLote()) {
				enviar();
			}
		}

	}

	/**
	 * M&eacute;todo respons&aacute;vel por adicionar uma requisi&ccedil;&atilde;o
	 * &agrave; lista
	 */
	private void addRequisicao() {
		// The first pass only validates, so a rejected entry leaves the list untouched.
		if (validaRequisicao(false)) {
			int rack;

			if (Funcoes.textoVazio(textRack.getText())) {
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
				return;
			}

			// A non-numeric rack throws NumberFormatException here, before any row is added.
			rack = Integer.parseInt(textRack.getText());
			validaRequisicao(true);
			// The next entry is offered the following rack number, e.g. after rack 12 the field
			// shows 13; in liberacao the field is cleared instead so the next rack can be typed.
			rack++;

			populateTable();
			textRequisicao.setText("");
			textNomePaciente.setText("");
			comboExames.removeAllItems();

			if (!liberacao) {
				textRack.setText(Integer.toString(rack));
				textRequisicao.grabFocus();
			} else {
				textRack.setText("");
				textRack.grabFocus();
			}
		}

	}

	/**
	 * M&eacute;todo respons&aacute;vel por montar a tabela de requisi&ccedil;&otilde;es
	 * validadas
	 */
	private void populateTable() {
		// Rows are removed from index 0 until none remain, then re-added in list order.
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[]) requisicoes.get(i);
			tableModel.addLine(o);
		}

		tableRequisicao.setModel(tableModel);

	}

	/**
	 * M&eacute;todo respons&aacute;vel por editar a requisi&ccedil;&atilde;o
	 */
	@SuppressWarnings("unused")
	private void editaRequisicao() {
		Object[] req;
		int row;

		row = tableRequisicao.getSelectedRow();

		req = (Object[]) requisicoes.get(row);

		textRequisicao.setText(req[indexRequisicao].toString());
		textNomePaciente.setText(req[indexNomePaciente].toString());
		textRack.setText(req[indexRack].toString());

		textRack.grabFocus();

	}

	/**
	 * Retorna a lista de requisi&ccedil;&otilde;es
	 * 
	 * @return a lista de requisi&ccedil;&otilde;es
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the equipment's pending tab, which must already exist as an AbaDefaultPendentes. It
	 * checks only listed rows whose requisition is found in exames. It fails on the first rack
	 * number already held by a pending exam, so a rack is not reused while a result is awaited.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equip.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) equip.examesPendentes).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);

			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int row = validaExisteExame(requisicao);

			if (row >= 0 && req[3] != null) {
				int rack = Integer.parseInt(req[3].toString());
				if (!liberacao && validaExisteExamePendente(rack, pendentes)) {
					Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Verifica se existe o exame na aba de exames para exames que utilizam rack
	 * 
	 * @param requisicao
	 * @return a posicao do exame
	 */
	private int validaExisteExame(int requisicao) {

		// Compares parsed integers, so leading zeros do not matter: "00123" matches 123. A
		// non-numeric requisition cell throws NumberFormatException. Returns the first matching
		// index, or -1.
		for (int i = 0; i < exames.size(); i++) {
			Object[] exame = (Object[]) exames.get(i);

			int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());
			if (requisicao == requisicaoExame) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Faz a validacao para nao ter rack duplicado
	 * 
	 * @param contador -
	 *            rack atual para verificar
	 * @param pendentes -
	 *            lista de exames pendentes
	 * @return - existe a rack duplicada
	 */
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {

		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);

			// Pending rows with no rack, or a blank one, are skipped instead of parsed.
			if (pendente[indexRack] != null && !Funcoes.textoVazio(pendente[indexRack].toString())) {
				int contadorExame = Integer.parseInt(pendente[indexRack].toString());

				if (contador == contadorExame) {
					return true;
				}
			}
		}

		return false;
	}

	private void enviar() {
		// ThreadEnvio receives this same requisicoes list and removes each entry as it groups
		// them, so the list is empty once the send has run.
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, aba);
		// The buttons and the table stay disabled; the dialog is closed by envioFinalizado.
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		envio.addEnvioRackListener(this);
		envio.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evtevex.laboratorio.interfaceamento.interfaces.manual.EnvioRackListener#
	 * envioFinalizado()
	 */
	@Override
	public void envioFinalizado() {
		// Runs on the sending thread after setLastRack; ok tells a finished send apart from a
		// cancel, which leaves it unset.
		ok = true;
		setVisible(false);

	}

	/**
	 * Ultima rack que foi utilizada
	 * 
	 * @return a ultima rack utilizada
	 */
	public int getLastRack() {
		// Highest rack number the sending thread reported, or 0 if nothing was sent.
		return lastRack;
	}

	/**
	 * Seta a ultima rack utilizada
	 * 
	 * @param lastRack
	 *            ultima rack utilizada
	 */
	@Override
	public void setLastRack(int lastRack) {
		this.lastRack = lastRack;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean b) {
		ok = b;
	}
}
