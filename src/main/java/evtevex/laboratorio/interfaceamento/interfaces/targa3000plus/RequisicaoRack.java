/*
 * A modal Swing dialog that builds a batch of exam entries for a rack, each with its position, and
 * hands the batch to a ThreadEnvio for sending. Leaving the barcode field fills the exam combo
 * from the pending rows in exames, and it may set the shared curva flag. The OK button validates
 * the inputs and expands the chosen exam into ExameRequisicao entries, which are stored in the
 * exameRequisicao map and mirrored in the table. Send checks the batch against the pending list
 * unless reenvio is set, then starts the thread and disables the controls; envioFinalizado hides
 * the dialog when the thread reports back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Acts as its own ActionListener for every button and the combo, and as the EnvioRackListener that
 * the send thread notifies.
 */
public class RequisicaoRack extends JDialog implements ActionListener, EnvioRackListener {

    /**
     * These indices lay out the Object[] rows that populateTable and getRequisicoes build; the
     * table model declares five headers, so indices 5 and 6 go past them.
     */
    public static final int COLUNA_REQUISICAO = 0;
    public static final int COLUNA_NOME_PACIENTE = 1;
    public static final int COLUNA_MENSAGEM = 2;
    public static final int COLUNA_POSICAO_RACK = 3;
    public static final int COLUNA_TUBO = 4;
    public static final int COLUNA_CURVA = 5;
    public static final int COLUNA_REQUISICAO_EVTEVEX = 6;
    /**
     * Its examesPendentes field is cast to AbaDefaultPendentes in validarLote to read the pending
     * list.
     */
    private AbstractInterfaceamento equip;
    private JPanel panelRoot = new JPanel(new GridBagLayout());
    /**
     * Raw list of Object[] rows; every index field below is a column position within those rows,
     * and tuboFilho is one as well.
     */
    private ArrayList exames;
    private int indexRequisicao;
    private int indexNomePaciente;
    private int indexExame;
    private int indexRack;
    private int indexTubo;
    private int tuboFilho;
    private int indexAparelho;
    private int indexMaterial;
    private int indexInterface;
    private int indexCodigoApoiado;
    /**
     * Set by loadExamesRequisicao when a scanned child tube carries a curve exam, then read by
     * addRequisicao to choose the curve branch and by validarLote to trim the stored requisition
     * code.
     */
    private boolean curva;
    /**
     * When true, Send skips validarLote and sends without checking the pending rack positions.
     */
    private boolean reenvio;
    /**
     * Cast to AbaExamesNaoEnviadosRack when a curve exam is found, so it must be that type
     * whenever a child tube can match.
     */
    private PanelAbaAbstrata aba;
    /**
     * The field length is the sum of the filial, requisicao and tube digit counts, the longest
     * code that loadExamesRequisicao accepts.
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
     * Keyed by the entry's getChave, so adding the same requisition, tube and exam again replaces
     * the earlier entry instead of duplicating it.
     */
    private HashMap<String, ExameRequisicao> exameRequisicao = new HashMap<String, ExameRequisicao>();

