/*
 * Modal dialog where the user builds a batch of requisition rows, taken from the exam rows the
 * caller passes in. A code typed in textRequisicao is checked when the field loses focus. If
 * "Adicionar Auto." is ticked, addRequisicao then runs a second check; the Ok button also calls
 * addRequisicao. validaRequisicao matches the code against exames, looks up child exams and curve
 * status through BDUtil, and appends cloned rows to requisicoes, while amostrasCurva records which
 * requisition-and-tube samples were taken. populateTable redraws the table from requisicoes, and
 * getRequisicoes hands the list back once Enviar or Cancelar hides the dialog.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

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
 * Passed as the ActionListener for its own buttons and checkbox through ComponenteFactory, so
 * actionPerformed tells them apart by event source.
 */
public class ExameLote extends JDialog implements ActionListener {
    /**
     * Column positions inside each exam row; validaMultiguiaExame and validaRequisicao read
     * positions 17, 18 and 7 as literals, so these constants must stay in step with them.
     */
    public static final int COL_MULTIGUIA = 17;
    public static final int COL_CODIGOTEMP = 18;
    public static final int COL_EXAME = 7;
    /**
     * Rows supplied by the caller, each an Object[] read through the index fields below; this
     * class reads and clones them but never adds to or removes from this list.
     */
    private ArrayList exames;
    /**
     * Column positions used to read rows of exames and requisicoes; indexContador is also applied
     * to the pending rows in validarLote.
     */
    private int indexRequisicao;
    private int indexTubo;
    private int indexNomePaciente;
    private int indexExame;
    private int indexContador;
    private AbstractInterfaceamento equipamento;
    private int indexMaterial;
    private int indexInterface;
    /**
     * When true, the add pass of validaRequisicao also checks amostrasCurva before treating a
     * requisition as already present.
     */
    private boolean localizaExameCurva;
    /**
     * Keys made of the full requisition code followed by the tube code, recorded as rows are
     * added; validaRequisicao drops a key once no batch entry carries it anymore.
     */
    private List<String> amostrasCurva = new ArrayList<>();
    private JPanel panelRoot = new JPanel(new GridBagLayout());
    private TTextField textRequisicao = ComponenteFactory.novoTTextField(12, 1);
    private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
    private TTextField textContador = ComponenteFactory.novoTTextField(5, 1);
    private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o', this);
    private ModeloGridTable tableModel = new ModeloGridTable(new String[]{"Código", "Paciente", "Exame"});
    private JTable tableRequisicao = new JTable(tableModel);
    private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
    private JPanel panelButton = new JPanel(new GridBagLayout());
    private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
    private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.", this);
    /**
     * The batch being built; populateTable shows it in order, so table row i is entry i here.
     */
    private ArrayList requisicoes = new ArrayList();

