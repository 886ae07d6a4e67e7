/*
 * A modal Swing dialog that collects a batch of sample rows to send to an instrument. Each typed
 * code is split by ParametrosGerais digit counts and matched by validaRequisicao against the
 * caller's exames rows; a match is cloned into requisicoes, and when a curve sample is read for a
 * different tube, its child exams from BDUtil are used instead. populateTable rebuilds the grid in
 * list order, so the Delete and Space keys can use a grid row index as a list index. Enviar checks
 * queued counters against freshly reloaded pending exams before hiding the dialog, and callers
 * then read getRequisicoes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Registers itself as listener for the three buttons and the checkbox; the checkbox reaches
 * actionPerformed too, but no branch handles it, so toggling it only changes what focusLost does.
 */
public class ExameLote extends JDialog implements ActionListener {

    // indice do paramentro "exames"
    private ArrayList exames;
    /**
     * Each index is a column position inside the Object[] rows of exames; rows in requisicoes are
     * clones of those rows, so the same positions read both lists.
     */
    private int indexRequisicao;
    private int indexTubo;
    private int indexNomePaciente;
    private int indexExame;
    private int indexContador;
    private AbstractInterfaceamento equipamento;
    /**
     * Set to -1 by the shorter constructor, together with indexInterface, which turns off the
     * curve lookup and the curve check in validaRequisicao.
     */
    private int indexMaterial;
    private int indexInterface;
    // Considerar curva como um lote
    private boolean localizaExameCurva = false;
    /**
     * Keys are filial plus requisition plus the typed tube digits, with one entry per curve sample
     * queued, so the same curve sample cannot be queued twice.
     */
    private List<String> amostrasCurva = new ArrayList<String>();

