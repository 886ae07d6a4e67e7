package evtevex.laboratorio.cadastro;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.DestinoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Exame form. Besides the FrmCadPadrao fields, it keeps a material grid, a setor grid and a grid
 * mapping each coleta to one default destino, and keeps one default per grid.
 */
public class Exame extends FrmCadPadrao implements ActionListener {

    DadosModelo dados;

    TTextField txtCodSetor = new TTextField(5, 1);
    TTextField txtDescSetor = new TTextField();
    JButton buttonCopiarDe = new JButton("Copiar exame");

    ModeloGridTable modeloMatCol = new ModeloGridTable(new String[]{"Código", "Abrev", "Material coletado"});
    private JLabel labelColeta = new JLabel("Coleta");
    private JLabel labelDestino = new JLabel("Destino");
    private TTextField textColeta = new TTextField(5);
    private TTextField textDestino = new TTextField(5);
    private JButton buttonColeta = new JButton();
    private JButton buttonDestino = new JButton();
    private JLabel labelDescColeta = new JLabel();
    private JLabel labelDescDestino = new JLabel();
    private JButton buttonOkDestinoPadrao = new JButton("OK");
    private ModeloGridTable modeloDestinoPadrao = null;
    private JTable tableDestinoPadrao = null;
    private JScrollPane scrollDestinoPadrao = null;
    private ColetaVO coletaAux = null;
    private DestinoVO destinoAux = null;
    /**
     * True while a default-destino row loaded with Space is being edited. Reset by
     * adicionaDestinoPadrao.
     */
    private boolean isEditandoDestinoPadrao = false;
    /**
     * -1 while no setor row is being edited.
     */
    private int linhaSetorAlterada = -1;

    /**
     * Builds the default-destino panel: coleta and destino entries with search buttons and
     * descriptions, an OK button, and the grid of coleta/destino pairs below them.
     */
    private void montaPanelDestinoPadrao(JPanel panel) {
        modeloDestinoPadrao = new ModeloGridTable(new String[]{
            "Coleta", "Descrição", "Destino", "Descrição"
        });
        tableDestinoPadrao = new JTable(modeloDestinoPadrao);
        tableDestinoPadrao.getTableHeader().setReorderingAllowed(false);
        tableDestinoPadrao.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableDestinoPadrao.getTableHeader().addMouseListener(modeloDestinoPadrao);
        modeloDestinoPadrao.setColumnSize(new int[]{60, 0, 60, 0}, tableDestinoPadrao);
        scrollDestinoPadrao = new JScrollPane(tableDestinoPadrao);

        textColeta.setUpperCase(true);
        textDestino.setUpperCase(true);
        buttonColeta.setFocusable(false);
        Funcoes.imagemPesquisa(buttonColeta);
        buttonDestino.setFocusable(false);
        Funcoes.imagemPesquisa(buttonDestino);
        ScreenUtil.setBorda(new Component[]{labelDescColeta, labelDescDestino}, new TitledBorder(""));

        panel.setLayout(new GridBagLayout());

        Insets iNormal = new Insets(1, 1, 1, 1);
        Insets iEspaco = new Insets(1, 5, 1, 1);
        Insets iBotao = new Insets(1, 0, 1, 0);

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight=1;
        c.gridx=0;
        c.gridy=0;
        c.insets= iNormal;
        c.weightx=0;
        c.weighty=0;

        // Each header label spans the three cells under it: code field, search button and
        // description.
        c.gridwidth=3;
        panel.add(labelColeta, c);

        c.gridx+=3;
        c.insets = iEspaco;
        panel.add(labelDestino, c);
        
        c.gridy++;
        c.gridx=0;
        c.gridwidth=1;
        c.insets=iNormal;
        // Setting the minimum equal to the preferred size keeps GridBagLayout from shrinking the
        // field when the panel is too narrow.
        textColeta.setPreferredSize(new Dimension(60, 20));
        textColeta.setMinimumSize(new Dimension(60, 20));
        panel.add(textColeta, c);

        c.gridx++;
        // Zero horizontal inset keeps the search button flush with its field.
        c.insets = iBotao;
        buttonColeta.setPreferredSize(new Dimension(20, 20));
        buttonColeta.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonColeta, c);

        c.gridx++;
        // Both description labels share the spare width equally.
        c.weightx=1d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=iNormal;
        labelDescColeta.setPreferredSize(new Dimension(20, 20));
        labelDescColeta.setMinimumSize(new Dimension(20, 20));
        panel.add(labelDescColeta, c);

