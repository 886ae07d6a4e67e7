/*
 * Modal dialog that collects scanned tube barcodes into a list of rack entries and hands that list
 * to ThreadEnvio to send. A scan, meaning focus leaving the barcode field, fills the exam combo
 * from the exames rows. A single match is added at once; with several, the user picks one and
 * presses OK. addRequisicao validates the entry, then expands the chosen exam into one list entry
 * per exam name, and populateTable mirrors that list into the grid in the same order. Enviar
 * checks racks against pending exams, starts the thread on the same list and closes the dialog
 * when the thread reports back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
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
    private JPanel panelRoot   = new JPanel(new GridBagLayout());
    /**
     * Rows of Object[] read by the column indexes below; the constructor reads row 0, so the list
     * must hold at least one row.
     */
    private ArrayList exames;
    private int indexRequisicao, indexNomePaciente, indexExame, indexRack, indexTubo, indexAparelho, indexMaterial;
    /**
     * When true, the duplicate-rack and duplicate-exam checks are skipped and the send thread
     * writes situation 5 instead of 0.
     */
    private boolean repeticao;
    private PanelAbaAbstrata aba;

    /**
     * Width is filial + requisition + tube digits, the longest barcode loadExamesRequisicao
     * accepts.
     */
    private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);
    private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
    private TTextField textRack         = ComponenteFactory.novoTTextField(6, 1);
    private JComboBox comboExames       = ComponenteFactory.novoJComboBox(this);

    private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);

    private ModeloGridTable tableModel = new ModeloGridTable(new String[]{"Código", "Paciente", "Exame", "Rack", "Tubo"});
    private JTable tableRequisicao     = new JTable(tableModel);
    private JScrollPane scrollTable    = new JScrollPane(tableRequisicao);

    private JPanel panelButton       = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonEnviar     = ComponenteFactory.novoJButton("Enviar"  , 'e', this);
    private JButton buttonCancelar   = ComponenteFactory.novoJButton("Cancelar", 'c', this);
    
    /**
     * Entries are Object[6]: 0 requisition code, 1 patient, 2 one exam name, 3 rack as typed, 4
     * tube, 5 interface code. ThreadEnvio receives this same instance and empties it, and
     * getRequisicoes returns it.
     */
    private ArrayList requisicoes = new ArrayList();
   
	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente, 
						  int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial, PanelAbaAbstrata aba, boolean repeticao) {
		super(parent);
		this.equip = equip;
		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.indexAparelho = indexAparelho;
		this.indexMaterial = indexMaterial;
		this.repeticao = repeticao;
		this.aba = aba;
		// The port configuration is looked up from the filial prefix of the first row's
		// requisition and that row's column 5; the returned value is not kept here.
		Object r[] = (Object[])exames.get(0);
		String fil_codigo = (String)r[indexRequisicao];
		fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String)r[5];
		aba.getConfiguracaoPorta(fil_codigo, int_codigo);
        // The window close button does nothing; only Cancelar or a finished send hides the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		configTela();
	}

	private void configTela() {
        setPreferredSize(new Dimension(750, 350));
        setTitle("Rack");
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());

        tableModel.setColumnSize(new int[]{100, 0, 80, 50, 1}, tableRequisicao);

        // Row 0 holds the labels, row 1 the inputs and OK button, row 2 the table spanning seven
        // columns, and row 3 the button bar.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Requisição"), c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Paciente"), c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Exame(s)"), c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Rack"), c);

        textCodigoBarras.setPreferredSize(new Dimension(130, 20));
        textCodigoBarras.setMinimumSize(new Dimension(130, 20));
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        panelRoot.add(textCodigoBarras, c);

        textNomePaciente.setPreferredSize(new Dimension(250, 20));
        textNomePaciente.setMinimumSize(new Dimension(250, 20));
        // The patient name comes only from matching exames rows, so the user can neither type in
        // this field nor tab into it.
        textNomePaciente.setEditable(false);
        textNomePaciente.setFocusable(false);
        c.gridx++;
        panelRoot.add(textNomePaciente, c);

        comboExames.setPreferredSize(new Dimension(100, 20));
        comboExames.setMinimumSize(new Dimension(100, 20));
        c.gridx++;
        panelRoot.add(comboExames, c);
        
        textRack.setPreferredSize(new Dimension(65, 20));
        textRack.setMinimumSize(new Dimension(65, 20));
        c.gridx++;
        panelRoot.add(textRack, c);

        buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
        buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
        c.gridx++;
        panelRoot.add(buttonAddRequisicao, c);

        c.gridx = 0;
        c.gridy++;

        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.gridwidth = 7;
        panelRoot.add(scrollTable, c);

        panelButton.add(buttonEnviar);
        panelButton.add(buttonCancelar);
        c.gridx = 0;
        c.gridy++;
        c.weighty = 0;
        panelRoot.add(panelButton, c);

        // Leaving the barcode field acts as the scan trigger; a barcode of valid length may add an
        // entry straight away.
        textCodigoBarras.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                loadExamesRequisicao();
            }
        });

        // Delete removes the list entry at the selected index, which works because populateTable
        // keeps table rows in list order. With several rows selected, only the first is removed.
        tableRequisicao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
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
	 * With adicionaLista false the method only checks; with true it also appends entries. It
	 * returns true when some exames row has the same requisition and the selected exam, and every
	 * false result is reported to the user in a message.
	 */
	private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
		String requisicao = textCodigoBarras.getText();
        boolean achou     = false;

        if (Funcoes.textoVazio(requisicao)) {
            Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }

        if (comboExames.getSelectedItem() == null) {
            Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }

        // Unless repeticao is set, a rack may hold only one requisition code, and a requisition
        // may not repeat an exam already listed. The exam check tests whether the stored name
        // occurs as a substring of the selected combo text.
        if (requisicoes.size() > 0) {
            int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
            // A barcode longer than filial + requisition digits carries a tube suffix, which is
            // dropped; with 2, 6 and 2 digits, 0112345603 becomes 01123456.
            String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
            for (int i = 0; i < requisicoes.size(); i++) {
                Object req[]    = (Object[])requisicoes.get(i);
                String r        = req[0].toString();
                String rack     = req[3].toString();
                String exame    = req[2].toString();
                String rack_new = textRack.getText();

                if (!r.equalsIgnoreCase(requisicaoBase) && rack_new.equalsIgnoreCase(rack) && !repeticao) {
                    Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }

                String examesCombo = comboExames.getSelectedItem().toString();
                if (r.equalsIgnoreCase(requisicaoBase) && examesCombo.indexOf(exame) >= 0 && !repeticao) {
                    Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }

        if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
        	requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

        for (int i=0; i<exames.size(); i++) {
            Object linha[]    = (Object[])exames.get(i);
            String req        = linha[indexRequisicao].toString();
            String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = linha[indexAparelho].toString();
            String mco_codigo = linha[indexMaterial].toString();

            // The combo item is compared with equals against the exam column object, so it must be
            // the value loadExamesRequisicao put into the combo.
            if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[indexExame])) {
            	if (adicionaLista) {
            		String exaReq    = linha[indexExame].toString();
            		// The exam column may list several names separated by spaces. Each name is
            		// replaced by its child exams when BDUtil reports it as split up, and
            		// duplicates are dropped: for "A B" where A splits into X and B, the result is
            		// X and B.
            		String[] exasOld = exaReq.split(" ");
            		ArrayList<String> exames = new ArrayList<String>();
            		
            		for (String s : exasOld) {
            			if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
	                		ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
	                		for (ExameMaterial e : filhos)
	                			if (!exames.contains(e.getNomeExame()))
	                				exames.add(e.getNomeExame());
            			}
            			else {
            				if (!exames.contains(s))
            					exames.add(s);
            			}
            		}
            		
            		// One entry is made per resulting name, all sharing the code, patient, tube
            		// and the rack text as typed.
            		for (int j=0; j<exames.size(); j++) {
            			String s = exames.get(j);
			            Object line[] = new Object[6];
			            line[0] = req;
			            line[1] = linha[indexNomePaciente].toString();
			            line[2] = s;
			            line[3] = textRack.getText();
	
			            line[4]  = linha[indexTubo].toString();
			            line[5]  = int_codigo;
	
			            requisicoes.add(line);
            		}
            	}
            	// This flag is set on every match, even in check-only mode, so the first call can
            	// confirm the requisition before the second call adds it.
            	achou = true;
            }
        }

        if (!achou)
            Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
        return achou;
	}

	/**
	 * Only barcodes of exactly filial + requisition digits, or that length plus tube digits, are
	 * handled; any other length returns without touching the combo.
	 */
	private void loadExamesRequisicao() {
		String requisicao = textCodigoBarras.getText();

        if (Funcoes.textoVazio(requisicao))
            return;

        if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() && 
            requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
            return;

        comboExames.removeAllItems();
        for (int i=0; i<exames.size(); i++) {
            Object linha[]    = (Object[])exames.get(i);
            String req = linha[indexRequisicao].toString();

            // The short form matches every tube of the requisition. The long form also needs the
            // tube, compared after Funcoes.preencheZero brings the stored tube to the tube digit
            // count.
            if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                if (req.equalsIgnoreCase(requisicao)) {
                    comboExames.addItem(linha[indexExame]);
                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                }
            }
            else {
            	String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String rq   = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String tb   = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
                if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
                    comboExames.addItem(linha[indexExame]);
                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                }
            }
        }

        // Zero or one match goes straight to addRequisicao, which reports a missing rack or exam
        // when nothing matched; with several matches the user picks one and presses OK.
        if (comboExames.getItemCount() > 1)
            comboExames.setEnabled(true);
        else
            addRequisicao();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel empties the shared list, so getRequisicoes then returns an empty list, and hides
		// the dialog. Events from any other source, such as the combo, are ignored.
		if (e.getSource() == buttonCancelar) {
			requisicoes.clear();
			setVisible(false);
		}
		else if (e.getSource() == buttonAddRequisicao)
			addRequisicao();
		else if (e.getSource() == buttonEnviar)
			if (validarLote())
				enviar();
	}
	
	/**
	 * The rack field must be filled. The rack text is parsed after the check-only pass and before
	 * the adding pass, so a non-numeric rack throws before any entry is added.
	 */
	private void addRequisicao() {
		try {
			if (Funcoes.textoVazio(textRack.getText())) {
	            Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
	            return;
			}
			
			if (validaRequisicao(false)) {
	            int rack = Integer.parseInt(textRack.getText());
	            validaRequisicao(true);
	            populateTable();
	            textNomePaciente.setText("");
	            comboExames.removeAllItems();
	            // The rack stays in place for the next scan, rewritten from its parsed value (007
	            // shows as 7); the barcode field is cleared and takes focus again.
	            textRack.setText(Integer.toString(rack));
	            textCodigoBarras.setText("");
	            textCodigoBarras.grabFocus();
	        }
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (384)");
		} catch (SQLException e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (387)");
		}
	}
	
	/**
	 * Rebuilds the whole grid from requisicoes so that table row i always matches list entry i.
	 */
	private void populateTable() {
        while (tableRequisicao.getRowCount() > 0)
            tableModel.removeLine(0);
        for (int i=0; i<requisicoes.size(); i++) {
        	Object[] o = (Object[])requisicoes.get(i);
            tableModel.addLine(o);
        }

        tableRequisicao.setModel(tableModel);
    }

    private void editaRequisicao() {
        int row           = tableRequisicao.getSelectedRow();
        Object req[]      = (Object[])requisicoes.get(row);
        textCodigoBarras.setText(req[indexRequisicao].toString());
        textNomePaciente.setText(req[indexNomePaciente].toString());
        String rack[]     = req[indexRack].toString().split("\\^", 0);
        String r          = rack[1];
        textRack.setText(r.substring(0, r.indexOf(",")));
    }
    
    /**
     * Returns the live list, not a copy: it is empty after Cancel and after a send thread has
     * drained it.
     */
    public ArrayList getRequisicoes() {
    	return requisicoes;
    }
    
    /**
     * The pending-exams tab is reloaded first so the check sees current data. For each entry whose
     * requisition appears in exames, the send is refused if any pending row already carries the
     * same rack.
     */
    private boolean validarLote() {
    	((AbaDefaultPendentes)equip.examesPendentes).reloadExames();
    	ArrayList pendentes = ((AbaDefaultPendentes)equip.examesPendentes).getExames();

        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] req = (Object[]) requisicoes.get(i);
            // Codes are parsed as int and compared numerically, so 0012 matches 12; a non-numeric
            // code throws NumberFormatException.
            int requisicao = Integer.parseInt(req[indexRequisicao].toString());
            int row        = validaExisteExame(requisicao);
            if (row >= 0 && req[3] != null) {
                String rack = req[3].toString();
                if (validaExisteExamePendente(rack, pendentes)) {
                	Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Returns the index of the first exames row with the same numeric code, or -1 when there is
     * none.
     */
    private int validaExisteExame(int requisicao) {
        for (int i=0; i<exames.size(); i++) {
            Object[] exame = (Object[])exames.get(i);
            int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());
            if (requisicao == requisicaoExame) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Compares without regard to case against each pending row's rack column; rows whose rack is
     * null are skipped.
     */
    private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
        for(int i = 0; i < pendentes.size(); i++) {
            Object[] pendente = (Object[])pendentes.get(i);
            if (pendente[indexRack] != null) {
                String contadorExame = pendente[indexRack].toString();
                if(contador.equalsIgnoreCase(contadorExame)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * The buttons and the table are disabled so no second send or cancel starts while the thread
     * drains the list. The dialog closes when envioFinalizado is called.
     */
    private void enviar() {
        // The thread receives this same list object and removes its entries as it sends them.
        ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, indexAparelho, aba, repeticao);
        buttonEnviar.setEnabled(false);
        buttonCancelar.setEnabled(false);
        buttonAddRequisicao.setEnabled(false);
        tableRequisicao.setEnabled(false);
        // The listener is registered before start so the finish callback cannot be missed.
        envio.addEnvioRackListener(this);
        envio.start();
    }

    @Override
	public void envioFinalizado() {
		// Hiding the modal dialog returns control to any setVisible(true) call that was waiting on
		// it.
		setVisible(false);
	}
}
