/*
 * A modal dialog for building a batch of branch/request entries, each tied to a rack, and handing
 * that batch to a background send. When focus leaves the request field, loadExamesRequisicao fills
 * the exam combo and patient name from the rows in exames whose joined branch+request code
 * matches. Ok runs validaRequisicao, which appends one entry per exam code to requisicoes, and
 * populateTable then redraws the table from that list. Enviar runs validarLote against the pending
 * tab unless reenvio is set, then passes the same list to ThreadEnvio, whose envioFinalizado
 * callback hides the dialog. Cancelar empties the list before hiding, so getRequisicoes then
 * returns an empty list.
 */
package evtevex.laboratorio.interfaceamento.util;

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

public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

	private AbstractInterfaceamento equip;

	private JPanel panelRoot = new JPanel(new GridBagLayout());

	/**
	 * Source rows, each an Object[] read only through the index fields below; they fill the combo,
	 * validate new entries and confirm codes in validarLote.
	 */
	private ArrayList exames;

	private int indexRequisicao;

	private int indexNomePaciente;

	private int indexExame;

	private int indexRack;

	private int indexTubo;

	private boolean reenvio;

	private PanelAbaAbstrata aba;

	private TTextField textFilial = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial(), 1);

	private TTextField textRequisicao = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboRequisicao(), 1);

	private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);

	private TTextField textRack = ComponenteFactory.novoTTextField(6, 3);

	private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);

	private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o', this);

	private ModeloGridTable tableModel = new ModeloGridTable(new String[] { "Código", "Paciente", "Exame", "Rack" , "Tubo" });

	private JTable tableRequisicao = new JTable(tableModel);

	private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

	private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

	/**
	 * Entries queued for sending, each an Object[5] of code, patient, single exam, rack and tube
	 * in that fixed order. The table is rebuilt from it row for row, and the same list object is
	 * given to ThreadEnvio, which removes every entry while sending.
	 */
	private ArrayList requisicoes = new ArrayList();

	public RequisicaoRack(final JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, boolean reenvio, PanelAbaAbstrata aba) {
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
		// The window's close button does nothing, so the dialog is hidden only through Cancelar or
		// envioFinalizado.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		configTela();
	}

	private void configTela() {
		setPreferredSize(new Dimension(550, 350));
		setTitle("Rack");
		// Because the dialog is modal, a setVisible(true) call blocks until one of those paths
		// hides it, and getRequisicoes can be read afterwards.
		setModal(true);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		tableModel.setColumnSize(new int[] { 100, 0, 80, 50 , 1}, tableRequisicao);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Filial"), c);
		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Requisição"), c);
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
		c.gridx++;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelRoot.add(new JLabel("Rack"), c);
		textFilial.setPreferredSize(new Dimension(50, 20));
		textFilial.setMinimumSize(new Dimension(50, 20));
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textFilial, c);
		textRequisicao.setPreferredSize(new Dimension(100, 20));
		textRequisicao.setMinimumSize(new Dimension(100, 20));
		c.gridx++;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		panelRoot.add(textRequisicao, c);
		textNomePaciente.setPreferredSize(new Dimension(90, 20));
		textNomePaciente.setMinimumSize(new Dimension(90, 20));
		// The patient name is filled only by loadExamesRequisicao, so the field is read-only and
		// cannot take focus.
		textNomePaciente.setEditable(false);
		textNomePaciente.setFocusable(false);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Only the patient column has horizontal weight, so any extra dialog width goes to that
		// column.
		c.weightx = 1;
		panelRoot.add(textNomePaciente, c);
		comboExames.setPreferredSize(new Dimension(100, 20));
		comboExames.setMinimumSize(new Dimension(100, 20));
		c.gridx++;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelRoot.add(comboExames, c);
		textRack.setPreferredSize(new Dimension(65, 20));
		textRack.setMinimumSize(new Dimension(65, 20));
		c.gridx++;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelRoot.add(textRack, c);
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
		// The table spans all six input columns (five fields plus the Ok button).
		c.gridwidth = 6;
		panelRoot.add(scrollTable, c);
		panelButton.add(buttonEnviar);
		panelButton.add(buttonCancelar);
		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0;
		panelRoot.add(panelButton, c);
		// Leaving the request field reloads the combo, so the exams are ready before Ok is
		// pressed.
		textRequisicao.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				loadExamesRequisicao();
			}
			public void focusGained(FocusEvent e) {
			}
		});
		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// tecla Delete remove a linha selecionada
				if (tableRequisicao.getSelectedRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					// The selected table row index can be used on requisicoes because
					// populateTable adds the rows in list order.
					requisicoes.remove(tableRequisicao.getSelectedRow());
					populateTable();
				}
			}
		});
		getContentPane().add(panelRoot, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRoot);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Shows SolicitarRack pre-filled with the rack in column 3 of the given row and writes the
	 * answer back into that table cell. A blank answer, which Cancelar returns, leaves the cell
	 * unchanged.
	 */
	private void alteraRack(int linha) {
		String rack = (String) tableRequisicao.getValueAt(linha, 3);
		SolicitarRack tela = new SolicitarRack();
		tela.setRack(rack);
		tela.setVisible(true);
		rack = tela.getRack();
		if ( !Funcoes.textoVazio(rack)) {
			tableRequisicao.setValueAt(rack, linha, 3);
		}
	}

	/**
	 * Requires branch and request to be filled, rejects duplicates already queued, and looks up
	 * the joined code together with the selected exam in exames. It appends rows only when
	 * adicionaLista is true. It shows a message and returns false on each failure.
	 */
	private boolean validaRequisicao(boolean adicionaLista) {
		String requisicao = textRequisicao.getText();
		String filial = textFilial.getText();
		boolean achou = false;
		if (Funcoes.textoVazio(filial)) {
			Funcoes.mensagem(this, "Filial não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		else if (Funcoes.textoVazio(requisicao)) {
			Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		if (requisicoes.size() > 0) {
			for (int i = 0; i < requisicoes.size(); i++) {
				Object[] req = (Object[]) requisicoes.get(i);
				String rack = req[3].toString();
				String exame = req[2].toString();
				// A rack may be used once per batch, compared without regard to case.
				if (textRack.getText().equalsIgnoreCase(rack)) {
					Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
				else {
					String rq = StringUtil.preencheString(textFilial.getText(), ParametrosGerais.getDigitosTuboFilial(), '0', 1);
					rq += StringUtil.preencheString(textRequisicao.getText(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
					String examesCombo = String.valueOf(comboExames.getSelectedItem());
					// The selected exam text is searched for the stored single exam as a
					// substring, so a combo item "GLI URE" is rejected when "GLI" is already
					// queued under the same code.
					if (req[0].toString().equalsIgnoreCase(rq) && examesCombo.indexOf(exame) >= 0) {
						Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		// The branch and the request are each passed through preencheString with '0' and their
		// configured digit counts, then concatenated. This matches how loadExamesRequisicao builds
		// the code.
		filial = StringUtil.preencheString(filial, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
		requisicao = filial + StringUtil.preencheString(requisicao, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			// The combo item must equal the exam column exactly. A request with several exam rows
			// therefore matches only the one that was selected.
			if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[indexExame])) {
				if (adicionaLista) {
					String exaReq = linha[indexExame].toString();
					// A space-separated exam value is split into separate entries, e.g. "GLI URE"
					// becomes two rows that share code, patient, rack and tube.
					String[] exas = exaReq.split(" ");
					for( String s : exas ) {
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
		if ( !achou) {
			Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
		}
		return achou;
	}

	/**
	 * Rebuilds the combo from every exames row whose code matches the typed branch and request.
	 * The combo is cleared first, so exams from a previous request never remain.
	 */
	private void loadExamesRequisicao() {
		String filial = textFilial.getText();
		String requisicao = textRequisicao.getText();
		filial = StringUtil.preencheString(filial, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
		requisicao = filial + StringUtil.preencheString(requisicao, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
		comboExames.removeAllItems();
		for (int i = 0; i < exames.size(); i++) {
			Object[] linha = (Object[]) exames.get(i);
			String req = linha[indexRequisicao].toString();
			if (req.equalsIgnoreCase(requisicao)) {
				comboExames.addItem(linha[indexExame]);
				// When several rows match, the name from the last one is kept.
				textNomePaciente.setText(linha[indexNomePaciente].toString());
			}
		}
		// An empty combo is disabled, so a code with no exams cannot be confirmed.
		comboExames.setEnabled(comboExames.getItemCount() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			// The list is cleared before hiding, so a caller reading getRequisicoes sees nothing
			// to send.
			requisicoes.clear();
			setVisible(false);
		}
		else if (e.getSource() == buttonAddRequisicao) {
			addRequisicao();
		}
		else if (e.getSource() == buttonEnviar) {
			// A resend skips the pending-rack check and sends directly.
			if (reenvio || validarLote()) {
				enviar();
			}
		}
	}

	private void addRequisicao() {
		// This first pass only validates and adds nothing, so a missing or non-numeric rack can
		// still abort before any row is queued.
		if (validaRequisicao(false)) {
			if (Funcoes.textoVazio(textRack.getText())) {
				Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
				return;
			}
			// The rack must be numeric, and is read before any row is added. The field is advanced
			// by one for the next entry, e.g. 12 becomes 13.
			int rack = Integer.parseInt(textRack.getText()) + 1;
			// The second pass repeats the checks against an unchanged list and now appends the
			// rows, using the rack text that is still in the field.
			validaRequisicao(true);
			populateTable();
			textFilial.setText("");
			textRequisicao.setText("");
			textNomePaciente.setText("");
			comboExames.removeAllItems();
			// Branch, request, patient and exams are cleared for the next entry, while the rack
			// keeps the incremented value.
			textRack.setText(Integer.toString(rack));
			textFilial.grabFocus();
		}
	}

	/**
	 * Removes the rows one at a time from index 0, then re-adds every entry in list order, which
	 * keeps table row i equal to requisicoes index i.
	 */
	private void populateTable() {
		while (tableRequisicao.getRowCount() > 0) {
			tableModel.removeLine(0);
		}
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] o = (Object[]) requisicoes.get(i);
			tableModel.addLine(o);
		}
		tableRequisicao.setModel(tableModel);
	}

	private void editaRequisicao() {
		int row = tableRequisicao.getSelectedRow();
		Object[] req = (Object[]) requisicoes.get(row);
		textRequisicao.setText(req[indexRequisicao].toString());
		textNomePaciente.setText(req[indexNomePaciente].toString());
		textRack.setText(req[indexRack].toString());
		textRack.grabFocus();
	}

	public ArrayList getRequisicoes() {
		return requisicoes;
	}

	private boolean validarLote() {
		( (AbaDefaultPendentes) equip.examesPendentes).reloadExames();
		ArrayList pendentes = ( (AbaDefaultPendentes) equip.examesPendentes).getExames();
		for (int i = 0; i < requisicoes.size(); i++) {
			Object[] req = (Object[]) requisicoes.get(i);
			// The code must parse as an int. Only entries whose code is still found in exames have
			// their rack checked.
			int requisicao = Integer.parseInt(req[0].toString());
			int row = validaExisteExame(requisicao);
			if (row >= 0) {
				if (req[3] != null) {
					// Racks are compared as integers, so a queued rack "12" clashes with a pending
					// row holding "012". The first clash blocks the whole batch.
					int rack = Integer.parseInt(req[3].toString());
					if (validaExisteExamePendente(rack, pendentes)) {
						Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the index of the first exames row whose code is numerically equal, so leading zeros
	 * are ignored, or -1 if none matches.
	 */
	private int validaExisteExame(int requisicao) {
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
	 * Returns true as soon as a pending row's rack column, read through indexRack and compared as
	 * an int, equals contador. Rows with a null rack are skipped.
	 */
	private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
		for (int i = 0; i < pendentes.size(); i++) {
			Object[] pendente = (Object[]) pendentes.get(i);
			if (pendente[indexRack] != null) {
				int contadorExame = Integer.parseInt(pendente[indexRack].toString());
				if (contador == contadorExame) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The buttons and the table are disabled so the list, which the thread consumes, is neither
	 * changed, cleared nor sent twice.
	 */
	private void enviar() {
		ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, aba);
		buttonEnviar.setEnabled(false);
		buttonCancelar.setEnabled(false);
		buttonAddRequisicao.setEnabled(false);
		tableRequisicao.setEnabled(false);
		envio.addEnvioRackListener(this);
		envio.start();
	}

	/**
	 * Called from run() on the ThreadEnvio thread once sending ends, even for an empty list.
	 * Hiding the dialog releases the modal wait.
	 */
	public void envioFinalizado() {
		setVisible(false);
	}

}
