/*
 * A modal dialog in which the user builds a batch of requests to send, picked from the given
 * exames rows, and sees them in a table. Typing a code and leaving the field, or pressing OK, runs
 * validaRequisicao. It splits the code into filial, request and tube, rejects a repeated counter,
 * and copies the matching rows into requisicoes. populateTable then redraws the table from that
 * list. Every row is an Object[] read through the index fields passed to the constructor. Because
 * the dialog is modal, a caller that shows it gets control back only after fechar hides it, and
 * can then read getRequisicoes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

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
	 * User parameter key for the "show individually" checkbox. The constructor reads it and fechar
	 * writes it back as "true" or "false".
	 */
	private static String PARAMETRO_MOSTRAR_INDIVIDUAL = "targa3000.exameLote.MostrarIndividual";
	
	/**
	 * Source rows, each an Object[]. The index fields below give column positions in these rows,
	 * in the rows of requisicoes, and, for indexContador, in the pending rows too.
	 */
	private ArrayList exames;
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
	
	private ModeloGridTable tableModel = new ModeloGridTable(new String[]{"Código", "Paciente", "Exame"});
	private JTable tableRequisicao = new JTable(tableModel);
	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
	
	private JPanel panelButton = new JPanel(new GridBagLayout());
	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	
	private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);
	private JCheckBox checkMostrarIndividual = ComponenteFactory.novoJCheckBox("Mostrar Exames Individualmente", this);
	
	/**
	 * Clones of the matched exames rows, possibly with the counter column overwritten. The table
	 * is always rebuilt from this list, and Cancelar empties it.
	 */
	private ArrayList requisicoes = new ArrayList();
	
	
	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador, 
			AbstractInterfaceamento equipamento) {
		super(parent);
		this.setPreferredSize(new Dimension(500, 350));
		
		this.setTitle("Lote");
		this.setModal(true);
		this.setResizable(false);
		this.setLayout(new BorderLayout());
		
		this.equipamento = equipamento;
		
		checkBoxAdicionarAuto.setSelected(true);

		String sMostrar = ParametrosUsuarios.getValor(PARAMETRO_MOSTRAR_INDIVIDUAL);
		// Only the text "true", in any case, checks the box; an empty or missing value leaves it
		// unchecked.
		if(!Funcoes.textoVazio(sMostrar) && sMostrar.equalsIgnoreCase("true"))
			checkMostrarIndividual.setSelected(true);

		
		tableModel.setColumnSize(new int[]{90, 0, 80}, tableRequisicao);

		
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisição"), c);
		
		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Paciente"), c);

		// The counter label and field exist only when the equipment uses send counters. Because
		// columns advance with gridx++, the OK button lands in column 3 with a counter and in
		// column 2 without one.
		if(equipamento.isContadorEnvio()){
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
		
		// Display-only: validaRequisicao fills it with the patient of the last new match.
		textNomePaciente.setEnabled(false);
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelRoot.add(textNomePaciente, c);

		
		if(equipamento.isContadorEnvio()){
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
		// Spans all four header columns so the table takes the full width; weighty 1 gives it all
		// the extra height.
		c.gridwidth= 4;
		panelRoot.add(scrollTable, c);

		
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

		// c still carries fill BOTH and gridwidth 4 from the table, so the button panel spans the
		// full width. weighty is reset so that the panel does not compete with the table for
		// height.
		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0;
		panelRoot.add(panelButton, c);


		//Casdastra a lista total de requisições
		this.exames = exames;
		//Adiciona os indices para de tratar as listas
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;

		
		// Validates without adding (false) only to show the patient name or an error. With
		// auto-add on, addRequisicao validates again with true, so the lookup runs twice.
		textRequisicao.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				boolean requisicaoOk = validaRequisicao(false);
				
				if (requisicaoOk && checkBoxAdicionarAuto.isSelected())
					addRequisicao();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		
		// Delete and Space act only when a row is selected. Space edits only in grouped view,
		// where a table row index equals its index in requisicoes.
		tableRequisicao.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (tableRequisicao.getSelectedRowCount() > 0) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						
						removerRequisicao(tableRequisicao.getSelectedRow());
						populateTable();
					} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
						if (!checkMostrarIndividual.isSelected()) 						
							editaRequisicao();
					}
				}
			}
		});
		
		
		this.add(panelRoot, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRoot);
		this.pack();
		this.setLocationRelativeTo(null);
	}
	
	

	/**
	 * Cancelar clears the list before closing, so the caller reads an empty batch. Enviar closes
	 * only if validarLote passes; otherwise the dialog stays open with the list intact.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			fechar();
		} else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		} else if (e.getSource() == buttonEnviar) {
			if (validarLote())
				fechar();
		} else if (e.getSource() == checkMostrarIndividual) {
			populateTable();
		}
	}
	
	private void fechar() {		
		ParametrosUsuarios.setValor(PARAMETRO_MOSTRAR_INDIVIDUAL, checkMostrarIndividual.isSelected() ? "true" : "false");
		setVisible(false);
	}
	
	
	/**
	 * adiciona requisiçõe à lista
	 */
	private void addRequisicao() {
		// The result is ignored: on failure validaRequisicao has already shown its message, and
		// the fields are cleared and the table redrawn either way.
		validaRequisicao(true);
		populateTable();

		textRequisicao.setText("");
		textNomePaciente.setText("");
		ScreenUtil.requisitarFoco(textRequisicao);
		ScreenUtil.requisitarFoco(textRequisicao);
	}
	
	/**
	 * Valida a requisição se existe ou não.
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		// Parses the code by the configured digit counts. For example, with 2 filial, 6 request
		// and 2 tube digits, "0112345603" gives filial "01", request "123456" and tube "03".
		// "01123456" (8 digits) has no tube and so matches every tube of that request. Any other
		// length is rejected.
		String requisicao = textRequisicao.getText();
		String tubo = "";
		String filial = "";
		boolean achou = false;
		
		if (Funcoes.textoVazio(requisicao))
			return false;

		
		if(requisicao.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			tubo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		} else if(requisicao.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
			filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
		} else {
			Funcoes.mensagem(this, "Requisição inválida!", Funcoes.MENSAGEM_INFORMACAO);
			textRequisicao.setText("");
			textNomePaciente.setText("");
			ScreenUtil.requisitarFoco(textRequisicao);
			return false;
		}

		
		// Runs before the lookup and compares the counter field with each added row's counter. A
		// counter already used therefore blocks even a different request, while a row with a null
		// counter never matches.
		if(equipamento.isContadorEnvio() && requisicoes.size() > 0){
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String cont = req[this.indexContador] == null ? null : req[this.indexContador].toString();

				if(textContador.getText().equalsIgnoreCase(cont)){
					Funcoes.mensagem(this, "Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
			}
		}

		
		// A row matches when filial plus request equals its request column, ignoring case, and
		// either no tube was typed or the tube equals the row's tube passed through preencheZero
		// to the tube digit count. Several tubes can match one code.
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[this.indexRequisicao].toString();
			String tb = Funcoes.preencheZero(linha[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
			
			if (filial.concat(requisicao).equalsIgnoreCase(req) && (tubo == null || tubo.isEmpty() || tubo.equalsIgnoreCase(tb))) {
				boolean jaAdicionada = false;
				
				// The already-added test compares the request exactly and the padded tube. A
				// duplicate still sets achou, so no "not found" message appears and true is
				// returned, but nothing is added.
				for (int j = 0; j < requisicoes.size(); j++) {
					Object[] reqAdicionada = (Object[]) requisicoes.get(j);
					String reqAdic = reqAdicionada[this.indexRequisicao].toString();
					String tbAdic = Funcoes.preencheZero(reqAdicionada[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());

					if (req.equals(reqAdic) && tb.equals(tbAdic)) {
						jaAdicionada = true;
						achou = true;
					}
				}
				
				if (!jaAdicionada) {
					textNomePaciente.setText(linha[this.indexNomePaciente].toString());
					
					if(adicionaLista){
						 // The copy keeps the counter overwrite out of the shared exames row.
						 // clone copies only the array, so the cell objects are shared.
						 Object[] nova = linha.clone();
						 if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
							 nova[this.indexContador] = textContador.getText();
						 requisicoes.add(nova);
					}
					
					achou = true;
				}
			}
			
		}
		
		if (!achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
			textRequisicao.setText("");
			textNomePaciente.setText("");
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		
		// True if at least one row matched, whether newly added or already in the list.
		return achou;
	}

	/**
	 * Popula a tabela de acordo com a configuração selecionada na tela.
	 */
	@SuppressWarnings("unchecked")
	private void populateTable() {
		// Empties the model first, so the table always mirrors requisicoes exactly.
		while(tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}
		
		
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[])requisicoes.get(i);
			
			// Grouped view gives one line per row. Individual view splits the exam column on
			// single spaces, one line per token: "GLI URE" becomes two lines with the same code
			// and patient.
			if (!checkMostrarIndividual.isSelected()) {
				String[] line = new String[3];
				line[0] = o[this.indexRequisicao].toString();
				line[1] = o[this.indexNomePaciente].toString();
				line[2] = o[this.indexExame].toString();
				tableModel.addLine(line);
				
			} else {
				String[] exames = o[this.indexExame].toString().split(" ");
				for (String e : exames) {
					String[] line = new String[3];
					line[0] = o[this.indexRequisicao].toString();
					line[1] = o[this.indexNomePaciente].toString();
					line[2] = e;
					tableModel.addLine(line);
				}
			}

			// Runs after each row, so when the loop ends the last table line is scrolled into view
			// and selected.
			tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect(tableModel.getRowCount() - 1, 0, false));
			tableRequisicao.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
		}
				
		tableRequisicao.setModel(tableModel);
	}
	
	
	/**
	 * Returns the live list, not a copy; Cancelar leaves it empty.
	 */
	public ArrayList getRequisicoes() {
		return requisicoes;
	}
	
	
	/**
	 * Valida os exames e contadores a ser enviados
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean validarLote(){
		//Atualiza a lista de exames pendentes para validar contador já utilizado
		((AbaDefaultPendentes)this.equipamento.examesPendentes).reloadExames();
		// The cast needs examesPendentes to be an AbaDefaultPendentes, or a ClassCastException is
		// thrown.
		ArrayList pendentes = ((AbaDefaultPendentes)this.equipamento.examesPendentes).getExames();
		
		
		for(int i = 0 ; i < this.requisicoes.size(); i++){
			Object[] req = (Object[]) requisicoes.get(i);
			// Request and tube are parsed as int, so "003" and "3" compare equal; non-numeric text
			// throws NumberFormatException.
			int requisicao = Integer.parseInt(req[this.indexRequisicao].toString());
			int tubo = Integer.parseInt(req[this.indexTubo].toString());
			
			//Valida a existencia do exame na lista
			int row = validaExisteExame(requisicao, tubo);
			// Rows not found in exames, and rows without a counter, are skipped without a message.
			// The first counter that is still pending stops the check and returns false.
			if(row >= 0)
				if(req[this.indexContador] != null){
					int contador = Integer.parseInt(req[this.indexContador].toString());
					
					//Valida se o contador já foi utilizado
					if(validaExisteExamePendente(contador, pendentes)){
						Funcoes.mensagem(this, "O contador " + contador + " já esta cadastrado\n"
								+ "para exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
		}
		return true;
	}
	

	/**
	 * Valida a existencia do exame antes do envios de lotes.
	 * @param requisicao
	 * @param tubo
	 * @return
	 */
	private int validaExisteExame(int requisicao, int tubo){
		// A linear scan that returns the index of the first exames row whose numeric request and
		// tube both match, or -1.
		for(int i = 0 ; i < this.exames.size() ; i++){
			Object [] exame = (Object[]) exames.get(i);
			int requisicaoExame = Integer.parseInt(exame[this.indexRequisicao].toString());
			int tuboExame = Integer.parseInt(exame[this.indexTubo].toString());
			
			if(requisicao == requisicaoExame && tubo == tuboExame)
				return i;
		}		
		return -1;
	}
	
	/**
	 * Valida se o contador já foi utilizado para que não exista contadores duplicados.
	 * @param contador
	 * @param pendentes
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes){
		// Each pending row must hold a numeric counter at indexContador, the same column position
		// used for requisicoes.
		for(int i = 0 ; i < pendentes.size() ; i++){
			Object[] pendente = (Object[]) pendentes.get(i);
			int contadorExame = Integer.parseInt(pendente[this.indexContador].toString());
			if(contador == contadorExame)
				return true;
		}
		return false;
	}
	
	
	private void editaRequisicao() {
		// Limited to grouped view with counters, where the selected table row is the same index in
		// requisicoes. It only loads the values into the fields and removes nothing.
		if (equipamento.isContadorEnvio() && !checkMostrarIndividual.isSelected()) {
			int row = tableRequisicao.getSelectedRow();
			Object[] req = (Object[]) requisicoes.get(row);

			textRequisicao.setText(req[this.indexRequisicao].toString());
			textNomePaciente.setText(req[this.indexNomePaciente].toString());
			textContador.setText(req[this.indexContador].toString());

			textContador.grabFocus();
		}
	}
	
	private void removerRequisicao(int row) {		
		// In grouped view the table row maps directly to a list entry. In individual view the code
		// is read from table column 0 and the exam from column 2, and that exam is dropped from
		// every entry with the same code.
		if (!checkMostrarIndividual.isSelected()) {
			requisicoes.remove(row);
		} else {
			String requisicao = tableRequisicao.getValueAt(row, 0).toString();
			
			for (int i = 0;	i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String reqCodigo = req[this.indexRequisicao].toString();
				
				if (requisicao.equals(reqCodigo)) {
					String[] exames = req[this.indexExame].toString().split(" ");
					
					// Drops the whole entry when its only exam is the one shown; otherwise it
					// rebuilds the space-separated list without that exam, so "GLI URE" minus
					// "URE" becomes "GLI".
					if (exames.length == 1 && exames[0].equals(tableRequisicao.getValueAt(row, 2).toString())) {
						requisicoes.remove(i);
					} else {
						String exameRemover = tableRequisicao.getValueAt(row, 2).toString();
						StringBuilder exas = new StringBuilder();						
						for (String e : exames) {
							if (!e.equals(exameRemover))
								exas.append(e + " ");
						}
						
						// If no exam is left after filtering, the entry itself is removed.
						if (exas.toString().trim().length() == 0) {
							requisicoes.remove(i);
						} else {
							// Edits the cloned row in place, so the shared exames row is
							// untouched.
							req[this.indexExame] = exas.toString().trim();
						}
						
					}
				}
			}
		}
	}
	
}
