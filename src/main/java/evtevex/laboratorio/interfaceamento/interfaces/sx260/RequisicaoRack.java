/*
 * A modal dialog builds a batch of samples placed in rack positions, then sends it on a background
 * thread. Leaving the barcode field fills the exam combo from the exames rows for the request or
 * tube code typed. OK checks the choice against the batch, expands the chosen exam into rows of
 * one exam name each with the tray^position rack, redraws the table and advances the position.
 * Enviar first checks, unless reenvio is set, that no rack in the batch is still held by a pending
 * exam. It then hands the list to ThreadEnvio and hides when envioFinalizado is called back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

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
    private JPanel panelRoot = new JPanel(new GridBagLayout());
    /**
     * Rows of the caller's exam list, each an Object[] read through the index fields below; this
     * class never changes the list.
     */
    private ArrayList exames;
    /**
     * Column positions inside each exames row, given by the caller and also passed on to
     * ThreadEnvio.
     */
    private int indexRequisicao, indexNomePaciente, indexExame,  indexRack,
                indexTubo, indexAparelho, indexMaterial;
    /**
     * When true, Enviar skips validarLote and sends at once.
     */
    private boolean reenvio;
    private PanelAbaAbstrata aba;

    /**
     * The field width fits a full tube code: branch, request and tube digits.
     */
    private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo(), 1);
    private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
    private TTextField textBandeja = ComponenteFactory.novoTTextField(6, 1);
    private TTextField textPosicao = ComponenteFactory.novoTTextField(6, 1);
    private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);
    private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("OK", 'o', this);
    private ModeloGridTable tableModel = new ModeloGridTable(new String[]{"Código", "Paciente", "Exame", "Rack", "Tubo"});
    private JTable tableRequisicao = new JTable(tableModel);
    private JScrollPane scrollTable = new JScrollPane(tableRequisicao);

    private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

    /**
     * The batch being built, each entry an Object[5] of code, patient, exam, rack and tube in
     * table column order; populateTable mirrors it into tableModel, and Cancelar clears it.
     */
    private ArrayList requisicoes = new ArrayList();

    public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames, int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial, boolean reenvio, PanelAbaAbstrata aba) {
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
        this.reenvio = reenvio;
        this.aba = aba;
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        configTela();
    }

    private void configTela() {
        setPreferredSize(new Dimension(650, 350));
        setTitle("Rack");
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());
        tableModel.setColumnSize(new int[]{100, 0, 80, 50, 1}, tableRequisicao);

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
        panelRoot.add(new JLabel("Bandeja"), c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Posicão"), c);

        textCodigoBarras.setPreferredSize(new Dimension(130, 20));
        textCodigoBarras.setMinimumSize(new Dimension(130, 20));
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        panelRoot.add(textCodigoBarras, c);

        textNomePaciente.setPreferredSize(new Dimension(250, 20));
        textNomePaciente.setMinimumSize(new Dimension(250, 20));
        textNomePaciente.setEditable(false);
        textNomePaciente.setFocusable(false);
        c.gridx++;
        panelRoot.add(textNomePaciente, c);

        comboExames.setPreferredSize(new Dimension(100, 20));
        comboExames.setMinimumSize(new Dimension(100, 20));
        c.gridx++;
        panelRoot.add(comboExames, c);

        textBandeja.setPreferredSize(new Dimension(65, 20));
        textBandeja.setMinimumSize(new Dimension(65, 20));
        c.gridx++;
        panelRoot.add(textBandeja, c);

        textPosicao.setPreferredSize(new Dimension(65, 20));
        textPosicao.setMinimumSize(new Dimension(65, 20));
        c.gridx++;
        panelRoot.add(textPosicao, c);

        buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
        buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
        c.gridx++;
        panelRoot.add(buttonAddRequisicao, c);


        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        c.gridwidth = 7;
        panelRoot.add(scrollTable, c);

        panelButton.add(buttonEnviar);
        panelButton.add(buttonCancelar);

        c.gridx = 0;
        c.gridy++;
        c.weighty = 0;
        panelRoot.add(panelButton, c);

        // Leaving the barcode field refills the exam combo for the code typed; codes of other
        // lengths leave the combo as it was.
        textCodigoBarras.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                loadExamesRequisicao();
            }
        });
        
        // Delete removes the selected row from requisicoes by its index, which matches the table
        // row because populateTable adds rows in list order; with several rows selected, only the
        // first is removed.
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

    private void alteraRack(int linha) {
        String rack = (String) tableRequisicao.getValueAt(linha, 3);
        SolicitarRack tela = new SolicitarRack();
        tela.setRack(rack);
        tela.setVisible(true);
        rack = tela.getRack();
        if(!Funcoes.textoVazio(rack))
        tableRequisicao.setValueAt(rack,linha,3);
    }

    /**
     * Checks the typed code and selected exam against the batch and the exames rows, showing a
     * message and returning false on the first problem. With adicionaLista false it only checks;
     * addRequisicao then calls it again with true to append the rows, and both calls see the same
     * batch.
     */
    private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
        
        String requisicao = textCodigoBarras.getText();
        boolean achou = false;

        if (Funcoes.textoVazio(requisicao)) {
            Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        if (comboExames.getSelectedItem() == null) {
            Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        if (requisicoes.size() > 0) {
            int digitosReq = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
            // requisicaoBase keeps only the branch and request digits of a full tube code so it
            // compares with stored codes, e.g. "0112345603" with 2 and 6 digits becomes
            // "01123456".
            String requisicaoBase = requisicao.trim().length() > digitosReq ? requisicao.substring(0, digitosReq) : requisicao;
            for (int i = 0; i < requisicoes.size(); i++) {
                Object[] req = (Object[]) requisicoes.get(i);
                String r = req[0].toString();
                String rack = req[3].toString();
                String exame = req[2].toString();
                String rack_new = textBandeja.getText()+"^"+textPosicao.getText();
                // A rack position already used by a different request is refused; rows of the same
                // request may share their position.
                if(!r.equalsIgnoreCase(requisicaoBase) && rack_new.equalsIgnoreCase(rack)) {
                    Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
                String examesCombo = comboExames.getSelectedItem().toString();
                // Substring match, because a combo item may hold several space-separated exam
                // names. A row of a broken-down exam holds a child name, found through the
                // children of the combo item.
                if (req[this.indexRequisicao].toString().equalsIgnoreCase(requisicaoBase) && (examesCombo.indexOf(exame) >= 0
                        || contemExameFilho(requisicaoBase, comboExames.getSelectedItem(), exame))) {
                    Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }
        //Ajustes para tubo
        if(requisicao.trim().length()!=(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao())){
            requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao());            
        }
        for (int i = 0; i < this.exames.size(); i++) {
            Object[] linha = (Object[]) this.exames.get(i);
            String req = linha[this.indexRequisicao].toString();
            String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = linha[this.indexAparelho].toString();
            String mco_codigo = linha[this.indexMaterial].toString();
            // A row matches when its code equals the cut code and its exam object equals the combo
            // item; every matching row adds its own rows and sets achou.
            if (req.equalsIgnoreCase(requisicao) && comboExames.getSelectedItem().equals(linha[this.indexExame])) {
                if(adicionaLista) {
                    String exaReq = linha[this.indexExame].toString();
                    // Exam names are space-separated, and a broken-down exam is replaced by its
                    // children's names from BDUtil, with repeats dropped; e.g. "A B", where B
                    // splits into C and A, gives A and C.
                    String[] exasOld = exaReq.split(" ");
                    ArrayList<String> exames = new ArrayList<String>();
                    for (String s : exasOld) {
                        if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)){
                            ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
                            for (ExameMaterial e : filhos) {
                                if(!exames.contains(e.getNomeExame())) exames.add(e.getNomeExame());
                            }
                        }else{
                            if(!exames.contains(s)) exames.add(s);
                        }
                    }
                    Object[] line;
                    // limite de exames enviados por posição de rack
                    if(59 < exames.size()) {
                        StringBuilder s = new StringBuilder();
                        s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
                        s.append("Os exames abaixo não serão enviados para o aparelho:\n");
                        for(int j=59;j<exames.size();j++){
                            s.append(exames.get(j)).append("\n");
                        }
                        Funcoes.mensagem(this, s.toString(), Funcoes.MENSAGEM_AVISO);
                    }
                    for(int j=0;j<59 && j<exames.size();j++){
                        String s = exames.get(j);
                        // Each kept name becomes its own row with the same code, patient, rack
                        // text and tube.
                        line = new Object[5];
                        line[0] = req;
                        line[1] = linha[indexNomePaciente].toString();
                        line[2] = s;
                        line[3] = textBandeja.getText()+"^"+textPosicao.getText();
                        line[4] = linha[indexTubo].toString();
                        requisicoes.add(line);
                    }
                }
                // achou is set even when adicionaLista is false, so the checking pass succeeds
                // without adding anything.
                achou = true;
            }
        }
        if (!achou) {
            Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
        }
        return achou;
    }

    /**
     * True when exame is a child of a broken-down exam in the row of requisicao and exameCombo.
     */
    private boolean contemExameFilho(String requisicao, Object exameCombo, String exame) throws SQLException {
        // Only rows matching both the code and the combo item are examined; each broken-down name
        // there is expanded through BDUtil, and its children are compared to exame ignoring case.
        for (int i = 0; i < this.exames.size(); i++) {
            Object[] linha = (Object[]) this.exames.get(i);
            String req = linha[this.indexRequisicao].toString();
            if (!req.equalsIgnoreCase(requisicao) || !exameCombo.equals(linha[this.indexExame])) continue;
            String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = linha[this.indexAparelho].toString();
            String mco_codigo = linha[this.indexMaterial].toString();
            for (String s : linha[this.indexExame].toString().split(" ")) {
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
                    for (ExameMaterial e : BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo)) {
                        if (exame.equalsIgnoreCase(e.getNomeExame())) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills the exam combo with the exam of every exames row for the typed code and shows the
     * patient of the last match. A code of branch plus request digits matches whole requests. A
     * code that also has tube digits matches only rows whose tube, passed through preencheZero to
     * the tube width, equals the suffix. Any other length returns before the combo is cleared.
     */
    private void loadExamesRequisicao() {
        String requisicao = textCodigoBarras.getText();
        if(Funcoes.textoVazio(requisicao)) return;
        if(requisicao.trim().length()!=(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao())
                && requisicao.trim().length()!=(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo())) return;
        comboExames.removeAllItems();
        for (int i = 0; i < exames.size(); i++) {
            Object[] linha = (Object[]) exames.get(i);
            String req = linha[this.indexRequisicao].toString();
            if(requisicao.trim().length()==(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao())){
                if (req.equalsIgnoreCase(requisicao)) {
                    comboExames.addItem(linha[this.indexExame]);
                    textNomePaciente.setText(linha[this.indexNomePaciente].toString());
                }
            }else{
                String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao());
                String rq   = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao());
                String tb   = Funcoes.preencheZero(linha[this.indexTubo].toString(),ParametrosGerais.getDigitosTuboTubo());
                if (req.equalsIgnoreCase(rq) && tubo.equalsIgnoreCase(tb)) {
                    comboExames.addItem(linha[this.indexExame]);
                    textNomePaciente.setText(linha[this.indexNomePaciente].toString());
                }                
            }
        }
        // An empty combo is disabled, and validaRequisicao then stops at the missing-exam message.
        comboExames.setEnabled(comboExames.getItemCount() > 0);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            // Cancel empties the batch, so getRequisicoes afterwards gives the caller an empty
            // list.
            requisicoes.clear();
            setVisible(false);
        } else if (e.getSource() == buttonAddRequisicao) {
            addRequisicao();
        } else if (e.getSource() == buttonEnviar) {
            if(reenvio || validarLote()) {
                enviar();
            }
        }
    }

    /**
     * The first validaRequisicao call only checks, so nothing is added when the rack fields are
     * empty or the position is not a number. Then the rows are added, the table is redrawn, and
     * the inputs are reset for the next sample at the next position.
     */
    private void addRequisicao() {
        try {
            if (!validaRequisicao(false)) return;
            if (Funcoes.textoVazio(textPosicao.getText()) || Funcoes.textoVazio(textBandeja.getText())) {
                Funcoes.mensagem(RequisicaoRack.this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
                return;
            }
            // The position advances by one for the next sample, e.g. 5 becomes 6. Non-numeric text
            // throws NumberFormatException, which is caught below before any row is added.
            int posicao = Integer.parseInt(textPosicao.getText());
            posicao += 1;
            validaRequisicao(true);
            populateTable();
            textNomePaciente.setText("");
            comboExames.removeAllItems();
            textPosicao.setText(Integer.toString(posicao));
            textCodigoBarras.setText("");
            textCodigoBarras.grabFocus();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"RequisicaoRack (384)");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"RequisicaoRack (387)");
        }
    }

    /**
     * Rebuilds the table from requisicoes by removing every line and adding the entries in list
     * order.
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
        textCodigoBarras.setText(req[this.indexRequisicao].toString());
        textNomePaciente.setText(req[this.indexNomePaciente].toString());
        String[] rack = req[this.indexRack].toString().split("\\^", 0);
        textBandeja.setText(rack[0]);
        textBandeja.grabFocus();
        textPosicao.setText(rack[1]);
        textPosicao.grabFocus();
    }

    /**
     * Returns the dialog's own batch list object.
     */
    public ArrayList getRequisicoes() {
        return requisicoes;
    }

    /**
     * Reloads the pending tab, then refuses the batch, naming the rack, if a row whose request
     * exists in exames uses a rack already held by a pending exam. Codes are compared as ints, so
     * "00123" and "123" count as the same request.
     */
    private boolean validarLote() {
        ((AbaDefaultPendentes)equip.examesPendentes).reloadExames();
        ArrayList pendentes = ((AbaDefaultPendentes)equip.examesPendentes).getExames();
        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] req = (Object[]) requisicoes.get(i);
            int requisicao = Integer.parseInt(req[this.indexRequisicao].toString());
            int row = validaExisteExame(requisicao);
            if (row >= 0 && req[3] != null) {
                String rack = req[3].toString();
                if(validaExisteExamePendente(rack, pendentes)) {
                    Funcoes.mensagem(this, "A rack "+rack+" já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Index of the first exames row whose code parses to the same int, or -1 when none does.
     */
    private int validaExisteExame(int requisicao) {
        for (int i = 0; i < exames.size(); i++) {
            Object[] exame = (Object[]) exames.get(i);
            int requisicaoExame = Integer.parseInt(exame[this.indexRequisicao].toString());
            if (requisicao == requisicaoExame) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a pending row's rack column equals contador ignoring case; rows with a null rack
     * are skipped.
     */
    private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
        for(int i=0; i<pendentes.size();i++) {
            Object[] pendente = (Object[])pendentes.get(i);
            if(pendente[this.indexRack] != null) {
                String contadorExame = pendente[this.indexRack].toString();
                if(contador.equalsIgnoreCase(contadorExame)) return true;                
            }
        }
        return false;
    }

    private void enviar() {
        // ThreadEnvio receives the batch list and the column indexes; this dialog registers as its
        // listener so that envioFinalizado can close it.
        ThreadEnvio envio = new ThreadEnvio(requisicoes,this.indexRequisicao,this.indexRack, this.indexTubo,aba);
        // The buttons and the table stay disabled while the thread runs. Closing the window does
        // nothing, so the dialog stays open until envioFinalizado.
        buttonEnviar.setEnabled(false);
        buttonCancelar.setEnabled(false);
        buttonAddRequisicao.setEnabled(false);
        tableRequisicao.setEnabled(false);
        envio.addEnvioRackListener(this);
        envio.start();
    }
    
    /**
     * Callback from ThreadEnvio through EnvioRackListener; hiding the modal dialog returns control
     * to the code that showed it.
     */
    public void envioFinalizado() {
        this.setVisible(false);
    }
}