    /**
     * Every int argument is a column index into the Object[] rows of exames, except that indexRack
     * is also used on the rows of the pending list.
     */
    public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames,
            int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho,
            int indexMaterial, boolean reenvio, PanelAbaAbstrata aba, int indexInterface, int indexCodigoApoiado, int tuboFilho) {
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
        this.aba = aba;

        // With this setting the window's close button does nothing, so the dialog is left only
        // through Cancel or after a send ends.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        configTela();
    }

    /**
     * Lays out a two-row form (labels over inputs plus the OK button), the table spanning seven
     * grid columns below it, and a right-aligned button bar, then wires the focus and Delete-key
     * handlers.
     */
    private void configTela() {
        setPreferredSize(new Dimension(650, 350));
        setTitle("Rack");
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());

        tableModel.setColumnSize(new int[]{100, 00, 80, 50, 40}, tableRequisicao);
        tableModel.ordenarColuna(0);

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

        textPosicao.setPreferredSize(new Dimension(65, 20));
        textPosicao.setMinimumSize(new Dimension(65, 20));
        c.gridx++;
        panelRoot.add(textPosicao, c);

        buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
        buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
        c.gridx++;
        panelRoot.add(buttonAddRequisicao, c);

        // The table row gets both weights so it takes all extra space; weighty is reset to 0 for
        // the button row so that row keeps its natural height.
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

        // The exam combo is filled only when focus leaves the barcode field, so the code must be
        // complete before the user moves on to the combo.
        textCodigoBarras.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                loadExamesRequisicao();
            }
        });

        // Delete removes the selected entry from the map and then redraws the table from the map,
        // so the map stays the single source of the rows.
        tableRequisicao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (tableRequisicao.getSelectedRowCount() > 0
                        && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int row = tableRequisicao.getSelectedRow();
                    if (row > -1) {
                        // The key is rebuilt from the requisition, tube and exam columns, in the
                        // order getChave uses; it must match the key the entry was stored under,
                        // or remove finds nothing and the row comes back after populateTable.
                        String chave = getChave(
                                tableRequisicao.getValueAt(row, COLUNA_REQUISICAO).toString(),
                                tableRequisicao.getValueAt(row, COLUNA_TUBO).toString(),
                                tableRequisicao.getValueAt(row, COLUNA_MENSAGEM).toString());
                        exameRequisicao.remove(chave);
                    }
                    populateTable();
                }
            }
        });

        // pack sizes the dialog from the preferred sizes set above, and
        // setLocationRelativeTo(null) then centres it on the screen.
        add(panelRoot, BorderLayout.CENTER);
        Funcoes.montaEnter(panelRoot);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Joins the requisition and tube with no separator and puts a bar before the exam; for example
     * "0012345", "01" and "GLI" give "001234501|GLI".
     */
    public String getChave(String filialRequisicao, String tubo, String exame) {
        return String.format("%s%s|%s", filialRequisicao, tubo, exame);
    }

    /**
     * Expands the chosen combo item into ExameRequisicao entries for every exames row whose
     * requisition, or whose supported code, matches the typed code and whose exam matches the
     * item. The typed rack position is stored in each entry.
     */
    private void addRequisicao(String requisicao, String rack, Exames selectedItem, ArrayList exames) throws SQLException {
        String tubo = "";
        String reqApoiado = "";
        // Caso a requisicao tenha filial + requisicao + tubo, separa o tubo
        // e deixa somente filial + requisicao
        if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
            // With, say, 2 filial digits, 6 requisicao digits and 2 tube digits, a 10-character
            // code keeps its last 2 characters as the tube; these override the row's tube in every
            // entry built below.
            tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(requisicao + tubo);
            // When a descriptor is found, the requisition becomes its filial and requisicao parts,
            // each passed through preencheZero with the configured digit count.
            if (dce != null) {
                requisicao = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            }
        }

        // Keeps only the filial plus requisicao prefix. A code shorter than that is left as typed.
        if (requisicao.trim().length() > ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
            requisicao = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        }

        for (int i = 0; i < exames.size(); i++) {
            Object[] linha = (Object[]) exames.get(i);
            String req = linha[indexRequisicao].toString();
            // The row's filial is taken from the first filial digits of the row's own requisition,
            // not from the typed code.
            String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = linha[indexAparelho].toString();
            String mco_codigo = linha[indexMaterial].toString();
            // A null supported-code column is kept as null rather than being turned into a string.
            String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;
            reqApoiado = "";
            // Monta requisicao apoiada
            if (!Funcoes.textoVazio(codigoApoiado) && codigoApoiado.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                reqApoiado = req;
                reqApoiado = codigoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            }
            if (Funcoes.textoVazio(codigoApoiado)) {
                codigoApoiado = requisicao;
            }

            // A row qualifies when either its own requisition or its supported prefix equals the
            // typed one (ignoring case), and its exam column equals the combo item's text or is
            // listed in the item's getExames.
            if ((req.equalsIgnoreCase(requisicao) || reqApoiado.equalsIgnoreCase(requisicao))
                    && (selectedItem.toString().trim().equals(linha[indexExame].toString().trim())
                    || selectedItem.getExames().contains(linha[indexExame].toString()))) {

                String exaRec = ""; // exameRecipiente
                String exaReq = linha[indexExame].toString();
                String material = linha[indexMaterial].toString();
                String codigoInterface = linha[indexInterface].toString();
                // This row tube, after preencheZero, is used only when the typed code carried no
                // tube of its own.
                exaRec = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());

                // Separa os exames para verificar se existem
                // exames desmembrados
                String[] exasOld = exaReq.split(" ");

                for (String s : exasOld) {

                    // exames de curva
                    if (curva) {
                        // rq is the requisicao part without the filial digits; together with the
                        // typed tube it looks up the parent tube, then the child exams of that
                        // parent.
                        String rq = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                        String rec_kodigo = tubo;
                        String rec_codigo = BDUtil.getExameDesmembradoTuboPai(fil_codigo, rq, rec_kodigo, int_codigo, s, mco_codigo);
                        BDExame[] bdExames = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, rq, s, mco_codigo, rec_codigo, rec_kodigo);

                        if (bdExames.length > 0) {
                            for (BDExame bdExame : bdExames) {
                                // Entries found through the supported code are labelled with the
                                // supported prefix; all others use the row's own requisition.
                                String filialRequisicao = requisicao.equalsIgnoreCase(reqApoiado) ? reqApoiado : req;
                                ExameRequisicao exReq = new ExameRequisicao(filialRequisicao,
                                        linha[indexNomePaciente].toString(),
                                        bdExame.getExame(), material, codigoInterface, rack,
                                        !Funcoes.textoVazio(tubo) ? tubo : exaRec, curva, req);
                                exameRequisicao.put(exReq.getChave(), exReq);
                            }
                            // Cleared after the entries are built, so later exams in this call
                            // and later calls take the non-curve branches until
                            // loadExamesRequisicao sets it again.
                            curva = false;
                        }
                    } else if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, s, mco_codigo)) {

                        // A split exam is replaced by its child exams, one entry each, all in the
                        // same tube and rack position.
                        ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, s, mco_codigo);
                        for (ExameMaterial e : filhos) {
                            String filialRequisicao = requisicao.equalsIgnoreCase(reqApoiado) ? reqApoiado : req;
                            ExameRequisicao exReq = new ExameRequisicao(filialRequisicao,
                                    linha[indexNomePaciente].toString(),
                                    e.getNomeExame(), material, codigoInterface, rack,
                                    !Funcoes.textoVazio(tubo) ? tubo : exaRec, curva, req);
                            exameRequisicao.put(exReq.getChave(), exReq);
                        }
                    } else {
                        // A plain exam becomes a single entry; the row's requisition is passed
                        // last in every branch and is what validarLote later parses.
                        String filialRequisicao = requisicao.equalsIgnoreCase(reqApoiado) ? reqApoiado : req;
                        ExameRequisicao exReq = new ExameRequisicao(filialRequisicao,
                                linha[indexNomePaciente].toString(),
                                s, material, codigoInterface, rack,
                                !Funcoes.textoVazio(tubo) ? tubo : exaRec, curva, req);
                        exameRequisicao.put(exReq.getChave(), exReq);
                    }
                }
            }
        }
    }

    /**
     * Fills the exam combo and the patient name for the code in the barcode field. Only codes of
     * filial+requisicao length or full length with a tube are handled; anything else returns
     * before the combo is cleared.
     */
    private void loadExamesRequisicao() {
        String requisicao = textCodigoBarras.getText();
        if (Funcoes.textoVazio(requisicao)) {
            return;
        }

        if (requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                && requisicao.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
            return;
        }
        comboExames.removeAllItems();
        // When the descriptor resolves the code, it is rebuilt from its filial, requisicao and
        // tube parts, so the length test in the loop sees this rebuilt form.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
        if (etiqueta != null) {
            requisicao = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial())
                    + Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao())
                    + Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // The flag is reset for each new code, so it is true only when this code matches a child
        // tube of a curve exam.
        curva = false;
        boolean isNaoEncontrado = true;
        // Every row is scanned; several rows may match, and each one adds its own combo item.
        for (int i = 0; i < this.exames.size(); i++) {
            Object[] linha = (Object[]) this.exames.get(i);
            String req = linha[indexRequisicao].toString();
            String codigoApoiado = linha[indexCodigoApoiado] != null ? linha[indexCodigoApoiado].toString() : null;
            boolean isCodigoApoiado = !Funcoes.textoVazio(codigoApoiado);
            // requisicao completa (sem tubo)
            if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                if (req.equalsIgnoreCase(requisicao)) {
                    String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    // For a requisition-only code, a row holding a curve exam stops the whole load
                    // with a message, because curve exams need the full label code with the tube.
                    try {
                        // Caso seja exame de curva, nao eh permitido
                        // dar entrada usando somente o codigo da requisicao
                        if (BDUtil.isExameCurva(fil_codigo, linha[indexInterface].toString(),
                                linha[indexExame].toString(), linha[indexMaterial].toString())) {
                            Funcoes.mensagem(this, "Para exames de curva é necessário digitar o código da etiqueta completa incluindo o código do recipiente!", Funcoes.MENSAGEM_INFORMACAO);
                            return;
                        }
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(this, "Erro  - " + e.getMessage(), e.getStackTrace());
                    }
                    // A requisition-only match adds the row's whole exam column as one combo item.
                    comboExames.addItem(new Exames(linha[indexExame].toString(), linha[indexTubo].toString(), linha[indexMaterial].toString()));
                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                    isNaoEncontrado = false;
                }

            } else {
                // The typed code is split into its requisicao prefix and its trailing tube, and
                // the row tube is padded to the tube width so that both compare as strings of the
                // same length.
                String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String rq = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String tb = Funcoes.preencheZero(linha[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
                String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());

                // A full-length code also matches a row whose supported code equals the whole
                // typed code.
                if (req.equalsIgnoreCase(rq) || (isCodigoApoiado && requisicao.equalsIgnoreCase(codigoApoiado))) {
                    if (tubo.equalsIgnoreCase(tb)) {
                        // When the tube matches the row's own tube, the row's non-curve exams are
                        // joined into one space-separated item, so "A B C" with B a curve exam
                        // gives "A C ".
                        StringBuilder exames = new StringBuilder();
                        for (String exa : linha[indexExame].toString().split(" ")) {
                            try {
                                // exames normais
                                if (!BDUtil.isExameCurva(fil_codigo, linha[indexInterface].toString(),
                                        exa, linha[indexMaterial].toString())) {
                                    // Name and found flag are set only when at least one non-curve
                                    // exam is present in the row.
                                    exames.append(exa).append(" ");
                                    textNomePaciente.setText(linha[indexNomePaciente].toString());
                                    isNaoEncontrado = false;
                                    curva = false;
                                }
                            } catch (SQLException e) {
                                ErrorLogger.mostraMensagem(this, "Erro  - " + e.getMessage(), e.getStackTrace());
                            }
                        }
                        comboExames.addItem(new Exames(exames.toString(), linha[indexTubo].toString(), linha[indexMaterial].toString()));
                    } else if (linha[tuboFilho] != null) {
                        // Otherwise the typed tube is looked up in the row's child-tube list, and
                        // the curve exams found there become separate combo items.
                        String tuboFilhoZero = preencheTuboFilho(linha[tuboFilho].toString());

                        // The test is a substring match on the bracketed list text, for example
                        // "01" inside "[01, 02]".
                        if (tuboFilhoZero.contains(tubo)) {
                            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                            requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                                    ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                            for (String exa : linha[indexExame].toString().split(" ")) {
                                try {
                                    // exames de curva
                                    if (BDUtil.isExameCurva(fil_codigo, linha[indexInterface].toString(),
                                            exa, linha[indexMaterial].toString())) {
                                        comboExames.addItem(new Exames(exa, linha[indexTubo].toString(), linha[indexMaterial].toString()));
                                        textNomePaciente.setText(linha[indexNomePaciente].toString());
                                        isNaoEncontrado = false;
                                        // The tab is told about the curve as well, and curva makes
                                        // addRequisicao take its curve branch for this code.
                                        curva = true;
                                        ((AbaExamesNaoEnviadosRack) aba).setCurva(true);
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

        // The combo stays disabled when no row matched.
        comboExames.setEnabled(comboExames.getItemCount() > 0);
    }

    /**
     * Turns a child-tube list text into a list of padded tube codes; assuming a tube width of 2,
     * "[1, 2]" loses its brackets, splits on ", " into "1" and "2", and ArrayList.toString gives
     * back "[01, 02]".
     */
    private String preencheTuboFilho(String tuboFilho) {
        char chaveA = ']';
        char chaveB = '[';
        String tratamentoTuboB = StringUtil.removeCaractere(StringUtil.removeCaractere(tuboFilho, chaveA), chaveB);
        String[] tubosFilho = tratamentoTuboB.split(", ");
        ArrayList<String> sb = new ArrayList<String>();

        for (int i = 0; i <= tubosFilho.length - 1; i++) {
            sb.add(Funcoes.preencheZero(tubosFilho[i], ParametrosGerais.getDigitosTuboTubo()));
        }

        return sb.toString();
    }

    /**
     * Cancel empties the batch before hiding, so anyone who reads getRequisicoes afterwards gets
     * null.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            exameRequisicao.clear();
            setVisible(false);
        } else if (e.getSource() == buttonAddRequisicao) {
            addRequisicao();
        } else if (e.getSource() == buttonEnviar  && ( reenvio || validarLote())) {
            // Because of short-circuit evaluation, validarLote is not called when reenvio is true.
            enviar();
        }
    }

    /**
     * Runs the OK button: it validates, stores the entries, redraws the table and prepares the
     * form for the next tube at the next position.
     */
    private void addRequisicao() {
        try {
            if (!validaRequisicao(textCodigoBarras.getText(), textPosicao.getText(),
                    comboExames.getSelectedItem() != null ? (Exames) comboExames.getSelectedItem() : null)) {
                return;
            }

            // The entries are stored before the position is parsed, so a position such as "A1"
            // leaves them in the map and goes to the NumberFormatException handler without a table
            // refresh.
            addRequisicao(textCodigoBarras.getText(), textPosicao.getText(),
                    (Exames) comboExames.getSelectedItem(), exames);

            // An empty position is rejected in validaRequisicao, so no entry is stored with it.
            if (!Funcoes.textoVazio(textPosicao.getText())) {
                // Rack positions are treated as integers that advance by one after each add, so
                // "7" becomes "8".
                int posicao = Integer.parseInt(textPosicao.getText()) + 1;
                populateTable();
                textNomePaciente.setText("");
                comboExames.removeAllItems();
                textPosicao.setText(Integer.toString(posicao));                
                textCodigoBarras.setText("");
                textCodigoBarras.grabFocus();
            } else {
                Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
                ScreenUtil.requisitarFoco(textPosicao);
                exameRequisicao.clear();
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
     * Rejects an empty code, a missing exam choice, an empty rack position, or a position already
     * used by any stored entry; for example, with position "5" already stored, a second "5" or its
     * case variant is refused.
     */
    private boolean validaRequisicao(String requisicao, String rack, Exames selectedItem) {
        if (Funcoes.textoVazio(requisicao)) {
            Funcoes.mensagem(this, "Requisição não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        if (selectedItem == null) {
            Funcoes.mensagem(this, "Exame não selecionado!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        if (Funcoes.textoVazio(rack)) {
            Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
            ScreenUtil.requisitarFoco(textPosicao);
            return false;
        }
        // The check is against positions only, so one position cannot hold two requisitions, while
        // one add can still store several entries at the same position.
        if (exameRequisicao.size() > 0) {
            for (String key : exameRequisicao.keySet()) {
                ExameRequisicao exReq = exameRequisicao.get(key);
                String rack_new = rack;
                if (rack_new.equalsIgnoreCase(exReq.getPosicaoRack())) {
                    Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }

                comboExames.getSelectedItem().toString();
            }
        }

        String reqApoiado = "";
        // Caso a requisicao tenha filial + requisicao + tubo, separa o tubo
        // e deixa somente filial + requisicao
        if (requisicao.trim().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
            String tubo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(requisicao + tubo);
            if (dce != null) {
                requisicao = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            }
        }

        return true;
    }

    /**
     * Rebuilds every row from the map by removing row 0 until the table is empty and then adding
     * one row per entry. HashMap order is arbitrary, so the rows are then ordered by rack position
     * through ordenarColuna.
     */
    private void populateTable() {
        while (tableRequisicao.getRowCount() > 0) {
            tableModel.removeLine(0);
        }

        for (String key : exameRequisicao.keySet()) {
            ExameRequisicao er = exameRequisicao.get(key);
            Object[] o = new Object[7];
            o[COLUNA_REQUISICAO] = er.getFilialRequisicao();
            o[COLUNA_NOME_PACIENTE] = er.getNomePaciente();
            o[COLUNA_MENSAGEM] = er.getExame();
            o[COLUNA_POSICAO_RACK] = er.getPosicaoRack();
            o[COLUNA_TUBO] = er.getTubo();
            o[COLUNA_CURVA] = er.isCurva();
            o[COLUNA_REQUISICAO_EVTEVEX] = er.getRequisicaoEvtevex();
            tableModel.addLine(o);
        }
        tableModel.ordenarColuna(COLUNA_POSICAO_RACK, 1);
        tableRequisicao.setModel(tableModel);
    }

    /**
     * Returns the dialog's own map, not a copy, or null when it is empty; the ArrayList built here
     * is not part of the result.
     */
    public HashMap<String, ExameRequisicao> getRequisicoes() {
        if (!exameRequisicao.isEmpty()) {
            ArrayList requisicoes = new ArrayList<Object[]>();
            for (String key : exameRequisicao.keySet()) {
                Object[] line = new Object[7];
                line[COLUNA_REQUISICAO] = exameRequisicao.get(key).getFilialRequisicao();
                line[COLUNA_NOME_PACIENTE] = exameRequisicao.get(key).getNomePaciente();
                line[COLUNA_MENSAGEM] = exameRequisicao.get(key).getExame();
                line[COLUNA_POSICAO_RACK] = exameRequisicao.get(key).getPosicaoRack();
                line[COLUNA_TUBO] = exameRequisicao.get(key).getTubo();
                line[COLUNA_CURVA] = exameRequisicao.get(key).isCurva();
                line[COLUNA_REQUISICAO_EVTEVEX] = exameRequisicao.get(key).getRequisicaoEvtevex();
                requisicoes.add(line);
            }

            return exameRequisicao;
        }

        return null;
    }

    /**
     * Reloads the pending list first so the check uses current data, then fails on the first entry
     * whose requisition is among exames and whose rack position is already held by a pending row.
     */
    private boolean validarLote() {
        ((AbaDefaultPendentes) equip.examesPendentes).reloadExames();
        // These pending rows are read with indexRack, so they must share the column layout of
        // exames.
        ArrayList pendentes = ((AbaDefaultPendentes) equip.examesPendentes).getExames();

        for (String key : exameRequisicao.keySet()) {
            ExameRequisicao er = exameRequisicao.get(key);
            String req_codigo = er.getRequisicaoEvtevex();
            if ( curva )
                req_codigo = req_codigo.substring( 0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() );
            // Codes are compared as int, so "00123" and "123" match; they must be numeric, or
            // parseInt throws NumberFormatException.
            int requisicao = Integer.parseInt(req_codigo);
            // A requisition not found among exames (-1) skips the rack check for that entry.
            int row = validaExisteExame(requisicao);

            if (row >= 0 && er.getPosicaoRack() != null) {
                String rack = er.getPosicaoRack();

                if (validaExisteExamePendente(rack, pendentes)) {
                    Funcoes.mensagem(this, "A rack " + rack + " já esta cadastrada\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gives the index of the first exames row whose requisition has the same numeric value, or -1
     * when none has.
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
     * Matches case-insensitively against the rack column of each pending row and skips rows where
     * that column is null.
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
     * The buttons and the table are disabled so the user cannot send twice or cancel while the
     * thread runs. The listener is added before start so envioFinalizado cannot be missed.
     */
    private void enviar() {
        // The map is handed over by reference, so it must not change while the thread runs;
        // disabling the table also blocks the Delete key handler.
        ThreadEnvio envio = new ThreadEnvio(getRequisicoes(),
                indexRequisicao, indexRack, indexTubo, indexCodigoApoiado, aba, equip);
        buttonEnviar.setEnabled(false);
        buttonCancelar.setEnabled(false);
        buttonAddRequisicao.setEnabled(false);
        tableRequisicao.setEnabled(false);
        envio.addEnvioRackListener(this);
        envio.start();
    }

    /**
     * Called by ThreadEnvio when it finishes; hiding a modal dialog ends the blocking
     * setVisible(true) call in the code that opened it.
     */
    @Override
    public void envioFinalizado() {
        this.setVisible(false);
    }
}