    private JPanel panelRoot = new JPanel(new GridBagLayout());
    private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);
    private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
    private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);
    private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o', this);

    private ModeloGridTable tableModel = new ModeloGridTable(new String[]{"Código","Paciente","Exame"});
    private JTable tableRequisicao = new JTable(tableModel);
    private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

    private JPanel panelButton = new JPanel(new GridBagLayout());
    private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
    private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);

    /**
     * Rows queued for sending, held in the order they were added; rows added through the curve
     * path have one extra trailing Boolean element.
     */
    private ArrayList requisicoes = new ArrayList();

    /**
     * Full constructor; passing localizaExameCurva true with both interface and material indexes
     * at 0 or above allows a sample read from a different tube to be resolved through its child
     * exams.
     */
    public ExameLote(JFrame frame, ArrayList exames, int indexRequisicao, int indexTubo,
					 int indexNomePaciente, int indexExame, int indexContador,
					 AbstractInterfaceamento equipamento, int indexMaterial, int indexInterface,
					 boolean localizaExameCurva){
		super(frame);
		this.equipamento = equipamento;
		checkBoxAdicionarAuto.setSelected(true);

		this.exames = exames;
		this.indexRequisicao = indexRequisicao;
		this.indexTubo = indexTubo;
		this.indexNomePaciente = indexNomePaciente;
		this.indexExame = indexExame;
		this.indexContador = indexContador;
		this.indexMaterial = indexMaterial;
		this.indexInterface = indexInterface;
		this.localizaExameCurva = localizaExameCurva;

		montaTela();
	}

    /**
     * Shorter constructor with curve handling disabled: the material and interface indexes are -1,
     * so validaRequisicao never looks up child exams.
     */
    public ExameLote(JFrame frame, ArrayList exames, int indexRequisicao, int indexTubo,
                     int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento) {
        super(frame);

        this.equipamento = equipamento;
        checkBoxAdicionarAuto.setSelected(true);

        this.exames = exames;
        this.indexRequisicao = indexRequisicao;
        this.indexTubo = indexTubo;
        this.indexNomePaciente = indexNomePaciente;
        this.indexExame = indexExame;
        this.indexContador = indexContador;
        this.localizaExameCurva = false;
        this.indexMaterial = -1;
        this.indexInterface = -1;
        montaTela();
    }

    private void montaTela() {
        setPreferredSize(new Dimension(500,350));
        setTitle("Lote");
        // Because the dialog is modal, setVisible(true) blocks the caller until Enviar or Cancelar
        // hides it, after which getRequisicoes holds the result.
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());

        // The middle width of 0 is passed for the patient column while the code and exam columns
        // get 90 and 80.
        tableModel.setColumnSize(new int[]{90,0,80}, tableRequisicao);
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0; c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Requisição"), c);

        c.gridx++; c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Paciente"), c);

        // The counter label and field exist only when the equipment sends a counter, which shifts
        // the Ok button from grid column 2 to column 3.
        if (equipamento.isContadorEnvio()) {
            c.gridx++; c.gridy = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            panelRoot.add(new JLabel("Contador"), c);
        }

        textRequisicao.setPreferredSize(new Dimension(100,20));
        textRequisicao.setMinimumSize(textRequisicao.getPreferredSize());
        c.gridx = 0; c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        panelRoot.add(textRequisicao, c);

        textNomePaciente.setPreferredSize(new Dimension(90,20));
        textNomePaciente.setMinimumSize(textNomePaciente.getPreferredSize());
        textNomePaciente.setEnabled(false);
        textNomePaciente.setEditable(false);
        textNomePaciente.setFocusable(false);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelRoot.add(textNomePaciente, c);

        if (equipamento.isContadorEnvio()) {
            textContador.setPreferredSize(new Dimension(65,20));
            textContador.setMinimumSize(textContador.getPreferredSize());
            c.gridx++; c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            panelRoot.add(textContador, c);
        }

        buttonAddRequisicao.setPreferredSize(new Dimension(40,20));
        buttonAddRequisicao.setMinimumSize(buttonAddRequisicao.getPreferredSize());
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelRoot.add(buttonAddRequisicao, c);

        // The table spans four columns and takes all spare vertical space; the button panel below
        // reuses the same constraints with weighty reset to 0.
        c.gridx = 0; c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.gridwidth = 4;
        panelRoot.add(scrollTable, c);

        GridBagConstraints cb = new GridBagConstraints();
        cb.gridx = 0; cb.gridy = 0;
        cb.anchor = GridBagConstraints.WEST;
        cb.weightx = 1;
        panelButton.add(checkBoxAdicionarAuto, cb);
        cb.weightx = 0;
        cb.gridx++;
        panelButton.add(buttonEnviar, cb);
        cb.gridx++;
        panelButton.add(buttonCancelar, cb);

        c.gridx = 0; c.gridy = 3;
        c.weighty = 0;
        panelRoot.add(panelButton, c);

        textRequisicao.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {}

            // Validates first without adding, so a bad code only shows its message; when it is
            // valid and auto-add is checked, addRequisicao runs validaRequisicao a second time
            // with adding on.
            public void focusLost(FocusEvent e) {
                boolean requisicaoOk = validaRequisicao(false);
                if (requisicaoOk && checkBoxAdicionarAuto.isSelected())
                    addRequisicao();
            }
        });

        tableRequisicao.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                if (tableRequisicao.getSelectedRowCount() > 0) {
                    // Removing by the selected grid row is correct only because populateTable
                    // rebuilds the grid in the same order as requisicoes.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        requisicoes.remove(tableRequisicao.getSelectedRow());
                        populateTable();
                    }else if(e.getKeyCode() == KeyEvent.VK_SPACE){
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
            // Emptying the list before hiding makes a cancelled dialog return an empty batch to
            // the caller.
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
     * The validation result is ignored here: on failure the grid is simply redrawn unchanged, and
     * the input fields are cleared either way.
     */
    private void addRequisicao() {
        validaRequisicao(true);
        populateTable();
        textRequisicao.setText("");
        textNomePaciente.setText("");
        ScreenUtil.requisitarFoco(textRequisicao);
    }

    /**
     * Matches the typed code against exames, shows the patient name, and, when adicionaLista is
     * true, queues a row; returns whether any matching row was found, showing a message otherwise.
     */
    private boolean validaRequisicao(boolean adicionaLista) {
        String requisicao = textRequisicao.getText();

        String tubo = "";
        String filial = "";
        boolean achou = false;
        if(Funcoes.textoVazio(requisicao))
            return false;

        // With, say, 2 filial, 6 requisition and 2 tube digits, input 0112345603 gives filial 01,
        // requisition 123456 and tube 03.
        if (requisicao.length() == ParametrosGerais.getDigitosTuboFilial() +
                ParametrosGerais.getDigitosTuboRequisicao() +
                ParametrosGerais.getDigitosTuboTubo()){

            filial   = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            tubo    = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        }else{
            // Without tube digits the length must equal filial plus requisition digits exactly,
            // and tubo stays empty.
            if(requisicao.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                Funcoes.mensagem(this, "Requisição inválida!", Funcoes.MENSAGEM_INFORMACAO);
                return false;
            }else {
                filial   = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
            }
        }

        if(equipamento.isContadorEnvio() && requisicoes.size() > 0) {
            for (int i = 0; i < requisicoes.size(); i++) {
                Object[] req = (Object[]) requisicoes.get(i);
                // Queued rows with no counter give null here, which equalsIgnoreCase never
                // matches, so they never block a counter.
                String cont = req[indexContador] == null ? null : req[indexContador].toString();
                if (textContador.getText().equalsIgnoreCase(cont)) {
                    Funcoes.mensagem(this, "Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }
        // The row requisition column holds the filial prefix as well, so the code is rejoined
        // before comparing; row tubes are zero-padded to the configured width so they compare with
        // typed tubes.
        String reqNew = filial + requisicao;
        for (int i = 0; i < exames.size(); i++) {
            Object[] linha = (Object[]) exames.get(i);
            String req = linha[indexRequisicao].toString();
            String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());

            boolean curva = false;
            BDExame[] examesFilho = null;

            if (reqNew.equalsIgnoreCase(req)) {

                boolean jaAdicionada = false;
                // Child exams are fetched only when a tube was typed, it differs from this row's
                // tube, curve mode is on and both indexes are set.
                if(tubo!= null && !tubo.isEmpty() && !tubo.equalsIgnoreCase(tb) && localizaExameCurva && indexInterface > -1 && indexMaterial > -1){
                    try{
                        String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String req_codigo = req.substring(ParametrosGerais.getDigitosTuboFilial());
                        String exa_codigo = linha[indexExame].toString();
                        examesFilho = getExamesFilho(fil_codigo,linha[indexInterface].toString(),
                                   req_codigo,
                                   exa_codigo,
                                   linha[indexMaterial].toString(),
                                   tb,
                                   tubo);
                        // curva stays false unless at least one child exam exists and BDUtil
                        // reports the parent exam as a curve exam.
                        if(examesFilho != null && examesFilho[0] != null){
                            curva = BDUtil.isExameCurva(fil_codigo,linha[indexInterface].toString(),
                                    exa_codigo,
                                    linha[indexMaterial].toString());
                        }
                    }catch (SQLException e){
                        ErrorLogger.mostraMensagem(null,e.toString()+"\n"+e.getMessage(),e.getStackTrace());
                    }
                }

                for (int j = 0; j < requisicoes.size(); j++) {
                    Object[] reqAdicionada = (Object[]) requisicoes.get(j);
                    String reqAdic = reqAdicionada[indexRequisicao].toString();
                    String tbAdic = Funcoes.preencheZero(reqAdicionada[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());

                    if(localizaExameCurva && curva){
                        // For curve samples, an entry already in amostrasCurva counts as found but
                        // leaves jaAdicionada false; the amostrasCurva check further down is what
                        // stops the duplicate.
                        if(amostrasCurva.contains(reqAdic+tubo)) {
                            // Curva para o mesmo tubo não deve considerar adicionar coisinha repetida
                            jaAdicionada = false;
                            achou = true;
                        }
                    }else if (req.equals(reqAdic) && tb.equals(tbAdic) && !jaAdicionada && !curva) {
                        jaAdicionada = true;
                        achou = true;
                    }
                }

                if (!jaAdicionada) {
                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                    if (adicionaLista){
                        if(localizaExameCurva && curva) {
                            if(!amostrasCurva.contains(reqNew+tubo)) {
                                if(curva){
                                    // The row is cloned so the changes below do not alter the
                                    // caller's exames entry.
                                    Object[] linhaNew = linha.clone();
                                    if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
                                        linhaNew[indexContador] = textContador.getText();
                                    // The exam column becomes the child exam codes joined by
                                    // spaces, for example children A and B give "A B"; the first
                                    // child supplies the material.
                                    StringBuilder exames = new StringBuilder(examesFilho[0].getExame());
                                    for (int j = 1; j < examesFilho.length; j++) {
                                        exames.append(" ").append(examesFilho[j].getExame());
                                    }
                                    linhaNew[indexExame] = exames.toString();
                                    linhaNew[indexTubo] = tubo;
                                    linhaNew[indexMaterial] = examesFilho[0].getMaterial();
                                    // The array is copied one element longer so the curve flag can
                                    // travel with the row to whoever reads getRequisicoes.
                                    Object[] linhaNew2 = new Object[linhaNew.length+1];
                                    System.arraycopy(linhaNew, 0, linhaNew2, 0, linhaNew.length);
                                    linhaNew2[linhaNew2.length-1] = curva;
                                    requisicoes.add(linhaNew2);
                                    amostrasCurva.add(reqNew+tubo);
                                }
                            }
                        }else if(!curva){
                            Object[] linhaNew = linha.clone();
                            if (equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
                                linhaNew[indexContador] = textContador.getText();
                            try {
                                // Because && binds before ||, the row is added when no tube was
                                // typed and curve checking is off or reports no curve, or when a
                                // tube was typed and it equals the row's tube numerically, so 3
                                // matches 03.
                                if ((indexInterface < 0 || indexMaterial < 0 || !BDUtil.isExameCurva(filial, linhaNew[indexInterface].toString(), linhaNew[indexExame].toString(), linhaNew[indexMaterial].toString())) && Funcoes.textoVazio(tubo)
                                        || !Funcoes.textoVazio(tubo) && Integer.parseInt((String) linhaNew[indexTubo]) == Integer.parseInt(tubo))
                                    requisicoes.add(linhaNew);
                            } catch (SQLException e) {
                                ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
                            }
                        }
                    }
                    // Set for every matching row that was not already queued, whether or not a row
                    // was appended above.
                    achou = true;
                }
            }
        }

        if (!achou)
            Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);

        return achou;
    }

    /**
     * Wraps the BDUtil child exam query, turning an empty result into null so the caller can test
     * for null.
     */
    private BDExame[] getExamesFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
									 String mco_codigo, String rec_codigo,String rec_kodigo) throws SQLException {

        BDExame [] fillhos  = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo,req_codigo,exa_codigo,mco_codigo,rec_codigo,rec_kodigo);

        if(fillhos.length >= 1) {
            return fillhos;
        }
        return null;
    }

    /**
     * Clears every grid row and then re-adds one line per queued row, keeping grid order equal to
     * list order.
     */
    private void populateTable() {
        while (tableRequisicao.getRowCount() > 0)
            tableModel.removeLine(0);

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
     * Returns the live list itself, which Cancelar empties.
     */
    public ArrayList getRequisicoes() {
        return requisicoes;
    }

    /**
     * Reloads the pending exams before checking, so the counter check sees the current pending
     * list; one clash keeps the dialog open.
     */
    private boolean validarLote() {
        ((AbaDefaultPendentes) equipamento.examesPendentes).reloadExames();
        ArrayList pendentes = ((AbaDefaultPendentes) equipamento.examesPendentes).getExames();

        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] req = (Object[]) requisicoes.get(i);

            // Requisition and tube are compared as integers, so leading zeros do not matter, for
            // example 0100123 and 100123 are equal.
            int requisicao = Integer.parseInt(req[indexRequisicao].toString());
            int tubo = Integer.parseInt(req[indexTubo].toString());
            int row = validaExisteExame(requisicao, tubo);

            if (row >= 0 && req[indexContador] != null) {
                int contador = Integer.parseInt(req[indexContador].toString());
                if (validaExisteExamePendente(contador, pendentes)) {
                    Funcoes.mensagem(this, "O contador " + contador + " já esta cadastrado\n" +
                            "para exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the index of the first exames row with the same requisition and tube, or -1 when
     * none matches.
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
     * True when any pending row has the same counter number.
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
     * Only when counters are in use, loads the selected row back into the fields and moves focus
     * to the counter; the row stays in requisicoes.
     */
    private void editaRequisicao(){
        if(equipamento.isContadorEnvio()){
            int row = tableRequisicao.getSelectedRow();
            Object[] req = (Object[])requisicoes.get(row);
            textRequisicao.setText(req[indexRequisicao].toString());
            textNomePaciente.setText(req[indexNomePaciente].toString());
            textContador.setText(req[indexContador].toString());
            textContador.grabFocus();
        }
    }
}