        c.gridx++;
        c.weightx=0;
        c.fill=GridBagConstraints.NONE;
        c.insets=iEspaco;
        textDestino.setPreferredSize(new Dimension(60, 20));
        textDestino.setMinimumSize(new Dimension(60, 20));
        panel.add(textDestino, c);

        c.gridx++;
        c.insets = iBotao;
        buttonDestino.setPreferredSize(new Dimension(20, 20));
        buttonDestino.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonDestino, c);

        c.gridx++;
        c.weightx=1d;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=iNormal;
        labelDescDestino.setPreferredSize(new Dimension(20, 20));
        labelDescDestino.setMinimumSize(new Dimension(20, 20));
        panel.add(labelDescDestino, c);

        c.gridx++;
        c.weightx=0;
        c.fill=GridBagConstraints.NONE;
        buttonOkDestinoPadrao.setPreferredSize(new Dimension(30, 20));
        buttonOkDestinoPadrao.setMinimumSize(new Dimension(30, 20));
        buttonOkDestinoPadrao.setMargin(new Insets(1, 1, 1, 1));
        panel.add(buttonOkDestinoPadrao, c);

        c.gridy++;
        c.gridx=0;
        // The grid spans all seven cells of the row above and takes all spare height.
        c.gridwidth=7;
        c.weighty=1;
        c.fill=GridBagConstraints.BOTH;
        panel.add(scrollDestinoPadrao, c);

        buttonColeta.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The search fills only the code and description. coletaAux is set by getColeta
                // when textColeta, focused next, loses focus.
                Hashtable resultado = pesquisaColeta();
                if (resultado != null) {
                    textColeta.setText(
                        resultado.get("col_codigo").toString());
                    labelDescColeta.setText(
                        resultado.get("col_descricao").toString());
                }
                ScreenUtil.requisitarFoco(textColeta);
            }
        });

        buttonDestino.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Hashtable resultado = pesquisaDestino();
                if (resultado != null) {
                    textDestino.setText(
                        resultado.get("des_codigo").toString());
                    labelDescDestino.setText(
                        resultado.get("des_descricao").toString());
                }
                ScreenUtil.requisitarFoco(textDestino);
            }
        });

        buttonOkDestinoPadrao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // coletaAux and destinoAux are non-null only after a lookup found the typed code,
                // so an unknown code is refused here.
                if (coletaAux == null) {
                    Funcoes.mensagem(Exame.this, "Uma coleta válida deve ser informada.",
                        2);
                    ScreenUtil.requisitarFoco(textColeta);
                    return;
                }
                if (destinoAux == null) {
                    Funcoes.mensagem(Exame.this, "Um destino válido deve ser informado",
                        2);
                    ScreenUtil.requisitarFoco(textDestino);
                    return;
                }
                adicionaDestinoPadrao(coletaAux, destinoAux);
            }
        });

        textColeta.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // F2 goes through doClick, so the key and the button share one search path.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonColeta.doClick();
                }
            }
        });

        textDestino.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonDestino.doClick();
                }
            }
        });

        textColeta.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // The lookup always receives the upper-cased code.
                textColeta.setText(textColeta.getText().toUpperCase());
                getColeta(textColeta.getText());
            }
        });

        textDestino.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                textDestino.setText(textDestino.getText().toUpperCase());
                getDestino(textDestino.getText());
            }
        });

        tableDestinoPadrao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int resp;
                int row = tableDestinoPadrao.getSelectedRow();
                // Delete removes the selected row only when the confirmation returns OK_OPTION.
                // With no selection nothing happens.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (row > -1) {
                        resp = Funcoes.mensagem(Exame.this, "Deseja remover o destino padrão selecionado?", 4);
                        if (resp == JOptionPane.OK_OPTION) {
                            modeloDestinoPadrao.removeLine(row);
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (row > -1) {
                        // In edit mode the next accepted OK replaces the destino of the row found
                        // by coleta code, not by this row index. Row selection stays disabled
                        // until adicionaDestinoPadrao ends edit mode.
                        isEditandoDestinoPadrao = true;
                        tableDestinoPadrao.setRowSelectionAllowed(false);
                        // These locals shadow the coletaAux and destinoAux fields. The fields are
                        // filled only by getColeta and getDestino, and only when the lookup finds
                        // a record.
                        String coletaAux = (String) modeloDestinoPadrao.getValueAt(row, 0);
                        textColeta.setText(coletaAux);
                        getColeta(coletaAux);

                        String destinoAux = (String) modeloDestinoPadrao.getValueAt(row, 2);
                        textDestino.setText(destinoAux);
                        getDestino(destinoAux);

                        ScreenUtil.requisitarFoco(textColeta);
                    }
                }
            }
        });

    }

    /**
     * Keeps at most one default destino per coleta. If the exact coleta/destino pair is already
     * listed, nothing changes, and the duplicate warning is shown only outside edit mode. If the
     * coleta is listed with another destino, that row's destino is replaced: silently in edit
     * mode, otherwise only after the user confirms. Otherwise a new row is added. Every path past
     * the null check then ends edit mode and clears the entry fields, coletaAux and destinoAux.
     */
    private void adicionaDestinoPadrao(ColetaVO coleta, DestinoVO destino) {
        if (coleta == null || destino == null) {
            return;
        }
        boolean jaInseridoColeta = false;
        boolean jaInseridoDestinoColeta = false;
        String codigoDestinoAux = null;
        int linhaAux = -1;
        for (int i = 0; i < modeloDestinoPadrao.getRowCount(); i++) {
            String codigoColeta = modeloDestinoPadrao.getValueAt(i, 0).toString();
            String codigoDestino = modeloDestinoPadrao.getValueAt(i, 2).toString();
            if (codigoColeta.equalsIgnoreCase(coleta.getCodigo()) &&
                codigoDestino.equalsIgnoreCase(destino.getCodigo())) {
                jaInseridoDestinoColeta = true;
                break;
            }
            // No break here, so a later row matching the exact pair still takes precedence.
            // linhaAux ends on the last row with this coleta.
            if (codigoColeta.equalsIgnoreCase(coleta.getCodigo())) {
                jaInseridoColeta = true;
                codigoDestinoAux = codigoDestino;
                linhaAux = i;
            }
        }

        if (jaInseridoDestinoColeta) {
            if (!isEditandoDestinoPadrao) {
                Funcoes.mensagem(this, "O destino \"" + destino.getCodigo() + "\" já foi inserido para a coleta" +
                    " \"" + coleta.getCodigo() + "\".", 5);
            }
        } else if (jaInseridoColeta) {
            if (isEditandoDestinoPadrao ||
                Funcoes.mensagem(this, "O destino \"" + codigoDestinoAux + "\" já foi inserido para a coleta" +
                " \"" + coleta.getCodigo() + "\".\nDeseja substituir pelo destino \"" + destino.getCodigo() + "\"?",
                4) == JOptionPane.OK_OPTION) {

                modeloDestinoPadrao.setValueAt(destino.getCodigo(), linhaAux, 2);
                modeloDestinoPadrao.setValueAt(destino.getDescricao(), linhaAux, 3);
            }
        } else {
            modeloDestinoPadrao.addLine(new Object[]{
                coleta.getCodigo(), coleta.getDescricao(),
                destino.getCodigo(), destino.getDescricao()
            });
        }
        isEditandoDestinoPadrao = false;
        tableDestinoPadrao.setRowSelectionAllowed(true);
        textColeta.clear();
        labelDescColeta.setText("");
        textDestino.clear();
        labelDescDestino.setText("");
        coletaAux = null;
        destinoAux = null;
        ScreenUtil.requisitarFoco(textColeta);
    }

    private Hashtable pesquisaDestino() {
        return Pesquisas.destino(getTopLevelAncestor(), true);
    }

    private Hashtable pesquisaColeta() {
        return Pesquisas.coleta(getTopLevelAncestor(), true);
    }

    /**
     * The lookup is keyed by Variaveis.filialPadrao and the code. On a lookup error the field, the
     * description and coletaAux are cleared and focus returns to the field. An unknown code keeps
     * the typed text, shows "Não cadastrado" and leaves coletaAux null, so OK refuses it.
     */
    private void getColeta(String codigoColeta) {
        if (codigoColeta == null || Funcoes.textoVazio(codigoColeta)) {
            textColeta.clear();
            labelDescColeta.setText("");
        } else {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", Variaveis.filialPadrao);
            chaves.put("col_codigo", codigoColeta);

            ColetaVO coleta = null;
            try {
                coleta = (ColetaVO) new ColetaService().getVO(chaves);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar coleta.\n" + e.getMessage(), e.getStackTrace());
                textColeta.clear();
                labelDescColeta.setText("");
                coletaAux = null;
                ScreenUtil.requisitarFoco(textColeta);
                return;
            }

            if (coleta != null) {
                coletaAux = coleta;
                labelDescColeta.setText(coleta.getDescricao());
            } else {
                coletaAux = null;
                Funcoes.mensagem(this, "Coleta não localizada.", 2);
                labelDescColeta.setText("Não cadastrado");
            }
        }
    }

    /**
     * Same rules as getColeta, applied to destino and destinoAux.
     */
    private void getDestino(String codigoDestino) {
        if (codigoDestino == null || Funcoes.textoVazio(codigoDestino)) {
            textDestino.clear();
            labelDescDestino.setText("");
        } else {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", Variaveis.filialPadrao);
            chaves.put("des_codigo", codigoDestino);

            DestinoVO destino = null;
            try {
                destino = (DestinoVO) new DestinoService().getVO(chaves);
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar destino.\n" + e.getMessage(), e.getStackTrace());
                textDestino.clear();
                labelDescDestino.setText("");
                destinoAux = null;
                ScreenUtil.requisitarFoco(textDestino);
                return;
            }

            if (destino != null) {
                destinoAux = destino;
                labelDescDestino.setText(destino.getDescricao());
            } else {
                destinoAux = null;
                Funcoes.mensagem(this, "Destino não localizado.", 2);
                labelDescDestino.setText("Não cadastrado");
            }
        }
    }

    /**
     * When row linha is the default material, the flag is cleared on every other row, leaving at
     * most one default. Cleared rows whose column 4 status is not "1" get "2". Rows already at "1"
     * keep it.
     */
    private void alteraMaterialPadrao(int linha) {
        if (((DadosModelo) modeloMatCol.getValueAt(linha, 3)).getMaterialPadrao()) {
            for (int i = 0; i < modeloMatCol.getRowCount(); i++) {
                if (i != linha) {
                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(i, 3);
                    if (dados.getMaterialPadrao()) {
                        ((DadosModelo) modeloMatCol.getValueAt(i, 3)).setMaterialPadrao(false);
                        if (!modeloMatCol.getValueAt(i, 4).toString().equals("1")) {
                            modeloMatCol.setValueAt("2", i, 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the setor row being edited in linhaSetorAlterada and loads its code and description
     * (columns 0 and 1) into the entry fields.
     */
    private void alteraSetor(int linha) {
        linhaSetorAlterada = linha;
        txtCodSetor.setText(modeloSetor.getValueAt(linhaSetorAlterada, 0).toString());
        txtDescSetor.setText(modeloSetor.getValueAt(linhaSetorAlterada, 1).toString());
        txtCodSetor.grabFocus();
    }

    /**
     * Guarantees a default material and a default setor whenever the grid has rows. If no row is
     * flagged, row 0 becomes the default: the material flag lives in column 3, and the setor
     * default is "*" in column 5. The material scan also rewrites the column 4 status of rows not
     * at "0" or "1". They get "1" when getStatus() is 2 and "2" otherwise, but only up to and
     * including the first default row.
     */
    private void checkPadroes() {
        boolean padrao = false;
        for (int i = 0; i < modeloMatCol.getRowCount(); i++) {
            padrao = ((DadosModelo) modeloMatCol.getValueAt(i, 3)).getMaterialPadrao();
            if (!modeloMatCol.getValueAt(i, 4).toString().equals("0")) {
                if (modeloMatCol.getValueAt(i, 4).equals("1")) {
                    continue;
                }
                if (getStatus() == 2) {
                    modeloMatCol.setValueAt("1", i, 4);
                } else {
                    modeloMatCol.setValueAt("2", i, 4);
                }
            }
            if (padrao) {
                break;
            }
        }
        if (!padrao && modeloMatCol.getRowCount() > 0) {
            ((DadosModelo) modeloMatCol.getValueAt(0, 3)).setMaterialPadrao(true);
        }

        // padrao is reassigned from the first setor row, so the material result does not carry
        // over. With no setor rows, the check below fails on the row count.
        for (int i = 0; i < modeloSetor.getRowCount(); i++) {
            padrao = modeloSetor.getValueAt(i, 5).toString().equals("*");
            if (padrao) {
                break;
            }
        }
        if (!padrao && modeloSetor.getRowCount() > 0) {
            modeloSetor.setValueAt("*", 0, 5);
        }
    }

    private void mostraCopiarDe() {
        buttonCopiarDe.setVisible(true);
    }

    private void ocultaCopiarDe() {
        buttonCopiarDe.setVisible(false);
    }
}