    /**
     * equipamento must be assigned before montaTela runs, because the layout asks it whether the
     * counter label and field are shown.
     */
    public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento, int indexMaterial, int indexInterface, boolean localizaExameCurva) {
        super(parent);
        this.equipamento = equipamento;
        this.checkBoxAdicionarAuto.setSelected(true);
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
     * Row 0 holds the labels, row 1 the input fields and the Ok button, row 2 the table spanning
     * four columns and taking all extra height, and row 3 the button panel. The counter label and
     * field are added only when isContadorEnvio is true, which moves the Ok button from column 2
     * to column 3.
     */
    private void montaTela() {
        this.setPreferredSize(new Dimension(500, 350));
        this.setTitle("Lote");
        this.setModal(true);
        this.setResizable(false);
        this.setLayout(new BorderLayout());
        // Widths 90, 0 and 80 go to the code, patient and exam columns in that order.
        this.tableModel.setColumnSize(new int[]{90, 0, 80}, this.tableRequisicao);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        this.panelRoot.add(new JLabel("Requisição"), c);
        ++c.gridx;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        this.panelRoot.add(new JLabel("Paciente"), c);
        if (this.equipamento.isContadorEnvio()) {
            ++c.gridx;
            c.gridy = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            this.panelRoot.add(new JLabel("Contador"), c);
        }
        this.textRequisicao.setPreferredSize(new Dimension(100, 20));
        this.textRequisicao.setMinimumSize(new Dimension(100, 20));
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        this.panelRoot.add(this.textRequisicao, c);
        this.textNomePaciente.setPreferredSize(new Dimension(90, 20));
        this.textNomePaciente.setMinimumSize(new Dimension(90, 20));
        // Only validaRequisicao and editaRequisicao fill this field; setFocusable(false) makes
        // keyboard traversal skip it.
        this.textNomePaciente.setEnabled(false);
        this.textNomePaciente.setEditable(false);
        this.textNomePaciente.setFocusable(false);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        this.panelRoot.add(this.textNomePaciente, c);
        if (this.equipamento.isContadorEnvio()) {
            this.textContador.setPreferredSize(new Dimension(65, 20));
            this.textContador.setMinimumSize(new Dimension(65, 20));
            ++c.gridx;
            c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            this.panelRoot.add(this.textContador, c);
        }
        this.buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
        this.buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
        ++c.gridx;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        this.panelRoot.add(this.buttonAddRequisicao, c);
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        c.gridwidth = 4;
        this.panelRoot.add(this.scrollTable, c);
        GridBagConstraints cb = new GridBagConstraints();
        cb.gridx = 0;
        cb.gridy = 0;
        cb.anchor = GridBagConstraints.WEST;
        cb.weightx = 1.0;
        this.panelButton.add(this.checkBoxAdicionarAuto, cb);
        cb.weightx = 0.0;
        ++cb.gridx;
        this.panelButton.add(this.buttonEnviar, cb);
        ++cb.gridx;
        this.panelButton.add(this.buttonCancelar, cb);
        c.gridx = 0;
        c.gridy = 3;
        c.weighty = 0.0;
        this.panelRoot.add(this.panelButton, c);
        // Leaving the field runs the pass with adicionaLista false, which is the pass that appends
        // rows to requisicoes; an empty field returns false without a message. With auto-add
        // ticked, addRequisicao follows, which redraws the table and clears the fields.
        this.textRequisicao.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                boolean requisicaoOk = ExameLote.this.validaRequisicao(false);
                if (requisicaoOk && ExameLote.this.checkBoxAdicionarAuto.isSelected()) {
                    ExameLote.this.addRequisicao();
                }

            }

            public void focusGained(FocusEvent e) {
            }
        });
        this.tableRequisicao.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            // Delete drops the selected entry and redraws the table; Space loads it back into the
            // fields. Both keys act only while a row is selected.
            public void keyPressed(KeyEvent e) {
                if (ExameLote.this.tableRequisicao.getSelectedRowCount() > 0) {
                    // Removing by the selected row index relies on the table mirroring the list order.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        ExameLote.this.requisicoes.remove(ExameLote.this.tableRequisicao.getSelectedRow());
                        ExameLote.this.populateTable();
                    } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        ExameLote.this.editaRequisicao();
                    }
                }

            }
        });
        this.add(this.panelRoot, "Center");
        Funcoes.montaEnter(this.panelRoot);
        this.pack();
        // A null argument centers the dialog on the screen.
        this.setLocationRelativeTo(null);
    }

    /**
     * The checkbox also reports here but matches no branch, so ticking it only changes its state.
     * Cancelar empties requisicoes before hiding, so getRequisicoes then returns an empty list;
     * Enviar hides only when validarLote returns true, otherwise the dialog stays open after its
     * message.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.buttonCancelar) {
            this.requisicoes.clear();
            this.setVisible(false);
        } else if (e.getSource() == this.buttonAddRequisicao) {
            this.addRequisicao();
        } else if (e.getSource() == this.buttonEnviar && this.validarLote()) {
            this.setVisible(false);
        }

    }

    /**
     * Runs the pass with adicionaLista true, then redraws the table, clears both fields and
     * returns focus to the requisition field, whether or not the validation succeeded.
     */
    private void addRequisicao() {
        this.validaRequisicao(true);
        this.populateTable();
        this.textRequisicao.setText("");
        this.textNomePaciente.setText("");
        ScreenUtil.requisitarFoco(this.textRequisicao);
    }

    /**
     * Returns true when at least one row in exames has the typed filial and requisition, whether
     * or not anything new was appended. It returns false on an empty field, a wrong length, a
     * repeated counter or no matching row, the last three with a message. Rows are appended only
     * when adicionaLista is false; with true the method runs the duplicate and curve-sample
     * checks, and clears the fields when the row is already in the batch.
     */
    private boolean validaRequisicao(boolean adicionaLista) {
        String requisicao = this.textRequisicao.getText();
        String tubo = "";
        String filial = "";
        boolean achou = false;
        if (Funcoes.textoVazio(requisicao)) {
            return false;
        } else {
            // A full tube label is filial, requisition and tube digits; with 2, 6 and 2 digits,
            // "0112345603" gives filial "01", requisition "123456" and tube "03". A label of only
            // filial and requisition digits leaves tubo empty, and each matching row's own tube is
            // used instead.
            if (requisicao.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                tubo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
                requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            } else {
                if (requisicao.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
                    Funcoes.mensagem(this, "Requisição inválida!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }

                filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
            }

            // A counter already held by an entry in the batch is refused; entries whose counter is
            // null never match.
            if (this.equipamento.isContadorEnvio() && this.requisicoes.size() > 0) {
                for(int i = 0; i < this.requisicoes.size(); ++i) {
                    Object[] req = (Object[])this.requisicoes.get(i);
                    String cont = req[this.indexContador] == null ? null : req[this.indexContador].toString();
                    if (this.textContador.getText().equalsIgnoreCase(cont)) {
                        Funcoes.mensagem(this, "Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
                        return false;
                    }
                }
            }

            // Rows in exames keep filial and requisition together in one code, so the typed parts
            // are joined again for the comparison.
            String reqNew = filial + requisicao;

            for(int i = 0; i < this.exames.size(); ++i) {
                Object[] linha = (Object[])this.exames.get(i);
                String req = linha[this.indexRequisicao].toString();
                // Row tubes are zero-padded to the configured tube width so they compare as text
                // with the tube cut from the label.
                String tb = Funcoes.preencheZero(linha[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
                boolean curva = false;
                BDExame[] examesFilho = null;
                if (reqNew.equalsIgnoreCase(req)) {
                    String fil_codigo = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String req_codigo = req.substring(ParametrosGerais.getDigitosTuboFilial());
                    String exa_codigo = linha[this.indexExame].toString();

                    try {
                        // Gathers related requisition codes from rows whose column 17 holds this
                        // requisition and whose column 7 holds the same exam text. With guide
                        // grouping on, codes from BDUtil.getReqMultiGuias are appended to
                        // req_codigo with commas unless already contained in it; otherwise
                        // req_codigo becomes this requisition, unless column 18 already contains
                        // it, followed by column 18 without its filial digits. Both lookup loops
                        // below split req_codigo on commas.
                        for(int x = 0; x < this.exames.size(); ++x) {
                            Object[] exame = (Object[])this.exames.get(x);
                            if (this.validaMultiguiaExame(exame, req, exa_codigo)) {
                                StringBuilder sb = new StringBuilder();
                                if (!exame[18].toString().contains(req_codigo)) {
                                    sb.append(req_codigo).append(",");
                                }

                                List<String> listaMultiguias;

                                if (ParametrosGerais.isAgruparGuiasInterface()) {
                                    listaMultiguias = BDUtil.getReqMultiGuias(fil_codigo, req.substring(ParametrosGerais.getDigitosTuboFilial()));

                                    for (String reqs : listaMultiguias) {
                                        if (!req_codigo.contains(reqs)) {
                                            req_codigo = req_codigo + "," + reqs;
                                        }
                                    }
                                } else {
                                    sb.append(exame[18].toString().substring(ParametrosGerais.getDigitosTuboFilial()));
                                    req_codigo = sb.toString();
                                }
                            }
                        }

                        // Looks up child exams per requisition code and per space-separated exam
                        // code, stopping at the first exam that has any and keeping its flag from
                        // BDUtil.isExameCurva; once curva is true the remaining codes are skipped.
                        // Without a typed tube the lookup returns a whole array or null; with one,
                        // the single-result overload fills slot 0. examesFilho keeps the last
                        // lookup result for the curve check further down.
                        for (String reqCodigo : req_codigo.split(",")) {
                            if (!curva) {
                                examesFilho = new BDExame[1];
                                for (String exaCodigo : exa_codigo.split(" ")) {
                                    if (Funcoes.textoVazio(tubo)) {
                                        examesFilho = getExamesFilho(fil_codigo, linha[this.indexInterface].toString(), reqCodigo, exaCodigo, linha[this.indexMaterial].toString(), tb);
                                    } else {
                                        examesFilho[0] = getExamesFilho(fil_codigo, linha[this.indexInterface].toString(), reqCodigo, exaCodigo, linha[this.indexMaterial].toString(), tb, tubo);
                                    }

                                    if (possuiFilhos(examesFilho)) {
                                        curva = BDUtil.isExameCurva(fil_codigo, linha[this.indexInterface].toString(), exaCodigo, linha[this.indexMaterial].toString());
                                        break;
                                    }
                                }
                            }


                        }

                    } catch (SQLException e) {
                        // A database failure is shown to the user and the method carries on with
                        // whatever req_codigo and curva hold at that point.
                        ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
                    }

                    boolean jaAdicionada = false;
                    Object[] novoRegistro = linha.clone();

                    // A row counts as already in the batch in two ways: the same requisition and
                    // tube when the label named that tube, or, in the add pass, equal values in
                    // columns 0, 7 (trimmed) and 10.
                    for(int j = 0; j < this.requisicoes.size(); ++j) {
                        Object[] reqAdicionada = (Object[])this.requisicoes.get(j);
                        String reqAdic = reqAdicionada[this.indexRequisicao].toString();
                        String tbAdic = Funcoes.preencheZero(reqAdicionada[this.indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
                        Funcoes.textoVazio(tubo);

                        if (req.equals(reqAdic) && tb.equals(tbAdic) && !jaAdicionada && tb.equals(tubo)) {
                            achou = true;
                            jaAdicionada = true;
                            break;
                        }

                        if (adicionaLista && reqAdicionada[0].equals(novoRegistro[0]) && reqAdicionada[7].toString().trim().equals(novoRegistro[7].toString().trim()) && reqAdicionada[10].equals(novoRegistro[10])) {
                            achou = true;
                            jaAdicionada = true;
                            break;
                        }
                    }

                    // In the add pass with curve lookup on, a recorded sample of this requisition
                    // that no batch entry still carries (column 0 plus column 10) is dropped from
                    // amostrasCurva, and the row counts as not added. A sample still carried marks
                    // the row as added. Leaving the loop right after remove stops the for-each
                    // from going on over the list it changed.
                    if (this.localizaExameCurva && adicionaLista) {
                        for (String tuboAmostra : amostrasCurva) {
                            boolean isExiste = false;
                            if (!tuboAmostra.contains(fil_codigo.concat(requisicao))) {
                                continue;
                            }

                            for (Object registro : requisicoes) {
                                String codigoRequisicao = ((Object[]) registro)[0].toString();
                                String codigoTubo = ((Object[]) registro)[10].toString();
                                if (codigoRequisicao.concat(codigoTubo).equals(tuboAmostra)) {
                                    isExiste = true;
                                }
                            }

                            achou = true;
                            jaAdicionada = true;

                            if (!isExiste) {
                                achou = false;
                                jaAdicionada = false;
                                amostrasCurva.remove(tuboAmostra);
                                break;
                            }

                        }

                        // A non-curve row marked present above, whose requisition-and-tube sample
                        // is not recorded, counts as new again when child exams were found.
                        if (!curva && achou && !amostrasCurva.contains(fil_codigo.concat(requisicao).concat(tb))) {
                            if (!Funcoes.objectIsNull(examesFilho)) {
                                achou = false;
                                jaAdicionada = false;
                            }

                        }
                    }

                    if (!jaAdicionada) {
                        // The patient name is shown for every matching row not yet in the batch,
                        // in both passes.
                        this.textNomePaciente.setText(linha[this.indexNomePaciente].toString());

                        try {
                            // Only this pass writes to requisicoes. A curve exam adds one row per
                            // child whose tube matches, each flagged in its last column. Other
                            // exams collect matching child or plain exam codes into
                            // exameAdicionado and add one row holding them space-separated.
                            if (!adicionaLista) {
                                Object[] linhaNew = linha.clone();
                                String exames = (String)linhaNew[this.indexExame];
                                String exameAdicionado = "";
                                boolean isSemTubo = Funcoes.textoVazio(tubo);

                                for(String reqCodigo : req_codigo.split(",")) {
                                    for (String ex : exames.split(" ")) {
                                        examesFilho = getExamesFilho(fil_codigo, linha[this.indexInterface].toString(), reqCodigo, ex, linha[this.indexMaterial].toString(), tb);
                                        if (examesFilho != null) {
                                            for (BDExame bdExame : examesFilho) {
                                                // Without a typed tube each child's own tube is
                                                // taken, so it passes the tube test below. The
                                                // child's parent recipient goes through Integer
                                                // before the text comparison, so a recipient "03"
                                                // matches a row tube "3".
                                                if (isSemTubo) {
                                                    tubo = Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo());
                                                }

                                                if (!Funcoes.textoVazio(tubo) && Integer.valueOf(tubo).equals(Integer.valueOf(bdExame.getRecipienteFilho())) && linha[this.indexTubo].toString().equals(Integer.valueOf(bdExame.getRecipiente()).toString()) && !exameAdicionado.contains(bdExame.getExame() + " ")) {
                                                    linhaNew[this.indexExame] = bdExame.getExame();
                                                    linhaNew[this.indexTubo] = tubo;
                                                    linhaNew[this.indexMaterial] = bdExame.getMaterial();
                                                    linhaNew[linhaNew.length - 1] = curva;
                                                    Object[] linhaNew2 = new Object[linhaNew.length];
                                                    System.arraycopy(linhaNew, 0, linhaNew2, 0, linhaNew.length);
                                                    // A curve sample already recorded is not added
                                                    // twice; for non-curve children only the sample key
                                                    // and the exam code are recorded here, and the row
                                                    // is added after the loops.
                                                    if (!this.amostrasCurva.contains(linhaNew[this.indexRequisicao].toString() + tubo) || !curva) {
                                                        if (curva) {
                                                            this.requisicoes.add(linhaNew2);
                                                        }

                                                        this.amostrasCurva.add(linhaNew[this.indexRequisicao].toString() + tubo);
                                                        exameAdicionado = exameAdicionado + " " + bdExame.getExame();
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without child exams, an exam counts only when the
                                            // tube fits this row and BDUtil.existeExame confirms
                                            // it.
                                            if (isSemTubo) {
                                                tubo = tb;
                                            }

                                            if (tubo.equalsIgnoreCase(tb) && BDUtil.existeExame(fil_codigo, linha[this.indexInterface].toString(), reqCodigo, ex, linha[this.indexMaterial].toString(), tb) && !exameAdicionado.contains(ex + " ")) {
                                                exameAdicionado = exameAdicionado + " " + ex;
                                            }
                                        }
                                    }
                                }

                                // The combined row is added only when tubo, as last set inside the
                                // loops, equals this row's tube and at least one exam was
                                // collected; linhaNew may already carry the tube and material of a
                                // matching child.
                                if (tubo.equalsIgnoreCase(tb) && !Funcoes.textoVazio(exameAdicionado)) {
                                    linhaNew[this.indexExame] = exameAdicionado.trim();
                                    this.requisicoes.add(linhaNew.clone());
                                }

                                // Resetting stops a tube taken from this row from carrying over to
                                // the next matching row.
                                if (isSemTubo) {
                                    tubo = "";
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Any matching row makes the method report success, even when nothing was
                        // appended.
                        achou = true;
                    } else {
                        // A row already in the batch clears both fields; the method still returns
                        // true.
                        this.textRequisicao.clear();
                        this.textNomePaciente.clear();
                    }
                }
            }

            // achou stays false only when no row in exames matched the code, since every other
            // path ends with it true.
            if (!achou) {
                Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
            }

            return achou;
        }
    }

    /**
     * True for a row whose column 17 equals the requisition code and whose column 7 equals the
     * exam text exactly, case included.
     */
    private boolean validaMultiguiaExame(Object[] exame, String req, String exa_codigo) {
        return exame[17] != null && exame[17].equals(req) && exame[7].equals(exa_codigo);
    }

    /**
     * Handles both lookup styles: null from the array overload, and a one-slot array whose slot
     * the single-result overload left null.
     */
    private boolean possuiFilhos(BDExame[] examesFilho) {
        return examesFilho != null && examesFilho[0] != null;
    }

    /**
     * Turns an empty query result into null, so callers test for null rather than length.
     */
    private BDExame[] getExamesFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        BDExame[] fillhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        return possuiFilhos(fillhos.length) ? fillhos : null;
    }

    private boolean possuiFilhos(int length) {
        return length > 0;
    }

    /**
     * Returns the child only when the query yields exactly one; none or several give null.
     */
    private BDExame getExamesFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String rec_kodigo) throws SQLException {
        BDExame[] fillhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo);
        return fillhos.length == 1 ? fillhos[0] : null;
    }

    /**
     * Removes table rows from the top until none are left, then adds one three-column line per
     * batch entry in list order, which keeps table and list indices aligned.
     */
    private void populateTable() {
        while(this.tableRequisicao.getRowCount() > 0) {
            this.tableModel.removeLine(0);
        }

        for(int i = 0; i < this.requisicoes.size(); ++i) {
            Object[] o = (Object[])this.requisicoes.get(i);
            String[] line = new String[3];
            line[0] = o[this.indexRequisicao].toString();
            line[1] = o[this.indexNomePaciente].toString();
            line[2] = o[this.indexExame].toString();
            this.tableModel.addLine(line);
        }

        this.tableRequisicao.setModel(this.tableModel);
    }

    /**
     * Returns the batch list itself, not a copy; it is empty after Cancelar.
     */
    public ArrayList getRequisicoes() {
        return this.requisicoes;
    }

    /**
     * Reloads the pending-exam tab before reading it, so counters are compared against current
     * pending exams. A batch entry that still matches a row in exames by requisition and tube, and
     * that has a counter, blocks sending when that counter is already pending. Requisition and
     * tube columns must hold integer text here, as they go through parseInt.
     */
    private boolean validarLote() {
        ((AbaDefaultPendentes)this.equipamento.examesPendentes).reloadExames();
        ArrayList pendentes = ((AbaDefaultPendentes)this.equipamento.examesPendentes).getExames();

        for(int i = 0; i < this.requisicoes.size(); ++i) {
            Object[] req = (Object[])this.requisicoes.get(i);
            int requisicao = Integer.parseInt(req[this.indexRequisicao].toString());
            int tubo = Integer.parseInt(req[this.indexTubo].toString());
            int row = this.validaExisteExame(requisicao, tubo);
            if (row >= 0 && req[this.indexContador] != null) {
                int contador = Integer.parseInt(req[this.indexContador].toString());
                if (this.validaExisteExamePendente(contador, pendentes)) {
                    Funcoes.mensagem(this, "O contador " + contador + " já esta cadastrado\npara exame que espera retorno!", Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the index of the first row with this requisition whose tube column, or one of the
     * extra tubes in column 19, equals the tube, or -1 when none does. Column 19 is read as
     * bracketed list text: "[2, 5]" loses its first and last characters and splits on ", " into 2
     * and 5.
     */
    private int validaExisteExame(int requisicao, int tubo) {
        for(int i = 0; i < this.exames.size(); ++i) {
            Object[] exame = (Object[])this.exames.get(i);
            int requisicaoExame = Integer.parseInt(exame[this.indexRequisicao].toString());
            Integer.parseInt(exame[this.indexTubo].toString());
            if (requisicao == requisicaoExame) {
                StringBuilder sb = new StringBuilder(exame[this.indexTubo].toString());
                if (exame[19] != null) {
                    sb.append(", ").append(exame[19].toString().substring(1, exame[19].toString().length() - 1));
                }

                for (String sTubo:sb.toString().split(", ")) {
                    if (tubo == Integer.parseInt(sTubo)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * True when any pending row has the same counter in the counter column that batch rows also
     * use.
     */
    private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
        for(int i = 0; i < pendentes.size(); ++i) {
            Object[] pendente = (Object[])pendentes.get(i);
            int contadorExame = Integer.parseInt(pendente[this.indexContador].toString());
            if (contador == contadorExame) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only when counters are on: copies the selected entry into the fields and focuses the
     * counter field so the counter can be changed; the entry itself stays in the list.
     */
    private void editaRequisicao() {
        if (this.equipamento.isContadorEnvio()) {
            int row = this.tableRequisicao.getSelectedRow();
            Object[] req = (Object[])this.requisicoes.get(row);
            this.textRequisicao.setText(req[this.indexRequisicao].toString());
            this.textNomePaciente.setText(req[this.indexNomePaciente].toString());
            this.textContador.setText(req[this.indexContador].toString());
            this.textContador.grabFocus();
        }

    }
}
