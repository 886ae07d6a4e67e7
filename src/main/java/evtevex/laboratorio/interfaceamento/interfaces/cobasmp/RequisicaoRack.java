/*
 * A modal Swing dialog where the user scans or types a tube or requisition code, chooses the
 * matching exams from the pending rows it was given, and assigns them to rack positions. Leaving
 * the barcode field fills the exam combo through loadExamesRequisicao. The OK button runs
 * validaRequisicao twice: once only to check the input, then again to append rows to requisicoes.
 * After that, populateTable redraws the grid and proposes the next position. The index fields are
 * column positions in the supplied exame rows, while the COLUNA constants are positions in the
 * rows this dialog builds. Enviar checks the batch against pending exams unless reenvio is set,
 * then passes the same list to a ThreadEnvio and closes when envioFinalizado is called.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

    /**
     * Read only in validarLote, where its examesPendentes is cast to AbaDefaultPendentes to reload
     * and read the exams still waiting for results.
     */
    public AbstractInterfaceamento equip;
    public JPanel panelRoot = new JPanel(new GridBagLayout());
    /**
     * Raw list whose elements are Object[] rows; every read casts the element and picks columns
     * through the index fields below.
     */
    private ArrayList exames;
    /**
     * Column positions into the rows of exames. tuboFilho is also a column index: the column that
     * holds a row's child tubes.
     */
    private int indexRequisicao, indexNomePaciente, indexExame, indexRack, indexTubo, tuboFilho;
    private int indexAparelho, indexMaterial, indexInterface, indexCodigoApoiado, indexCodigoTemp;
    /**
     * curva is set by loadExamesRequisicao when it fills the combo with curve exams through a
     * child tube. It changes the duplicate rules, appends the tube to the queued code and trims
     * codes in validarLote. reenvio skips validarLote on send.
     */
    private boolean curva, reenvio;
    private PanelAbaAbstrata aba;
    /**
     * Its width is the full label length: filial digits plus requisition digits plus tube digits.
     */
    private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), 1);
    private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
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
     * Each entry is an Object[8] indexed by the COLUNA constants. Grid rows are rebuilt in list
     * order, so a selected grid row index is also the list index used by the Delete key.
     */
    private ArrayList<Object[]> requisicoes = new ArrayList<>(); // keeps rack and requisicoes items
    /**
     * The first five positions match the grid headers. Positions 5 to 7 carry extra data per row:
     * the curva flag, the row's own requisition code and the exam code used when checking split
     * (desmembrado) exams for duplicates.
     */
    public static final int COLUNA_REQUISICAO = 0;
    public static final int COLUNA_NOME_PACIENTE = 1;
    public static final int COLUNA_EXAME = 2;
    public static final int COLUNA_POSICAO_RACK = 3;
    public static final int COLUNA_TUBO = 4;
    public static final int COLUNA_CURVA = 5;
    public static final int COLUNA_REQUISICAO_EVTEVEX = 6;
    public static final int COLUNA_IS_DESMEMBRADO = 7;

    public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames,
            int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial, boolean reenvio, PanelAbaAbstrata aba, int indexInterface, int indexCodigoApoiado, int tuboFilho, int indexCodigoTemp) {
        super(parent);
        this.equip = equip;
        this.exames = exames;
        this.indexRequisicao = indexRequisicao;
        this.indexNomePaciente = indexNomePaciente;
        this.indexExame = indexExame;
        this.indexRack = indexRack;
        this.indexTubo = indexTubo;
        this.tuboFilho = tuboFilho;
        this.indexAparelho = indexAparelho;
        this.indexMaterial = indexMaterial;
        this.indexInterface = indexInterface;
        this.indexCodigoApoiado = indexCodigoApoiado;
        this.reenvio = reenvio;
        this.curva = false;
        this.aba = aba;
        this.indexCodigoTemp = indexCodigoTemp;
        // With the window close button ignored, the dialog ends only through Cancelar, which also
        // clears the list, or through envioFinalizado after a send.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        configTela();
    }

    /**
     * Builds the grid bag: row 0 holds the labels, row 1 the inputs and the OK button, row 2 the
     * table spanning seven cells, and row 3 the button bar.
     */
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
        panelRoot.add(new JLabel("Posição"), c);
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
        // Both weights go to the table so it takes all extra space; weighty is reset before the
        // button row so that row keeps its natural height.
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
        // Loading on focus loss means the exam combo is already filled when the user moves from
        // the barcode field to the combo.
        textCodigoBarras.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                loadExamesRequisicao();
            }
        });
        tableRequisicao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Removes only the list entry at the first selected row's index, which matches the
                // grid because populateTable adds rows in list order, then rebuilds the grid.
                if (tableRequisicao.getSelectedRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    requisicoes.remove(tableRequisicao.getSelectedRow());
                    populateTable();
                }
            }
        });
        add(panelRoot, BorderLayout.CENTER);
        Funcoes.montaEnter(panelRoot);
        // pack runs first so that setLocationRelativeTo(null) centres the dialog on screen using
        // its final size.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Asks SolicitarRack for a new value, starting from the cell's current rack. An empty answer
     * leaves the cell unchanged.
     */
    private void alteraRack(int linha) {
        String rack = (String) tableRequisicao.getValueAt(linha, COLUNA_POSICAO_RACK);
        SolicitarRack tela = new SolicitarRack();
        tela.setRack(rack);
        tela.setVisible(true);
        rack = tela.getRack();
        if (!Funcoes.textoVazio(rack)) {
            tableRequisicao.setValueAt(rack, linha, COLUNA_POSICAO_RACK);
        }
    }

    /**
     * Checks the form fields, rejects entries already queued, reduces the typed code to filial
     * plus requisition, then scans exames for rows that match the code and the selected exam. With
     * adicionaLista true, each matching row has its selected exams expanded into ExameCobasMP
     * entries with their tubes, and one row per exam and tube is appended to requisicoes. Returns
     * true if any row matched; every false result comes with a message. SQLException from BDUtil
     * propagates to the caller.
     */
    private boolean validaRequisicao(boolean adicionaLista) throws SQLException {
        String requisicao = textCodigoBarras.getText();
        String reqApoiado;
        String tubo = "";
        boolean achou = false;
        // The checks run in this order and stop at the first failure: empty code, code shorter
        // than filial plus requisition digits, no exam selected, empty position.
        if (Funcoes.textoVazio(requisicao)) {
            Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        } else if (requisicao.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
            Funcoes.mensagem(this, "Requisição informada incorretamente!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        } else if (comboExames.getSelectedItem() == null) {
            Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        } else if (Funcoes.textoVazio(textPosicao.getText())) {
            Funcoes.mensagem(this, "Posição não informada!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        if (!requisicoes.isEmpty()) {
            for (int i = 0; i < requisicoes.size(); i++) {
                final Object[] req = requisicoes.get(i);
                final String r = req[COLUNA_REQUISICAO].toString();
                final String rack = req[COLUNA_POSICAO_RACK].toString();
                final String tuboReq = req[COLUNA_TUBO].toString();
                final String exame = req[COLUNA_EXAME].toString();
                final String copiaExame = req[COLUNA_IS_DESMEMBRADO].toString();
                final String rack_new = textPosicao.getText();
                // A different requisition may not reuse a position already in the list; the same
                // requisition at the same position passes this test. For example, a queued row for
                // code A at position 3 blocks code B typed with position 3.
                if (!r.equalsIgnoreCase(requisicao) && rack_new.equalsIgnoreCase(rack)) {
                    Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
                final String examesCombo = comboExames.getSelectedItem().toString();
                // For codes under nine characters, the typed filial plus requisition prefix is
                // compared with the queued code, which loses its last two characters when longer.
                // Any exam overlap with the selection, or curve mode, then counts as a duplicate.
                if (requisicao.length() < 9) {
                    final String copiaRequisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    final String codigoReq = req[indexRequisicao].toString();
                    final String copiaCodigoRequisicaoREQ = copiaRequisicao.length() < codigoReq.length() ? codigoReq.substring(0, codigoReq.length() - 2) : codigoReq;
                    if (copiaCodigoRequisicaoREQ.equalsIgnoreCase(copiaRequisicao) && (examesCombo.contains(exame) || examesCombo.indexOf(exame) >= 0 || curva || examesCombo.equalsIgnoreCase(copiaExame))) {
                        Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                        return false;
                    }
                } else {
                    // For longer codes, the queued code must equal either the typed code or the
                    // derived prefix. Outside curve mode the selection must contain the queued
                    // exam; in curve mode the selection must equal the stored split exam code and
                    // the typed code must end with the queued tube.
                    final String copiaRequisicaoDigitada = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    final String codigoReq = req[indexRequisicao].toString();
                    final String copiaCodigoRequisicaoREQ = copiaRequisicaoDigitada.length() < codigoReq.length() ? copiaRequisicaoDigitada.substring(0, codigoReq.length() - 2) : copiaRequisicaoDigitada;
                    if ((requisicao.equalsIgnoreCase(codigoReq) || copiaCodigoRequisicaoREQ.equalsIgnoreCase(codigoReq)) && ((!curva && examesCombo.contains(exame)) || (curva && examesCombo.equalsIgnoreCase(copiaExame) && requisicao.endsWith(tuboReq)))) {
                        Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                        return false;
                    }
                }
            }
        }
        reqApoiado = "";
        // A full label keeps its tube suffix in tubo and is resolved through
        // DescritorCodigoEtiqueta into filial and requisition numbers, zero-padded to their digit
        // counts; an unknown label stops here. With 2, 6 and 2 digits, a 10-character label gives
        // tubo as its last 2 characters.
        if (requisicao.trim().length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
            tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            final DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(requisicao);
            if (dce == null) {
                Funcoes.mensagem(this, "Código de etiqueta não foi encontrado, favor efetuar a reimpressão!", Funcoes.MENSAGEM_INFORMACAO);
                return false;
            }
            requisicao = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
        }
        // Later comparisons and substrings assume the code has exactly filial plus requisition
        // characters, so any tube suffix left on it is cut off here.
        if (requisicao.trim().length() >= (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
            requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        }
        // Every pending row is tested, so one typed code can match several rows and each of them
        // adds its own exams.
        for (int i = 0; i < exames.size(); i++) {
            final Object[] linha = (Object[]) exames.get(i);
            final String req = linha[indexRequisicao].toString();
            final String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            final String int_codigo = linha[indexAparelho].toString();
            final String exa_codigo = linha[indexExame].toString();
            final String mco_codigo = linha[indexMaterial].toString();
            final String tb = linha[indexTubo].toString();
            String copiaExame = "";
            String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;
            String reqFilha = linha[indexCodigoTemp] != null ? linha[indexCodigoTemp].toString() : null;
            // reqApoiado falls back to an empty string, so the equalsIgnoreCase calls in
            // adicionaRequisicao and below never run on null.
            reqApoiado = Funcoes.textoVazio(codigoApoiado) ? "" : codigoApoiado;
            // When guides are grouped, reqFilha is replaced by the related requisitions from
            // BDUtil, taken in string form with square brackets removed. This makes it a plain
            // comma list that can be searched with contains and joined into reqs.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                reqFilha = BDUtil.getReqMultiGuiasWithZeros(fil_codigo, req.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()))).toString();
                reqFilha = reqFilha.replace("[", "").replace("]", "");
            }
            // An apoiado code of full label length is cut to its filial plus requisition prefix,
            // so it can equal the normalised typed code.
            if (!(Funcoes.textoVazio(codigoApoiado))
                    && codigoApoiado.length() == (ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao()
                            + ParametrosGerais.getDigitosTuboTubo())) {
                reqApoiado = codigoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            }
            if (adicionaRequisicao(req, requisicao, reqApoiado, reqFilha, linha)) {
                if (adicionaLista) {
                    // A combo entry can hold several exam codes separated by spaces; each code is
                    // expanded on its own and repeated exam names are skipped.
                    String exaReq = comboExames.getSelectedItem().toString();
                    final String[] exasOld = exaReq.split(" ");
                    ArrayList<ExameCobasMP> examesRequisicao = new ArrayList<>();
                    for (final String s : exasOld) {
                        String rq = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                        // reqs joins the requisition digits with reqFilha as a comma list, for
                        // example "000123, 000124", so recipient lookups cover the related
                        // requisitions too.
                        String reqs = rq + ", " + reqFilha;
                        // In curve mode with a scanned tube, the parent split exam of that tube is
                        // looked up and its child exams are listed; each child is tied only to the
                        // scanned tube.
                        if (curva && !Funcoes.textoVazio(tubo)) {
                            String rec_kodigo = tubo;
                            String rec_codigo = BDUtil.getExameDesmembradoTuboPai(fil_codigo, rq, rec_kodigo, int_codigo, s, mco_codigo);
                            BDExame[] bdExames = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, rq, s, mco_codigo, rec_codigo, rec_kodigo);
                            if (bdExames.length > 0) {
                                for (final BDExame bdExame : bdExames) {
                                    if (examesRequisicao.stream().noneMatch((exameAdicionado) -> (exameAdicionado.getExame().equalsIgnoreCase(bdExame.getExame())))) {
                                        ExameCobasMP exaCobas = new ExameCobasMP();
                                        exaCobas.setExame(bdExame.getExame());
                                        exaCobas.getRecipientes().add(rec_kodigo);
                                        examesRequisicao.add(exaCobas);
                                    }
                                }
                            }
                        } else if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {
                            final ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
                            for (final ExameMaterial e : filhos) {
                                if (examesRequisicao.stream().noneMatch((exameFilho) -> (exameFilho.getExame().equalsIgnoreCase(e.getNomeExame())))) {
                                    List<String> recipientesExame = BDUtil.getRecipientesExameDesm(fil_codigo, reqs, e.getNomeExame(), mco_codigo, int_codigo);
                                    if(recipientesExame.isEmpty()) {
                                        Funcoes.mensagem(this, "Código de etiqueta não foi encontrado, favor efetuar a reimpressão!", Funcoes.MENSAGEM_INFORMACAO);
                                        break;
                                    }
                                    ExameCobasMP exaCobas = new ExameCobasMP();
                                    exaCobas.setExame(e.getNomeExame());
                                    exaCobas.setRecipientes(recipientesExame);
                                    examesRequisicao.add(exaCobas);
                                }
                            }
                        } else if (examesRequisicao.stream().noneMatch((exameAdicionado) -> (exameAdicionado.getExame().equalsIgnoreCase(s)))) {
                            List<String> recipientesExame = BDUtil.getRecipientesExame(fil_codigo, reqs, s, mco_codigo);
                            if(recipientesExame.isEmpty()) {
                                Funcoes.mensagem(this, "Código de etiqueta não foi encontrado, favor efetuar a reimpressão!", Funcoes.MENSAGEM_INFORMACAO);
                                break;
                            }                            
                            ExameCobasMP exaCobas = new ExameCobasMP();
                            exaCobas.setExame(s);
                            exaCobas.setRecipientes(recipientesExame);
                            examesRequisicao.add(exaCobas);
                        }
                        // copiaExame ends as this row's exam code and is stored in
                        // COLUNA_IS_DESMEMBRADO for the duplicate checks.
                        copiaExame = exa_codigo;
                    }
                    // the equipment accepts at most 20 exams per rack position
                    if (20 < examesRequisicao.size()) {
                        final StringBuilder s = new StringBuilder();
                        s.append("O total de exames da requisição execede o números de exames suportado por posição de rack do aparelho!\n");
                        s.append("Os exames abaixo não serão enviados para o aparelho:\n");
                        // Lists every entry from index 20 onward, each appended through its
                        // toString, because only the first 20 are turned into rows below.
                        for (int j = 20; j < examesRequisicao.size(); j++) {
                            s.append(examesRequisicao.get(j)).append("\n");
                        }
                        Funcoes.mensagem(this, s.toString(), Funcoes.MENSAGEM_AVISO);
                    }
                    // tubosRequisicao maps each tube to its rack position: the first new tube
                    // takes the typed position and each further distinct tube takes the next one.
                    // With position 5, exam A on T1 and exam B on T1 and T2, T1 gets 5 and T2 gets
                    // 6.
                    List<String> tubosFilho = new ArrayList<>();
                    HashMap<String, Integer> tubosRequisicao = new HashMap<>();
                    // Integer.valueOf throws NumberFormatException on a non-numeric position;
                    // addRequisicao catches it.
                    Integer posicaoRack = Integer.valueOf(textPosicao.getText()) - 1;
                    for (int j = 0; j < 20 && j < examesRequisicao.size(); j++) {
                        String codigoExame = examesRequisicao.get(j).getExame();
                        boolean existeExameTubo = false;
                        for (final String recip : examesRequisicao.get(j).getRecipientes()) {
                            Object[] line = new Object[8];
                            // The code column takes the apoiado code when the typed code matched
                            // it and the row's own code otherwise. Curve rows also append the tube
                            // suffix, so each curve tube shows as its own code.
                            line[COLUNA_REQUISICAO] = requisicao.equalsIgnoreCase(reqApoiado) ? reqApoiado : req;
                            if (curva) {
                                line[COLUNA_REQUISICAO] = (requisicao.equalsIgnoreCase(reqApoiado) ? reqApoiado : req) + tubo;
                            }
                            line[COLUNA_NOME_PACIENTE] = linha[indexNomePaciente].toString();
                            line[COLUNA_EXAME] = codigoExame;
                            line[COLUNA_TUBO] = recip;
                            Integer posicaoTubo = posicaoRack;
                            if (tubosFilho != null) {
                                if (examesRequisicao.size() != tubosFilho.size()) {
                                    tubosFilho.add((String) linha[11]);
                                }
                                final String tuboFilhoSelecionado = recip;
                                if (!tubosRequisicao.containsKey(tuboFilhoSelecionado)) {
                                    posicaoRack++;
                                    tubosRequisicao.put(tuboFilhoSelecionado, posicaoRack);
                                    posicaoTubo = posicaoRack;
                                    existeExameTubo = false;
                                } else {
                                    existeExameTubo = true;
                                    posicaoTubo = tubosRequisicao.get(tuboFilhoSelecionado);
                                }
                            }
                            line[COLUNA_POSICAO_RACK] = posicaoTubo.toString();
                            line[COLUNA_CURVA] = curva;
                            line[COLUNA_REQUISICAO_EVTEVEX] = req;
                            line[COLUNA_IS_DESMEMBRADO] = copiaExame;
                            // A row equal to a queued one in exam, code, split exam code and tube
                            // is skipped; isExameRequisicaoAdicionado has already warned about it.
                            if (isExameRequisicaoAdicionado(line)) {
                                continue;
                            }
                            // A tube that already has a position in this call gets its new row
                            // inserted before the last queued row with the same code and tube, so
                            // rows for one tube stay together. If no such row is found, index
                            // stays 0 and the row goes to the front.
                            if (existeExameTubo) {
                                int index = 0;
                                for (final Object[] requisicaoAux : requisicoes) {
                                    if (String.valueOf(requisicaoAux[COLUNA_REQUISICAO]).equalsIgnoreCase(String.valueOf(line[COLUNA_REQUISICAO])) && String.valueOf(requisicaoAux[COLUNA_TUBO]).equalsIgnoreCase(String.valueOf(line[COLUNA_TUBO]))) {
                                        index = requisicoes.indexOf(requisicaoAux);
                                    }
                                }
                                requisicoes.add(index, line);
                            } else {
                                requisicoes.add(line);
                            }
                        }
                    }
                }
                // achou is set for any matching row, including in the check-only pass, which is
                // what lets addRequisicao go on to the adding pass.
                achou = true;
            }
        }
        if (!achou) {
            Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
        }
        return achou;
    }

    /**
     * Compares four columns with equals, so this check is case-sensitive, unlike the
     * equalsIgnoreCase checks elsewhere. It warns and returns true at the first match.
     */
    private boolean isExameRequisicaoAdicionado(Object[] exameRequisicao) {
        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] linha = requisicoes.get(i);
            if ((linha[COLUNA_EXAME].equals(exameRequisicao[COLUNA_EXAME]) && (linha[COLUNA_REQUISICAO].equals(exameRequisicao[COLUNA_REQUISICAO])))
                    && (linha[COLUNA_IS_DESMEMBRADO].equals(exameRequisicao[COLUNA_IS_DESMEMBRADO]) && (linha[COLUNA_TUBO].equals(exameRequisicao[COLUNA_TUBO])))) {
                Funcoes.mensagem(this, "Exame: " + exameRequisicao[COLUNA_EXAME] + " já adicionado para requisição: " + exameRequisicao[COLUNA_REQUISICAO], Funcoes.MENSAGEM_AVISO);
                return true;
            }
        }
        return false;
    }

    /**
     * A row matches when its code equals the normalised typed code or the apoiado code, or when
     * reqFilha contains the typed requisition digits. Its exams must also equal the trimmed
     * selection, or contain every selected code as a substring.
     */
    private boolean adicionaRequisicao(String req, String requisicao, String reqApoiado, String reqFilha, Object[] linha) {
        String requisicaoFilhaSel = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
        return (req.equalsIgnoreCase(requisicao) || reqApoiado.equalsIgnoreCase(requisicao) || (reqFilha != null && reqFilha.contains(requisicaoFilhaSel))) && (comboExames.getSelectedItem().toString().trim().equals(linha[indexExame].toString().trim()) || containsExames(linha));
    }

    /**
     * Returns false as soon as one selected code is not a substring of the row's exam text.
     * Because this is a substring test, "GLI" is found inside "GLIC".
     */
    private boolean containsExames(Object[] linha) {
        String[] examesCombo = comboExames.getSelectedItem().toString().split(" ");
        boolean existeTodos = false;
        for (final String exaCb : examesCombo) {
            if (!linha[indexExame].toString().contains(exaCb)) {
                return false;
            }
            existeTodos = true;
        }
        return existeTodos;
    }

    /**
     * Does nothing unless the trimmed code is exactly filial plus requisition long, or full label
     * long. Otherwise it rebuilds the combo. A requisition code adds each matching row's exam text
     * as an entry. A label adds the tube's non-curve exams as one space-joined entry, or the curve
     * exams one per entry when the tube is among the row's child tubes. It also sets curva and
     * enables the combo only when it has entries.
     */
    private void loadExamesRequisicao() {
        String requisicao = textCodigoBarras.getText();
        if (Funcoes.textoVazio(requisicao) || !(requisicao.trim().length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
                || requisicao.trim().length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))) {
            return;
        }
        comboExames.removeAllItems();
        // A label that resolves is rewritten as padded filial plus requisition plus tube;
        // otherwise the code is used exactly as typed.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
        if (etiqueta != null) {
            requisicao = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
        boolean isNaoEncontrado = true;
        for (int i = 0; i < this.exames.size(); i++) {
            Object[] linha = (Object[]) this.exames.get(i);
            String reqInterface = linha[indexRequisicao].toString();
            String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;
            boolean isCodigoApoiado = !Funcoes.textoVazio(codigoApoiado);
            if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                if (reqInterface.equalsIgnoreCase(requisicao)) {
                    comboExames.addItem(linha[indexExame]);
                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                    isNaoEncontrado = false;
                }
            } else {
                String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String reqRack = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
                String treq = Funcoes.preencheZero(linha[indexRequisicao].toString(), ParametrosGerais.getDigitosTuboTubo());
                String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String req = linha[indexCodigoTemp] != null ? linha[19].toString() : "";
                // A row is considered only when validaMultiguias accepts it or the typed code
                // equals its apoiado code.
                if (validaMultiguias(linha, textCodigoBarras.getText()) || (isCodigoApoiado && requisicao.equalsIgnoreCase(codigoApoiado))) {
                    // When the tube and the requisition match, only non-curve exams are collected;
                    // curva becomes false only if at least one such exam is found. A SQLException
                    // on one exam is logged and the loop goes on with the next.
                    if (tubo.equalsIgnoreCase(tb) && (treq.equalsIgnoreCase(reqRack) || reqRack.equalsIgnoreCase(req))) {
                        StringBuilder exames = new StringBuilder();
                        for (final String exa : linha[indexExame].toString().split(" ")) {
                            try {
                                if (!BDUtil.isExameCurva(fil_codigo, linha[indexInterface].toString(), exa, linha[indexMaterial].toString())) {
                                    exames.append(exa).append(" ");
                                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                                    isNaoEncontrado = false;
                                    curva = false;
                                }
                            } catch (SQLException e) {
                                ErrorLogger.mostraMensagem(this, "Erro  - " + e.getMessage(), e.getStackTrace());
                            }
                        }
                        if (exames.length() > 0) {
                            // Removes the trailing space left after the last appended exam.
                            exames.replace(exames.length() - 1, exames.length(), "");
                            comboExames.addItem(exames.toString());
                        }
                    } else if (linha[tuboFilho] != null) {
                        String tuboFilhoZero = preencheTuboFilho(linha[tuboFilho].toString());
                        // preencheTuboFilho returns the padded child tubes as one list string, so
                        // this contains is a substring test on that text.
                        if (tuboFilhoZero.contains(tubo)) {
                            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                            String requisicaoFilhaSel = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
                            for (final String exa : linha[indexExame].toString().split(" ")) {
                                try {
                                    if (BDUtil.isExameCurva(fil_codigo, linha[indexInterface].toString(), exa, linha[indexMaterial].toString())) {
                                        comboExames.addItem(exa);
                                        textNomePaciente.setText(linha[indexNomePaciente].toString());
                                        isNaoEncontrado = false;
                                        curva = true;
                                    }
                                } catch (SQLException e) {
                                    ErrorLogger.mostraMensagem(this, "Erro  - " + e.getMessage(), e.getStackTrace());
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no row matched, the patient field shows this text and the combo stays empty, so the
        // line below disables it.
        if (isNaoEncontrado) {
            textNomePaciente.setText("Não localizado");
        }
        this.comboExames.setEnabled(this.comboExames.getItemCount() > 0);
    }

    /**
     * Accepts the row at once when its code equals the typed filial plus requisition prefix.
     * Otherwise it asks RecepcaoUtil for the multi-guide requisitions of the default filial and
     * accepts when one of them, zero-padded, equals the typed requisition digits and the row's
     * padded tube equals the typed tube. A SQLException gives false. The typed text must be at
     * least filial plus requisition long for the substrings.
     */
    private boolean validaMultiguias(Object[] linha, String requisicao) {
        String reqInterface = linha[indexRequisicao].toString();
        String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        String reqRack = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
        try {
            if (reqInterface.equalsIgnoreCase(reqRack)) {
                return true;
            }
            Integer[] requisicoes = {};
            String req = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
            requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, req, true);
            for (Integer reqMultiGuia : requisicoes) {
                String reqRackFormatada = reqRack.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
                String reqInterfaceFormatada = Funcoes.preencheZero(String.valueOf(reqMultiGuia), ParametrosGerais.getDigitosTuboRequisicao());
                if (reqRackFormatada.equalsIgnoreCase(reqInterfaceFormatada) && tubo.equalsIgnoreCase(tb)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the characters with codes 93 and 91, splits on ", ", passes each part through
     * Funcoes.preencheZero with the tube digit count, and returns the list's string form. For
     * example, parts "3" and "12" come back as a single bracketed, comma-separated string.
     */
    private String preencheTuboFilho(String tuboFilho) {
        char chaveA = 93;
        char chaveB = 91;
        String tratamentoTuboB = StringUtil.removeCaractere(StringUtil.removeCaractere(tuboFilho, chaveA), chaveB);
        String[] tubosFilho = tratamentoTuboB.split(", ");
        ArrayList<String> sb = new ArrayList<>();
        for (int i = 0; i <= tubosFilho.length - 1; i++) {
            sb.add(Funcoes.preencheZero(tubosFilho[i], ParametrosGerais.getDigitosTuboTubo()));
        }
        return sb.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel clears the shared list before closing, so a caller reading getRequisicoes
        // afterwards gets an empty list.
        if (e.getSource() == buttonCancelar) {
            requisicoes.clear();
            dispose();
        } else if (e.getSource() == buttonAddRequisicao) {
            addRequisicao();
        } else if (e.getSource() == buttonEnviar && (reenvio || validarLote())) {
            enviar();
        }
    }

    /**
     * The first, check-only pass returns before the list changes, so a failed check never leaves
     * partial rows. After the adding pass, the position field is set to the highest queued
     * position plus one, and the barcode field is cleared and focused for the next scan.
     */
    private void addRequisicao() {
        try {
            if (!validaRequisicao(false)) {
                return;
            }

            validaRequisicao(true);

            if (!Funcoes.textoVazio(textPosicao.getText())) {
                Integer posicao = populateTable();
                textNomePaciente.setText("");
                comboExames.removeAllItems();
                textPosicao.setText(posicao.toString());
                textCodigoBarras.setText("");
                textCodigoBarras.grabFocus();
            } else {
                Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
                textPosicao.grabFocus();
                requisicoes.removeAll(requisicoes);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (384)");
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RequisicaoRack (387)");
        }
    }

    /**
     * Clears the grid, adds each list row in order and returns the highest rack position plus one,
     * or 0 when the list is empty. Positions 5, 6 and 2 give 7. Column 3 is COLUNA_POSICAO_RACK,
     * and Integer.valueOf requires it to be numeric.
     */
    private Integer populateTable() {
        while (tableRequisicao.getRowCount() > 0) {
            tableModel.removeLine(0);
        }
        List<Integer> posicoesRack = new ArrayList<>();
        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] o = requisicoes.get(i);
            posicoesRack.add(Integer.valueOf(o[3].toString()));
            tableModel.addLine(o);
        }
        Optional<Integer> optional = posicoesRack.stream().reduce(Integer::max);
        if (optional.isPresent()) {
            Integer posicao = optional.get();
            tableRequisicao.setModel(tableModel);
            return posicao + 1;
        }
        return 0;
    }

    /**
     * Loads the selected row back into the input fields; the position is the second part of the
     * rack value split on '^', so that value must contain a '^'.
     */
    private void editaRequisicao() {
        int row = tableRequisicao.getSelectedRow();
        Object[] req = requisicoes.get(row);
        textCodigoBarras.setText(req[indexRequisicao].toString());
        textNomePaciente.setText(req[indexNomePaciente].toString());
        String[] rack = req[indexRack].toString().split("\\^", 0);
        textPosicao.setText(rack[1]);
        this.textPosicao.grabFocus();
    }

    /**
     * Returns the live list, the same instance that enviar passes to ThreadEnvio.
     */
    public ArrayList getRequisicoes() {
        return requisicoes;
    }

    /**
     * Reloads the pending tab, then checks each queued row whose requisition is also in exames.
     * The batch fails, with a message, when that row's rack position equals the rack value of any
     * pending row. In curve mode the code is cut to filial plus requisition before
     * Integer.parseInt, which requires numeric codes.
     */
    private boolean validarLote() {
        ((AbaDefaultPendentes) this.equip.examesPendentes).reloadExames();
        ArrayList pendentes = ((AbaDefaultPendentes) this.equip.examesPendentes).getExames();
        for (int i = 0; i < requisicoes.size(); i++) {
            Object[] req = requisicoes.get(i);
            String req_codigo = req[COLUNA_REQUISICAO_EVTEVEX].toString();
            if (curva) {
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            }
            int row = validaExisteExame(Integer.parseInt(req_codigo));
            if (row >= 0) {
                if (req[COLUNA_POSICAO_RACK] != null) {
                    String rack = req[COLUNA_POSICAO_RACK].toString();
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
     * Compares numerically, so leading zeros do not matter: "000123" matches 123. Returns the
     * first matching index, or -1.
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
     * Pending rows with no rack value are skipped; the comparison ignores case.
     */
    private boolean validaExisteExamePendente(String contador, ArrayList pendentes) {
        for (int i = 0; i < pendentes.size(); i++) {
            Object[] pendente = (Object[]) pendentes.get(i);
            if (pendente[indexRack] != null) {
                String contadorExame = pendente[indexRack].toString();
                if (contador.equalsIgnoreCase(contadorExame)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The buttons and the table are disabled while the thread runs; the dialog closes only when
     * envioFinalizado is called. The thread receives the same list instance.
     */
    private void enviar() {
        // The listener is added before start(), so it is already registered when the thread
        // begins.
        final ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao, indexRack, indexTubo, indexCodigoApoiado, aba);
        buttonEnviar.setEnabled(false);
        buttonCancelar.setEnabled(false);
        buttonAddRequisicao.setEnabled(false);
        tableRequisicao.setEnabled(false);
        envio.addEnvioRackListener(this);
        envio.start();
    }

    /**
     * Called by ThreadEnvio when sending ends; disposing here is the only way the dialog closes
     * after Enviar, because the buttons stay disabled.
     */
    @Override
    public void envioFinalizado() {
        dispose();
    }

}
