/*
 * Modal dialog that builds a batch of exam rows, taken from the exames list, by requisition or
 * tube code; the chosen rows collect in requisicoes and the caller reads them through
 * getRequisicoes after the dialog closes. Each row is an Object[] whose columns are found through
 * the index fields given to the constructor. Typing a code and pressing Ok, or leaving the field
 * with auto-add checked, runs validaRequisicao and then populateTable. Enviar closes only if
 * validarLote accepts the counters; Cancelar empties the list before closing.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.ParametrosGerais;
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
	 * Source rows searched by validaRequisicao and validaExisteExame; this class never adds to or
	 * removes from this list.
	 */
	private ArrayList exames;
	private int indexRequisicao;
	private int indexTubo;
	private int indexNomePaciente;
	private int indexExame;
	/**
	 * The same column index is used for the exames rows, the selected rows and the pending rows
	 * read in validarLote.
	 */
	private int indexContador;
	
	private AbstractInterfaceamento equipamento;
	
	private JPanel panelRoot = new JPanel(new GridBagLayout());
	
	private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);
	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
	private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);
	
	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok",
			'o', this);
	
	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame" });
	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
	
	private JPanel panelButton = new JPanel(new GridBagLayout());
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar",
			'e', this);
	
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	
	private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);
	
	/**
	 * Cloned rows chosen by the user, in the same order as the table rows; cleared on cancel, so
	 * the caller then gets an empty list.
	 */
	private ArrayList requisicoes = new ArrayList();
	
	
	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento) {
		super(parent);
		setPreferredSize(new Dimension(500,350));
		setTitle("Lote");
		setModal(true);
		setResizable(false);
		setLayout(new BorderLayout());
		
		this.equipamento = equipamento;
		
		checkBoxAdicionarAuto.setSelected(true);
		
		tableModel.setColumnSize(new int[] { 90, 0, 80 }, tableRequisicao);
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0; c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisição"), c);
		
		c.gridx++; c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);
		
		// The counter column is only built when the equipment sends counters, which shifts the Ok
		// button one column to the right.
		if (equipamento.isContadorEnvio()) {
			c.gridx++; c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			panelRoot.add(new JLabel("Contador"), c);
		}
		
		textRequisicao.setPreferredSize(new Dimension(100,20));
		textRequisicao.setMinimumSize(new Dimension(100,20));
		
		c.gridx = 0; c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
		panelRoot.add(textRequisicao, c);
		
		textNomePaciente.setPreferredSize(new Dimension(90,20));
		textNomePaciente.setMinimumSize(new Dimension(90,20));
		
		textNomePaciente.setEnabled(false);
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		
		c.gridx++; c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0d;
		panelRoot.add(textNomePaciente, c);
		
		if (equipamento.isContadorEnvio()) {
			textContador.setPreferredSize(new Dimension(65,20));
			textContador.setMinimumSize(new Dimension(65,20));
			
			c.gridx++; c.gridy = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = 0.0d;
			panelRoot.add(textContador, c);
		}
		
		buttonAddRequisicao.setPreferredSize(new Dimension(40,20));
		buttonAddRequisicao.setMinimumSize(new Dimension(40,20));
		
		c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0d;
		panelRoot.add(buttonAddRequisicao, c);
		
		c.gridx = 0; c.gridy = 2;
			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1.0d;
			// Spans the requisition, patient, counter and button columns.
			c.gridwidth = 4;
		panelRoot.add(scrollTable, c);
		
		GridBagConstraints cb = new GridBagConstraints();
		cb.gridx = 0; cb.gridy = 0;
			cb.anchor = GridBagConstraints.WEST;
			cb.weightx = 1.0d;
		panelButton.add(checkBoxAdicionarAuto, cb);
		
		cb.weightx = 0.0d;
		cb.gridx++;
		panelButton.add(buttonEnviar, cb);
		cb.gridx++;
		panelButton.add(buttonCancelar, cb);
		
		c.gridx = 0; c.gridy = 3;
			c.weighty = 0.0d;
		panelRoot.add(panelButton, c);
		
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;
		
		
		
		// Leaving the field first checks the code without adding it; only a match with auto-add
		// checked goes on to addRequisicao, which validates again and adds.
		textRequisicao.addFocusListener(new FocusListener(){
			public void focusLost(FocusEvent e) {
				boolean requisicaoOk = validaRequisicao(false);
				if (requisicaoOk && checkBoxAdicionarAuto.isSelected()) {
					addRequisicao();
				}
			}
			public void focusGained(FocusEvent e) {
			}
		});
		
		tableRequisicao.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						// Removing by the selected row index works because populateTable keeps
						// table rows in requisicoes order.
						requisicoes.remove(tableRequisicao.getSelectedRow());
						populateTable();
					} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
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

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			setVisible(false);
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			if (validarLote())
				setVisible(false);
		}
	}

	/**
	 * Clears the fields and returns focus to the requisition field whether or not a row was added,
	 * so the next code can be scanned at once.
	 */
	private void addRequisicao() {
		validaRequisicao(true);
		populateTable();
		textRequisicao.setText("");
		textNomePaciente.setText("");
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	/**
	 * Splits the typed code by the digit counts in ParametrosGerais. For example, with 2 branch, 6
	 * requisition and 2 tube digits, "0112345603" gives branch "01", requisition "123456" and tube
	 * "03". An 8-digit code has no tube and matches every tube of that requisition. Returns
	 * whether any row matched, whether new or already in the list, and adds rows only when
	 * adicionaLista is true.
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		String requisicao = textRequisicao.getText();
		String tubo = "";
		String filial = "";
		boolean achou = false;
		if (Funcoes.textoVazio(requisicao))
			return false;
		if (requisicao.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			tubo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		} else if (requisicao.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
		} else {
			Funcoes.mensagem(this, "Requisição inválida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		
		// Rejects a counter typed in the counter field that an added row already has; rows with a
		// null counter never match.
		if (equipamento.isContadorEnvio() && requisicoes.size() > 0) {
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String cont = req[indexContador] == null ? null : req[indexContador].toString();
				if (textContador.getText().equalsIgnoreCase(cont)) {
					Funcoes.mensagem(this, "Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}
		
		// The requisition column of exames is compared with branch plus requisition, so it must
		// hold both together.
		String reqNew = filial + requisicao;
		
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// The tube column goes through Funcoes.preencheZero to the tube digit count before it
			// is compared with the typed tube suffix.
			String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
			if (reqNew.equalsIgnoreCase(req)) {
				// With an empty tube, each tube of the requisition passes this test, so one call
				// can add several rows.
				if (tubo == null || tubo.isEmpty() || tubo.equalsIgnoreCase(tb)) {
					boolean jaAdicionada = false;
					// A row already in the list still counts as found, which avoids the "not
					// found" message, but it is not added twice.
					for (int j = 0; j < requisicoes.size(); j++) {
						Object[] reqAdicionada = (Object[]) requisicoes.get(j);
						String reqAdic = reqAdicionada[indexRequisicao].toString();
						String tbAdic = Funcoes.preencheZero(reqAdicionada[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
						if (req.equals(reqAdic) && tb.equals(tbAdic)) {
							jaAdicionada = true;
							achou = true;
						}
					}
					if (!jaAdicionada) {
						textNomePaciente.setText(linha[indexNomePaciente].toString());
						if (adicionaLista) {
							// The counter is written to the copy, so the caller's exames array is
							// not changed by this assignment.
							Object[] nova = linha.clone();
							if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
								nova[indexContador] = textContador.getText();
							requisicoes.add(nova);
						}
						achou = true;
					}
				}
			}
		}
		
		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}
		
		return achou;
	}
	
	/**
	 * Rebuilds the whole table from requisicoes each time, which keeps the row indexes that the
	 * Delete and Space keys use aligned with the list.
	 */
	private void populateTable() {
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[]) requisicoes.get(i);
			String[] line = new String[3];
			line[0] = o[indexRequisicao].toString();
			line[1] = o[indexNomePaciente].toString();
			line[2] = o[indexExame].toString();
			tableModel.addLine(line);
		}
		tableRequisicao.setModel(tableModel);
	}
	
	/**
	 * Returns the live list itself, not a copy.
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	/**
	 * Reloads the pending tab first so the check sees current data. Each selected row found in
	 * exames that has a counter is compared with every pending row, and the first clash shows a
	 * message and keeps the dialog open. Requisition, tube and counter values go through
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	private boolean validarLote() {
		((AbaDefaultPendentes) equipamento.examesPendentes).reloadExames();
		ArrayList pendentes = ((AbaDefaultPendentes) equipamento.examesPendentes).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			int requisicao = Integer.parseInt(req[indexRequisicao].toString());
			int tubo = Integer.parseInt(req[indexTubo].toString());
			int row = validaExisteExame(requisicao, tubo);
			if (row >= 0) {
				if (req[indexContador] != null) {
					int contador = Integer.parseInt(req[indexContador].toString());
					if (validaExisteExamePendente(contador, pendentes)) {
						Funcoes.mensagem(this, "O contador " + contador + " já esta cadastrado\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares numerically, so "0012" and "12" match; returns the first matching index or -1.
	 */
	private int validaExisteExame(int requisicao, int tubo) {
		for (int i = 0; i < exames.size(); i++) {
			Object[] exame = (Object[]) exames.get(i);
			int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());
			int tuboExame = Integer.parseInt(exame[indexTubo].toString());
			if (requisicao == requisicaoExame && tubo == tuboExame)
				return i;
		}
		return -1;
	}
	
	/**
	 * True as soon as one pending row has the same counter.
	 */
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
			int contadorExame = Integer.parseInt(pendente[indexContador].toString());
			if (contador == contadorExame)
				return true;
		}
		return false;
	}
	
	/**
	 * Works only when counters are sent: it loads the selected row into the fields and moves focus
	 * to the counter so it can be changed; the row stays in the list.
	 */
	private void editaRequisicao() {
		if (equipamento.isContadorEnvio()) {
			int row = tableRequisicao.getSelectedRow();
			Object[] req = (Object[]) requisicoes.get(row);
			textRequisicao.setText(req[indexRequisicao].toString());
			textNomePaciente.setText(req[indexNomePaciente].toString());
			textContador.setText(req[indexContador].toString());
			textContador.grabFocus();
		}
	}
}
