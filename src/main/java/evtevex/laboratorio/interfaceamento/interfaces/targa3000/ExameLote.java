/*
 * A modal dialog in which the user builds a batch of unsent exams by typing requisition barcodes.
 * Each code is matched against the exam rows passed in by the caller, and matching rows are cloned
 * into requisicoes, with an optional typed counter. populateTable redraws the grid from that list,
 * either one line per row or one line per space-separated exam. Send closes the dialog only after
 * validarLote passes, while Cancel empties the list, so getRequisicoes, read after setVisible
 * returns, holds either the batch or nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ExameLote extends JDialog implements ActionListener {
	/**
	 * User preference key; its stored "true"/"false" sets the initial state of the per-exam view,
	 * and it is rewritten each time the dialog closes.
	 */
	private static String PARAMETRO_MOSTRAR_INDIVIDUAL = "targa3000.exameLote.MostrarIndividual";
	private ArrayList exames;
	/**
	 * These are column positions in each Object[] row of exames; the same positions are used on
	 * the clones kept in requisicoes and on the pending rows in validarLote.
	 */
	private int indexRequisicao;
	private int indexTubo;
	private int indexNomePaciente;
	private int indexExame;
	private int indexContador;
	private AbstractInterfaceamento equipamento;

	private JPanel panelRoot = new JPanel(new GridBagLayout());
	private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);
	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
	private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);
	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);
	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "C\u00f3digo", "Paciente", "Exame" });
	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
	private JPanel panelButton = new JPanel(new GridBagLayout());
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);
	private JCheckBox checkMostrarIndividual = ComponenteFactory.novoJCheckBox("Mostrar Exames Individualmente", this);
	/**
	 * The chosen rows, each a clone of an exames row; this list is what the caller receives.
	 */
	private ArrayList requisicoes = new ArrayList();

	public ExameLote(JFrame owner, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento) {
		super(owner);
		setPreferredSize(new Dimension(500, 350));
		setTitle("Lote");
		setModal(true);
		setResizable(false);
		setLayout(new BorderLayout());

		this.equipamento = equipamento;

		// Auto-add starts on, so leaving the code field with a valid code adds it without pressing
		// OK.
		checkBoxAdicionarAuto.setSelected(true);
		String sMostrar = ParametrosUsuarios.getValor(PARAMETRO_MOSTRAR_INDIVIDUAL);
		if (!Funcoes.textoVazio(sMostrar) && sMostrar.equalsIgnoreCase("true")) {
			checkMostrarIndividual.setSelected(true);
		}

		tableModel.setColumnSize(new int[] { 90, 0, 80 }, tableRequisicao);

		// panelRoot
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisi\u00e7\u00e3o"), c);

		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		// The counter label and field exist only when the equipment sends with a counter; gridx++
		// then pushes the OK button one column to the right.
		if (equipamento.isContadorEnvio()) {
			c.gridx++;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Contador"), c);
		}

		textRequisicao.setPreferredSize(new Dimension(100, 20));
		textRequisicao.setMinimumSize(new Dimension(100, 20));
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textRequisicao, c);

		textNomePaciente.setPreferredSize(new Dimension(90, 20));
		textNomePaciente.setMinimumSize(new Dimension(90, 20));
		textNomePaciente.setEnabled(false);
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelRoot.add(textNomePaciente, c);

		if (equipamento.isContadorEnvio()) {
			textContador.setPreferredSize(new Dimension(65, 20));
			textContador.setMinimumSize(new Dimension(65, 20));
			c.gridx++;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			panelRoot.add(textContador, c);
		}

		buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelRoot.add(buttonAddRequisicao, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		// Spans four columns so the table covers the requisition, patient, counter and button
		// columns.
		c.gridwidth = 4;
		panelRoot.add(scrollTable, c);

		// panelButton

		GridBagConstraints cb = new GridBagConstraints();
		cb.gridx = 0;
		cb.gridy = 0;
		cb.anchor = GridBagConstraints.WEST;
		cb.weightx = 1;
		panelButton.add(checkBoxAdicionarAuto, cb);

		cb.gridx++;
		panelButton.add(checkMostrarIndividual, cb);

		cb.weightx = 0;
		cb.gridx++;
		panelButton.add(buttonEnviar, cb);

		cb.gridx++;
		panelButton.add(buttonCancelar, cb);

		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0;
		panelRoot.add(panelButton, c);

		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;

		// On focus loss the code is first checked without adding, which fills in the patient name;
		// with auto-add on it is then checked again and added.
		textRequisicao.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				boolean requisicaoOk = validaRequisicao(false);
				if (requisicaoOk && checkBoxAdicionarAuto.isSelected()) {
					addRequisicao();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		tableRequisicao.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected line and redraws the grid. Space loads the line back
				// into the fields, and only in grouped view, because only there does a table row
				// index equal a requisicoes index.
				if (tableRequisicao.getSelectedRowCount() > 0) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						removerRequisicao(tableRequisicao.getSelectedRow());
						populateTable();
					} else if (e.getKeyCode() == KeyEvent.VK_SPACE && !checkMostrarIndividual.isSelected()) {
						editaRequisicao();
					}
				}
			}
		});

		add(panelRoot, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRoot);
		pack();
		setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// Clearing the list before closing makes the caller see an empty batch and send
			// nothing.
			requisicoes.clear();
			fechar();
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			// The dialog stays open when the batch fails validation, so the user can correct the
			// counters.
			if (validarLote()) {
				fechar();
			}
		} else if (e.getSource() == checkMostrarIndividual) {
			populateTable();
		}
	}

	private void fechar() {
		// Saves the view choice for the next dialog; hiding the dialog releases the caller that is
		// blocked in setVisible(true).
		ParametrosUsuarios.setValor(PARAMETRO_MOSTRAR_INDIVIDUAL, (checkMostrarIndividual.isSelected() ? "true" : "false"));
		setVisible(false);
	}

	/**
	 * validaRequisicao(true) does the adding and shows any message; the fields are cleared
	 * whatever the result.
	 */
	private void addRequisicao() {
		validaRequisicao(true);
		populateTable();
		textRequisicao.setText("");
		textNomePaciente.setText("");
		ScreenUtil.requisitarFoco(textRequisicao);
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	/**
	 * Splits the typed code into filial, requisition and an optional tube using the configured
	 * digit counts, then looks for matching exam rows; with adicionaLista false it only fills in
	 * the patient name. It returns true when at least one row matches, even if all of them were
	 * already added, so scanning the same code again shows no error.
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		String requisicao = textRequisicao.getText();
		String tubo = "";
		String filial = "";
		boolean achou = false;
		if (Funcoes.textoVazio(requisicao)) {
			return false;
		}
		// For example, with filial, requisition and tube counts of 2, 6 and 2, "0112345603" gives
		// filial "01", requisition "123456" and tube "03". "01123456" has no tube and matches
		// every tube of that requisition. Any other length is rejected.
		if (requisicao.length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			tubo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		} else if (requisicao.length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
		} else {
			Funcoes.mensagem(this, "Requisi\u00e7\u00e3o inv\u00e1lida!", Funcoes.MENSAGEM_INFORMACAO);
			textRequisicao.setText("");
			textNomePaciente.setText("");
			ScreenUtil.requisitarFoco(textRequisicao);
			return false;
		}

		// A typed counter already used by a chosen row is refused; rows with no counter give null,
		// which never equals the typed text.
		if (equipamento.isContadorEnvio()) {
			if (requisicoes.size() > 0) {
				for (int i = 0; i < requisicoes.size(); i++) {
					Object[] req = (Object[]) requisicoes.get(i);
					String cont = req[indexContador] == null ? null : req[indexContador].toString();
					if (textContador.getText().equalsIgnoreCase(cont)) {
						Funcoes.mensagem(this, "Contador j\u00e1 adicionado!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}

		// Row codes hold the filial followed by the requisition, so the two parts are joined again
		// before comparing.
		String reqNew = filial + requisicao;
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// The row's tube goes through Funcoes.preencheZero with the tube digit count, so it
			// can be compared with the typed tube suffix.
			String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
			if (reqNew.equalsIgnoreCase(req) && (tubo == null || tubo.isEmpty() || 
					tubo.equalsIgnoreCase(tb))) {
				boolean jaAdicionada = false;
				for (int j = 0; j < requisicoes.size(); j++) {
					Object[] reqAdicionada = (Object[]) requisicoes.get(j);
					String reqAdic = reqAdicionada[indexRequisicao].toString();
					String tbAdic = Funcoes.preencheZero(reqAdicionada[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
					// Code and tube pairs that were already chosen are skipped, which prevents
					// duplicates when both focus loss and OK add the same code.
					if (req.equals(reqAdic) && tb.equals(tbAdic)) {
						jaAdicionada = true;
						achou = true;
					}
				}
				if (!jaAdicionada) {
					textNomePaciente.setText(linha[indexNomePaciente].toString());
					if (adicionaLista) {
						// A clone is kept, so setting the counter on it leaves the caller's exames
						// row unchanged.
						Object[] nova = linha.clone();
						if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText())) {
							nova[indexContador] = textContador.getText();
						}
						requisicoes.add(nova);
					}
					achou = true;
				}
			}
		}
		
		if (!achou) {
			Funcoes.mensagem(this, "Requisi\u00e7\u00e3o n\u00e3o encontrada!", Funcoes.MENSAGEM_INFORMACAO);
			textRequisicao.setText("");
			textNomePaciente.setText("");
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		return achou;
	}

	private void populateTable() {
		// The grid is rebuilt from scratch each time, so it always mirrors requisicoes.
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[]) requisicoes.get(i);
			if (!checkMostrarIndividual.isSelected()) {
				String[] line = new String[3];
				line[0] = o[indexRequisicao].toString();
				line[1] = o[indexNomePaciente].toString();
				line[2] = o[indexExame].toString();
				tableModel.addLine(line);
			} else {
				// In the per-exam view the exam cell is split on spaces; for example, "GLI URE"
				// gives two lines with the same code and patient.
				String[] exames = o[indexExame].toString().split(" ");
				for (String e : exames) {
					String[] line = new String[3];
					line[0] = o[indexRequisicao].toString();
					line[1] = o[indexNomePaciente].toString();
					line[2] = e;
					tableModel.addLine(line);
				}
			}

			// Scrolls to and selects the newest line after each requisition, so the last one added
			// ends up highlighted.
			tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect((tableModel.getRowCount() - 1), 0, false));
			tableRequisicao.setRowSelectionInterval((tableModel.getRowCount() - 1), (tableModel.getRowCount() - 1));
		}

		tableRequisicao.setModel(tableModel);
	}

	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	private boolean validarLote() {
		((AbaDefaultPendentes) equipamento.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) equipamento.examesPendentes).getExames();

		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			// Requisition, tube and counter cells must hold numeric text, since Integer.parseInt
			// is applied to each of them here.
			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int tubo = Integer.parseInt(req[indexTubo].toString());
			int row = validaExisteExame(requisicao, tubo);
			// Se exame não esta na lista de não enviados, já deve ter sido enviado anteriormente.
			if (row >= 0) {
				// A chosen counter that any pending exam already uses blocks the whole batch, and
				// the message names that counter.
				if (req[indexContador] != null) {
					int contador = Integer.parseInt(req[indexContador].toString());
					if (validaExisteExamePendente(contador, pendentes)) {
						Funcoes.mensagem(this, "O contador " + contador + " j\u00e1 esta cadastrado\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Compares by numeric value, so "0012" and "12" match; it returns the first matching row
	 * index, or -1 if none matches.
	 */
	private int validaExisteExame(int requisicao, int tubo) {
		for (int i = 0; i < exames.size(); i++) {
			Object[] exame = (Object[]) exames.get(i);
			int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());
			int tuboExame = Integer.parseInt(exame[indexTubo].toString());
			if (requisicao == requisicaoExame && tubo == tuboExame) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Reads each pending row at the same indexContador position used for this dialog's rows and
	 * compares the values as integers.
	 */
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
			int contadorExame = Integer.parseInt(pendente[indexContador].toString());
			if (contador == contadorExame) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Copies the selected requisition, patient and counter into the input fields and moves focus
	 * to the counter field; the stored row itself is not changed here.
	 */
	private void editaRequisicao() {
		if (equipamento.isContadorEnvio() && !checkMostrarIndividual.isSelected()) {
			int row = tableRequisicao.getSelectedRow();
			Object[] req = (Object[]) requisicoes.get(row);
			textRequisicao.setText(req[indexRequisicao].toString());
			textNomePaciente.setText(req[indexNomePaciente].toString());
			textContador.setText(req[indexContador].toString());
			textContador.grabFocus();
		}
	}

	/**
	 * In grouped view a table row is a requisicoes index. In the per-exam view the row's code and
	 * exam name are used instead, and that exam is removed from each chosen row with that code.
	 */
	private void removerRequisicao(int row) {
		if (!checkMostrarIndividual.isSelected()) {
			requisicoes.remove(row);
		} else {
			String requisicao = tableRequisicao.getValueAt(row, 0).toString();

			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String reqCodigo = req[indexRequisicao].toString();
				if (requisicao.equals(reqCodigo)) {
					String[] exames = req[indexExame].toString().split(" ");
					if (exames.length == 1 && exames[0].equals(tableRequisicao.getValueAt(row, 2).toString())) {
						requisicoes.remove(i);
					} else {
						String exameRemover = tableRequisicao.getValueAt(row, 2).toString();
						StringBuilder exas = new StringBuilder();
						for (String e : exames) {
							if (!e.equals(exameRemover)) {
								exas.append(e).append(" ");
							}
						}

						// A row left with no exams is dropped; otherwise its exam cell is
						// rewritten, so removing "URE" from "GLI URE" leaves "GLI".
						if (exas.toString().trim().length() == 0) {
							requisicoes.remove(i);
						} else {
							req[indexExame] = exas.toString().trim();
						}
					}
				}
			}
		}
	}

}
