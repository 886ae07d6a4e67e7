/*
 * Shows the candidate exams for one AMB code in a checkbox grid and makes the user tick exactly
 * the authorized quantity before the dialog will close. The caller sets the authorized quantity
 * and the exams already on the requisition, then calls setExames to fill the grid, then reads the
 * ticked Registro objects back through getExames. setExames pre-ticks each row that matches an
 * exam already on the requisition and removes the matched entry from that shared list. The OK
 * button is checked in actionPerformed, while Cancel is disabled and hidden. A search field
 * selects the first row whose code starts with the typed text.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimedassis;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelecionaExamesUnimedAssis extends AbstractDialogoOKCancelar implements ActionListener {
    /**
     * Column 3 is the only editable cell and is drawn as a checkbox, while column 4 holds each
     * row's Registro and lies past the four header names, so it is read back by index only.
     */
    private static final int COLUNA_CHECKBOX = 3;
    private static final int COLUNA_OBJETO = 4;
    private static final String TITULO = "Selecione o exame correspondente";
    private JLabel labelAMB = new JLabel("Código AMB:");
    private JLabel labelQtdAutorizada = new JLabel("Qtde. autorizada:");
    private TTextField textAMB = new TTextField(50, TTextField.TEXTO);
    private TTextField textQtd = new TTextField(3, TTextField.TEXTO);
    private JTextField txtLocalizar = new JTextField();
    private JLabel lblLocalizar = new JLabel("Localizar:");
    /**
     * Exact number of ticked rows that OK demands, shown read-only in textQtd, and zero until
     * setQntAutorizada is called.
     */
    private int qntAutorizada = 0;
    /**
     * Holds the reference passed to the setter, so entries consumed while the grid is filled are
     * removed from the caller's list as well.
     */
    private transient ArrayList<DadosExames> examesJaAdicionadosRequisicao = new ArrayList<DadosExames>();

    /**
     * Only the checkbox column reports Boolean and accepts edits, so code, description and
     * material stay read-only.
     */
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Código", "Descrição", "Material",
            ""}) {
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == COLUNA_CHECKBOX) {
                return Boolean.class;
            }

            return super.getColumnClass(columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == COLUNA_CHECKBOX;
        }
    };

    int[] colunas = new int[]{65, 0, 100, 20};
    JTable tableExames = ComponenteFactory.novoJTable(modeloExames, colunas);
    JScrollPane scrollExames = new JScrollPane(tableExames);

    /**
     * A Frame owner takes the Frame constructor and anything else is cast to Dialog, so an owner
     * of another type fails with ClassCastException.
     */
    public static SelecionaExamesUnimedAssis novaInstancia(Object owner) {
        return owner instanceof Frame ? new SelecionaExamesUnimedAssis((Frame) owner) : new SelecionaExamesUnimedAssis((Dialog) owner);
    }

    public SelecionaExamesUnimedAssis(Frame owner) {
        super(owner, TITULO);
        iniciar();

        setLocationRelativeTo(owner);
    }

    public SelecionaExamesUnimedAssis(Dialog owner) {
        super(owner, TITULO);
        iniciar();
        setLocationRelativeTo(owner);
    }

    /**
     * Appends the guide number to the fixed title, for example "... da guia 123" for guide 123.
     */
    public void setGuia(String guia) {
        setTitle(TITULO + " da guia " + guia);
    }

    private void iniciar() {
        setSize(new Dimension(750, 300));
        setResizable(false);
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());


        tableExames.setModel(modeloExames); //Seta o modelo da tabela de exames
        // The same renderer class is registered for both Object and Boolean cells, so the checkbox
        // column also goes through it.
        tableExames.setDefaultRenderer(Object.class, new RenderExame());
        tableExames.setDefaultRenderer(Boolean.class, new RenderExame());
        scrollExames.setPreferredSize(new Dimension(20, 20));

        getPanelBotoesEsquerda().add(lblLocalizar);
        txtLocalizar.setPreferredSize(new Dimension(200, 20));
        getPanelBotoesEsquerda().add(txtLocalizar);

        Font fonte = new Font(labelAMB.getFont().getName(), Font.BOLD, labelAMB.getFont().getSize());

        labelAMB.setFont(fonte);
        labelQtdAutorizada.setFont(fonte);

        textAMB.setPreferredSize(new Dimension(480, 20));

        textQtd.setPreferredSize(new Dimension(40, 20));
        textQtd.setMinimumSize(new Dimension(40, 20));

        modeloExames.setColumnSize(new int[]{100, 200, 700}, tableExames);
        JPanel panel = getPanelCentral();

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        //Posiciona o com a label "Código AMB"
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 0, 0);

        panel.add(labelAMB, c);

        // Posiciona o campo "Código AMB"
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(1, 5, 0, 0);

        panel.add(textAMB, c);

        // Posiciona o  com a label "Qtde autorizada"
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(1, 5, 0, 0);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;

        panel.add(labelQtdAutorizada, c);

        //Posiciona o campo "Quantida Autorizada"
        c.gridx++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, 120, 0, 0);

        panel.add(textQtd, c);

        // Posiciona o scroll de exames
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 10;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(10, 0, 0, 0);

        panel.add(scrollExames, c);

        // Esses campos não podem ser alterados
        textQtd.setEditable(false);
        textAMB.setEditable(false);

        // With cancelling disabled and its button hidden, the dialog can only be closed through
        // OK, which means passing the quantity check.
        setUsuarioPodeCancelar(false);
        buttonCancelar.setVisible(false);

        // Binds Enter on the table to an action that does nothing, leaving Enter to the key
        // listener below.
        tableExames.registerKeyboardAction(null, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        tableExames.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Releasing Enter in the table moves focus to OK, so the user can confirm from
                    // the keyboard.
                    ScreenUtil.requisitarFoco(buttonOK);
                }
            }
        });

        tableExames.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Shows the clicked row's AMB code in the read-only field, replacing the code
                // written by setExames.
                if (tableExames.getSelectedRow() >= 0) {
                    Registro reg = (Registro) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_OBJETO);
                    textAMB.setText(reg.getString("exame"));
                }
            }
        });

        txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textoAlterado();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textoAlterado();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }

        // Compares upper-cased text against each row's code in row order and selects only the
        // first prefix match. An empty field matches the first row with a code, and when nothing
        // matches the current selection is kept.
        private void textoAlterado() {
            String texto = txtLocalizar.getText().toUpperCase();
            for (int i = 0; i < modeloExames.getRowCount(); i++) {
                Object codigoObj = modeloExames.getValueAt(i, 0);
                if (codigoObj != null) {
                    String codigo = codigoObj.toString().toUpperCase();
                    if (codigo.startsWith(texto)) {
                        tableExames.setRowSelectionInterval(i, i);
                        tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, true));
                        break;
                    }
                }
            }
        }

        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        // Only OK is checked, and any other source goes straight to the parent handling.
        if (o == buttonOK) {
            if (!validaExamesSelecionados()) { // Valida se a quantidade de exames selecionados é igual a quantidade
                // autorizada
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "É obrigatório selecionar a quantidade de exames autorizados.", Funcoes.MENSAGEM_AVISO);
                // Returning before super.actionPerformed keeps the dialog open so the user can
                // correct the ticks.
                return; // Nao deixa fechar a janela
            }
        }
        super.actionPerformed(e);
    }

    /**
     * Counts the ticked rows and requires the count to equal the authorized quantity exactly, so
     * having too many ticks fails just as having too few does. For example, with quantity 2 and
     * one ticked row out of three it returns false, and with quantity 0 and nothing ticked it
     * returns true.
     */
    private boolean validaExamesSelecionados() {
        List<Registro> examesSelecionados = new ArrayList<Registro>();

        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            boolean isSelecionado = (Boolean) modeloExames.getValueAt(i, COLUNA_CHECKBOX);
            if (isSelecionado) {
                examesSelecionados.add((Registro) modeloExames.getValueAt(i, COLUNA_OBJETO));
            }
        }

        return examesSelecionados.size() == getQntAutorizada();
    }

    /**
     * setQntAutorizada and setExamesJaAdicionadosRequisicao must be called first, because this
     * method writes the quantity into textQtd and uses the requisition list to pre-tick rows.
     */
    public void setExames(List<Registro> exames) {
        String codAMB = "";
        for (Registro c : exames) {
            // Each Registro must carry an ExameVO under "objetoExame", since its code fills the
            // first column.
            ExameVO exameVO = (ExameVO) c.getValor("objetoExame");

            modeloExames.addLine(new Object[]{exameVO.getCodigo(), c.getValor("exa_descricao"),
                    c.getValor("mco_descricao"), isExameJaAdicionadoRequisicao(c), c, c.getValor("materialPadrao")});

            // The field ends up showing the last row's AMB code, or an empty string when the list
            // is empty.
            codAMB = (String) c.getValor("exame");
        }

        textAMB.setText(codAMB);
        textQtd.setText(String.valueOf(getQntAutorizada()));
        // Selects the first row so the keyboard and the search field start from the top.
        tableExames.getSelectionModel().setSelectionInterval(0, 0); //Seleciona o primeiro exame
    }

    public List<Registro> getExames() { // Retorna uma Lista de Registros marcadas pelo usuário
        List<Registro> exames = new ArrayList<Registro>();

        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            boolean isSelecionado = (Boolean) modeloExames.getValueAt(i, COLUNA_CHECKBOX);
            if (isSelecionado) {
                exames.add((Registro) modeloExames.getValueAt(i, COLUNA_OBJETO));
            }
        }

        return exames;
    }

    /**
     * Finds a requisition entry with the same exam code and collected material code and consumes
     * it. Each entry therefore pre-ticks at most one row, so two identical rows matched against a
     * single entry leave only the first one ticked.
     */
    private boolean isExameJaAdicionadoRequisicao(Registro exame) { //Verifica se o exame já foi adicionado a grid da requisicao
        if (examesJaAdicionadosRequisicao.isEmpty()) {
            return false;
        }

        for (DadosExames dadosExameRequisicao : examesJaAdicionadosRequisicao) {
            String codExame = (String) exame.getValor("codigoexame");
            Integer codMaterial = (Integer) exame.getValor("codigomaterial");

            if (codExame.equals(dadosExameRequisicao.getCodigo())
                    && codMaterial.equals(dadosExameRequisicao.getCodigoMaterialColetado())) {
                // Removing inside the loop is followed at once by a return, so the iteration does
                // not continue over the changed list.
                examesJaAdicionadosRequisicao.remove(dadosExameRequisicao);
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the caller's list itself, so the matches removed in setExames are visible to the
     * caller.
     */
    public void setExamesJaAdicionadosRequisicao(ArrayList<DadosExames> examesGridRequisicao) {
        this.examesJaAdicionadosRequisicao = examesGridRequisicao;
    }

    /**
     * After setExames this returns only the requisition entries that matched no row in the grid.
     */
    public ArrayList<DadosExames> getExamesJaAdicionadosRequisicao() {
        return examesJaAdicionadosRequisicao;
    }

    public int getQntAutorizada() {
        return qntAutorizada;
    }

    public void setQntAutorizada(int qntAutorizada) {
        this.qntAutorizada = qntAutorizada;
    }
}
